/*
 * Friend search: submit trims the typed nickname, rejects an empty one, hides the keyboard and
 * asks the server for matching users, passing the stored user id. A reply replaces mFriendList and
 * the adapter's list; an empty result is reported with a toast. Tapping a result follows that user
 * through UserCenterHttpUtil.addFollow, which reports back to mHandle with ADD_FOLLOW_USER and the
 * outcome in arg1.
 */
package com.lorrimex.android.kone.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.dynamic.SearchFriendAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.httputil.UserCenterHttpUtil;
import com.lorrimex.android.kone.model.dynamic.FriendEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HideSoftUtil;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索好友，点击搜索结果关注此用户
 */
public class SearchFriendActivity extends Activity {

    private LinearLayout layout_search_friend_back;
    private EditText et_search_friend;
    private TextView tv_search_friend_submit;
    private ListView lst_search_friend;
    private SearchFriendAdapter mSearchFriendAdapter;
    /**
     * Replaced on each successful reply, so item clicks index the same list the adapter shows.
     */
    private List<FriendEntity> mFriendList = new ArrayList<FriendEntity>();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        mContext = this;

        layout_search_friend_back = (LinearLayout) findViewById(R.id.layout_search_friend_back);
        et_search_friend = (EditText) findViewById(R.id.et_search_friend);
        tv_search_friend_submit = (TextView) findViewById(R.id.tv_search_friend_submit);
        lst_search_friend = (ListView) findViewById(R.id.lst_search_friend);
        layout_search_friend_back.setOnClickListener(new Myonclick());
        tv_search_friend_submit.setOnClickListener(new Myonclick());

        mSearchFriendAdapter = new SearchFriendAdapter(mContext, mFriendList);
        lst_search_friend.setAdapter(mSearchFriendAdapter);
        lst_search_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserEntity user = AboutPreferences.getUser(mContext);
                // Following needs both the login flag and a stored user; if either is missing,
                // only the login toast is shown.
                if (AppConfig.IS_LOGIN == false || user == null) {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
                    return;
                }
                // Follows from the stored user to the tapped result; the reply arrives later on
                // mHandle.
                UserCenterHttpUtil.addFollow(mHandle, user.getUserId(), mFriendList.get(position).getUser_id());
            }
        });
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private class Myonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_search_friend_back:
                    finish();
                    break;
                case R.id.tv_search_friend_submit:
                    // Trimmed first, so input of only spaces counts as empty.
                    String keyword = et_search_friend.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.search_friend_input_nickname));
                        return;
                    }
                    HideSoftUtil.hideSoftInputView(mContext);
                    searchFriend(keyword);
                    break;
            }
        }
    }

    private void searchFriend(String keyword) {
        UserEntity user = AboutPreferences.getUser(mContext);
        RequestParams params = new RequestParams();
        params.put("nickname", keyword);
        // The searcher's id goes along, or an empty string when no user is stored.
        params.put("user_id", user != null ? user.getUserId() : "");
        HttpGetPostUtil.get(UrlConfig.DYNAMIC_SEARCH_FRIEND, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Starts empty, so a false result clears the old results and triggers the
                    // no-result toast; for example, a second search with no match empties the
                    // list.
                    List<FriendEntity> list = new ArrayList<FriendEntity>();
                    if (response.getBoolean("result")) {
                        JSONArray res = response.getJSONArray("res");
                        list = new Gson().fromJson(res.toString(), new TypeToken<ArrayList<FriendEntity>>() {
                        }.getType());
                    }
                    // Replaced before the adapter is updated, keeping the click listener and the
                    // adapter on the same list.
                    mFriendList = list;
                    mSearchFriendAdapter.updateListView(mFriendList);
                    if (mFriendList.size() == 0) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.search_friend_no_result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure overloads, for a parsed JSON body or a raw string, only show the
            // network error; the list is unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
            }
        });
    }

    // 关注结果：arg1 1 关注成功，2 已经关注过
    private Handler mHandle = new Handler() {
        // Runs on the main thread, where it was created with the activity. Messages other than
        // ADD_FOLLOW_USER, and arg1 values other than 1 and 2, are ignored.
        public void handleMessage(Message msg) {
            if (msg.what == HandleWhatConfig.ADD_FOLLOW_USER) {
                if (msg.arg1 == 1) {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.focus_on_success));
                } else if (msg.arg1 == 2) {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_already_follow));
                }
            }
        }
    };
}
