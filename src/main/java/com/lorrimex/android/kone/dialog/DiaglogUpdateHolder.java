/*
 * Shows an update prompt as soon as it is constructed. The constructor stores the new version
 * name, release notes and download address, then builds the dialog, fills in the version and
 * notes, and gives both buttons one click listener. Cancel only closes the dialog. Confirm starts
 * UpdateVersionService with the download address, shows a downloading toast and closes the dialog.
 */
package com.lorrimex.android.kone.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.service.UpdateVersionService;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;

/**
 * 更新版本的Diaglog
 */
public class DiaglogUpdateHolder {
    private BaseAlertDialog mUpdateAlertDialog;
    private String mNewVersionName;
    private String mUpdateContent;
    //apk下载地址:
    private String mApkUrl;
    private Context mContext;
    private Activity mActivity;

    /**
     * The context must be an Activity because it is cast to one here, and the dialog is already
     * showing when the constructor returns.
     */
    public DiaglogUpdateHolder(Context context, String newVersionName, String updateContent, String apkUrl) {
        this.mContext = context;
        this.mActivity = (Activity) this.mContext;
        this.mNewVersionName = newVersionName;
        this.mUpdateContent = updateContent;
        this.mApkUrl = apkUrl;
        UpdetediaglogShow();
    }

    private void UpdetediaglogShow() {
        if (null == mUpdateAlertDialog) {
            mUpdateAlertDialog = new BaseAlertDialog(mContext);
        }
        mUpdateAlertDialog.show();
        //去除底色
        mUpdateAlertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The layout is applied only after show(), and each findViewById below looks up views in
        // this layout.
        mUpdateAlertDialog.setContentView(R.layout.diaglog_update_holder);
        ((TextView) mUpdateAlertDialog.findViewById(R.id.tv_show_current_version)).setText(mNewVersionName);
        // The notes arrive with HTML line breaks, so "Fixes<br />Faster" becomes two lines under
        // the fixed update message.
        String str = mContext.getString(R.string.app_client_update_message) +
                "\n" +
                mUpdateContent.replaceAll("<br />", "\n");
        ((TextView) mUpdateAlertDialog.findViewById(R.id.tv_tv_show_update_info)).setText(str);
        ((TextView) mUpdateAlertDialog.findViewById(R.id.tv_update_cansel)).setOnClickListener(new UpdateOnclick());
        ((TextView) mUpdateAlertDialog.findViewById(R.id.tv_update_ok)).setOnClickListener(new UpdateOnclick());
    }


    /**
     * Both buttons share this listener, which dispatches on the clicked view's id; any other id
     * does nothing.
     */
    private class UpdateOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_update_cansel://取消
                    if (mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()) {
                        mUpdateAlertDialog.dismiss();
                    }
                    break;
                case R.id.tv_update_ok:// 升级
                    Intent updateIntent = new Intent(mContext, UpdateVersionService.class);
                    // UpdateVersionService receives the download address under the extra key
                    // "apkUrl".
                    updateIntent.putExtra("apkUrl", mApkUrl);
                    mContext.startService(updateIntent);
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_client_downloading));
                    if (mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()) {
                        mUpdateAlertDialog.dismiss();
                    }
                    break;
            }
        }
    }
}
