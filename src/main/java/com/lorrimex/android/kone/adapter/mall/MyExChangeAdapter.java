/*
 * Lists the user's redeemed goods in a RecyclerView, building each row from adapter_integral_mall
 * and the same holder fields as the mall list. A row shows the first attachment image through
 * Glide and the item's name. It also shows either the points value or an exchange-code label, plus
 * an overlay when the entry has expired or been cancelled. Tapping a row opens MallDetailActivity
 * with type 2, and the button hands the entry to DiaglogCancelGoodsHolder.
 */
package com.lorrimex.android.kone.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.lorrimex.android.kone.Listener.MyGlideRoundTransform;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.mall.MallDetailActivity;
import com.lorrimex.android.kone.dialog.DiaglogCancelGoodsHolder;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.mall.ExChangeEntity;
import com.lorrimex.android.kone.view.RotateTextView;

import java.util.ArrayList;
import java.util.List;

/**
 *    描述： 我的兑换列表适配器
 */


public class MyExChangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Public and replaced by updatalist; click handlers index into it at tap time.
     */
    public List<ExChangeEntity> mExChangeList = new ArrayList<>();
    private ImageLoaderHolder _imgLoader;
    private Context mContext;
    private LayoutInflater _inflater = null;

    public MyExChangeAdapter(Context context, List<ExChangeEntity> exChangeList){
        this.mExChangeList = exChangeList;
        this._inflater = LayoutInflater.from(context);
        this.mContext = context;
        _imgLoader = ImageLoaderHolder.create();
    }

    /**
     * Swaps the reference only; the caller must notify the RecyclerView of the change.
     */
    public void updatalist(List<ExChangeEntity> mExChangeList) {
        this.mExChangeList = mExChangeList;
    }

    /**
     * position is the first inserted index and count the number added, e.g. a list grown from 20
     * to 30 entries passes 20 and 10.
     */
    public void  updatalist(List<ExChangeEntity> mExChangeList,int position,int count){
        this.mExChangeList = mExChangeList;
        this.notifyItemRangeInserted(position,count);
        this.notifyItemRangeChanged(position, count);
    }


    @Override
    public int getItemCount() {
        // A null list is shown as no rows.
        return mExChangeList == null ? 0 : mExChangeList.size();
    }
    private ExChangeEntity getItem(int position) {
        return mExChangeList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExChangeEntity exChangeEntity = mExChangeList.get(position);
        RequestOptions myOptions = new RequestOptions()
                .transform(new MyGlideRoundTransform(mContext,5))
                .error(R.drawable.img_bangdan_tu)
                .placeholder(R.drawable.img_bangdan_tu);
        ArrayList<String> attachsList = (ArrayList<String>) exChangeEntity.getAttachs();
        // Only the first attachment is shown, and with none the URL is null; the cast assumes
        // getAttachs returns a non-null ArrayList.
        String imageUrl = attachsList.isEmpty() ? null : "http://app.shop.example/stores/"+ attachsList.get(0);

        RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(mContext)
                    .load(imageUrl)
                    .apply(myOptions);
            // The cast to OtherViewHolder holds because onCreateViewHolder builds no other holder
            // type.
            thumbnailRequest.into(((OtherViewHolder) holder).img_mall_commodity_bg);
            ((OtherViewHolder) holder).tv_mall_commodity_name.setText(exChangeEntity.getGoods_name());
        // Integral is compared as text: only the exact string "0.00" switches to the exchange-code
        // label, so "0" would still show "+0" followed by the points suffix.
        if ("0.00".equals(exChangeEntity.getIntegral())){
            ((OtherViewHolder) holder).tv_mall_commodity_integral.setText(mContext.getString(R.string.text_tv_member_exchange_code));
        }else {
            ((OtherViewHolder) holder).tv_mall_commodity_integral.setText("+"+exChangeEntity.getIntegral()+mContext.getString(R.string.text_integral_text));
        }
            ((OtherViewHolder) holder).layout_integral_mall_item.setOnClickListener(new ItemOnclick(position));
            ((OtherViewHolder) holder).layout_hexiao_button.setOnClickListener(new ItemOnclick(position));
        //过期时间以秒为单位
        long currentTime = System.currentTimeMillis();
        // expire_time is in seconds and is converted to milliseconds to compare with the clock,
        // e.g. "1500" becomes 1500000; text that is null or not a number makes parseLong throw out
        // of the bind.
        long badgeLongTime =  Long.parseLong(exChangeEntity.getExpire_time())*1000;
        // Expiry is checked first, so an expired entry shows the expired label whatever its
        // status.
        if(currentTime>badgeLongTime){
            //已过期
            ((OtherViewHolder) holder).layout_is_already_cancel.setVisibility(View.VISIBLE);
            ((OtherViewHolder) holder).tv_cancel_text.setText(mContext.getString(R.string.text_already_over_time));
        }else {
            // Only status "2" counts as cancelled; every other status hides the overlay, which
            // also clears it on a reused holder.
            if ("2".equals(exChangeEntity.getStatus())) {
                //状态 "2" 为取消
                ((OtherViewHolder) holder).layout_is_already_cancel.setVisibility(View.VISIBLE);
                ((OtherViewHolder) holder).tv_cancel_text.setText(mContext.getString(R.string.text_already_cancel));
            } else {
                ((OtherViewHolder) holder).layout_is_already_cancel.setVisibility(View.GONE);
            }
        }
        ((OtherViewHolder) holder).tv_hexiao_or_duihuan_button.setText(mContext.getString(R.string.text_my_exchange_cancellation));
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored because getItemViewType is not overridden and every row uses the
            // same layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_integral_mall, parent, false);
            return new OtherViewHolder(view);
    }




    /**
     * Looks up the views of adapter_integral_mall once per holder, so binding only sets text,
     * images, visibility and listeners.
     */
    public class OtherViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout_integral_mall_item;
        private ImageView img_mall_commodity_bg;
        private TextView tv_mall_commodity_name;
        private TextView tv_mall_commodity_integral;
        private RelativeLayout layout_is_already_cancel;
        private RotateTextView tv_cancel_text;
        private RelativeLayout layout_hexiao_button;
        private TextView tv_hexiao_or_duihuan_button;

        public OtherViewHolder(View view) {
            super(view);
            layout_integral_mall_item = view.findViewById(R.id.layout_integral_mall_item);
            img_mall_commodity_bg = view.findViewById(R.id.img_mall_commodity_bg);
            tv_mall_commodity_name =  view.findViewById(R.id.tv_mall_commodity_name);
            tv_mall_commodity_integral =  view.findViewById(R.id.tv_mall_commodity_integral);
            layout_is_already_cancel = view.findViewById(R.id.layout_is_already_cancel);
            tv_cancel_text = view.findViewById(R.id.tv_cancel_text);
            layout_hexiao_button = view.findViewById(R.id.layout_hexiao_button);
            tv_hexiao_or_duihuan_button = view.findViewById(R.id.tv_hexiao_or_duihuan_button);
        }
    }

    /**
     * Keeps the bind-time position and fetches the entry at tap time, so the list must still reach
     * that position when the user taps.
     */
    private class ItemOnclick implements View.OnClickListener {
        int mPosition;
        ItemOnclick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            ExChangeEntity exChangeEntity = mExChangeList.get(mPosition);
            switch (view.getId()){
                case R.id.layout_head_integral_mall_item:
                case R.id.layout_integral_mall_item:
                    Intent intent = new Intent(mContext, MallDetailActivity.class);
                    intent.putExtra("key_Intent_good_entity",exChangeEntity);
                    // Type 2 marks the entry as coming from the exchange list, while the mall
                    // adapter sends 1.
                    intent.putExtra("key_Intent_good_type",2);
                    mContext.startActivity(intent);
                    break;
                case  R.id.layout_hexiao_button:
                    // Only the constructor is called and no reference is kept.
                    new DiaglogCancelGoodsHolder(mContext,exChangeEntity);
                    break;
                default:
                    break;
            }

        }
    }

}
