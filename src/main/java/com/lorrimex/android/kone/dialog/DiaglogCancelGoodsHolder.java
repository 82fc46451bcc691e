/*
 * Builds a password dialog for cancelling one exchange record, which it shows from the
 * constructor. Confirming posts the record's goods_id and id, together with the typed password, to
 * the server. A parsed success reply is passed to mHandle, which toasts the server's text and,
 * only when "result" is true, broadcasts "broadcast.goods_convert_off_ok" and closes the dialog.
 * Cancel or a touch outside closes the dialog without sending anything.
 */
package com.lorrimex.android.kone.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.model.mall.ExChangeEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaglogCancelGoodsHolder {
    private Context mContext;
    private BaseAlertDialog mCancelGoodsDialog;
    private EditText et_input_cancel_pwd;
    private TextView btn_commit_cancel;
    private TextView btn_commit_ok;
    private ExChangeEntity mExChangeEntity;

    public DiaglogCancelGoodsHolder(Context mContext, ExChangeEntity mExChangeEntity) {
        super();
        this.mContext = mContext;
        this.mExChangeEntity = mExChangeEntity;
        showCancelDialog();
    }

    private void showCancelDialog() {
        if (mCancelGoodsDialog == null) {
            mCancelGoodsDialog = new BaseAlertDialog(mContext);
        }
        // A text-input view is set before show() so that the AlertDialog does not block the soft
        // keyboard. setContentView then replaces it, but the keyboard can still open for the
        // layout's own EditText.
        EditText timu = new EditText(mContext);
        mCancelGoodsDialog.setView(timu);
        mCancelGoodsDialog.show();
        // Content is set after show(), so the findViewById calls below must come after this line.
        mCancelGoodsDialog.setContentView(R.layout.dialog_cancel_goods);
        et_input_cancel_pwd = (EditText) mCancelGoodsDialog.findViewById(R.id.et_input_cancel_pwd);
        btn_commit_cancel = (TextView) mCancelGoodsDialog.findViewById(R.id.btn_commit_cancel);
        btn_commit_cancel.setOnClickListener(new myOnClickListener());
        btn_commit_ok = (TextView) mCancelGoodsDialog.findViewById(R.id.btn_commit_ok);
        btn_commit_ok.setOnClickListener(new myOnClickListener());
        // A touch outside the dialog closes it with no request sent.
        mCancelGoodsDialog.setCanceledOnTouchOutside(true);
        et_input_cancel_pwd.setFocusable(true);
		et_input_cancel_pwd.setFocusableInTouchMode(true);
		et_input_cancel_pwd.requestFocus();
		et_input_cancel_pwd.requestFocusFromTouch();
		// Focusing the field and then asking the InputMethodManager opens the keyboard as soon as
		// the dialog appears.
		InputMethodManager inputManager = (InputMethodManager) et_input_cancel_pwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_input_cancel_pwd, 0);

    }

    private class myOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_commit_cancel:
                mCancelGoodsDialog.dismiss();
                break;
            case R.id.btn_commit_ok:
                putCancelDuihuanData();
                break;
            default:
                break;
            }

        }

    }

    /**
     * Expects a reply shaped like {"result": bool, "data": {"data": string}}. The text is toasted
     * before "result" is checked, so it appears on success and failure alike. If "data" or its
     * inner "data" is missing, the JSONException is caught before any toast, and the dialog stays
     * open.
     */
    Handler mHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HandleWhatConfig.HANDLE_WHAT_GET_GOODS_CANCEL:
                try {
                    boolean isOK;
                    JSONObject mResultJson = (JSONObject) msg.obj;
                    JSONObject mJson = mResultJson.getJSONObject("data");
                    String data = mJson.getString("data");
                    Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                    isOK = mResultJson.getBoolean("result");
                    // Only a true result broadcasts and dismisses. On false the dialog stays open
                    // so that another password can be tried.
                    if (isOK) {
                        Intent mIntent = new Intent("broadcast.goods_convert_off_ok");
                        mContext.sendBroadcast(mIntent);
                        mCancelGoodsDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * The password is trimmed but not checked, so an empty string is still posted.
     */
    private void putCancelDuihuanData() {
        String goods_id = mExChangeEntity.getGoods_id();
        String pwd = et_input_cancel_pwd.getText().toString().trim();
        String id = mExChangeEntity.getId();
        RequestParams params = new RequestParams();
        params.put("goods_id", goods_id);
        params.put("pwd", pwd);
        params.put("id", id);
        String url = "https://app.karaoke.example/web.php?r=Xinjiapo/Pwd";
        HttpGetPostUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The value is discarded. The call only makes a reply with no
                    // boolean-compatible "result" throw here, so such a reply is never passed to
                    // mHandle.
                    response.getBoolean("result");
                    android.os.Message message = new android.os.Message();
                    message.obj = response;
                    message.what = HandleWhatConfig.HANDLE_WHAT_GET_GOODS_CANCEL;
                    mHandle.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Request failures are only logged; the user gets no message and the dialog stays
                // open.
                Log.e("GGGGGGGGGGG", "ddddddd");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }

        });
    }
}
