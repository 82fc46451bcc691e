/*
 * Shows the goods of the points mall in a RecyclerView and lets the user open a goods detail
 * screen or redeem an item. Each row loads the first attachment image with Glide, using rounded
 * corners and a placeholder. It also prints the name and the points value, and shows an
 * unavailable marker when the amount is "0". Taps go through ItemOnclick, which either starts
 * MallDetailActivity with type 1 or posts a redemption request. The JSON reply travels from the
 * HTTP callback through mHandle, which shows the server's message as a toast. Callers push list
 * changes through the updatalist overloads.
 */
package com.lorrimex.android.kone.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.lorrimex.android.kone.Listener.MyGlideRoundTransform;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.mall.MallDetailActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.mall.GoodsEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.RotateTextView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    描述： 积分商城适配器
 */


public class IntegralMallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Public and replaced wholesale by updatalist; click handlers read it at tap time, so it must
     * still hold an entry at each bound position.
     */
    public List<GoodsEntity> mGoodsList = new ArrayList<>();
    private ImageLoaderHolder _imgLoader;
    private Context mContext;
    private LayoutInflater _inflater = null;

    public IntegralMallAdapter(Context context, List<GoodsEntity> goodsList){
        this.mGoodsList = goodsList;
        this._inflater = LayoutInflater.from(context);
        this.mContext = context;
        _imgLoader = ImageLoaderHolder.create();
    }


    /**
     * Only swaps the reference; the caller must send the RecyclerView change notification itself,
     * or the shown rows and the count can disagree.
     */
    public void updatalist(List<GoodsEntity> goodsList) {
        mGoodsList = goodsList;
    }



    /**
     * Used when appending a page: position is the index of the first new entry and count is how
     * many were added, e.g. a list grown from 10 to 15 entries calls this with 10 and 5.
     */
    public void  updatalist(List<GoodsEntity> goodsList,int position,int count){
        mGoodsList = goodsList;
        this.notifyItemRangeInserted(position,count);
        this.notifyItemRangeChanged(position, count);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return mGoodsList == null ? 0 : mGoodsList.size();
    }
    private GoodsEntity getItem(int position) {
        return mGoodsList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GoodsEntity goodDetails = mGoodsList.get(position);
        // The options are built on every bind: corners are rounded by MyGlideRoundTransform, and
        // the same drawable is shown while loading and when the load fails.
        RequestOptions myOptions = new RequestOptions()
                .transform(new MyGlideRoundTransform(mContext,5))
                .error(R.drawable.img_bangdan_tu)
                .placeholder(R.drawable.img_bangdan_tu);
        // The cast assumes getAttachs returns a non-null ArrayList; only the first attachment is
        // used as the thumbnail.
        ArrayList<String> attachsList = (ArrayList<String>) goodDetails.getAttachs();
        // With no attachments the URL is null, so no stored image name is requested.
        String imageUrl = attachsList.isEmpty() ? null : "http://app.shop.example/stores/"+ attachsList.get(0);
        // The branch follows the holder's class, which comes from the view type that
        // getItemViewType reported for this position.
        if (holder instanceof HeadViewHolder) {
            RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(mContext)
                    .load(imageUrl)
                    .apply(myOptions);
            thumbnailRequest.into(((HeadViewHolder) holder).img_head_mall_commodity_bg);
            ((HeadViewHolder) holder).tv_head_mall_commodity_name.setText(goodDetails.getGoods_name());
            ((HeadViewHolder) holder).tv_head_mall_commodity_integral.setText("+"+goodDetails.getIntegral()+mContext.getString(R.string.text_integral_text));

            ((HeadViewHolder) holder).layout_head_integral_mall_item.setOnClickListener(new ItemOnclick(position));
        } else if (holder instanceof OtherViewHolder) {
            RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(mContext)
                    .load(imageUrl)
                    .apply(myOptions);
            thumbnailRequest.into(((OtherViewHolder) holder).img_mall_commodity_bg);
            ((OtherViewHolder) holder).tv_mall_commodity_name.setText(goodDetails.getGoods_name());
            ((OtherViewHolder) holder).tv_mall_commodity_integral.setText("+"+goodDetails.getIntegral()+mContext.getString(R.string.text_integral_text));
            ((OtherViewHolder) holder).layout_integral_mall_item.setOnClickListener(new ItemOnclick(position));
            ((OtherViewHolder) holder).layout_hexiao_button.setOnClickListener(new ItemOnclick(position));
            ((OtherViewHolder) holder).tv_hexiao_or_duihuan_button.setText(mContext.getString(R.string.text_integral_mall_duihuan));
            // The amount is compared as a string, so only the exact text "0" marks the item
            // unavailable; the else branch hides the marker again because holders are reused
            // between rows.
            if ("0".equals(goodDetails.getAmount())) {
                //数量为 "0" 时显示不可用标记
                ((OtherViewHolder) holder).layout_is_already_cancel.setVisibility(View.VISIBLE);
                ((OtherViewHolder) holder).tv_cancel_text.setText(mContext.getString(R.string.text_already_unavailable));
            } else {
                ((OtherViewHolder) holder).layout_is_already_cancel.setVisibility(View.GONE);
            }
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are the ordinals of ITEM_TYPE, so reordering the enum constants changes which
        // layout each type value inflates.
        if (viewType == ITEM_TYPE.ITEM_TYPE_Head.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_head_integral_mall, parent, false);
            return new HeadViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_Other.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_integral_mall, parent, false);
            return new OtherViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the Other type, so each row uses adapter_integral_mall and
        // OtherViewHolder.
        return ITEM_TYPE.ITEM_TYPE_Other.ordinal();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_Head,
        ITEM_TYPE_Other

    }

    /**
     * Caches the views of adapter_head_integral_mall, looked up once when the holder is created.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout_head_integral_mall_item;
        private ImageView img_head_mall_commodity_bg;
        private TextView tv_head_mall_commodity_name;
        private TextView tv_head_mall_commodity_integral;

        public HeadViewHolder(View view) {
            super(view);
            layout_head_integral_mall_item =  view.findViewById(R.id.layout_head_integral_mall_item);
            img_head_mall_commodity_bg = view.findViewById(R.id.img_head_mall_commodity_bg);
            tv_head_mall_commodity_name = view.findViewById(R.id.tv_head_mall_commodity_name);
            tv_head_mall_commodity_integral = view.findViewById(R.id.tv_head_mall_commodity_integral);
        }
    }

    /**
     * Caches the views of adapter_integral_mall, including the redeem button, its label and the
     * overlay that marks an item as unavailable.
     */
    public class OtherViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout_integral_mall_item;
        private ImageView img_mall_commodity_bg;
        private TextView tv_mall_commodity_name;
        private TextView tv_mall_commodity_integral;
        private RelativeLayout layout_hexiao_button;
        private TextView tv_hexiao_or_duihuan_button;
        private RelativeLayout layout_is_already_cancel;
        private RotateTextView tv_cancel_text;

        public OtherViewHolder(View view) {
            super(view);
            layout_integral_mall_item = view.findViewById(R.id.layout_integral_mall_item);
            img_mall_commodity_bg = view.findViewById(R.id.img_mall_commodity_bg);
            tv_mall_commodity_name =  view.findViewById(R.id.tv_mall_commodity_name);
            tv_mall_commodity_integral =  view.findViewById(R.id.tv_mall_commodity_integral);
            layout_hexiao_button = view.findViewById(R.id.layout_hexiao_button);
            tv_hexiao_or_duihuan_button = view.findViewById(R.id.tv_hexiao_or_duihuan_button);
            layout_is_already_cancel = view.findViewById(R.id.layout_is_already_cancel);
            tv_cancel_text = view.findViewById(R.id.tv_cancel_text);
        }
    }

    /**
     * Stores the bind-time position rather than the entity, so the entry is looked up only when
     * the tap happens.
     */
    private class ItemOnclick implements View.OnClickListener {
        int mPosition;
        ItemOnclick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Switching on the tapped view's id lets one listener class serve both the row and its
            // redeem button; type extra 1 tells this source apart from the exchange list, which
            // sends 2.
            switch (view.getId()){
                case R.id.layout_head_integral_mall_item:
                case R.id.layout_integral_mall_item:
                    Intent intent = new Intent(mContext, MallDetailActivity.class);
                    intent.putExtra("key_Intent_good_entity",mGoodsList.get(mPosition));
                    intent.putExtra("key_Intent_good_type",1);
                    mContext.startActivity(intent);
                    break;
                case  R.id.layout_hexiao_button:
                    putGoodsDuihuanData(mGoodsList.get(mPosition));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Built without a Looper argument, so its messages run on the looper of the thread that
     * creates the adapter; the HTTP callback posts replies here to show the toast.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == HandleWhatConfig.HANDLE_WHAT_GET_GOODS_CONVERT) {
                try {
                    JSONObject msg = (JSONObject) message.obj;
                    // Expects a reply whose "data" object holds a string "data"; a missing key
                    // raises JSONException, which is printed, and no toast appears.
                    JSONObject msg2 = msg.getJSONObject("data");
                    String whatdata=msg2.getString("data");
                    Toast.makeText(mContext, whatdata, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Posts a redemption of one unit for the stored user; the user read from preferences must be
     * non-null, since its id is read at once.
     */
    private void putGoodsDuihuanData(GoodsEntity goodsEntity) {
        UserEntity user = AboutPreferences.getUser(mContext);
        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("goods_id", goodsEntity.getId());
        params.put("amount", "1");

        HttpGetPostUtil.post("http://app.shop.example/web.php?r=Xinjiapo/Convert", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {

                try {
                    // The value is discarded, but a missing "result" key throws, and then the
                    // reply is never forwarded to the handler.
                    data.getBoolean("result");
                    Message msg = new Message();
                    msg.obj = data;
                    msg.what = HandleWhatConfig.HANDLE_WHAT_GET_GOODS_CONVERT;
                    mHandle.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse) {
                // Both failure overloads only write a log entry and show nothing to the user.
                Log.e("GGGGGGGGGGG","ddddddd");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                Log.e("GGGGGGGGGGG","ddddddd");
            }
        });
    }
}
