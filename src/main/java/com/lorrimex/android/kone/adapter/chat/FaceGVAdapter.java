/*
 * Shows emoticon images from the app's assets in a grid. Each list entry is a file name under
 * face/gif/, decoded to a bitmap on every getView and shown with its asset path as text. clear
 * drops the context, so it should only run once the grid no longer calls getView.
 */
package com.lorrimex.android.kone.adapter.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceGVAdapter extends BaseAdapter {
    private static final String TAG = "FaceGVAdapter";
    private List<String> list;
    private Context mContext;

    public FaceGVAdapter(List<String> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    public void clear() {
        mContext = null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.face_image, null);
            hodler.iv = (ImageView) convertView.findViewById(R.id.face_img);
            hodler.tv = (TextView) convertView.findViewById(R.id.face_text);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        // try-with-resources closes the stream, and the asset is decoded again on each bind with
        // no caching. If opening fails, the stack trace is printed and the image view keeps
        // whatever it showed before.
        try (InputStream inStream = mContext.getAssets().open("face/gif/" + list.get(position))) {
            Bitmap bitmap = BitmapFactory.decodeStream(inStream);
            hodler.iv.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The label is the full asset path, so smile.gif is shown as face/gif/smile.gif.
        hodler.tv.setText("face/gif/" + list.get(position));
        return convertView;
    }

    class ViewHodler {
        ImageView iv;
        TextView tv;
    }
}
