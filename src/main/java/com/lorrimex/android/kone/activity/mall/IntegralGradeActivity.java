/*
 * Shows the signed-in user's profile header, a points summary with a membership tier label, and
 * details for three tiers chosen by tapping panels. Profile text and the avatar come from the
 * "kone_config" preferences, while point values come from the user entity returned by
 * AboutPreferences. getGradeData posts to the server, parses the tier list into mGradeList with
 * Gson and sends a message to mHandler, which then shows the first tier. The click listener reads
 * tiers at fixed positions 0, 1 and 2, so the server's list order decides which panel shows which
 * tier.
 */
package com.lorrimex.android.kone.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.mall.GradeEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分会员等级界面界面
 *
 */

public class IntegralGradeActivity extends Activity {

    private Context mContext;
    /**
     * Tier records from the server, replaced as a whole on a successful response; stays empty
     * until then, which the click listener checks before indexing.
     */
    private List<GradeEntity> mGradeList = new ArrayList<>();

    private SharedPreferences mPrefs;
    private LinearLayout layout_integral_grade_back;

    private CircleImageView cimg_user_avatar;
    private TextView tv_user_info_id;
    private TextView tv_user_name;
    private TextView tv_user_city;
    private TextView tv_user_grade;

    private RelativeLayout layout_member_grade_silver;
    private RelativeLayout layout_member_grade_gold;
    private RelativeLayout layout_member_grade_diamonds;

    private TextView tv_grade_tishi_content;
    private TextView tv_grade_info_content;

    private SeekBar sbr_integral_grade_playprogress;
    private ImageLoaderHolder imageLoaderHolder;

