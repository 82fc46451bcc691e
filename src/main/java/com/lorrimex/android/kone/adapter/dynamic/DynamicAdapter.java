/*
 * Binds a list of RecordEntity feed entries to list rows, one row per entry, with the avatar,
 * nickname, description, cover, title, play count, relative time and like, comment and share
 * counts. getView reuses rows through a ViewHolder kept as the view's tag and sets fresh click
 * listeners on every bind. Avatar and work taps start activities directly. Like and share taps go
 * to the Handler given to the constructor as Messages whose arg1 is the row position, so that
 * Handler's owner must look the entry up in the same list. updateListView swaps the whole list and
 * redraws.
 */
package com.lorrimex.android.kone.adapter.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.ImagePagerActivity;
import com.lorrimex.android.kone.activity.dynamic.OtherUserActivity;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;
import com.lorrimex.android.kone.view.NoScrollableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态中的广播适配器，设置新的数据到列表
 *
 */
public class DynamicAdapter extends BaseAdapter {
    /**
     * Used for string resources and as the launching context for every activity started here.
     */
    private Context mContext;
    /**
     * Holds the caller's list by reference, since both the constructor and updateListView assign
     * it directly; it must not be null because getCount calls size() on it.
     */
    private List<RecordEntity> _dynamicdata = new ArrayList<>();
    private LayoutInflater _inflater;
    private ImageLoaderHolder _imgLoader;
    /**
     * Receives the like and share messages built in ItemOnclick; the adapter never handles them
     * itself.
     */
    private Handler mhandle;
    /**
     * When true, the avatar gets no click listener, so tapping it does not open the user page.
     */
    private boolean isUserPage;

