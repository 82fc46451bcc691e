/*
 * Shows a full-width confirmation for deleting a comment at the bottom of the screen as soon as it
 * is constructed. Yes calls DeleteCommentListener.onDeleteOk and then closes the dialog; no only
 * closes it.
 */
package com.lorrimex.android.kone.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.view.BaseAlertDialog;

/**
 * 删除评论holder:
 */

public class DialogDeleteCommentHolder {
    private BaseAlertDialog mBarrageAlertDialog;
    private Context mContext;
    private Activity mActivity;
    private DeleteCommentListener mDeleteCommentListener;


    /**
     * The context must be an Activity, since it is cast to one and its window manager supplies the
     * display width.
     */
    public DialogDeleteCommentHolder(Context context) {
        this.mContext = context;
        this.mActivity = (Activity) this.mContext;
        showdeleteCommentdiaglog();
    }

    private void showdeleteCommentdiaglog() {
        if (null == mBarrageAlertDialog) {
            mBarrageAlertDialog = new BaseAlertDialog(mContext);
        }
        mBarrageAlertDialog.show();
        Display mMyDisplay = mActivity.getWindowManager().getDefaultDisplay();
        // Gravity and width are applied to the live window after show(), pinning the dialog to the
        // bottom edge across the full display width.
        mBarrageAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
        android.view.WindowManager.LayoutParams layoutParams = mBarrageAlertDialog.getWindow().getAttributes();
        layoutParams.width = mMyDisplay.getWidth();
        mBarrageAlertDialog.getWindow().setAttributes(layoutParams);
        mBarrageAlertDialog.getWindow().setContentView(R.layout.popup_delete_comment_layout);
        ((Button)mBarrageAlertDialog.findViewById(R.id.btn_delete_comment_yes)).setOnClickListener(new deleteComment());
        ((Button)mBarrageAlertDialog.findViewById(R.id.btn_delete_comment_no)).setOnClickListener(new deleteComment());
    }

    /**
     * Set this right after constructing, before the user can tap yes, because the click calls the
     * listener directly.
     */
    public void setDeleteCommentListener(DeleteCommentListener DeleteCommentListener) {
        mDeleteCommentListener = DeleteCommentListener;
    }

    private class deleteComment implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_delete_comment_yes:
                    // 删除后继续执行关闭对话框
                    mDeleteCommentListener.onDeleteOk();
                // Reached directly from no and also by falling through from yes, which has no
                // break, so a confirmed delete also dismisses the dialog.
                case R.id.btn_delete_comment_no:
                    if (mBarrageAlertDialog != null && mBarrageAlertDialog.isShowing()){
                        mBarrageAlertDialog.dismiss();
                    }
                    break;
            }
        }
    }

    public interface DeleteCommentListener {
        //确认删除评论
        void onDeleteOk();
    }
}