    /**
     * Stored user whose store and integral strings are parsed as floats; null when no user is
     * saved, in which case the tier data is never requested.
     */
    private UserEntity userinfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_grade);
        mContext = this;

        imageLoaderHolder = ImageLoaderHolder.create();

        mPrefs = getSharedPreferences("kone_config", Context.MODE_PRIVATE);
        layout_integral_grade_back = (LinearLayout) findViewById(R.id.layout_integral_grade_back);
        layout_integral_grade_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralGradeActivity.this.finish();
            }
        });

        tv_user_city = (TextView) findViewById(R.id.tv_user_city);
        tv_user_info_id = (TextView) findViewById(R.id.tv_user_info_id);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_grade = (TextView) findViewById(R.id.tv_user_grade);

        tv_user_city.setText(mPrefs.getString("l_city", ""));
        tv_user_name.setText(mPrefs.getString("nickname", ""));
        tv_user_info_id.setText("ID:" + mPrefs.getString("user_id", ""));
        cimg_user_avatar = (CircleImageView) findViewById(R.id.cimg_user_avatar);
        // The third-party login flag picks the avatar source: a normal account's stored photo path
        // is appended to the server base address, while a third-party account's stored URL is used
        // as is. The else-if re-reads the same flag, so exactly one branch runs.
        if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
            String avatar_pic_url = mPrefs.getString("photo", "");
            imageLoaderHolder.displayImageForUserAvatar("http://app.example/" + avatar_pic_url, cimg_user_avatar);
        } else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
            String thrid_pic_url = mPrefs.getString("kone_thrid_login_imgurl", "");
            imageLoaderHolder.displayImageForUserAvatar(thrid_pic_url, cimg_user_avatar);
        }

        layout_member_grade_silver = (RelativeLayout) findViewById(R.id.layout_member_grade_silver);
        layout_member_grade_gold = (RelativeLayout) findViewById(R.id.layout_member_grade_gold);
        layout_member_grade_diamonds = (RelativeLayout) findViewById(R.id.layout_member_grade_diamonds);

        layout_member_grade_silver.setOnClickListener(new MyOncick());
        layout_member_grade_gold.setOnClickListener(new MyOncick());
        layout_member_grade_diamonds.setOnClickListener(new MyOncick());

        tv_grade_tishi_content = (TextView) findViewById(R.id.tv_grade_tishi_content);
        tv_grade_info_content = (TextView) findViewById(R.id.tv_grade_info_content);

        sbr_integral_grade_playprogress = (SeekBar) findViewById(R.id.sbr_integral_grade_playprogress);
        // Returning true consumes every touch, so the user cannot drag the bar; its progress is
        // only set from code to show the user's points against a tier's ceiling.
        sbr_integral_grade_playprogress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        userinfo = AboutPreferences.getUser(mContext);
        // Without a saved user the method returns here, skipping the points summary, the tier
        // request and the SaveInfoHolder restore, so the tier panels stay inert.
        if (userinfo == null) {
            return;
        }

        // The store value is parsed as a float then cast to int, which drops the fraction: "120.5"
        // becomes 120, followed by the score label.
        String duihuan = (int) Float.parseFloat(userinfo.getStore()) + mContext.getString(R.string.text_score);

        // Tier thresholds on the truncated integral: up to 999 is silver, 1000 to 2999 gold, above
        // 2999 diamonds. For example "1500.7" truncates to 1500 and is labelled gold. Text that is
        // not a number makes parseFloat throw.
        int jifen = (int) Float.parseFloat(userinfo.getIntegral());
        String tishi_info = "";
        if (jifen <= 999) {
            tishi_info = mContext.getString(R.string.text_tv_member_grade_silver) + mContext.getString(R.string.text_tv_member_grade_huiyuan);
        } else if (jifen > 999 && jifen <= 2999) {
            tishi_info = mContext.getString(R.string.text_tv_member_grade_gold) + mContext.getString(R.string.text_tv_member_grade_huiyuan);
        } else if (jifen > 2999) {
            tishi_info = mContext.getString(R.string.text_tv_member_grade_diamonds) + mContext.getString(R.string.text_tv_member_grade_huiyuan);
        }


        tv_user_grade.setText(duihuan + "|" + tishi_info);

        getGradeData();
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with SaveInfoHolder.getSaveInfo in onCreate, which reads from the same bundle.
        SaveInfoHolder.putSaveInfo(outState);
    }


    /**
     * Posts with no parameters; the response's data object must hold a data array of tier records.
     * The view update is handed to mHandler by message rather than done inside the callback.
     */
    private void getGradeData() {
        String url = "http://app.example/web.php?r=Xinjiapo/User_grade";
        HttpGetPostUtil.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    boolean result = false;
                    result = response.getBoolean("result");
                    // When result is false nothing changes and mGradeList keeps its previous
                    // contents.
                    if (result) {
                        JSONObject res = response.getJSONObject("data");
                        JSONArray data = res.getJSONArray("data");
                        Gson gson = new Gson();
                        mGradeList = gson.fromJson(data.toString(), new TypeToken<ArrayList<GradeEntity>>() {
                        }.getType());


                        Message msg = new Message();
                        msg.what = HandleWhatConfig.HANDLE_WHAT_USRE_GRADE;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }
        });
    }

    /**
     * 点击事件
     */
    private class MyOncick implements View.OnClickListener {

        /**
         * Shows the tapped tier's requirement text and HTML description, then rescales the bar:
         * silver uses a maximum of 999, gold 2999 and diamonds 10000, matching the thresholds used
         * for the header label. Progress is the user's truncated integral and SeekBar clamps it to
         * the maximum, so 1500 points fill the silver bar and about half of the gold bar.
         */
        @Override
        public void onClick(View v) {
            // Ignores taps before the user is loaded or before the tier list arrives; the indexing
            // below expects at least three tiers once the list is filled.
            if (userinfo == null || mGradeList.isEmpty()) {
                return;
            }
            int jifen = (int) Float.parseFloat(userinfo.getIntegral());
            switch (v.getId()) {
                case R.id.layout_member_grade_silver:

                    // The format string receives the tier's integral requirement and its title as
                    // its two arguments.
                    String tishi_silver = String.format(mContext.getResources().
                            getString(R.string.text_grade_tishi_info), mGradeList.get(0).getIntegral(), mGradeList.get(0).getTitle());

                    tv_grade_tishi_content.setText(tishi_silver);
                    String cont_silver = mGradeList.get(0).getContent();

                    // API 24 and above take the flags overload, where 0 is the legacy mode; older
                    // versions only have the single-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        tv_grade_info_content.setText(Html.fromHtml(cont_silver, 0, null, null));
                    } else {
                        tv_grade_info_content.setText(Html.fromHtml(cont_silver));
                    }

                    sbr_integral_grade_playprogress.setMax(999);
                    sbr_integral_grade_playprogress.setProgress(jifen);
                    break;
                case R.id.layout_member_grade_gold:
                    String tishi_gold = String.format(mContext.getResources().
                            getString(R.string.text_grade_tishi_info), mGradeList.get(1).getIntegral(), mGradeList.get(1).getTitle());

                    tv_grade_tishi_content.setText(tishi_gold);
                    String cont_gold = mGradeList.get(1).getContent();

                    if (Build.VERSION.SDK_INT >= 24) {
                        tv_grade_info_content.setText(Html.fromHtml(cont_gold, 0, null, null));
                    } else {
                        tv_grade_info_content.setText(Html.fromHtml(cont_gold));
                    }


                    sbr_integral_grade_playprogress.setMax(2999);
                    sbr_integral_grade_playprogress.setProgress(jifen);
                    break;
                case R.id.layout_member_grade_diamonds:
                    String tishi_dia = String.format(mContext.getResources().
                            getString(R.string.text_grade_tishi_info), mGradeList.get(2).getIntegral(), mGradeList.get(2).getTitle());

                    tv_grade_tishi_content.setText(tishi_dia);
                    String cont_dia = mGradeList.get(2).getContent();
                    if (Build.VERSION.SDK_INT >= 24) {
                        tv_grade_info_content.setText(Html.fromHtml(cont_dia, 0, null, null));
                    } else {
                        tv_grade_info_content.setText(Html.fromHtml(cont_dia));
                    }

                    sbr_integral_grade_playprogress.setMax(10000);
                    sbr_integral_grade_playprogress.setProgress(jifen);
                    break;
            }

        }
    }


    /**
     * Created without a looper argument while the activity is being constructed, so messages are
     * handled on the main thread, where the views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // grade data loaded
                case HandleWhatConfig.HANDLE_WHAT_USRE_GRADE:
                    String tishi_silver = String.format(mContext.getResources().
                            getString(R.string.text_grade_tishi_info), mGradeList.get(0).getIntegral(), mGradeList.get(0).getTitle());

                    tv_grade_tishi_content.setText(tishi_silver);


                    String cont_silver = mGradeList.get(0).getContent();


                    if (Build.VERSION.SDK_INT >= 24) {
                        tv_grade_info_content.setText(Html.fromHtml(cont_silver, 0, null, null));
                    } else {
                        tv_grade_info_content.setText(Html.fromHtml(cont_silver));
                    }
                    if (userinfo == null) {
                        return;
                    }

                    int jifen = (int) Float.parseFloat(userinfo.getIntegral());
                    sbr_integral_grade_playprogress.setMax(999);
                    sbr_integral_grade_playprogress.setProgress(jifen);
                    break;
            }
        }
    };

}
