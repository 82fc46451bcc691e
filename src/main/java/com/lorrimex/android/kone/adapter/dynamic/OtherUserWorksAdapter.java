/*
 * Binds a list of RecordEntity works into rows of adapter_other_works_item, showing each work's
 * description, cover image, name, score, relative or full time, and an optional day header. Two
 * constructor flags stay fixed for the adapter's lifetime: one decides whether the delete icon is
 * shown, the other whether the first row's separator is hidden. Each bound row gets one
 * ItemOnclick holding its position. Tapping the row opens WorkSActivity for that record, and
 * tapping the delete icon posts a message to the Handler passed in. updateListView swaps the
 * backing list and redraws, so visible rows rebind against the new list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherUserWorksAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mhandle;
    /**
     * isdelete shows the delete icon on every row; iscontrol hides the separator above a day
     * header on row 0 only.
     */
    private boolean isdelete, iscontrol;

    private List<RecordEntity> _UserWorkList = new ArrayList<>();
    private LayoutInflater _inflater;

    private ImageLoaderHolder _imgLoader;

    /**
     * bool becomes isdelete. The list is stored by reference, not copied, so later changes to it
     * appear after notifyDataSetChanged.
     */
    public OtherUserWorksAdapter(Handler mhandle, Context mContext,
                                 List<RecordEntity> userWorkList, boolean bool, boolean iscontrol) {
        this.mContext = mContext;
        this._UserWorkList = userWorkList;
        this.mhandle = mhandle;
        isdelete = bool;
        this.iscontrol = iscontrol;
        _imgLoader = ImageLoaderHolder.create();
    }

    /**
     * Replaces the list reference and triggers a rebind of visible rows; the old list is no longer
     * read by any method here.
     */
    public void updateListView(List<RecordEntity> list) {
        this._UserWorkList = list;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_other_works_item,
                    null);
            holder = new ViewHolder();
            holder.view_item_jiange = convertView
                    .findViewById(R.id.view_item_jiange);
            holder.tv_other_user_works_day = (TextView) convertView
                    .findViewById(R.id.tv_other_user_works_day);
            holder.tv_dynamic_userlabel = (TextView) convertView
                    .findViewById(R.id.tv_dynamic_userlabel);
            holder.img_dynamic_userworks = (ImageView) convertView
                    .findViewById(R.id.img_dynamic_userworks);
            holder.tv_dynamic_userworks_name = (TextView) convertView
                    .findViewById(R.id.tv_dynamic_userworks_name);
            holder.tv_dynamic_userworks_score = (TextView) convertView
                    .findViewById(R.id.tv_dynamic_userworks_score);
            holder.tv_dynamic_userworks_time = (TextView) convertView
                    .findViewById(R.id.tv_dynamic_userworks_time);
            holder.layout_dynamic_item = (LinearLayout) convertView
                    .findViewById(R.id.layout_dynamic_item);
            holder.img_to_delete_work = (ImageView) convertView
                    .findViewById(R.id.img_to_delete_work);
            // Visibility is set only when a row is inflated, which is enough because isdelete
            // never changes after construction.
            if (isdelete) {
                holder.img_to_delete_work.setVisibility(View.VISIBLE);
            } else {
                holder.img_to_delete_work.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecordEntity det = _UserWorkList.get(position);
        holder.tv_dynamic_userlabel.setText(det.getRecord_description());

        // 动态图片路径设置
        String attach = det.getAttach();
        String profile_pic = "";
        // Takes the two characters just before the last four of attach as the fallback image id;
        // for example, attach "abcdefgh" (length 8) gives substring(2, 4) = "cd". At length 6 or
        // less the fallback stays "", so the loader gets an empty URL.
        int len = attach.length();
        if (len > 6) {
            String pot = attach.substring(len - 4 - 2, len - 4);
            profile_pic = "http://media.example/kone/singer/x" + pot + ".jpg";
        }
        String img_image2 = det.getImg2();
        // A non-empty img2 path wins over the attach-derived fallback. Because "".equals(null) is
        // false, a null img2 passes the first test and is caught by the second.
        if ((!"".equals(img_image2)) && (img_image2 != null)) {
            _imgLoader.displayImageForKFriend(
                    "http://media.example/" + img_image2,
                    holder.img_dynamic_userworks);
        } else {
            _imgLoader.displayImageForKFriend(profile_pic,
                    holder.img_dynamic_userworks);
        }

        String title = det.getTitle();
        String score = det.getScore();
        // Titles carrying an embedded score are split on "Score"; with limit -1 a trailing empty
        // piece is kept, so array[1] always exists. Each non-empty piece loses its first
        // character, so "#85Score-Song" gives score "85" and name "Song".
        if (title.contains("Score")) {
            String array[] = title.split("Score", -1);
            String ScoreStr = array[0].isEmpty() ? array[0] : array[0].substring(1);
            String musitName = array[1].isEmpty() ? array[1] : array[1].substring(1);
            holder.tv_dynamic_userworks_name.setText(musitName);
            holder.tv_dynamic_userworks_score.setText("评分：" + ScoreStr + "分");
        } else {
            holder.tv_dynamic_userworks_name.setText(title);
            // A plain title falls back to the separate score field, where "0" is shown as no
            // score.
            if ("0".equals(score)) {
                holder.tv_dynamic_userworks_score.setText("评分：无");
            } else {
                holder.tv_dynamic_userworks_score.setText("评分："
                        + det.getScore() + "分");
            }
        }
        // 当前时间 （单位/秒）
        long nowTime = ToolUtil.getCurrentTime();
        String stringTime = det.getAdd_time();
        // 作品时间 （单位/秒）
        long add_time = Long.valueOf(stringTime);
        // Both times are in seconds. A gap under 60 s reads as just now, and this also covers a
        // negative gap. A gap under 3600 s is shown as whole minutes, so 150 s gives 2. Older
        // works show the full date-time, with "000" appended to turn seconds into milliseconds.
        long dTime = nowTime - add_time;
        if (dTime < 60) {
            holder.tv_dynamic_userworks_time.setText("刚刚");
        } else if (60 <= dTime && dTime < 60 * 60) {
            int minute = (int) (dTime / 60);
            holder.tv_dynamic_userworks_time.setText(minute + "分钟前");
        } else {
            holder.tv_dynamic_userworks_time.setText(ToolUtil.getTimeFull(Long
                    .valueOf(det.getAdd_time() + "000")));
        }

        // Rows are recycled, so both branches set the header and separator visibility, and the
        // else branch clears the day text; a reused view never keeps a previous row's header.
        if (det.isShowday()) {
            holder.view_item_jiange.setVisibility(View.VISIBLE);
            holder.tv_other_user_works_day.setVisibility(View.VISIBLE);
            holder.tv_other_user_works_day.setText(ToolUtil.getNewDayTime(Long
                    .valueOf(det.getAdd_time() + "000")));
            // With iscontrol, a header on the first row has no separator above it; elsewhere the
            // separator shows with every header.
            if (iscontrol) {
                if (position == 0) {
                    holder.view_item_jiange.setVisibility(View.GONE);
                } else {
                    holder.view_item_jiange.setVisibility(View.VISIBLE);
                }
            } else {
                holder.view_item_jiange.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_other_user_works_day.setVisibility(View.GONE);
            holder.tv_other_user_works_day.setText("");
            holder.view_item_jiange.setVisibility(View.GONE);
        }
        // One listener serves both the row and the delete icon; onClick tells them apart by view
        // id.
        ItemOnclick onclick = new ItemOnclick(position);
        holder.layout_dynamic_item.setOnClickListener(onclick);
        holder.img_to_delete_work.setOnClickListener(onclick);
        return convertView;
    }

    static class ViewHolder {
        private ImageView img_dynamic_userworks, img_to_delete_work;
        private TextView tv_dynamic_userlabel, tv_dynamic_userworks_name,
                tv_dynamic_userworks_score, tv_dynamic_userworks_time,
                tv_other_user_works_day;
        private LinearLayout layout_dynamic_item;
        private View view_item_jiange;
    }

    /**
     * Holds the adapter position captured when the row was bound, and reads the record from the
     * current list at click time.
     */
    private class ItemOnclick implements View.OnClickListener {
        int mPosition;

        ItemOnclick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_dynamic_item:
                    Intent intent_WorkSActivity = new Intent(mContext,
                            WorkSActivity.class);
                    intent_WorkSActivity.putExtra("audio_id",
                            _UserWorkList.get(mPosition).getId());
                    intent_WorkSActivity.putExtra("audio_user_id",
                            _UserWorkList.get(mPosition).getUser_id());
                    mContext.startActivity(intent_WorkSActivity);
                    break;
                case R.id.img_to_delete_work:
                    // The delete request sent to the constructor's handler has what 200 and arg1
                    // set to the position; the adapter itself removes nothing from its list.
                    Message message = new Message();
                    message.what = 200;
                    message.arg1 = mPosition;
                    mhandle.sendMessage(message);
                    break;
            }
        }
    }
}
