/*
 * Hosts a two-page pager, a points-mall page and a my-exchanges page, switched by two tab buttons,
 * with a search box whose text drives the mall page's search. A separate button opens a dialog
 * that asks for an exchange code. The code is posted to the server along with the stored user's
 * id, and the HTTP callback turns the outcome into a Handler message. The Handler then shows a
 * success or failure dialog, sending a broadcast first on success. The "type" intent extra decides
 * whether closing the screen also starts the splash activity.
 */
package com.lorrimex.android.kone.activity.mall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.adapter.main.MFragmentPagerAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.CustomViewPager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换界面
 */

public class MallAndExchangeActivity extends BaseActivity {
    /**
     * Set to the activity in onCreate. Every dialog, toast and preferences lookup below goes
     * through it, so none of them may run before onCreate.
     */
    private static Context mContext;
    private LinearLayout layout_integral_mall_back;
    private EditText edt_search_goods;
    private TextView tv_Integral_mall_btn, tv_my_change_btn, tv_btn_duihuan;
    private CustomViewPager vp_mall_and_exchang_fragment;
    /**
     * Page order matters: index 0 is the mall fragment and index 1 is the exchanges fragment, and
     * the tab buttons select pages by these indices.
     */
    private ArrayList<Fragment> FragmentList = new ArrayList<>();
    private IntegralMallFragment mIntegralMallFragment;
    private MyExchangeFragment mMyExchangeFragment;
    /**
     * Refreshed with the whole search text on every edit.
     */
    private String mKeyword;
    /**
     * Only 0 and 1 are acted on by closepage.
     */
    private int mType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_and_exchange);
        mContext = this;
        // A missing extra yields 0, so plain launches behave as type 0.
        mType = getIntent().getIntExtra("type", 0);
        initview();
        // On a first launch the bundle is null; after recreation it carries what putSaveInfo
        // stored.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void initview() {
        layout_integral_mall_back = (LinearLayout) findViewById(R.id.layout_integral_mall_back);
        // The same listener class serves the back layout and the redeem button, dispatching on
        // view id.
        layout_integral_mall_back.setOnClickListener(new myonclick());

        edt_search_goods = (EditText) findViewById(R.id.edt_search_goods);
        // The watcher is an instance field initialised during construction, so it already exists
        // when onCreate reaches this line.
        edt_search_goods.addTextChangedListener(mTextWatcher);

        tv_Integral_mall_btn = (TextView) findViewById(R.id.tv_Integral_mall_btn);
        tv_my_change_btn = (TextView) findViewById(R.id.tv_my_change_btn);
        tv_Integral_mall_btn.setOnClickListener(new swithchonclick());
        tv_my_change_btn.setOnClickListener(new swithchonclick());

        tv_btn_duihuan = (TextView) findViewById(R.id.tv_btn_duihuan);
        tv_btn_duihuan.setOnClickListener(new myonclick());

        vp_mall_and_exchang_fragment = (CustomViewPager) findViewById(R.id.vp_mall_and_exchang_fragment);
        // Must follow the pager lookup above, since it sets the adapter on that view.
        InitFragment();

    }

    /**
     * Each call appends both fragments to the list, so it runs once, from initview.
     */
    private void InitFragment() {
        if (mIntegralMallFragment == null) {
            mIntegralMallFragment = new IntegralMallFragment();
        }
        FragmentList.add(mIntegralMallFragment);
        if (mMyExchangeFragment == null) {
            mMyExchangeFragment = new MyExchangeFragment();
        }
        FragmentList.add(mMyExchangeFragment);
        MFragmentPagerAdapter mAdapter = new MFragmentPagerAdapter(getSupportFragmentManager(), FragmentList);
        vp_mall_and_exchang_fragment.setAdapter(mAdapter);
        // Passing false skips the scroll animation, and the screen opens on the mall page.
        vp_mall_and_exchang_fragment.setCurrentItem(0, false);
    }

    /**
     * Shows a dialog holding a fresh EditText. OK trims the text and either warns about empty
     * input or submits it. Cancel has no listener, so it only closes the dialog.
     */
    private void getExChangeCode() {
        final EditText codeEdit = new EditText(mContext);
        codeEdit.setHint(mContext.getString(R.string.text_edit_hint_duihuan));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.app_client_update_title));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setView(codeEdit);
        builder.setPositiveButton(mContext.getString(R.string.power_off_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String result = codeEdit.getText().toString().trim();
                // Whitespace-only input such as "  " trims to "" and gets the toast without any
                // request.
                if ("".equals(result)) {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_exchange_not_null));
                } else {
                    PutExchangeData(result);
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.power_off_no), null);
        builder.show();
    }

    /**
     * Returns silently, sending nothing and showing no dialog, when no user is stored in
     * preferences.
     */
    private void PutExchangeData(final String code) {
        UserEntity user = AboutPreferences.getUser(mContext);
        if (user == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("user_id", user.getUserId());// 用户id

        String url = "http://app.example/web.php?r=Xinjiapo/Coupon";
        // Results are not shown from the callbacks; they are routed as what-codes to mHandler,
        // which shows the dialogs.
        HttpGetPostUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing or non-boolean "result" key throws JSONException. That exception
                    // is only printed, so no dialog appears in that case.
                    boolean isSuccess = response.getBoolean("result");
                    if (isSuccess) {
                        Message msg = new Message();
                        msg.what = HandleWhatConfig.HANDLE_WHAT_COUPON_EXCHANGE_OK;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = HandleWhatConfig.HANDLE_WHAT_COUPON_EXCHANGE_ERROR;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                // Both failure overloads, for a JSON body and for a string body, send the same
                // error code.
                mHandler.sendEmptyMessage(HandleWhatConfig.HANDLE_WHAT_COUPON_EXCHANGE_ERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                mHandler.sendEmptyMessage(HandleWhatConfig.HANDLE_WHAT_COUPON_EXCHANGE_ERROR);
            }
        });
    }

    //兑换成功
    public static void exchangeOK(Context context) {
        // Static and taking a Context, so it needs no activity instance. Its only button dismisses
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_client_update_title);
        builder.setMessage(R.string.text_tv_member_exchange_ok);
        builder.setPositiveButton(R.string.setting_bind_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //兑换失败
    public static void exchangeERROR(Context context) {
        // Mirrors exchangeOK, differing only in the message text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_client_update_title);
        builder.setMessage(R.string.text_tv_member_exchange_error);
        builder.setPositiveButton(R.string.setting_bind_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's full text rather than the changed span, so every keystroke sends
            // the whole current keyword.
            mKeyword = edt_search_goods.getText().toString();
            if (TextUtils.isEmpty(mKeyword)) {//关键字是否为空
                // Deleting the last character, for example going from "a" to "", clears the mall
                // fragment's search results instead of searching for an empty string.
                mIntegralMallFragment.setClearSearchList();
            } else {
                mIntegralMallFragment.setSearchAction(mKeyword);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled here: closepage runs and super is skipped. For type 2, for
        // example, the key does nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closepage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closepage() {
        // Type 0 just finishes. Type 1 starts the splash activity before finishing. Any other
        // value leaves the screen open.
        if (mType == 0) {
            this.finish();
        } else if (mType == 1) {
            startActivity(new Intent(mContext, SplashActivity.class));
            this.finish();
        }
    }

    class myonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.layout_integral_mall_back:
                    closepage();
                    break;
                case R.id.tv_btn_duihuan:
                    getExChangeCode();
                    break;
                default:
                    break;
            }
        }
    }

    private class swithchonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_Integral_mall_btn:
                    // Indices 0 and 1 match the FragmentList order set in InitFragment.
                    vp_mall_and_exchang_fragment.setCurrentItem(0, false);
                    break;
                case R.id.tv_my_change_btn:
                    vp_mall_and_exchang_fragment.setCurrentItem(1, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the exchange outcome from the HTTP callbacks and shows the matching dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandleWhatConfig.HANDLE_WHAT_COUPON_EXCHANGE_OK:
                    // The stored user is checked again on success. If it has gone, neither the
                    // broadcast nor the dialog happens.
                    UserEntity user = AboutPreferences.getUser(mContext);
                    if (user == null) {
                        return;
                    }
                    // Announces the successful exchange with this action string before the
                    // confirmation dialog is shown.
                    sendBroadcast(new Intent("broadcast.goods_convert_off_ok"));
                    exchangeOK(mContext);
                    break;
                case HandleWhatConfig.HANDLE_WHAT_COUPON_EXCHANGE_ERROR:
                    exchangeERROR(mContext);
                    break;
                default:
                    break;
            }
        }
    };
}
