/*
 * Fills a list of the user's released works, each row showing a cover image, title, score and
 * play, comment and like counts. Tapping a row opens WorkSActivity for that work. Tapping its
 * delete icon deletes nothing here: it sends message 200 with the row position in arg1 to the
 * Handler given at construction, leaving deletion and any updateListView call to the owner.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public class MyReleaseWorksAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor's argument, which must not be null since
     * getCount reads its size.
     */
    private List<RecordEntity> _UserWorkList = new ArrayList<RecordEntity>();
    private LayoutInflater _inflater;
    private boolean iscontrol;
    private Context mContext;
    private ImageLoaderHolder _imgLoader;
    /**
     * Receives the delete requests, so it must not be null once a delete icon is tapped.
     */
    private Handler mhandle;

    public MyReleaseWorksAdapter(Handler handler, Context context, List<RecordEntity> UserWorkList) {
        this.mContext = context;
        this._UserWorkList = UserWorkList;
        this.mhandle = handler;
        _imgLoader = ImageLoaderHolder.create();
    }

    /**
     * Keeps the new list by reference and redraws every visible row.
     */
    public void updateListView(List<RecordEntity> worklist) {
        this._UserWorkList = worklist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _UserWorkList.size();
    }

    @Override
    public Object getItem(int position) {
        return _UserWorkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets every field on each call because a recycled row still holds the last work's text and
     * image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_my_release_work, null);
            holder = new ViewHolder();
            holder.img_my_release_works = (ImageView) convertView.findViewById(R.id.img_my_release_works);
            holder.tv_my_release_works_name = (TextView) convertView.findViewById(R.id.tv_my_release_works_name);
            holder.tv_my_release_works_score = (TextView) convertView.findViewById(R.id.tv_my_release_works_score);
            holder.layout_my_release_works_item = (RelativeLayout) convertView.findViewById(R.id.layout_my_release_works_item);
            holder.imgbtn_my_release_works_delete = (ImageView) convertView.findViewById(R.id.imgbtn_my_release_works_delete);
            holder.tv_my_release_works_shouting_num = (TextView) convertView.findViewById(R.id.tv_my_release_works_shouting_num);
            holder.tv_my_release_works_pinglun_num = (TextView) convertView.findViewById(R.id.tv_my_release_works_pinglun_num);
            holder.tv_my_release_works_dianzan_num = (TextView) convertView.findViewById(R.id.tv_my_release_works_dianzan_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordEntity mInfo = _UserWorkList.get(position);
        // When attach is longer than six characters, the fallback image name takes the two
        // characters before the last four, so an attach ending "07.mp3" gives "x07.jpg"; otherwise
        // it stays empty. attach and title must be non-null, since length and contains are called
        // on them.
        String singer_img = "";
        String singer_ids = mInfo.getAttach();
        if (singer_ids.length() > 6)
            singer_img = "http://app.karaoke-host.example/kone/singer/x" + singer_ids.substring(singer_ids.length() - 6, singer_ids.length() - 4) + ".jpg";
        String image_path = mInfo.getImg2();
        // A non-empty img2, joined to the host path, takes priority over the singer image.
        if (!"".equals(image_path) && image_path != null) {
            String image = "http://app.karaoke-host.example/" + image_path;
            _imgLoader.displayImageForKFriend(image, holder.img_my_release_works);
        } else {
            _imgLoader.displayImageForKFriend(singer_img, holder.img_my_release_works);
        }
        String mv_name = mInfo.getTitle();
        String score = mInfo.getScore();//分数
        // A title holding "Score" carries the score before it and the name after it, each preceded
        // by one extra character. For example, "[95Score]Song" shows "Song" with score "95". With no
        // text before or after "Score" that part is empty.
        if (mv_name.contains("Score")) {
            String[] s = mv_name.split("Score", -1);
            String K = s[0].isEmpty() ? s[0] : s[0].substring(1);
            String mv = s[1].isEmpty() ? s[1] : s[1].substring(1);
            holder.tv_my_release_works_name.setText(mv);
            holder.tv_my_release_works_score.setText(K + mContext.getString(R.string.text_score));
        } else {
            holder.tv_my_release_works_name.setText(mv_name);
            // With no score marker in the title, a score of "0" shows the no-score text instead of
            // "0" plus the unit.
            if ("0".equals(score)) {
                holder.tv_my_release_works_score.setText(mContext.getString(R.string.text_nothing_score));
            } else {
                holder.tv_my_release_works_score.setText(mInfo.getScore() + mContext.getString(R.string.text_score));//分数
            }
        }
        // New listeners per bind keep mPosition matching the work this row shows now.
        holder.layout_my_release_works_item.setOnClickListener(new ItemOnclick(position));
        holder.imgbtn_my_release_works_delete.setOnClickListener(new ItemOnclick(position));
        holder.tv_my_release_works_shouting_num.setText(mInfo.getPlays());
        holder.tv_my_release_works_pinglun_num.setText(mInfo.getCount());
        holder.tv_my_release_works_dianzan_num.setText(mInfo.getDianzan());
        return convertView;
    }

    static class ViewHolder {
        private ImageView img_my_release_works;
        private ImageView imgbtn_my_release_works_delete;//删除按钮
        private RelativeLayout layout_my_release_works_item;//作品item布局
        private TextView tv_my_release_works_name;//作品名称
        private TextView tv_my_release_works_score;//作品分数
        private TextView tv_my_release_works_shouting_num;//听唱次数
        private TextView tv_my_release_works_pinglun_num;//作品评论数
        private TextView tv_my_release_works_dianzan_num;//作品点赞数
    }

    /**
     * One class serves both the row and its delete icon, told apart by view id.
     */
    private class ItemOnclick implements View.OnClickListener {
        int mPosition;

        ItemOnclick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_my_release_works_item:
                    Intent intent = new Intent(mContext, WorkSActivity.class);
                    intent.putExtra("audio_id", _UserWorkList.get(mPosition).getId());
                    intent.putExtra("audio_user_id", _UserWorkList.get(mPosition).getUser_id());
                    mContext.startActivity(intent);
                    break;
                case R.id.imgbtn_my_release_works_delete:
                    Message message = new Message();
                    // The owner's handler tells delete requests apart by what and reads the
                    // position from arg1, an index into the list as it stood when the row was
                    // bound.
                    message.what = 200;
                    message.arg1 = mPosition;
                    mhandle.sendMessage(message);
                    break;
            }
        }
    }

}
