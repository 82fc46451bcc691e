/*
 * Report screen: the user picks one reason from a single-choice list built from the report_reasons
 * array and submits it. sendReport sends the reason text with the stored user id, plus either
 * comment_id (type 2) or audio_id (any other type), to the matching report URL. Submit stays
 * disabled meanwhile. Every reply, parsed or failed, becomes a success or fail message on mHandle,
 * which closes the screen on success and re-enables submit on failure.
 */
package com.lorrimex.android.kone.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报：key_Intent_jubao_type 1 举报作品（key_Intent_audio_id），2 举报评论（key_Intent_jubao_comment_id）
 */
public class ReportActivity extends Activity {

    private LinearLayout layout_report_title_back;
    private ListView lst_report_reason;
    private TextView tv_report_submit;
    private Context mContext;
    private int jubao_type;
    private String audio_id, comment_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        mContext = this;
        // A missing type defaults to 1, a work report; only 2 switches to comment reports.
        jubao_type = getIntent().getIntExtra("key_Intent_jubao_type", 1);
        audio_id = getIntent().getStringExtra("key_Intent_audio_id");
        comment_id = getIntent().getStringExtra("key_Intent_jubao_comment_id");

        layout_report_title_back = (LinearLayout) findViewById(R.id.layout_report_title_back);
        lst_report_reason = (ListView) findViewById(R.id.lst_report_reason);
        tv_report_submit = (TextView) findViewById(R.id.tv_report_submit);
        // Single-choice mode is what makes getCheckedItemPosition return the picked row.
        lst_report_reason.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lst_report_reason.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.report_reasons)));
        layout_report_title_back.setOnClickListener(new Myonclick());
        tv_report_submit.setOnClickListener(new Myonclick());
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * One class serves both clickable views and tells them apart by view id; each
     * setOnClickListener gets its own instance.
     */
    private class Myonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_report_title_back:
                    finish();
                    break;
                case R.id.tv_report_submit:
                    int position = lst_report_reason.getCheckedItemPosition();
                    // Nothing is checked until the user taps a row, so submitting without a choice
                    // only shows a toast.
                    if (position == ListView.INVALID_POSITION) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.report_choose_reason));
                        return;
                    }
                    // The adapter's items are the reason strings themselves, so the text is
                    // reported, not the index; for example position 1 sends the second entry of
                    // report_reasons.
                    sendReport((String) lst_report_reason.getItemAtPosition(position));
                    break;
            }
        }
    }

    private void sendReport(String content) {
        UserEntity user = AboutPreferences.getUser(mContext);
        RequestParams params = new RequestParams();
        // With no stored user the request still goes out, with an empty user_id.
        params.put("user_id", user != null ? user.getUserId() : "");
        params.put("content", content);
        String url;
        if (jubao_type == 2) {
            params.put("comment_id", comment_id);
            url = UrlConfig.PUT_COMMENT_REPORT;
        } else {
            params.put("audio_id", audio_id);
            url = UrlConfig.PUT_AUDIO_REPORT;
        }
        // Disabled until a fail message re-enables it or success closes the screen, so one tap
        // sends one report.
        tv_report_submit.setEnabled(false);
        HttpGetPostUtil.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                boolean result = false;
                try {
                    // A reply without a boolean result throws and leaves result false, so it is
                    // shown as a failure.
                    result = response.getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandle.sendEmptyMessage(result ? HandleWhatConfig.HANDLE_JUBAO_SUCCESS : HandleWhatConfig.HANDLE_JUBAO_FAIL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mHandle.sendEmptyMessage(HandleWhatConfig.HANDLE_JUBAO_FAIL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandle.sendEmptyMessage(HandleWhatConfig.HANDLE_JUBAO_FAIL);
            }
        });
    }

    /**
     * Created with the activity on the main thread, so its toasts, button changes and finish run
     * there.
     */
    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandleWhatConfig.HANDLE_JUBAO_SUCCESS:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.report_success));
                    finish();
                    break;
                case HandleWhatConfig.HANDLE_JUBAO_FAIL:
                    // Re-enabled so the user can retry with the same reason or another one.
                    tv_report_submit.setEnabled(true);
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.report_fail));
                    break;
            }
        }
    };
}
