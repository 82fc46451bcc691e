/*
 * Builds the signed-in user's profile tab: a header with avatar, name, ID and city, counters for
 * recent views, follows and fans, and a grid of entries that open other screens. Login and
 * device-bind state come from the static AppConfig flags and the "kone_config" preferences, which
 * every method reads instead of keeping its own copy. onCreate must run before onCreateView,
 * because findView and the broadcast receiver both depend on mContext and mPrefs set there.
 * Network replies come back on three paths: _handler for sign-out, mHandle for fan/follow counts
 * and unread status, and two JSON response handlers for the other fetches. A broadcast receiver,
 * registered for the fragment's whole lifetime, redraws parts of the header when login, city, bind
 * or unread-news state changes elsewhere.
 */
package com.lorrimex.android.kone.fragment.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.DynamicActivity;
import com.lorrimex.android.kone.activity.dynamic.FansActivity;
import com.lorrimex.android.kone.activity.main.FeedbackActivity;
import com.lorrimex.android.kone.activity.main.SelectCityActivity;
import com.lorrimex.android.kone.activity.mall.HavefunNewActivity;
import com.lorrimex.android.kone.activity.mall.MyMembersActivity;
import com.lorrimex.android.kone.activity.music.MyLoveActivity;
import com.lorrimex.android.kone.activity.slideview.MiniKLuyinActivity;
import com.lorrimex.android.kone.activity.user.AppSetActivity;
import com.lorrimex.android.kone.activity.user.BindEmailActivity;
import com.lorrimex.android.kone.activity.user.LoginActivity;
import com.lorrimex.android.kone.activity.user.ModifyPasswordActivity;
import com.lorrimex.android.kone.activity.user.ModifyUserInfoActivity;
import com.lorrimex.android.kone.activity.user.MyReleaseWorkActivity;
import com.lorrimex.android.kone.activity.user.UserCommentActivity;
import com.lorrimex.android.kone.activity.user.UserLatelyActivity;
import com.lorrimex.android.kone.activity.user.UserNewsActivity;
import com.lorrimex.android.kone.activity.user.UserThumbActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.fragment.H3MainActivity;
import com.lorrimex.android.kone.fragment.musc.MusicFragment;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.httputil.UserCenterHttpUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.util.UpInfoUtil;
import com.lorrimex.android.kone.view.BaseProgressDialog;
import com.lorrimex.android.kone.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {
    private ImageView img_user_to_set, imgbtn_saoma_view;
    private CircleImageView usermessage_userpicture;
    private RelativeLayout user_personal_bind_email, layout_user_lately_list,
            layout_user_follow_list, layout_user_fans_list, layout_my_message,
            layout_my_thumb, layout_my_comment, layout_my_liaotian,
            layout_my_members, layout_song_friends, user_info_my_work,
            user_info_my_luyin, user_info_my_favorite, user_personal_modify_password, user_personal_modify_info,
            layout_saoma_bangding, layout_yijian_feedback, user_personal_exit;
    private LinearLayout user_person_boom, dw_city;
    private KoneApplication _KoneApplication;
    private TextView tv_user_info_id, user_info_name, user_persongage_city,
            tv_bangding, tv_user_lately_num, tv_user_follow_num,
            tv_user_fans_num, tv_news_already_read_status;
    private TextView tv_into_login;
    /**
     * Assigned in onCreate and assigned again by the receiver on login and city broadcasts; both
     * point at the same private "kone_config" file.
     */
    private SharedPreferences mPrefs;
    /**
     * Set by clickExitButton and dismissed by UserInfoHandlerCallback whenever any sign-out reply
     * arrives.
     */
    private Dialog progressDialog;
    private ImageLoaderHolder imageLoaderHolder;
    /**
     * A fresh map is built on every uploaduserinfo call, so values from an earlier upload never
     * carry over.
     */
    private Map<String, String> params;
    private Context mContext;
    private View mView;
    /**
     * The analytics calls in onResume and onPause both use this key, so the start and end events
     * pair up for one page.
     */
    private final String mPageName = "UserInfoActivity";
    private String picName = "";
    /**
     * A Handler bound to the thread that constructs the fragment; ServerUtil posts sign-out
     * results here, with what 1 for success and 0 for failure.
     */
    private Handler _handler = new Handler(new UserInfoHandlerCallback());

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_user_layout, container, false);
        // Runs after onCreate, so mContext and mPrefs are already set when findView wires
        // listeners and reads login state.
        findView();
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the host activity is stored, and it is reused later to register and unregister the
        // receiver, so both calls go through the same context.
        mContext = getActivity();
        _KoneApplication = ((KoneApplication) getActivity().getApplication());
        mPrefs = mContext.getSharedPreferences("kone_config",
                Context.MODE_PRIVATE);
        // Registered once per fragment instance and removed in onDestroy; the receiver therefore
        // outlives any single view created in onCreateView.
        registerBroadcast();
        // Paired with putSaveInfo in onSaveInstanceState; on first creation the bundle passed here
        // is null.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Four actions are registered, and _receiver checks for each of them by the same string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success_ok_show_my_info");
        filter.addAction("com.ycsoft.kone.location_change");
        filter.addAction("com.broadcast.about_bind_status");
        filter.addAction("broadcast.have_see_getui_news");
        mContext.registerReceiver(_receiver, filter);
    }

    private void findView() {
        // Must be created before jugdeLoging, which uses it to load the avatar.
        imageLoaderHolder = ImageLoaderHolder.create();
        usermessage_userpicture = (CircleImageView) mView.findViewById(R.id.usermessage_userpicture);
        // An alpha of 00 makes the border fully transparent, so the circular image is drawn
        // without a visible ring.
        usermessage_userpicture.setBorderColor(Color.parseColor("#00FFFFFF"));
        img_user_to_set = (ImageView) mView.findViewById(R.id.img_user_to_set);
        // Clicks go to three listener types: myonclick, the only one that ignores rapid repeat
        // taps; inactivityonclick, for settings and account pages; and NewOnclick, for the counter
        // and message rows.
        img_user_to_set.setOnClickListener(new inactivityonclick());
        dw_city = (LinearLayout) mView.findViewById(R.id.dw_city);
        dw_city.setOnClickListener(new myonclick());
        tv_user_info_id = (TextView) mView.findViewById(R.id.tv_user_info_id);
        layout_song_friends = (RelativeLayout) mView.findViewById(R.id.layout_song_friends);
        layout_song_friends.setOnClickListener(new inactivityonclick());
        layout_my_members = (RelativeLayout) mView.findViewById(R.id.layout_my_members);
        layout_my_members.setOnClickListener(new inactivityonclick());

        user_info_my_work = (RelativeLayout) mView.findViewById(R.id.user_info_my_work);
        user_info_my_work.setOnClickListener(new inactivityonclick());
        user_info_my_favorite = (RelativeLayout) mView.findViewById(R.id.user_info_my_favorite);
        user_info_my_favorite.setOnClickListener(new inactivityonclick());
        user_personal_bind_email = (RelativeLayout) mView.findViewById(R.id.user_personal_bind_email);
        user_personal_bind_email.setOnClickListener(new inactivityonclick());
        user_personal_modify_password = (RelativeLayout) mView.findViewById(R.id.user_personal_modify_password);
        user_personal_modify_password.setOnClickListener(new inactivityonclick());

        user_personal_modify_info = (RelativeLayout) mView.findViewById(R.id.user_personal_modify_info);
        user_personal_modify_info.setOnClickListener(new inactivityonclick());

        //意见反馈
        layout_yijian_feedback = (RelativeLayout) mView.findViewById(R.id.layout_yijian_feedback);
        layout_yijian_feedback.setOnClickListener(new inactivityonclick());


        user_persongage_city = (TextView) mView.findViewById(R.id.user_persongage_city);
        user_info_name = (TextView) mView.findViewById(R.id.user_info_name);
        tv_into_login = (TextView) mView.findViewById(R.id.tv_into_login);
        tv_into_login.setOnClickListener(new myonclick());

        user_personal_exit = (RelativeLayout) mView.findViewById(R.id.user_personal_exit);
        user_personal_exit.setOnClickListener(new myonclick());
        user_person_boom = (LinearLayout) mView.findViewById(R.id.user_person_boom);
        layout_user_lately_list = (RelativeLayout) mView.findViewById(R.id.layout_user_lately_list);
        layout_user_follow_list = (RelativeLayout) mView.findViewById(R.id.layout_user_follow_list);
        layout_user_fans_list = (RelativeLayout) mView.findViewById(R.id.layout_user_fans_list);
        layout_my_message = (RelativeLayout) mView.findViewById(R.id.layout_my_message);
        layout_my_thumb = (RelativeLayout) mView.findViewById(R.id.layout_my_thumb);
        layout_my_comment = (RelativeLayout) mView.findViewById(R.id.layout_my_comment);
        layout_my_liaotian = (RelativeLayout) mView.findViewById(R.id.layout_my_liaotian);
        user_info_my_luyin = (RelativeLayout) mView.findViewById(R.id.user_info_my_luyin);
        // The eight rows below, plus imgbtn_news, are handled by NewOnclick, which checks them by
        // view id.
        layout_user_lately_list.setOnClickListener(new NewOnclick());
        layout_user_follow_list.setOnClickListener(new NewOnclick());
        layout_user_fans_list.setOnClickListener(new NewOnclick());
        layout_my_message.setOnClickListener(new NewOnclick());
        layout_my_thumb.setOnClickListener(new NewOnclick());
        layout_my_comment.setOnClickListener(new NewOnclick());
        layout_my_liaotian.setOnClickListener(new NewOnclick());
        user_info_my_luyin.setOnClickListener(new NewOnclick());
        tv_user_lately_num = (TextView) mView.findViewById(R.id.tv_user_lately_num);
        tv_user_follow_num = (TextView) mView.findViewById(R.id.tv_user_follow_num);
        tv_user_fans_num = (TextView) mView.findViewById(R.id.tv_user_fans_num);
        layout_saoma_bangding = (RelativeLayout) mView.findViewById(R.id.layout_saoma_bangding);
        layout_saoma_bangding.setOnClickListener(new inactivityonclick());
        imgbtn_saoma_view = (ImageView) mView.findViewById(R.id.imgbtn_saoma_view);
        tv_bangding = (TextView) mView.findViewById(R.id.tv_bangding);

        tv_news_already_read_status = (TextView) mView.findViewById(R.id.tv_news_already_read_status);
        imgbtn_news = (ImageView) mView.findViewById(R.id.imgbtn_news);
        imgbtn_news.setOnClickListener(new NewOnclick());
        // The header is drawn first from local state; the three calls that follow each start an
        // asynchronous request or read a flag and update their own views when the answer arrives.
        jugdeLoging();
        getuserLately();
        //是否绑定
        InitBindStatus();
        GetuiNewisAllread();


    }

    /**
     * 从本地获取名字和城市
     */
    private void getNameAndCity() {
        // A missing key gives a single space rather than an empty string, so only a nickname
        // stored as exactly "" takes the reminder branch; for example, an absent key gives " ", so
        // the city text is set instead.
        String nickname = mPrefs.getString("nickname", " ");
        String city = mPrefs.getString("l_city", " ");
        if ("".equals(nickname)) {
            user_info_name.setText(getResources().getString(R.string.setting_now_set_nickname_remind));
            user_persongage_city.setText(getString(R.string.userinfo_position_chengdu_remind));
        } else {
            user_persongage_city.setText(city);
        }
    }

    /**
     * 根据登录状态显示顶部用户信息
     */
    private void jugdeLoging() {

        // Logged in: show the name and hide the login link; logged out: the opposite, and the
        // counter strip user_person_boom is hidden as well.
        if (AppConfig.IS_LOGIN) {
            user_info_name.setVisibility(View.VISIBLE);
            tv_into_login.setVisibility(View.GONE);
            // An account not created through third-party login stores a relative "photo" path that
            // must be joined to the server base; a third-party account stores a complete image URL
            // that is used as is.
            if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
                String photo = mPrefs.getString("photo", "");
                String AvatarUrl = "";
                // When ToolUtil.isHaveXiexian returns false, a "/" is inserted between the base
                // and the path, so "img/a.jpg" becomes base + "/img/a.jpg"; when it returns true,
                // the path is appended directly.
                boolean ishaveTB = ToolUtil.isHaveXiexian(photo);
                if (ishaveTB) {
                    AvatarUrl = "http://app.songbox.example" + photo;
                } else {
                    AvatarUrl = "http://app.songbox.example/" + photo;
                }
                imageLoaderHolder.displayImageForUserAvatar(AvatarUrl, usermessage_userpicture);
                // An empty stored nickname shows the "set your nickname" reminder instead of a
                // blank name.
                user_info_name.setText(!mPrefs.getString("nickname", "").equals("") ? mPrefs.getString("nickname", "") : getString(R.string.setting_now_set_nickname_remind));
                tv_user_info_id.setText("ID:" + mPrefs.getString("user_id", ""));
            } else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
                user_info_name.setText(mPrefs
                        .getString("kone_thrid_login_name", ""));
                String imgUrl = mPrefs.getString("kone_thrid_login_imgurl", "");
                imageLoaderHolder.displayImageForUserAvatar(imgUrl, usermessage_userpicture);
                tv_user_info_id.setText("ID:" + mPrefs.getString("user_id", ""));
            }
            user_person_boom.setVisibility(View.VISIBLE);
            // Called after the name branch, so when the nickname is "" it overwrites the name with
            // the reminder and shows the default city string.
            getNameAndCity();
            UserEntity user = AboutPreferences.getUser(mContext);
            // The reply arrives on mHandle as GET_USER_FANS_FOLLOW, with the follow count in arg1
            // and the fan count in arg2.
            UserCenterHttpUtil.geFansData(mHandle, user.getUserId());
        } else {
            user_info_name.setVisibility(View.GONE);
            tv_into_login.setVisibility(View.VISIBLE);
            user_person_boom.setVisibility(View.GONE);
        }

    }


    /**
     * 初始化绑定状态
     */
    private void InitBindStatus() {
        // When bound, the scan entry switches to the song-ordering icon and label;
        // inactivityonclick reads the same flag to decide what a tap does.
        if (AppConfig.IS_BIND) {
            imgbtn_saoma_view
                    .setBackgroundResource(R.drawable.img_diangetai_bind_bg);
            tv_bangding
                    .setText(R.string.text_H3_main_button_order_music);
        } else {
            imgbtn_saoma_view.setBackgroundResource(R.drawable.img_saomiao_bg);
            tv_bangding.setText(mContext.getString(R.string.music_saoma_string));
        }
    }

    /**
     * Each call creates a new dialog; the caller stores it and is responsible for dismissing it.
     */
    public Dialog getNewProgressDialog(String message) {
        BaseProgressDialog dialog = new BaseProgressDialog(mContext, message);
        return dialog;
    }

    class myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Repeat taps are dropped here so that one tap cannot open two login screens or two
            // exit dialogs.
            if (ToolUtil.isFastDoubleClick()) return;

            switch (v.getId()) {
                case R.id.tv_into_login:
                    StartLoginActivity();
                    break;
                case R.id.dw_city:
                    startActivity(new Intent(mContext, SelectCityActivity.class));
                    break;
                case R.id.user_personal_exit:
                    // Logging out needs confirmation: only the positive button calls
                    // clickExitButton, and the negative button just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.user_areyousure_exit);
                    builder.setPositiveButton(R.string.setting_bind_dialog_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    clickExitButton();
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(R.string.setting_bind_dialog_no,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                }
                            });
                    builder.create().show();
                    break;
                default:
                    break;
            }

        }

    }

    private void clickExitButton() {
        // The session key of the stored user is sent to the server; the progress dialog stays on
        // screen until UserInfoHandlerCallback receives the reply.
        String sessionId = AboutPreferences
                .getUser(mContext).getSessionKey();
        progressDialog = getNewProgressDialog(mContext.getString(R.string.updateprofile_logouting));
        progressDialog.show();
        new ServerUtil(getActivity(), _handler).signOut(sessionId);
    }

    private void StartLoginActivity() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // Both the header link and the post-logout path reach LoginActivity through this method,
        // so they always pass the same "loginType" value.
        intent.putExtra("loginType", 8211);
        startActivity(intent);
    }

    private class UserInfoHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed before the switch, so the dialog also closes on an unrecognised what
            // value.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // Sign-out succeeded: clear the cached favourite count and the stored user, set
                // IS_LOGIN to false so every later login check in this fragment takes the
                // logged-out branch, open the login screen, then reset the header to its empty
                // state.
                case 1:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updateprofile_logouting_success));
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.remove("pre_main_favorite_count");
                    // commit writes synchronously, so the key is already gone when the login
                    // screen starts.
                    editor.commit();
                    AboutPreferences.deleteUser(mContext);

                    AppConfig.IS_LOGIN = false;
                    StartLoginActivity();
                    user_person_boom.setVisibility(View.GONE);
                    usermessage_userpicture.setImageResource(R.drawable.iv_head_to);
                    user_info_name.setVisibility(View.GONE);
                    tv_into_login.setVisibility(View.VISIBLE);
                    tv_user_info_id.setText("");
                    tv_user_lately_num.setText("");
                    tv_user_follow_num.setText("");
                    tv_user_fans_num.setText("");
                    break;
                case 0:
                    ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.updateprofile_logouting_failed));
                    break;
                default:
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler built this way.
            return false;
        }
    }

    class inactivityonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unlike myonclick, these clicks are not debounced.
            switch (v.getId()) {
                case R.id.img_user_to_set:
                    Intent intent = new Intent(mContext, AppSetActivity.class);
                    startActivity(intent);
                    break;
                // Favourites and works open their screens only when logged in; otherwise the login
                // screen opens instead of showing a toast.
                case R.id.user_info_my_favorite: // 我的喜爱
                    if (AppConfig.IS_LOGIN) {
                        Intent intent1 = new Intent(mContext,
                                MyLoveActivity.class);
                        startActivity(intent1);
                    } else {
                        StartLoginActivity();
                    }
                    break;
                case R.id.user_info_my_work:// 我的作品
                    if (AppConfig.IS_LOGIN) {
                        Intent intent2 = new Intent(mContext,
                                MyReleaseWorkActivity.class);
                        startActivity(intent2);
                    } else {
                        StartLoginActivity();
                    }
                    break;
                case R.id.user_personal_bind_email: // 绑定邮箱
                    // Only the third-party flag is checked here, not IS_LOGIN; third-party
                    // accounts get a toast because their email and password are not managed by
                    // this app.
                    if (!mPrefs.getBoolean("kone_is_thrid_login",
                            false)) {
                        Intent intent4 = new Intent(mContext,
                                BindEmailActivity.class);
                        startActivity(intent4);
                    } else if (mPrefs.getBoolean("kone_is_thrid_login",
                            false)) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.third_logon_not_modification));
                    }
                    break;
                case R.id.user_personal_modify_password: // 修改密码
                    if (!mPrefs.getBoolean("kone_is_thrid_login",
                            false)) {
                        Intent intent3 = new Intent(mContext,
                                ModifyPasswordActivity.class);
                        startActivity(intent3);
                    } else if (mPrefs.getBoolean("kone_is_thrid_login",
                            false)) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.third_logon_not_modification));
                    }
                    break;
                case R.id.user_personal_modify_info: // 个人资料
                    // Three outcomes: logged out gets a must-login toast, a normal account opens
                    // the editor with "isneededit" set to false, and a third-party account gets
                    // the not-modifiable toast.
                    if (!AppConfig.IS_LOGIN) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
                    } else if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
                        Intent intent5 = new Intent(mContext, ModifyUserInfoActivity.class);
                        intent5.putExtra("isneededit", false);
                        startActivity(intent5);
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.third_logon_not_modification));
                    }
                    break;
                case R.id.layout_song_friends:
                    //歌友圈
                    startActivity(new Intent(mContext, DynamicActivity.class));
                    break;
                case R.id.layout_my_members:
                    //会员服务
                    startActivity(new Intent(mContext, MyMembersActivity.class));
                    break;
                case R.id.layout_yijian_feedback: //意见反馈
                    Intent mfeedback = new Intent(mContext, FeedbackActivity.class);
                    // Started through the activity context instead of the fragment, so no result
                    // comes back to onActivityResult.
                    mContext.startActivity(mfeedback);
                    break;
                case R.id.layout_saoma_bangding:
                    //扫码页面
                    if (!AppConfig.IS_BIND) {
                        BindIntoHodler holder = new BindIntoHodler(mContext);
                        holder.requestCameraPermission();
                    } else {
                        if ("H3".equals(mPrefs.getString("kone_ycsoft_model", ""))) {
                            mContext.startActivity(new Intent(mContext, H3MainActivity.class));
                        } else {
                            getActivity().findViewById(R.id.layout_fragment_music).performClick();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Every action re-reads preferences and static flags at the moment of the broadcast, so
     * whatever the sender wrote before broadcasting is picked up.
     */
    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            String action = arg1.getAction();

            if (action.equals("login_success_ok_show_my_info")) {
                // 显示修改后的信息
                mPrefs = getActivity().getSharedPreferences("kone_config", Context.MODE_PRIVATE);
                String nickname = mPrefs.getString("nickname", "");
                String sign = mPrefs.getString("sign", "");
                user_info_name.setVisibility(View.VISIBLE);
                tv_into_login.setVisibility(View.GONE);

                // Uses the same split between normal and third-party accounts as jugdeLoging, but
                // redraws only the header fields.
                if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
                    if (nickname.equals("")) {
                        user_info_name.setText(getResources().getString(R.string.setting_now_set_nickname_remind));
                    } else {
                        user_info_name.setText(nickname);
                    }
                    tv_user_info_id.setText("ID:" + mPrefs.getString("user_id", ""));
                    String photo = mPrefs.getString("photo", "");
                    Logger.e("UserFragment", "修改后的头像路径" + photo);
                    imageLoaderHolder.displayImageForUserAvatar("http://app.songbox.example/"
                            + photo, usermessage_userpicture);
                } else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
                    user_info_name.setText(mPrefs.getString("kone_thrid_login_name", ""));
                    String imgUrl = mPrefs.getString("kone_thrid_login_imgurl", "");
                    tv_user_info_id.setText("ID:" + mPrefs.getString("user_id", ""));
                    imageLoaderHolder.displayImageForUserAvatar(imgUrl, usermessage_userpicture);
                }
                user_person_boom.setVisibility(View.VISIBLE);

                // When a device is already bound, the new login is pushed to it at once through
                // uploaduserinfo.
                boolean is_bind = AppConfig.IS_BIND;
                if (is_bind) {
                    uploaduserinfo();
                }

                // Fetches the counts again for the newly signed-in user; the result lands in
                // mHandle.
                UserEntity user = AboutPreferences.getUser(mContext);
                UserCenterHttpUtil.geFansData(mHandle, user.getUserId());
            }
            // 选择城市监听
            if (action.equals("com.ycsoft.kone.location_change")) {
                mPrefs = getActivity().getSharedPreferences("kone_config", Context.MODE_PRIVATE);
                // The city text changes only after the user has explicitly picked a location;
                // otherwise the broadcast is ignored.
                boolean isSelected = mPrefs.getBoolean("kone_whether_selected_location", false);
                if (isSelected) {
                    user_persongage_city.setText(mPrefs.getString("l_city", ""));
                }
            }

            // The four actions are distinct strings, so at most one of these branches runs for a
            // given broadcast.
            if (action.equals("com.broadcast.about_bind_status")) {
                //绑定状态切换了
                InitBindStatus();
            } else if (action.equals("broadcast.have_see_getui_news")) {
                //有没读的推送消息
                GetuiNewisAllread();

            }

        }
    };

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; the receiver stays registered while the view is
        // destroyed and recreated.
        mContext.unregisterReceiver(_receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        /**友盟统计当前页面的开始**/
        MobclickAgent.onPageStart(mPageName);
        /**友盟统计整个app 的打开 关闭**/
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        /**结束记录当前页面看了多久**/
        MobclickAgent.onPageEnd(mPageName);
        /**结束记录整个app 的开启，和暂停的时间**/
        MobclickAgent.onPause(mContext);
    }

    /**
     * 上传个人信息
     */
    private void uploaduserinfo() {
        // Sends nothing when there is no stored user.
        UserEntity user = AboutPreferences.getUser(mContext);
        params = new HashMap<String, String>();
        if (user != null) {
            // The command key tells the receiving endpoint which operation the map carries; the
            // other keys are its arguments.
            params.put("yc_http_cmd", "httpCmd_kSongLogin");
            if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
                params.put("user_name", mPrefs.getString("nickname", ""));
                // The stored path is joined with the same separator check as the header avatar URL.
                String photo = mPrefs.getString("photo", "");
                params.put("user_avatar", (ToolUtil.isHaveXiexian(photo) ? "http://app.songbox.example" : "http://app.songbox.example/") + photo);
            } else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
                // Third-party accounts send their stored display name and full image URL
                // unchanged.
                params.put("user_name", mPrefs.getString("kone_thrid_login_name", ""));
                params.put("user_avatar", mPrefs.getString("kone_thrid_login_imgurl", ""));
            }
            params.put("user_id", user.getUserId());
            // Sent as an empty string on every upload.
            params.put("user_sex", "");
            // The target host is whatever UDPClient.ADDRESS holds when this runs, on port 8080, so
            // an upload before that address is known goes to an incomplete host.
            UpInfoUtil.getInstance().uploadInfoStart("http://"
                    + UDPClient.ADDRESS + ":8080", params);
        }
    }

    /**
     * 获得最近浏览的数量
     */
    private void getuserLately() {
        // With no stored user, no request is sent and the counter keeps its current text.
        UserEntity user = AboutPreferences.getUser(mContext);
        if (user != null) {
            RequestParams pa = new RequestParams();
            pa.put("user_id", user.getUserId());
            // type 0 is sent with the user id for the recent-views count.
            pa.put("type", 0);
            HttpGetPostUtil.get("http://app.songbox.example/web.php?r=new/Check", pa, LatelyJsonHttpResponseHandler);
        }
    }

    private JsonHttpResponseHandler LatelyJsonHttpResponseHandler = new JsonHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // The count is shown only when "result" is true; a missing "result" or "see" key
                // throws JSONException, which is printed, and the counter is left unchanged.
                boolean booleans = response.getBoolean("result");
                if (booleans) {
                    JSONObject jsonObject = response.getJSONObject("see");
                    // Guards against the reply arriving before findView has assigned the counter
                    // view.
                    if (tv_user_lately_num != null) {
                        tv_user_lately_num.setText(jsonObject.getString("count"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ;

        // Delegates to the base handler, so a failed request leaves the counter text unchanged.
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including request code 201 from the recent-views screen, and
        // resets the counter to "0" without asking the server again.
        tv_user_lately_num.setText("0");

    }

    private class NewOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_user_lately_list:
//                    最近浏览
                    if (AppConfig.IS_LOGIN) {
                        // Started for a result so that onActivityResult fires when the user comes
                        // back from the list.
                        startActivityForResult(new Intent(mContext, UserLatelyActivity.class), 201);
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
                    }
                    break;
                case R.id.layout_user_follow_list:
//                    关注
                    if (AppConfig.IS_LOGIN) {
                        UserEntity user3 = AboutPreferences.getUser(mContext);
                        Intent intent4 = new Intent(mContext, FansActivity.class);
                        // The follow and fans rows open the same FansActivity; the only difference
                        // is this extra, 1 here and 2 for fans.
                        intent4.putExtra("isFolloworFan", 1);
                        intent4.putExtra("user_id", user3.getUserId());
                        startActivity(intent4);
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
                    }
                    break;
                case R.id.layout_user_fans_list:
//                    粉丝
                    if (AppConfig.IS_LOGIN) {
                        UserEntity user2 = AboutPreferences.getUser(mContext);
                        Intent intent3 = new Intent(mContext, FansActivity.class);
                        intent3.putExtra("isFolloworFan", 2);
                        intent3.putExtra("user_id", user2.getUserId());
                        startActivity(intent3);
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
                    }
                    break;
                case R.id.layout_my_message:
//                    我的消息
                    Intent intent = new Intent(mContext, UserNewsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_my_thumb:
//                    我的赞
                    startActivity(new Intent(mContext, UserThumbActivity.class));
                    break;
                case R.id.layout_my_comment:
//                    我的评论
                    startActivity(new Intent(mContext, UserCommentActivity.class));
                    break;
                case R.id.layout_my_liaotian:
//                    私聊
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.function_construction));
                    break;
                case R.id.user_info_my_luyin:
//                    录音
                    startActivity(new Intent(mContext, MiniKLuyinActivity.class));
                    break;
                case R.id.imgbtn_news:
//                    哈粉消息
                    if (AppConfig.IS_LOGIN) {
                        startActivity(new Intent(mContext, HavefunNewActivity.class));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取关注和粉丝的数量
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandleWhatConfig.GET_USER_FANS_FOLLOW:
                    // msg.obj must be a non-null Boolean, or the cast and unboxing throw; a false
                    // value makes both counters show 0 instead of keeping stale numbers.
                    boolean isTrue = (boolean) msg.obj;
                    if (isTrue) {
                        tv_user_follow_num.setText(msg.arg1 + "");
                        tv_user_fans_num.setText(msg.arg2 + "");
                    } else {
                        tv_user_follow_num.setText(0 + "");
                        tv_user_fans_num.setText(0 + "");
                    }
                    break;
                case HandleWhatConfig.HANDLE_GETUI_NEWS_STATUS:
                    //哈粉消息是否有未读
                    boolean isread = (boolean) msg.obj;
                    if (isread) {
                        tv_news_already_read_status.setVisibility(View.VISIBLE);
                        imgbtn_news.setBackgroundResource(R.drawable.img_user_have_news_bg);
                    } else {
                        tv_news_already_read_status.setVisibility(View.GONE);
                        imgbtn_news.setBackgroundResource(R.drawable.img_user_news_bg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Assigned in findView and read by the click listener and mHandle.
     */
    private ImageView imgbtn_news;

    /**
     * 获得是否有未读的推送消息
     */
    private void GetuiNewisAllread() {
        // Skips the request when there is no stored user, so the badge keeps whatever state it
        // already has.
        UserEntity user = AboutPreferences.getUser(mContext);
        if (user != null) {
            RequestParams pa = new RequestParams();
            pa.put("user_id", user.getUserId());
            HttpGetPostUtil.get("http://app.songbox.example/web.php?r=Xinjiapo/Unread", pa, NEWSJsonHttpResponseHandler);
        }
    }

    private JsonHttpResponseHandler NEWSJsonHttpResponseHandler = new JsonHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // The "result" flag is mirrored in two places: the application-wide unread flag,
                // for other screens, and a message to mHandle, to redraw the badge here.
                boolean result = response.getBoolean("result");
                Message message = new Message();
                if (result) {
                    //有没阅读的
                    message.obj = true;
                    _KoneApplication.setHavenoreadnews(true);
                } else {
                    //全阅读了
                    message.obj = false;
                    _KoneApplication.setHavenoreadnews(false);
                }
                message.what = HandleWhatConfig.HANDLE_GETUI_NEWS_STATUS;
                mHandle.sendMessage(message);
                //发广播
                Intent intent = new Intent("broadcast.update_getui_news_status");
                mContext.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ;

        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            // Delegates to the base handler; after a failure neither the badge nor the application
            // flag changes.
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };
}
