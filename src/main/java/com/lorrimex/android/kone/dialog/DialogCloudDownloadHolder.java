/*
 * Asks the user to confirm a cloud download before a song or movie is played, showing the dialog
 * as soon as it is constructed. Clicks are matched by view id. Yes calls one of four
 * DownloadMovieListener callbacks chosen by mType, and the two song callbacks also get mPosition.
 * Both buttons then close the dialog.
 */
package com.lorrimex.android.kone.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.view.BaseAlertDialog;

/**
 * 点歌/电影云下载Holder,播放/直接看
 */

public class DialogCloudDownloadHolder {
    private BaseAlertDialog mPassWordDialog;
    private Context mContext;
    private TextView tv_cloud_download_title;
    private TextView btn_choice_cancel;
    private TextView btn_choice_yes;
    private DownloadMovieListener mDownloadMovieListener;
    //1为点歌参数,2为直接播放参数,3为点电影参数,4为电影直接看参数:
    private int mType;
    /**
     * Passed back unchanged to onMusicChoiceOk or onMusicFirstOk; the movie callbacks do not
     * receive it.
     */
    private int mPosition;

    public DialogCloudDownloadHolder(Context mContext, int mType, int mPosition) {
        this.mContext = mContext;
        this.mType = mType;
        this.mPosition = mPosition;
        InitView();
    }

    private void InitView(){
    if (null == mPassWordDialog) {
        mPassWordDialog = new BaseAlertDialog(mContext);
    }
    mPassWordDialog.getWindow();
    // An EditText is handed to setView before show; after show, setContentView replaces the window
    // content with the download layout.
    EditText mEdit = new EditText(mContext);
    mPassWordDialog.setView(mEdit);
    mPassWordDialog.show();
    mPassWordDialog.setContentView(R.layout.dialog_cloud_download);
    // Touches outside do not close the dialog, so only the two buttons dismiss it.
    mPassWordDialog.setCanceledOnTouchOutside(false);
    tv_cloud_download_title = (TextView)mPassWordDialog.findViewById(R.id.tv_cloud_download_title);
    tv_cloud_download_title.setText(mContext.getString(R.string.textshow_movie_need_cloud_download));
    btn_choice_cancel = (TextView)mPassWordDialog.findViewById(R.id.btn_choice_cancel);
    btn_choice_yes = (TextView)mPassWordDialog.findViewById(R.id.btn_choice_yes);
    btn_choice_cancel.setOnClickListener(new Myonclick());
    btn_choice_yes.setOnClickListener(new Myonclick());
}

    private class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_choice_cancel:
                    // Cancel calls no listener and falls through to the dismiss below the switch.
                    break;
                case R.id.btn_choice_yes:
                    // For example, mType 2 calls onMusicFirstOk(mPosition), while a value outside
                    // 1 to 4 calls nothing but still closes the dialog.
                    if (mType == 1) {
                        //选歌点击:
                        mDownloadMovieListener.onMusicChoiceOk(mPosition);
                    } else if (mType == 2) {
                        //直接点播:
                        mDownloadMovieListener.onMusicFirstOk(mPosition);
                    }else if (mType == 3){
                        //选择性点电影:
                        mDownloadMovieListener.onMoviePlay();
                    }else if (mType == 4){
                        //电影直接看:
                        mDownloadMovieListener.onMovieFirst();
                    }
                    break;
                default:
                    // Any other view returns before the dismiss, leaving the dialog open.
                    return;
            }
            if (mPassWordDialog != null && mPassWordDialog.isShowing()) {
                mPassWordDialog.dismiss();
            }
        }
    }

    public interface DownloadMovieListener {
        //选择性点歌
        void onMusicChoiceOk(int position);
        //立即点播：直接看
        void onMusicFirstOk(int position);
        //选择性点电影
        void onMoviePlay();
        //立即点播：直接看
        void onMovieFirst();
    }

    /**
     * The dialog is already up when the constructor returns, so set the listener right after
     * constructing, before yes can be tapped.
     */
    public void setDownloadMovieListener(DownloadMovieListener DownloadMovieListener) {
        mDownloadMovieListener = DownloadMovieListener;
    }
}
