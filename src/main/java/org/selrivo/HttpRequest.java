/*
 * Static helpers that log in again silently, either with a stored mobile number and password or
 * with a third-party token. Both send the request asynchronously and return at once. If the JSON
 * reply has status 200, they replace Global's user with the parsed data field, set isLogin and
 * broadcast LoginSuccess. Network errors, other statuses and malformed JSON leave the global state
 * unchanged.
 */
package org.selrivo;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.User;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    /**
     * Read once, when this class is first loaded. If that happens before Global has been
     * constructed, the field stays null.
     */
    private static Global global = Global.getInstance();


    public static void reLogin(String userIdx,String password){
        // Missing or empty credentials mean no request is sent.
        if (userIdx==null||password==null||userIdx.equals("")||password.equals("")){
            return;
        }
        OkHttpUtils.post().url(HttpConstant.LOGIN).addParams("mobile", userIdx).
                addParams("password", password).addParams("type", "local").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                JSONObject objects;
                try {
                    objects = new JSONObject(response);
                    // getInt throws JSONException when status is missing or not a number. The
                    // catch below handles that, so the login state stays as it was.
                    if(objects.getInt("status")==200){
                        // Gson turns the data field into a brand-new User that replaces the old
                        // object, so references to the previous User held elsewhere become stale.
                        global.user=new Gson().fromJson(objects.getString("data"),new TypeToken<User>(){}.getType());
                        global.isLogin=true;
                        global.sendBroadcast(new Intent(HttpConstant.LoginSuccess));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void reThirdPartyLogin(String type,String access_token,String userId){
        // Only the token and user id are checked. The type string is sent as it is, even when
        // empty.
        if (userId==null||access_token==null||userId.equals("")||access_token.equals("")){
            return;
        }
        // Unlike the password login, this is a GET request, and the stored user id travels as the
        // openid parameter.
        OkHttpUtils.get().url(HttpConstant.LOGIN).addParams("type", type).
                addParams("access_token", access_token).addParams("openid", userId).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e("第三方登录",response);
                JSONObject objects;
                try {
                    objects = new JSONObject(response);
                    if(objects.getInt("status")==200){
                        global.user=new Gson().fromJson(objects.getString("data"),new TypeToken<User>(){}.getType());
                        global.isLogin=true;
                        global.sendBroadcast(new Intent(HttpConstant.LoginSuccess));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
