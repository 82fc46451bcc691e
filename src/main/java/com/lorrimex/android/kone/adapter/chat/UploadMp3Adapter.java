/*
 * Lists local MP3 files with a send button on each row and uploads the chosen file. A click shows
 * one shared waiting dialog, and AppConfig.IS_GETUI_4G_MODE then picks the route. One route is a
 * multipart HTTP upload whose JSON reply, on success, is pushed as a transmission through
 * GetuiHolder. The other is an upload through UpMp3Util to port 8080 at UDPClient.ADDRESS. Each
 * route closes the dialog in its completion and failure callbacks.
 */
package com.lorrimex.android.kone.adapter.chat;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnUploadProcessListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.httputil.HttpFileUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.chat.Mp3Info;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.DialogUtil;
import com.lorrimex.android.kone.util.UpMp3Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMp3Adapter extends BaseAdapter {
    private List<Mp3Info> mp3Infos;
    private Context mContext;
    /**
     * Created on the first click and then reused, so every upload shows and dismisses the same
     * dialog.
     */
    private Dialog mDialog;
    private ViewHolder holder;
    private int pos = -1;

    public UploadMp3Adapter(Context mContext, List<Mp3Info> mp3Infos) {
        this.mContext = mContext;
        this.mp3Infos = mp3Infos;
    }

    @Override
    public int getCount() {
        return mp3Infos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself, not the Mp3Info; code that needs the track reads mp3Infos
        // directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View contentview, ViewGroup parent) {
        holder=null;
        if (contentview == null) {
            holder = new ViewHolder();
            contentview = LayoutInflater.from(mContext).inflate(R.layout.music_list_item_layout, null);
            holder.music_title = (TextView) contentview.findViewById(R.id.music_title);
            holder.music_artist = (TextView) contentview.findViewById(R.id.music_artist);
            holder.btn_send_music = (Button) contentview.findViewById(R.id.btn_send_music);
            contentview.setTag(holder);
        } else {
            holder = (ViewHolder) contentview.getTag();
        }

        Mp3Info mp3Info = mp3Infos.get(i);
        holder.music_title.setText(mp3Info.getTitle());
        holder.music_artist.setText(mp3Info.getArtist());
        // Each bind creates a new listener that carries this row's index, so a recycled row never
        // sends the previous track.
        holder.btn_send_music.setOnClickListener(new ElementClickListener(i));
        return contentview;
    }

    private class ElementClickListener implements View.OnClickListener {
        private int position;

        public ElementClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The track is looked up at click time from the current mp3Infos list.
            final Mp3Info mp3Info = mp3Infos.get(position);
            int getId = v.getId();
            switch (getId) {
                case R.id.btn_send_music:
                    if (mDialog == null) {
                        mDialog = DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.dialog_show_upload_now));
                    }
                    // Touching outside cannot close the dialog; only the upload paths dismiss it.
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GeiTui4G(mp3Info.getUrl());
                    } else {
                        SocketWifi(mp3Info);
                    }
                    break;
            }
        }
    }

    /**
     * Treats the Mp3Info url as a local file path.
     */
    private void GeiTui4G(String url) {
        File file = new File(url);
        RequestParams params = new RequestParams();
        try {
            // The file is sent as the multipart field img2. If the file is missing, the error is
            // printed, the dialog is closed and nothing is sent.
            params.put("img2", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mDialog.dismiss();
            return;
        }
        // The upload runs asynchronously, and HttpUploadResponseHandlerJson ends it by closing the
        // dialog.
        HttpFileUtil.upLoadFile("http://app.songshare.example/TP/Frontend/Kone/Img", params, new HttpUploadResponseHandlerJson());
    }

    private class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {

        private Gson mGson = new Gson();

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
            try {
                Logger.e("已经在解析json", obj.toString());
                // When status is true, the returned data is pushed as a SEND_MUSIC message.
                // The dialog is closed either way.
                if (obj.getBoolean("status")) {
                    // The data field is read as a string and wrapped by ToGeTuiJsonString before
                    // it is pushed.
                    String lastobj = obj.getString("data");
                    GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "SEND_MUSIC", lastobj), null);
                    mDialog.dismiss();
                } else {
                    mDialog.dismiss();
                }
            } catch (JSONException e) {
                // A reply whose status is missing or not a boolean ends up here and still closes
                // the dialog.
                e.printStackTrace();
                mDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");
            mDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The JSON failure overload forwards to the string overload, so both kinds of failure
            // close the dialog.
            onFailure(statusCode, headers, (String) null, throwable);
        }

        @Override
        public void onProgress(int progress, int max) {
            // Multiplying by 100L does the percentage in long arithmetic, so large byte counts do
            // not overflow int; 512 of 2048 logs 25.
            Logger.e("HttpLoadRecordService", "上传进度值" + (progress * 100L / max));
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Sends the song title as song_name together with the command httpCmd_pushSong, and the file
     * goes up under the field name key.
     */
    private void SocketWifi(Mp3Info mp3Info) {
        Map<String,String> mParams=new HashMap<String, String>();
       mParams.put("yc_http_cmd","httpCmd_pushSong");

        mParams.put("song_name",mp3Info.getTitle());
        UpMp3Util instance = UpMp3Util.getInstance();
        // The listener is set before uploadFile so that the done callback can close the dialog.
        instance.setOnUploadProcessListener(new UpMp3Process());
        String testurl="http://"+ UDPClient.ADDRESS+":8080";
        instance.uploadFile(mp3Info.getUrl(), "key", testurl, mParams);
    }

    static class ViewHolder {
        private TextView music_title, music_artist;
        private Button btn_send_music;
    }

    private class UpMp3Process implements OnUploadProcessListener {

        /**
         * Size and progress reports are ignored; only completion matters here.
         */
        @Override
        public void initUpload(int fileSize) {
        }

        @Override
        public void onUploadProcess(int uploadSize) {

        }

        @Override
        public void onUploadDone(int responseCode, String message) {
            // Dismisses the dialog whatever the responseCode is, so a failed transfer also closes
            // it.
            mDialog.dismiss();
        }
    }
}
