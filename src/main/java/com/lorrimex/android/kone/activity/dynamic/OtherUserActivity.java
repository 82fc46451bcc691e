/*
 * Shows another user's profile page: avatar, name, signature, follow/fans/work counts and a paged
 * list of that user's works. onCreate reads the target user from Intent extras, then starts
 * several asynchronous requests whose handlers fill the views when they return. The page counter
 * pageIndex is advanced as soon as each works request is sent and rolled back when a page fails.
 * Reaching the bottom of the scroll view asks for the next page. Follow and like actions go out
 * through UserCenterHttpUtil and WorksHttpUtil, and their results come back as messages to the two
 * Handlers, which update icons, counts and the shared mUserWorkList.
 */
package com.lorrimex.android.kone.activity.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.dynamic.DynamicAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.httputil.UserCenterHttpUtil;
import com.lorrimex.android.kone.httputil.WorksHttpUtil;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.lorrimex.android.kone.view.PageScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserActivity extends Activity {

    private ImageLoaderHolder imageLoaderHolder;

    /**
     * Click targets: back, follow/unfollow, open the follow list and open the fans list.
     */
    private LinearLayout layout_other_user_break, layout_follow_user, layout_follow_user_list, layout_fans_user_list;

    private CircleImageView usermessage_userpicture;
    private TextView tv_user_name, tv_follow_num, tv_fans_num, tv_works_num, tv_other_user_miaoshu, tv_follow_user_tubiao;

    private NoScrollableListView lst_other_works;
    private PageScrollView pgSv_user_works;

    /**
     * Stored logged-in user read from AboutPreferences, or null when none is stored; the like
     * handler reloads it before each request.
     */
    private UserEntity mUserEntity;
    /**
     * Nickname and sign default to "" so they hold a value when no extras are read; in type 2
     * Intent_avatar stays null until OtherInfoHandler fills it, and Intent_sign keeps "".
     */
    private String Intent_user_id, Intent_nickname = "", Intent_avatar, Intent_sign = "";
    /**
     * Set only for type 2, where it is also copied into Intent_user_id, so every later request
     * uses it as the user id.
     */
    private String Intent_parent_id;
    //1 user_id  2 parent_id
    private int key_Intent_type;

    /**
     * The adapter is given DynamicHandle, so row actions come back as messages with arg1 holding
     * the row position.
     */
    private DynamicAdapter mDynamicAdapter;
    private Context mContext;

    /**
     * Row of the last like or share action; like and unlike results are applied to whatever row
     * this holds when they arrive.
     */
    private int mPosition;

    /**
     * Holds every loaded page in order and is shared by reference with the adapter; nothing here
     * removes entries.
     */
    private List<RecordEntity> mUserWorkList = new ArrayList<RecordEntity>();

    /**
     * Next page number to request, starting at 0.
     */
    private int pageIndex = 0;

    /**
     * Used as a set of day labels already seen across all loaded pages, so only the first work of
     * each day gets a day header.
     */
    private Map<String, String> tempmap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user);
        mContext = OtherUserActivity.this;
        // Defaults to 1 when the extra is missing, so a plain launch is read as a user-id launch.
        key_Intent_type = getIntent().getIntExtra("key_Intent_type", 1);
        if (key_Intent_type == 1) {
            Intent_user_id = getIntent().getStringExtra("key_Intent_user_id");
            Intent_nickname = getIntent().getStringExtra("key_Intent_nickname");
            Intent_avatar = getIntent().getStringExtra("key_Intent_avatar");
            Intent_sign = getIntent().getStringExtra("key_Intent_sign");
        } else if (key_Intent_type == 2) {
            Intent_nickname = getIntent().getStringExtra("key_Intent_nickname");
            Intent_parent_id = getIntent().getStringExtra("key_Intent_parent_id");
            Intent_user_id = Intent_parent_id;
            RequestParams param = new RequestParams();
            param.put("parent_id", Intent_parent_id);
            // Type 2 carries no avatar extra, so the profile is fetched here and OtherInfoHandler
            // reruns OtherInfoSet once the avatar arrives.
            HttpGetPostUtil.get("http://api.backend.example/web.php?r=new/Parent", param, new OtherInfoHandler());
        }

        // imageLoaderHolder and the views from InitView must exist before OtherInfoSet, which uses
        // both.
        imageLoaderHolder = ImageLoaderHolder.create();
        InitView();
        OtherInfoSet();

        // Requests page 0 and moves pageIndex to 1.
        getWorksData();
        // Follow and fans counts come back as GET_USER_FANS_FOLLOW in mHandle.
        UserCenterHttpUtil.geFansData(mHandle, Intent_user_id);
        mUserEntity = AboutPreferences.getUser(mContext);
        // The follow-state check needs the viewer's id, so it is sent only when a user is stored;
        // its CHECK_FOLLOW_USER result sets the follow icon.
        if (mUserEntity != null) {
            UserCenterHttpUtil.checkFollow(mHandle, mUserEntity.getUserId(), Intent_user_id);
        }

        RequestParams param2Params = new RequestParams();
        param2Params.put("user_id", Intent_user_id);
        // The total work count is fetched separately from the paged list and shown by
        // UserWorksNUmHandler.
        HttpGetPostUtil.get("http://api.backend.example/web.php?r=new/Audiolist", param2Params, new UserWorksNUmHandler());

        // Restores what onSaveInstanceState stored through SaveInfoHolder.putSaveInfo.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    /**
     * 保存当前的Activity状态，以便进程被终结后的onCreat()恢复
     **/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        pgSv_user_works = (PageScrollView) findViewById(R.id.pgSv_user_works);
        pgSv_user_works.setOnScrollToBottomLintener(new MyScrollBottom());
        layout_other_user_break = (LinearLayout) findViewById(R.id.layout_other_user_break);
        layout_follow_user = (LinearLayout) findViewById(R.id.layout_follow_user);
        layout_other_user_break.setOnClickListener(new Myonclick());
        layout_follow_user.setOnClickListener(new Myonclick());
        usermessage_userpicture = (CircleImageView) findViewById(R.id.usermessage_userpicture);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_follow_num = (TextView) findViewById(R.id.tv_follow_num);
        tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
        tv_works_num = (TextView) findViewById(R.id.tv_works_num);
        tv_other_user_miaoshu = (TextView) findViewById(R.id.tv_other_user_miaoshu);
        tv_follow_user_tubiao = (TextView) findViewById(R.id.tv_follow_user_tubiao);
        lst_other_works = (NoScrollableListView) findViewById(R.id.lst_other_works);
        // The adapter keeps the same list object, so rows appended later show after updateListView
        // or notifyDataSetChanged.
        mDynamicAdapter = new DynamicAdapter(DynamicHandle, mContext, mUserWorkList, true);
        layout_follow_user_list = (LinearLayout) findViewById(R.id.layout_follow_user_list);
        layout_fans_user_list = (LinearLayout) findViewById(R.id.layout_fans_user_list);
        layout_follow_user_list.setOnClickListener(new Myonclick());
        layout_fans_user_list.setOnClickListener(new Myonclick());

        lst_other_works.setAdapter(mDynamicAdapter);

        // Shows the extras right away; for type 2 the sign stays "".
        tv_user_name.setText(Intent_nickname);
        tv_other_user_miaoshu.setText(Intent_sign);
    }

    private void OtherInfoSet() {
        String avatar_url = Intent_avatar;
        // A path without a scheme is joined to the backend host: when ToolUtil.isHaveXiexian
        // reports true it is appended directly, otherwise a "/" is put between host and path.
        if (!ToolUtil.isHaveHttp(avatar_url)) {
            if (ToolUtil.isHaveXiexian(avatar_url)) {
                avatar_url = "http://api.backend.example" + avatar_url;
            } else {
                avatar_url = "http://api.backend.example/" + avatar_url;
            }
        }
        imageLoaderHolder.displayImageForUserAvatar(avatar_url, usermessage_userpicture);

    }

    // 分页获取作品列表
    private void getWorksData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Intent_user_id);
        // The page number is read before the increment below, so the first call sends 0, the next
        // 1, and so on.
        requestParams.put("page", pageIndex);

        HttpGetPostUtil.get("http://api.backend.example/web.php?r=new/Audio", requestParams, new WorksJsonResponseHandler());
        // Incremented as soon as the request is queued, not on success; the failure paths of
        // WorksJsonResponseHandler decrement it again.
        pageIndex++;
    }

    private class MyScrollBottom implements PageScrollView.OnScrollToBottomListener {
        @Override
        public void onScrollBottomListener(boolean isBottom) {
            // Only a true bottom event triggers a load.
            if (isBottom) {
                getWorksData();
            }
        }
    }

    private class UserWorksNUmHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();
            try {
                if (response.getBoolean("result")) {
                    // Expects "result" true and a nested "count" object holding a "count" field;
                    // when result is false the count text is left unchanged.
                    JSONObject resObj = response.getJSONObject("count");
                    tv_works_num.setText("" + resObj.getString("count"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class OtherInfoHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();
            try {
                if (response.getBoolean("result")) {
                    // Only the avatar is taken from the "user" object; OtherInfoSet then reloads
                    // the image with it.
                    JSONObject resObj = response.getJSONObject("user");
                    Intent_avatar = resObj.getString("avatar");
                    Intent_sign = "";
                    OtherInfoSet();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }


    /**
     * @ClassName: WorksJsonResponseHandler
     * @Description: 作品回调
     */
    private class WorksJsonResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();
            try {
                if (response.getBoolean("result")) {
                    JSONArray resArray = response.getJSONArray("res");
                    // The page is parsed into the shared static Constant.PingfenRecords, which is
                    // replaced on each page.
                    Constant.PingfenRecords.clear();
                    Constant.PingfenRecords = gson.fromJson(resArray.toString(),
                            new TypeToken<ArrayList<RecordEntity>>() {
                            }.getType());
                    // i runs from 1 to size, so the 1-based i becomes the record sort and i - 1
                    // indexes the parsed list.
                    for (int i = 1; i <= Constant.PingfenRecords.size(); i++) {
                        int replay_position = i;
                        final RecordEntity thisEntity = Constant.PingfenRecords.get(replay_position - 1);
                        // Local name is the text after the last "/" of attach, e.g. "a/b/c.mp3"
                        // gives "c.mp3"; with no "/" lastIndexOf gives -1 and the whole string is
                        // kept.
                        thisEntity.setLocal_name(thisEntity.getAttach().substring(
                                thisEntity.getAttach().lastIndexOf("/") + 1));// 设置作品别名

                        // Null or empty nicknames are replaced by the default nickname string
                        // before the copy below.
                        if (thisEntity.getNickname() == null || thisEntity.getNickname().equals("")) {
                            thisEntity.setNickname(getString(R.string.kfriend_no_nickname));// 如果没有昵称，则设置为默认值
                        }
                        // Copies the parsed record into a new entity; a local name equal to the
                        // default nickname string is stored as "".
                        RecordEntity entity = new RecordEntity(thisEntity.getDb_id(), thisEntity.getId(),
                                thisEntity.getUser_id(), thisEntity.getTitle(), thisEntity.getAvatar(),
                                thisEntity.getAttach(), thisEntity.getShare(), thisEntity.getComment(),
                                thisEntity.getLike(), thisEntity.getAdd_time(), thisEntity.getStatus(),
                                thisEntity.getNickname(), thisEntity.getUser_signature(),
                                thisEntity.getLocal_name().equals(getString(R.string.kfriend_no_nickname)) ? "" : thisEntity
                                        .getLocal_name(), thisEntity.getScore(), thisEntity.isSelect(),
                                thisEntity.getUploadStatus(), thisEntity.getDownloadStatus(), thisEntity.getArea_id(),
                                thisEntity.getRecord_description(), thisEntity.getDianzan(), thisEntity.getPlays(), thisEntity.getCount());
                        // The sort index restarts at 1 on every page because i is local to this
                        // response.
                        entity.setRecordSort(i);
                        entity.setNickname(entity.getNickname());
                        entity.setImg(thisEntity.getImg());

                        entity.setImg2(thisEntity.getImg2());
                        entity.setShare_times(thisEntity.getShare_times());
                        // add_time is in seconds; appending "000" as text turns it into
                        // milliseconds, e.g. "1500000000" becomes 1500000000000L.
                        String showTitle = ToolUtil.getNewDayTime(Long.valueOf(thisEntity.getAdd_time() + "000"));
                        // The first work seen for a day label shows the day header and later works
                        // of that day do not, across pages too, because tempmap is never cleared.
                        if (tempmap.containsKey(showTitle)) {
                            entity.setShowday(false);
                        } else {
                            tempmap.put(showTitle, showTitle);
                            entity.setShowday(true);
                        }

                        // For share "0" or "2", img is treated as a list of relative path strings,
                        // each prefixed with the host and "/"; an empty, null or Boolean img gives
                        // an empty list.
                        if ("0".equals(entity.getShare()) || "2".equals(entity.getShare())) {
                            List<String> listImages = new ArrayList<String>();
                            Object imgs = thisEntity.getImg();
                            if (!"".equals(imgs) && imgs != null && !(imgs instanceof Boolean)) {
                                ArrayList<String> imgs1 = (ArrayList<String>) imgs;
                                for (int j = 0; j < imgs1.size(); j++) {
                                    listImages.add("http://api.backend.example/" + (String) imgs1.get(j));
                                }
                            }
                            entity.setImageUrls(listImages);
                        } else if ("1".equals(entity.getShare())) {
                            Object imgs = thisEntity.getImg();
                            if (!"".equals(imgs) && imgs != null && !(imgs instanceof Boolean)) {
                                List<Map<String, String>> imgs1 = (List<Map<String, String>>) imgs;
                                List<String> listImages = new ArrayList<String>();
                                for (int j = 0; j < imgs1.size(); j++) {
                                    listImages.add((String) imgs1.get(j).get("path"));
                                }
                                entity.setImageUrls(listImages);
                            }
                        }

                        // Appended to the running list, so each page adds to the earlier ones.
                        mUserWorkList.add(entity);
                    }
                    mDynamicAdapter.updateListView(mUserWorkList);
                } else {
                    // A response with result false undoes the earlier increment, so the next
                    // bottom scroll asks for the same page again.
                    pageIndex--;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failed request also undoes the increment, so the page can be retried.
            pageIndex--;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            pageIndex--;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_other_user_break:
                    finish();
                    break;
                case R.id.layout_follow_user:
                    // Follow needs a login per AppConfig.IS_LOGIN; the server reply comes back to
                    // mHandle as ADD_FOLLOW_USER.
                    if (AppConfig.IS_LOGIN == false) {
                        //请先登录
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
                        return;
                    }
                    UserCenterHttpUtil.addFollow(mHandle, mUserEntity.getUserId(), Intent_user_id);

                    break;
                case R.id.layout_follow_user_list:
                    Intent intent1 = new Intent(OtherUserActivity.this, FansActivity.class);
                    // Both list buttons open FansActivity for this user: 1 is sent from the
                    // follow-count area and 2 from the fans-count area.
                    intent1.putExtra("isFolloworFan", 1);
                    intent1.putExtra("user_id", Intent_user_id);
                    startActivity(intent1);
                    break;
                case R.id.layout_fans_user_list:
                    Intent intent2 = new Intent(OtherUserActivity.this, FansActivity.class);
                    intent2.putExtra("isFolloworFan", 2);
                    intent2.putExtra("user_id", Intent_user_id);
                    startActivity(intent2);
                    break;
            }
        }
    }

    Handler mHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case HandleWhatConfig.GET_USER_FANS_FOLLOW:
                    // msg.obj is a Boolean success flag, with arg1 as the follow count and arg2 as
                    // the fans count; on failure both show 0.
                    if ((Boolean) msg.obj) {
                        tv_follow_num.setText(msg.arg1 + "");
                        tv_fans_num.setText(msg.arg2 + "");
                    } else {
                        tv_follow_num.setText("0");
                        tv_fans_num.setText("0");
                    }
                    break;
                case HandleWhatConfig.CHECK_FOLLOW_USER:
                    // arg1 1 shows the not-followed icon and 2 the followed icon; other values
                    // leave the icon as it was.
                    if (msg.arg1 == 1) {
                        tv_follow_user_tubiao.setBackgroundResource(R.drawable.img_follow_user);
                    } else if (msg.arg1 == 2) {
                        tv_follow_user_tubiao.setBackgroundResource(R.drawable.img_follow_user_ok);
                    }
                    break;
                case HandleWhatConfig.ADD_FOLLOW_USER:
                    // arg1 1 means the follow was added: the icon switches and the counts are
                    // fetched again so the fans number updates.
                    if (msg.arg1 == 1) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.focus_on_success));
                        tv_follow_user_tubiao.setBackgroundResource(R.drawable.img_follow_user_ok);
                        UserCenterHttpUtil.geFansData(mHandle, Intent_user_id);

                    } else if (msg.arg1 == 2) {
                        // arg1 2 opens a confirm dialog; the positive button sends canselFollow,
                        // whose result arrives as CANSEL_WORK_DIANZAN's sibling
                        // CANSEL_FOLLOW_USER, and the negative button only closes it.
                        AlertDialog.Builder deletebuilder = new AlertDialog.Builder(mContext);
                        deletebuilder.setMessage(R.string.show_string_yijing_follow);

                        deletebuilder.setPositiveButton(R.string.show_string_quxiao_follow_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                UserCenterHttpUtil.canselFollow(mHandle, mUserEntity.getUserId(), Intent_user_id);
                                dialog.dismiss();
                            }
                        });
                        deletebuilder.setNegativeButton(R.string.show_string_quxiao_follow_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        deletebuilder.create().show();

                    }
                    break;
                case HandleWhatConfig.CANSEL_FOLLOW_USER:
                    // After an unfollow the icon returns to not-followed and the counts are
                    // fetched again.
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.cancel_attention));
                    tv_follow_user_tubiao.setBackgroundResource(R.drawable.img_follow_user);
                    UserCenterHttpUtil.geFansData(mHandle, Intent_user_id);
                    break;
            }
        }
    };


    // 获取动态信息的handler
    private Handler DynamicHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandleWhatConfig.HANDLE_ACTION_ADD_DIANZAN: {// 点击点赞按钮
                    // arg1 is the tapped row; it is stored because the server reply arrives as a
                    // later message without it.
                    mPosition = msg.arg1;
                    mUserEntity = AboutPreferences.getUser(mContext);

                    // An empty user id is sent when no user is stored.
                    String user_id = mUserEntity != null ? mUserEntity.getUserId() : "";
                    WorksHttpUtil.addDianzan(DynamicHandle, mUserWorkList.get(mPosition).getId(), user_id);//点赞
                    break;
                }
                case 103:// 分享
                    mPosition = msg.arg1;
                    // Builds the share object from the tapped row and shows it.
                    new ShareSDKHolder(mContext).getRecordShareObject(mUserWorkList.get(mPosition)).show(mContext);
                    break;


                case HandleWhatConfig.ADD_WORK_DIANZAN:
                    // arg1 1 means the like was added: the like count string is parsed, raised by
                    // one and written back, e.g. "5" becomes "6".
                    if (msg.arg1 == 1) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.point_to_success));
                        int likecount = Integer.parseInt(mUserWorkList.get(mPosition).getDianzan());
                        likecount += 1;
                        mUserWorkList.get(mPosition).setDianzan(Integer.toString(likecount));
                        mDynamicAdapter.notifyDataSetChanged();
                    } else if (msg.arg1 == 2) {
                        mUserEntity = AboutPreferences.getUser(mContext);
                        String user_id = mUserEntity != null ? mUserEntity.getUserId() : "";
                        WorksHttpUtil.CanselDianzan(DynamicHandle, mUserWorkList.get(mPosition).getId(), user_id);//取消点赞
                    }
                    break;
                case HandleWhatConfig.CANSEL_WORK_DIANZAN:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.cancel_point_praise));
                    // Lowers the stored like count by one, e.g. "6" becomes "5", then refreshes
                    // the list.
                    int likecount = Integer.parseInt(mUserWorkList.get(mPosition).getDianzan());
                    likecount -= 1;
                    mUserWorkList.get(mPosition).setDianzan(Integer.toString(likecount));

                    mDynamicAdapter.notifyDataSetChanged();
                    break;


                default:
                    break;
            }
        }
    };
}
