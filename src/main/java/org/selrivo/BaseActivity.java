/*
 * Base activity that, on creation, caches the context, the application object and the screen size
 * and builds a loading dialog. On every start it asks HttpRequest to log in again in the
 * background when the shared user looks logged out. The login method and the credentials come from
 * values saved earlier through Utils.readData. The toast helpers give subclasses a short one-line
 * message.
 */
package org.selrivo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.widget.Toast;

import org.util.Utils;
import org.zalrefen.LoadingDialog;

public class BaseActivity extends Activity {
    protected Context context;
    protected Global global;
    protected int screenWidth;
    protected int screenHeight;
    protected LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The cast throws ClassCastException unless the manifest declares Global as the
        // application class.
        global = (Global) getApplicationContext();
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight() ;
        dialog = new LoadingDialog(this) ;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A user with no mobile number counts as logged out even when the object exists.
        // Global.onCreate always creates an empty User, so this mobile check is usually what
        // triggers the re-login.
        if (global.user==null||global.user.getMobile()==null||global.user.getMobile().length()<1){
            String userIdx= Utils.readData(this,"userIdx");
            String password= Utils.readData(this,"password");
            String type=Utils.readData(this,"login_type");
            String access_token=Utils.readData(this,"access_token");
            String user_id=Utils.readData(this,"user_id");
            // "local" logs in with mobile number and password. Any other stored type is passed
            // unchanged to the third-party login. Both calls return at once, and global.user is
            // filled later by the response callback.
            if (type.equals("local")){
                HttpRequest.reLogin(userIdx,password);
            }else{
                HttpRequest.reThirdPartyLogin(type,access_token,user_id);
            }
        }
    }

    protected void toast(String clues){
        Toast.makeText(context,clues,Toast.LENGTH_SHORT).show();
    }

    protected void toastNetworkError(){
        toast("连接服务器失败");
    }
}
