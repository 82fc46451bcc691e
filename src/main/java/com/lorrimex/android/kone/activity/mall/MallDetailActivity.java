/*
 * Shows the detail screen for one mall item in one of two modes chosen by an int intent extra: 1
 * for a catalogue goods entity that can be exchanged, 2 for an entry the user has already
 * exchanged. onCreate reads the entity, fills the image carousel, name and points, sets the action
 * button's label and enabled state, and builds one indicator dot per image. It then posts two
 * requests, one for goods detail and one for store info. Successful responses are wrapped in
 * Messages with distinct what codes and handed to mHandle, which parses the nested data.data
 * payload and writes it into the views. The button either posts a conversion request (mode 1) or
 * opens the cancel dialog (mode 2).
 */
package com.lorrimex.android.kone.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.mall.GoodsImgAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.dialog.DiaglogCancelGoodsHolder;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.mall.ExChangeEntity;
import com.lorrimex.android.kone.model.mall.GoodsEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.TimeUtil;
import com.lorrimex.android.kone.view.CarouselGallery;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MallDetailActivity extends Activity {
    private static final String URL_GOODS_INFO_INF = "http://app.ktvmall.example/web.php?r=Xinjiapo/Goods_info";
    private static final String URL_Xinjiapo_Store_INF = "http://app.ktvmall.example/web.php?r=Xinjiapo/Store";
    private static final String URL_Xinjiapo_Convert_INF = "http://app.ktvmall.example/web.php?r=Xinjiapo/Convert";
    /**
     * Prefix to which the store response's img field is appended in the handler to form the store
     * icon URL.
     */
    private static final String URL_USER_IMG_GETIMAGE_HOME = "http://app.ktvmall.example/stores/";

    /**
     * Message what codes that route each response to its own case in mHandle's switch.
     */
    private static final int MSG_MALL_INFO_SUCCESS_OK = 2006;
    private static final int MSG_MALL_DIANPU_SUCCESS_OK = 2007;
    private static final int MSG_MALL_DUIHUAN_ok = 2008;

    private Context mContext;
    private CarouselGallery gal_mall_detail_view;
    private ArrayList<String> goodImgList;
    private GoodsImgAdapter mGoodsImgAdapter;

    private LinearLayout layout_mall_detail_back;

    /**
     * Id of the highlighted indicator dot; dots get ids equal to their image index, so this is
     * also that index, starting at the first image.
     */
    private int preSelImgIndex = 0;
    private LinearLayout layout_mall_detail_focus_indicator;
    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

    private TextView tv_mall_detail_name;
    private TextView tv_mall_detail_jifen;
    private TextView tv_shangping_shuoming_content;
    private TextView tv_shiyong_shuoming_content;
    private TextView tv_guoqi_shijian;
    private ImageView img_dianpu_tubiao;
    private TextView tv_dianpu_name;
    private TextView tv_dianpu_addr;
    private TextView tv_dianpu_phone;

    private TextView tvbtn_goods_duihuan;

    /**
     * 1 means mGoodsEntity is set and mExChangeEntity stays null; 2 means the reverse; any other
     * value leaves both null.
     */
    private int mGoodsType = 0;
    private GoodsEntity mGoodsEntity;
    private ExChangeEntity mExChangeEntity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_detail);
        mContext = this;

        // Defaults to 0 when the extra is absent, which matches neither mode.
        mGoodsType = getIntent().getIntExtra("key_Intent_good_type", 0);

        if (mGoodsType == 1) {
            mGoodsEntity = (GoodsEntity) getIntent().getSerializableExtra("key_Intent_good_entity");
            // Cast because the adapter and the indicator code work on goodImgList as an ArrayList.
            goodImgList = (ArrayList<String>) mGoodsEntity.getAttachs();
        }else if (mGoodsType == 2) {
            mExChangeEntity =  (ExChangeEntity) getIntent().getSerializableExtra("key_Intent_good_entity");
            goodImgList = (ArrayList<String>) mExChangeEntity.getAttachs();
        }



        gal_mall_detail_view = (CarouselGallery) findViewById(R.id.gal_mall_detail_view);
        gal_mall_detail_view.setFocusable(false);

        //初始化轮播数据
        mGoodsImgAdapter = new GoodsImgAdapter(mContext, goodImgList);
        gal_mall_detail_view.setAdapter(mGoodsImgAdapter);
        gal_mall_detail_view.setFocusable(true);

        // The listener maps positions onto goodImgList's size, so the list must be set before
        // selections arrive.
        gal_mall_detail_view.setOnItemSelectedListener(mOnItemSelectedListener);

        layout_mall_detail_focus_indicator = (LinearLayout)findViewById(R.id.layout_mall_detail_focus_indicator);

        layout_mall_detail_back = (LinearLayout) findViewById(R.id.layout_mall_detail_back);
        layout_mall_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_mall_detail_name = (TextView) findViewById(R.id.tv_mall_detail_name);
        tv_mall_detail_jifen = (TextView) findViewById(R.id.tv_mall_detail_jifen);
        tv_shangping_shuoming_content = (TextView) findViewById(R.id.tv_shangping_shuoming_content);
        tv_shiyong_shuoming_content = (TextView) findViewById(R.id.tv_shiyong_shuoming_content);
        tv_guoqi_shijian = (TextView) findViewById(R.id.tv_guoqi_shijian);


        if (mGoodsType == 1) {
            tv_mall_detail_name.setText(mGoodsEntity.getGoods_name());
            // The points value is concatenated with a localized suffix string, so the label reads
            // as the number followed by that suffix.
            tv_mall_detail_jifen.setText(mGoodsEntity.getIntegral()+ mContext.getString(R.string.text_integral_text));
        }else if (mGoodsType == 2) {
            tv_mall_detail_name.setText(mExChangeEntity.getGoods_name());
            tv_mall_detail_jifen.setText(mExChangeEntity.getIntegral()+mContext.getString(R.string.text_integral_text));
        }


        img_dianpu_tubiao = (ImageView) findViewById(R.id.img_dianpu_tubiao);
        tv_dianpu_name = (TextView) findViewById(R.id.tv_dianpu_name);
        tv_dianpu_addr = (TextView) findViewById(R.id.tv_dianpu_addr);
        tv_dianpu_phone = (TextView) findViewById(R.id.tv_dianpu_phone);

        tvbtn_goods_duihuan = (TextView) findViewById(R.id.tvbtn_goods_duihuan);

        //如果是全部商品
        if (mGoodsType == 1) {

            tvbtn_goods_duihuan.setText(mContext.getString(R.string.text_integral_mall_duihuan));

            //我已经兑换的商品
        }else if (mGoodsType == 2) {
            //过期
            if (System.currentTimeMillis() > Long.parseLong(mExChangeEntity.getExpire_time())*1000) {
                tvbtn_goods_duihuan.setText(mContext.getString(R.string.text_already_over_time));
                tvbtn_goods_duihuan.setEnabled(false);
            }else {
                // Status "2" shows the already-cancelled label and disables the button.
                if ("2".equals(mExChangeEntity.getStatus())) {
                    tvbtn_goods_duihuan.setText(mContext.getString(R.string.text_already_cancel));
                    tvbtn_goods_duihuan.setEnabled(false);
                }else {
                    // Not expired and not status "2": the button stays enabled and offers
                    // cancellation.
                    tvbtn_goods_duihuan.setText(mContext.getString(R.string.text_my_exchange_cancellation));
                }
            }

        }

        tvbtn_goods_duihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode decides the click action; a disabled button delivers no click, so
                // expired or cancelled entries never reach the dialog.
                if (mGoodsType == 1) {
                    // 直接兑换商品
                    putGoodsDuihuanData();
                }else if (mGoodsType == 2) {
                    // Only the constructor is called and the instance is not kept.
                    new DiaglogCancelGoodsHolder(mContext, mExChangeEntity);
                }
            }
        });

        //初始化焦点列表
        initFocusIndicatorContainer();

        // 获得商品详情信息
        getGoodsInfoData();

        // 获得商品店铺信息
        getGoodsStoreData();


        // Pairs with putSaveInfo in onSaveInstanceState to restore what SaveInfoHolder saved.
        SaveInfoHolder.getSaveInfo(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    //初始化焦点列表
    private void initFocusIndicatorContainer() {
        // Clearing first keeps dot ids unique as 0..n-1 if this runs again.
        layout_mall_detail_focus_indicator.removeAllViews();
        for (int i = 0; i < goodImgList.size(); i++) {
            ImageView img = new ImageView(mContext);
            // The id equals the image index so the selection listener can find the dot with
            // findViewById.
            img.setId(i);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // LayoutParams sizes are in pixels, so each dot is 24x24 px whatever the screen
            // density.
            img.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
            img.setPadding(5,5,5,5);
            img.setImageResource(R.drawable.ic_focus);
            layout_mall_detail_focus_indicator.addView(img);
        }
    }

    // 获得商品详细信息
    private void getGoodsInfoData() {
        RequestParams requestParams = new RequestParams();
        // The id comes from a different getter per mode: getId for catalogue goods, getGoods_id
        // for an exchanged entry.
        if (mGoodsType == 1) {
            requestParams.put("goods_id", mGoodsEntity.getId());
        }else if (mGoodsType == 2){
            requestParams.put("goods_id", mExChangeEntity.getGoods_id());
        }


        // The response is forwarded only when result is true; a false result or a JSON error
        // leaves the detail views with their layout defaults.
        HttpGetPostUtil.post(URL_GOODS_INFO_INF, requestParams, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    boolean result = response.getBoolean("result");
                    if (result) {
                        Message message = new Message();
                        message.obj = response;
                        message.what = MSG_MALL_INFO_SUCCESS_OK;
                        mHandle.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network or HTTP failures are only logged; the views stay unfilled.
                Log.e("GGGGGGGGGGG", "ddddddd");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }
        });
    }

    // 获得商品店铺信息
    private void getGoodsStoreData() {
        RequestParams requestParams = new RequestParams();
        if (mGoodsType == 1) {
            requestParams.put("goods_id", mGoodsEntity.getId());
        }else if (mGoodsType == 2){
            requestParams.put("goods_id", mExChangeEntity.getGoods_id());
        }

        // Same request and forwarding pattern as getGoodsInfoData, aimed at the store endpoint.
        HttpGetPostUtil.post(URL_Xinjiapo_Store_INF, requestParams, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    boolean result = response.getBoolean("result");
                    if (result) {
                        Message message = new Message();
                        message.obj = response;
                        message.what = MSG_MALL_DIANPU_SUCCESS_OK;
                        mHandle.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }
        });
    }


    // 直接兑换
    private void putGoodsDuihuanData() {
        // Without a saved user the click does nothing and sends no request.
        UserEntity saveUser  = AboutPreferences.getUser(mContext);
        if (saveUser == null) {
            return;
        }
        RequestParams params = new RequestParams();

        params.put("user_id", saveUser.getUserId());
        params.put("goods_id", mGoodsEntity.getId());
        // Every conversion asks for exactly one unit.
        params.put("amount", "1");

        HttpGetPostUtil.post(URL_Xinjiapo_Convert_INF, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // 无论结果如何都显示服务器返回的消息
                    response.getBoolean("result");
                    Message message = new Message();
                    message.obj = response;
                    message.what = MSG_MALL_DUIHUAN_ok;
                    mHandle.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                // Transport or HTTP failures show a fixed error toast instead of a server message.
                Toast.makeText(mContext, R.string.text_tv_member_exchange_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                Toast.makeText(mContext, R.string.text_tv_member_exchange_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Created with the no-arg constructor while the activity is being constructed, so it is bound
     * to the main looper and its view updates run on the UI thread.
     */
    Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获得商品详细信息成功
                case MSG_MALL_INFO_SUCCESS_OK:
                    try {
                        JSONObject response =(JSONObject) msg.obj;
                        // Both info responses nest the payload object two levels down, under data
                        // and then data again.
                        JSONObject data = response.getJSONObject("data");
                        JSONObject object = data.getJSONObject("data");

                        String detail = object.getString("detail");
                        tv_shangping_shuoming_content.setText(detail);

                        String directions = object.getString("directions");
                        tv_shiyong_shuoming_content.setText(directions);


                        // start_time and expire_time are second strings converted to milliseconds,
                        // formatted, and joined as "start~expire".
                        String shi = TimeUtil.getGoodsTime(Long.parseLong(object.getString("start_time"))*1000);
                        String guo = TimeUtil.getGoodsTime(Long.parseLong(object.getString("expire_time"))*1000);
                        tv_guoqi_shijian.setText(shi+"~"+guo);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // 获得商品商铺信息成功
                case MSG_MALL_DIANPU_SUCCESS_OK:
                    try {
                        JSONObject response =(JSONObject) msg.obj;
                        JSONObject data = response.getJSONObject("data");
                        JSONObject object = data.getJSONObject("data");

                        // The icon URL is the fixed prefix plus the relative img path from the
                        // response.
                        String img = URL_USER_IMG_GETIMAGE_HOME + object.getString("img");
                        imageLoaderHolder.displayForNoDefaultImageByURL(img, img_dianpu_tubiao);

                        String name = object.getString("stores_name");
                        tv_dianpu_name.setText(name);

                        String addr = object.getString("site");
                        // Address and phone are shown after localized label prefixes.
                        tv_dianpu_addr.setText(mContext.getString(R.string.text_dianpu_dizhi)+addr);

                        String phone = object.getString("contact");
                        tv_dianpu_phone.setText(mContext.getString(R.string.text_dianpu_lianxi_dianhua) +phone);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // 兑换请求返回
                case MSG_MALL_DUIHUAN_ok:
                    try {
                        JSONObject response = (JSONObject) msg.obj;
                        JSONObject data = response.getJSONObject("data");
                        // In the conversion response the inner data is a string, the server's
                        // message, which becomes the toast text whether or not the exchange
                        // succeeded.
                        String object = data.getString("data");

                        Toast.makeText(mContext, object, Toast.LENGTH_SHORT).show();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    //对图片的监听
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The position is wrapped onto the image count, so positions beyond the list map to a
            // dot: with 3 images, position 7 selects dot 1.
            int m = i % goodImgList.size();
            ImageView PreImg = (ImageView) layout_mall_detail_focus_indicator.findViewById(preSelImgIndex);
            // The previous dot is reset before the new one is highlighted, so exactly one dot
            // shows as selected.
            PreImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_focus));

            ImageView CurImg = (ImageView) layout_mall_detail_focus_indicator.findViewById(m);
            CurImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_focus_select));
            // Remembered so the next selection can un-highlight this dot.
            preSelImgIndex = m;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
}
