/*
 * Binds ranked RecordEntity works into adapter_renqi_item cells showing a rank number, title,
 * score, nickname and a square cover image. Cell sizes come from stored screen dimensions read
 * once in the constructor. The image uses the same img2-or-attach fallback as
 * OtherUserWorksAdapter. Tapping the image or the cell opens WorkSActivity for that record. The
 * data list is a public field that every method reads directly.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public class RenqiAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This field is public and is read directly by getCount, getView and the click handler; after
     * it changes, notifyDataSetChanged is needed for the grid to redraw.
     */
    public List<RecordEntity> _gridview_data = new ArrayList<>();
    private int mScreenWidth;
    private int mScreenHeight;
    private LayoutInflater _inflater;
    /**
     * When false, the alpha-background layout is hidden in every cell. The check runs only at
     * inflate time, because the flag is fixed at construction.
     */
    private boolean isshow = true;// 暂停显示黑色背景Lauout
    private ImageLoaderHolder _imgLoader;

    public RenqiAdapter(Context context, boolean isshow) {
        _imgLoader = ImageLoaderHolder.create();
        mContext = context;
        this.isshow = isshow;
        // A third of the stored screen width becomes the side of each square image; for example, a
        // width of 1080 gives 360 px.
        mScreenWidth = AboutPreferences.getIntPreference("phone_ScreenWidth") / 3;
        mScreenHeight = AboutPreferences.getIntPreference("phone_ScreenHeight") / 8;
    }

    @Override
    public int getCount() {
        return _gridview_data.size();
    }

    @Override
    public Object getItem(int position) {
        return _gridview_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater
                    .inflate(R.layout.adapter_renqi_item, null);
            holder = new ViewHolder();
            holder._nick_name = (TextView) convertView
                    .findViewById(R.id.renqi_music_nick_name);
            holder._music_name = (TextView) convertView
                    .findViewById(R.id.renqi_music_item_name);
            holder._score = (TextView) convertView
                    .findViewById(R.id.renqi_music_item_score);
            holder._music_imgview = (ImageView) convertView
                    .findViewById(R.id.renqi_adapter_item_imger);
            holder.layout_works_bangdan_item = (RelativeLayout) convertView
                    .findViewById(R.id.layout_works_bangdan_item);
            holder.layout_set_background_Alpha = (LinearLayout) convertView
                    .findViewById(R.id.layout_set_background_Alpha);
            holder.layout_renqi_bang_text_background = (RelativeLayout) convertView
                    .findViewById(R.id.layout_renqi_bang_text_background);
            if (!isshow) {
                holder.layout_set_background_Alpha.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordEntity det = _gridview_data.get(i);
        holder._nick_name.setText(det.getNickname());

        String title = det.getTitle();
        String score = det.getScore();
        // Rank is one-based, so item 0 shows as "1、" before its title.
        int position = i + 1;
        // Uses the same split as OtherUserWorksAdapter, so "#85Score-Song" gives the name "Song"
        // and the score "85". Here the score text has no label, and a plain title with score "0"
        // leaves the score blank.
        if (title.contains("Score")) {
            String array[] = title.split("Score", -1);
            String ScoreStr = array[0].isEmpty() ? array[0] : array[0].substring(1);
            String musitName = array[1].isEmpty() ? array[1] : array[1].substring(1);
            holder._music_name.setText(position + "、" + musitName);
            holder._score.setText("" + ScoreStr);
        } else {
            holder._music_name.setText(position + "、" + title);
            if ("0".equals(score)) {
                holder._score.setText("");
            } else {
                holder._score.setText("" + det.getScore());
            }
        }
        // The image is forced to a square of mScreenWidth, and the text background to the same
        // width, on every bind, so recycled cells stay uniform.
        ViewGroup.LayoutParams viewPager_Params = holder._music_imgview.getLayoutParams();
        viewPager_Params.width = mScreenWidth;
        viewPager_Params.height = mScreenWidth;
        holder._music_imgview.setLayoutParams(viewPager_Params);

        viewPager_Params = holder.layout_renqi_bang_text_background
                .getLayoutParams();
        viewPager_Params.width = mScreenWidth;
        holder.layout_renqi_bang_text_background
                .setLayoutParams(viewPager_Params);

        // 动态图片路径设置
        String attach = det.getAttach();
        String profile_pic = "";
        // The fallback image id is the two characters before the last four of attach, so
        // "abcdefgh" gives "cd". With 6 or fewer characters the fallback URL is empty, and a
        // non-empty img2 replaces it in either case.
        int len = attach.length();
        if (len > 6) {
            String pot = attach.substring(len - 4 - 2, len - 4);
            profile_pic = "http://media.example/kone/singer/x" + pot + ".jpg";
        }
        String img_image2 = det.getImg2();
        if ((!"".equals(img_image2)) && (img_image2 != null)) {
            _imgLoader.displayImageForKFriend(
                    "http://media.example/" + img_image2,
                    holder._music_imgview);
        } else {
            _imgLoader.displayImageForKFriend(profile_pic,
                    holder._music_imgview);
        }
        // Each bind creates a fresh listener for each view; both ids lead to the same case, which
        // opens WorkSActivity with the record's id and user id.
        holder._music_imgview.setOnClickListener(new ItemOnclick(i));
        holder.layout_works_bangdan_item.setOnClickListener(new ItemOnclick(i));
        return convertView;
    }

    private class ItemOnclick implements View.OnClickListener {
        int mPosition;

        ItemOnclick(int i) {
            mPosition = i;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_works_bangdan_item:
                case R.id.renqi_adapter_item_imger:
                    Intent intent_WorkSActivity = new Intent(mContext,
                            WorkSActivity.class);
                    intent_WorkSActivity.putExtra("audio_id",
                            _gridview_data.get(mPosition).getId());
                    intent_WorkSActivity.putExtra("audio_user_id",
                            _gridview_data.get(mPosition).getUser_id());
                    mContext.startActivity(intent_WorkSActivity);
                    break;
            }
        }
    }

    static class ViewHolder {
        private RelativeLayout layout_works_bangdan_item,
                layout_renqi_bang_text_background;
        private ImageView _music_imgview;
        private TextView _nick_name, _music_name, _score;
        private LinearLayout layout_set_background_Alpha;
    }
}