    public DynamicAdapter(Handler mhandle, Context context, List<RecordEntity> list,boolean isUserPage) {
        this.mContext = context;
        this._dynamicdata = list;
        this.mhandle=mhandle;
        _imgLoader = ImageLoaderHolder.create();
        this.isUserPage = isUserPage;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged so the list redraws from the new
     * entries.
     */
    public void updateListView(List<RecordEntity> list) {
        this._dynamicdata = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _dynamicdata.size();
    }

    @Override
    public Object getItem(int position) {
        return _dynamicdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular entry
        // once the list changes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is being reused, so the layout is inflated and its views
        // are looked up once; reused rows get the cached holder back from the tag.
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_dynamic_item, null);
            holder = new ViewHolder();
            /** 用户头像*/
            holder.img_dynamic_userpicture = (CircleImageView) convertView.findViewById(R.id.img_dynamic_userpicture);
            /** 用户名字*/
            holder.tv_dynamic_username = (TextView) convertView.findViewById(R.id.tv_dynamic_username);
            /** 唱歌场所*/
            holder.tv_dynamic_changsuo = (TextView) convertView.findViewById(R.id.tv_dynamic_changsuo);
            /** 用户标签*/
            holder.tv_dynamic_userlabel = (TextView) convertView.findViewById(R.id.tv_dynamic_userlabel);
            /** 用户作品的封面*/
            holder.img_dynamic_userworks = (ImageView) convertView.findViewById(R.id.img_dynamic_userworks);
            /** 作品名字*/
            holder.tv_dynamic_userworks_name = (TextView) convertView.findViewById(R.id.tv_dynamic_userworks_name);
            /** 作品评分*/
            holder.tv_dynamic_userworks_score = (TextView) convertView.findViewById(R.id.tv_dynamic_userworks_score);
            /** 评论数*/
            holder.tv_dynamic_pinglun_num = (TextView) convertView.findViewById(R.id.tv_dynamic_pinglun_num);
            /** 用户点赞*/
            holder.tv_dynamic_userworks_click_num = (TextView) convertView.findViewById(R.id.tv_dynamic_userworks_click_num);
            /** 作品的分享数*/
            holder.tv_dynamic_share_num = (TextView) convertView.findViewById(R.id.tv_dynamic_share_num);
            holder.layout_dynamic_works = (LinearLayout) convertView.findViewById(R.id.layout_dynamic_works);

            holder.gv_work_photos =(NoScrollableGridView)convertView.findViewById(R.id.gv_work_photos);

            holder.layout_dynamic_item = (LinearLayout) convertView.findViewById(R.id.layout_dynamic_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RecordEntity model = _dynamicdata.get(position);
        // 显示用户头像
        String avatar = model.getAvatar();
        // An avatar value without an http prefix gets the server base prepared. If
        // ToolUtil.isHaveXiexian holds, the value is appended directly; otherwise a "/" is put in
        // between, so "a.png" and "/a.png" both end up as base + "/a.png".
        if (!ToolUtil.isHaveHttp(avatar)) {
            if (ToolUtil.isHaveXiexian(avatar)) {
               avatar = "http://app.songbox.example" + avatar;
            } else {
                avatar = "http://app.songbox.example" + "/" + avatar;
            }
        }
        _imgLoader.displayImageForAvatar(avatar, holder.img_dynamic_userpicture);
        // 显示用户名字
        holder.tv_dynamic_username.setText(model.getNickname());
        // 显示用户标签
        if (!"".equals(model.getRecord_description()) && model.getRecord_description() != null) {
            holder.tv_dynamic_userlabel.setText(model.getRecord_description());
        } else {
            holder.tv_dynamic_userlabel.setText(mContext.getString(R.string.text_he_said_nothing));
        }
        // ktv歌曲的图片
        String attach = model.getAttach();
        String s1 = "";
        // Builds a fallback cover from the two characters just before the last four of attach. For
        // example "ab12x07.mp3" (length 11) gives substring(5, 7) = "07". An attach of six
        // characters or fewer leaves s1 empty, and a null attach throws.
        if (attach.length() > 6) {
            String singer = attach.substring(attach.length() - 6, attach.length() - 4);
            s1 = "http://app.songbox.example/kone/singer/x" + singer + ".jpg";// 用户作品封面
        }
        // minik歌曲的图片
        String img2 = model.getImg2();
// 无论是用户作品还是歌曲好友作品都需要判断是哪种唱歌场所
        if ("0".equals(model.getShare()) || "2".equals(model.getShare())) {
            if (!"".equals(img2) && img2 != null) {
                _imgLoader.displayImageForKFriend("http://app.songbox.example/" + img2, holder.img_dynamic_userworks);
            } else {
                _imgLoader.displayImageForKFriend(s1, holder.img_dynamic_userworks);
            }
        } else if ("1".equals(model.getShare())) {
            if (!"".equals(img2) && img2 != null) {
                _imgLoader.displayImageForKFriend("http://app.songbox.example/" + img2, holder.img_dynamic_userworks);
            } else {
                if (model.getImageUrls() != null && model.getImageUrls().size() != 0) {
                    _imgLoader.displayImageForKFriend(model.getImageUrls().get(0), holder.img_dynamic_userworks);
                } else {
                    _imgLoader.displayImageForKFriend(s1, holder.img_dynamic_userworks);
                }
            }
        }

        // 作品名称
        String title = model.getTitle();
        String score = model.getScore();

        // A title containing "Score" carries a prefix; the shown name is the text after "Score"
        // minus its first character, e.g. "[95Score]My Song" shows "My Song". With nothing before
        // or after "Score", that part stays empty.
        if (title.contains("Score")) {
            // The -1 limit keeps trailing empty parts, so split[1] exists even when the title ends
            // with "Score". For example "Score" splits into two empty strings and the shown name
            // becomes empty.
            String[] split = title.split("Score", -1);
            String minikScore = split[0].isEmpty() ? split[0] : split[0].substring(1);// 解析得到的miniK全民k歌评分
            String s = split[1].isEmpty() ? split[1] : split[1].substring(1);
            title = s;
            holder.tv_dynamic_userworks_name.setText(title);
        } else {
            holder.tv_dynamic_userworks_name.setText(title);
        }

        // 播放次数
        holder.tv_dynamic_userworks_score.setText(model.getPlays());

        // 显示时间：刚刚、xxx分钟前或日期
        long add_time = Long.valueOf(model.getAdd_time());
        long currentTime = ToolUtil.getCurrentTime();
        long minute = currentTime - add_time;// 相差多少秒
        String time_minute = null;
        if (minute < 60) {
            time_minute = mContext.getString(R.string.text_just);
        } else if (minute < 60 * 60) {
            time_minute = (int) (minute / 60) + mContext.getString(R.string.text_minutes_ago);
        } else {
            // Appending "000" to the seconds string turns it into milliseconds before
            // ToolUtil.getDynamicWorks formats it.
            time_minute = ToolUtil.getDynamicWorks(Long.valueOf(model.getAdd_time() + "000"));// 得到的是毫秒
        }

        // The venue label uses the same share codes as the cover: "0" and "2" read as KTV, "1" as
        // MiniK.
        if ("0".equals(model.getShare()) || "2".equals(model.getShare())) {
            holder.tv_dynamic_changsuo.setText(time_minute + " " + mContext.getString(R.string.text_ktv_from) + "KTV" + mContext.getString(R.string.text_ktv_singing));
        } else if ("1".equals(model.getShare())) {
            holder.tv_dynamic_changsuo.setText(time_minute + " " + mContext.getString(R.string.text_ktv_from) + "MiniK" + mContext.getString(R.string.text_minik_singing));
        }

        // 评论数
        String pinglun_num = model.getCount();
        // The count strings are shown as received, except that "0" is blanked so the icon shows
        // without a number; the like and share counts below follow the same rule.
        if ("0".equals(pinglun_num)) {
            holder.tv_dynamic_pinglun_num.setText("");
        } else {
            holder.tv_dynamic_pinglun_num.setText(pinglun_num);
        }

        // 获取点赞内容最初为0时显示为空
        String dianZan = model.getDianzan();
        if ("0".equals(dianZan)) {
            holder.tv_dynamic_userworks_click_num.setText("");
        } else {
            holder.tv_dynamic_userworks_click_num.setText(model.getDianzan());
        }

        // 显示作品被分享的次数
        String share_times = model.getShare_times();
        if ("0".equals(share_times)) {
            holder.tv_dynamic_share_num.setText("");
        } else {
            holder.tv_dynamic_share_num.setText(share_times);
        }

        // One or two images use two grid columns and three or more use three. A new
        // NoScrollGridAdapter is built on every bind, so a reused row never shows the previous
        // entry's photos.
        if(model.getImageUrls()!=null && model.getImageUrls().size()!=0) {
            holder.gv_work_photos.setVisibility(View.VISIBLE);
            if(model.getImageUrls().size()<3){
                holder.gv_work_photos.setNumColumns(2);
            }else{
                holder.gv_work_photos.setNumColumns(3);
            }
            NoScrollGridAdapter adapter = new NoScrollGridAdapter(mContext,model.getImageUrls());
            holder.gv_work_photos.setAdapter(adapter);
        }else{
            holder.gv_work_photos.setVisibility(View.GONE);
        }

        // Set again on every bind so the listener refers to this row's model; the tapped index
        // opens the pager at the same photo.
        holder.gv_work_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                imageBrower(position, model.getImageUrls());
            }
        });

        if (!isUserPage) {
            holder.img_dynamic_userpicture.setOnClickListener(new ItemOnclick(position));
        }
        // A new ItemOnclick is made per bind with the current position. It reads _dynamicdata at
        // click time, so it sees whatever list is current then.
        holder.layout_dynamic_works.setOnClickListener(new ItemOnclick(position));// 将控件整个的点击跳转到作品详情页面
        holder.tv_dynamic_userworks_click_num.setOnClickListener(new ItemOnclick(position));
        holder.tv_dynamic_share_num.setOnClickListener(new ItemOnclick(position));
        holder.layout_dynamic_item.setOnClickListener(new ItemOnclick(position));
        return convertView;
    }
    /**
     * Starts ImagePagerActivity with the URL list under "image_urls" and the starting index under
     * "image_index".
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id, so a single class serves every clickable view in the
     * row.
     */
    private class ItemOnclick implements View.OnClickListener {
        int mPosition = -1;

        ItemOnclick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_dynamic_userpicture:// 点击用户头像跳转到用户信息界面
                    Intent intent = new Intent(mContext, OtherUserActivity.class);
                    intent.putExtra("key_Intent_avatar", _dynamicdata.get(mPosition).getAvatar());
                    intent.putExtra("key_Intent_user_id", _dynamicdata.get(mPosition).getUser_id());
                    intent.putExtra("key_Intent_nickname", _dynamicdata.get(mPosition).getNickname());
                    intent.putExtra("key_Intent_sign", _dynamicdata.get(mPosition).getUser_signature());// 用户签名
                    mContext.startActivity(intent);
                    break;
                // Both the works block and the whole row fall through to the same work detail
                // screen, which is passed the entry's id and owner id.
                case R.id.layout_dynamic_works:// 点击时跳转到作品详情页面
                case R.id.layout_dynamic_item:// 将控件整个的点击跳转到作品详情页面
                    Intent intent3 = new Intent(mContext, WorkSActivity.class);
                    intent3.putExtra("audio_id", _dynamicdata.get(mPosition).getId());
                    intent3.putExtra("audio_user_id", _dynamicdata.get(mPosition).getUser_id());
                    mContext.startActivity(intent3);
                    break;
                case R.id.tv_dynamic_userworks_click_num:// 点赞
                    // Likes need a logged-in state. Without it a toast is shown and no message
                    // reaches the handler.
                    if (!AppConfig.IS_LOGIN) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_not_login));
                        return;
                    }
                    // Only the position travels in arg1; the handler must resolve it against the
                    // same list to find the entry.
                    Message musg = new Message();
                    musg.what = HandleWhatConfig.HANDLE_ACTION_ADD_DIANZAN;
                    musg.arg1 = mPosition;
                    mhandle.sendMessage(musg);
                    break;
                case R.id.tv_dynamic_share_num:// 分享
                    // Sharing is sent to the handler without the login check used for likes.
                    Message msg = new Message();
                    msg.what = 103;
                    msg.arg1 = mPosition;
                    mhandle.sendMessage(msg);
                    break;
            }
        }

    }

    /**
     * Caches the row's views so a reused row skips the findViewById lookups; stored with setTag
     * and read back with getTag.
     */
    static class ViewHolder {
        private CircleImageView img_dynamic_userpicture;// 个人头像
        private TextView tv_dynamic_username;// 个人名字
        private TextView tv_dynamic_changsuo;// kTV 场所
        private TextView tv_dynamic_userlabel;// 用户标签
        private ImageView img_dynamic_userworks;// 歌曲封面
        private TextView tv_dynamic_userworks_name;// 歌曲名字
        private TextView tv_dynamic_userworks_score;// 歌曲分数
        private TextView tv_dynamic_pinglun_num;// 评论数量
        private TextView tv_dynamic_userworks_click_num;// 点赞数量
        private TextView tv_dynamic_share_num;// 作品分享数量
        private LinearLayout layout_dynamic_works;
        private NoScrollableGridView gv_work_photos;
    private LinearLayout layout_dynamic_item;
    }
}
