/*
 * Shows the signed-in user's promoted members as a list of phone numbers, loaded once when the
 * view is created. onCreateView builds the view and wires its clicks, then initData creates the
 * list and adapter and starts getMembers. The getMembers callback appends the parsed members to
 * the shared membersItems list and refreshes MembersAdapter. Tapping a row opens the offline
 * details screen for that member, and the underlined rebates row opens the rebates details screen.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.common.OfflineDetailsActivity;
import com.example.sglm.common.RebatesDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.MyPromote;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseFragment;

public class MyMembersFragment extends BaseFragment {
    private ListView listView;
    private MembersAdapter adapter;
    private List<MyPromote.MemberItem> membersItems;
    private int page = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_members,container,false);
        // initView must run before initData, because initData attaches the adapter to the listView
        // that initView looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view){
        listView = view.findViewById(R.id.lv_my_members);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes membersItems directly, so rows and list entries must stay in
                // the same order; the member's id and mobile are passed as extras.
                Intent intent = new Intent(context,OfflineDetailsActivity.class);
                intent.putExtra("offline_id",membersItems.get(i).getId());
                intent.putExtra("offline_account",membersItems.get(i).getMobile());
                startActivity(intent);
            }
        });
        ((TextView)view.findViewById(R.id.tv_my_member_rebates_details)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)view.findViewById(R.id.tv_my_member_rebates_details)).getPaint().setAntiAlias(true);
        // The whole rebates row opens the rebates details screen, not only its text. The text
        // above is underlined with Paint.setFlags, which replaces every existing paint flag, so
        // anti-aliasing has to be switched on again after it.
        view.findViewById(R.id.ll_my_member_rebates_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, RebatesDetailsActivity.class));
            }
        });
    }

    private void initData(){
        // The list is created empty before the request is sent, so getCount has a list to size
        // before any response arrives.
        membersItems = new ArrayList<>();
        adapter = new MembersAdapter();
        listView.setAdapter(adapter);
        getMembers();
    }

    private void getMembers(){
        // Sends the user's token and the page number as string query parameters; for example, page
        // 1 is sent as "1".
        OkHttpUtils.get()
                .url("https://shop.example/Promote/my_menber_list")
                .addParams("token",global.user.getToken())
                .addParams("p",page+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("我的会员",response);
                        try {
                            JSONObject result = new JSONObject(response);
                            Gson gson = new Gson();
                            // The data field is read as a string and parsed again by Gson into
                            // MyPromote; only its member list is used here.
                            MyPromote members = gson.fromJson(result.getString("data"),new TypeToken<MyPromote>(){}.getType());
                            // Results are appended rather than replacing the list, so each
                            // response adds its members after those already shown.
                            membersItems.addAll(members.getMember());
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }


    /**
     * Adapter that reads straight from membersItems; item ids are just the row positions.
     */
    private class MembersAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return membersItems.size();
        }

        @Override
        public MyPromote.MemberItem getItem(int i) {
            return membersItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null){
                holder = new Holder();
                // Inflating with a null parent means the row root's layout parameters are not
                // resolved against the list.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.my_members_list_item,null);
                holder.phone = view.findViewById(R.id.tv_my_members_item_phone);
                // The holder is kept in the view's tag, so a recycled row skips findViewById and
                // only rebinds the phone text.
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }
            holder.phone.setText(getItem(i).getMobile());
            return view;
        }

        private class Holder{
            TextView phone;
        }
    }
}
