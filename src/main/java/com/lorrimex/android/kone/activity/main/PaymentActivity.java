/*
 * Turns the scanned bill segments into display text, asks Stripe for a token and reports the
 * outcome in a status line. When a token arrives, its id and the same bill text are posted to the
 * server, and the server's boolean "result" picks paid or unpaid. A Stripe error or an HTTP
 * failure shows unpaid straight away. Every outcome passes through showStatus, the only method
 * that writes the status view.
 */
package com.lorrimex.android.kone.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.InitentConfig;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * MiNiK 盒子账单支付页：扫到 "MiNiK_Pay#..." 二维码后打开，extra 为二维码按 # 拆开的各段，
 * 显示账单信息，请 Stripe 支付：支付成功后把 token 和账单交给服务器，显示支付状态
 */
public class PaymentActivity extends Activity {
    private LinearLayout layout_payment_title_back;
    private TextView tv_payment_bill_info;
    private TextView tv_payment_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        layout_payment_title_back = (LinearLayout) findViewById(R.id.layout_payment_title_back);
        tv_payment_bill_info = (TextView) findViewById(R.id.tv_payment_bill_info);
        tv_payment_status = (TextView) findViewById(R.id.tv_payment_status);
        layout_payment_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String[] bill = getIntent().getStringArrayExtra(InitentConfig.KEY_MINIK_BILL_PAYMENT);
        StringBuilder info = new StringBuilder();
        // A missing extra leaves the builder empty, so the bill view shows nothing and empty text
        // is what gets posted if a token arrives.
        if (bill != null) {
            // 第一段是 MiNiK_Pay 标记，后面是账单内容
            for (int i = 1; i < bill.length; i++) {
                // Empty segments are dropped and the rest are joined by newlines; for example,
                // ["MiNiK_Pay","A12","","30.00"] gives A12, a newline, then 30.00.
                if (!TextUtils.isEmpty(bill[i])) {
                    if (info.length() > 0) {
                        info.append("\n");
                    }
                    info.append(bill[i]);
                }
            }
        }
        // Declared final so both Stripe callbacks can capture it. The server receives exactly the
        // text shown on screen.
        final String billInfo = info.toString();
        tv_payment_bill_info.setText(billInfo);
        new Stripe(this, PaymentConfiguration.getInstance().getPublishableKey()).createToken(new TokenCallback() {
            @Override
            public void onError(Exception error) {
                showStatus(false);
            }

            @Override
            public void onSuccess(Token token) {
                sendToken(token.getId(), billInfo);
            }
        });
    }

    private void sendToken(String token, String billInfo) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("bill", billInfo);
        HttpGetPostUtil.post(UrlConfig.UPDATA_MINIK_TOKEN, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optBoolean yields false when the key is absent or cannot be read as a boolean,
                // so an unexpected body shows unpaid.
                showStatus(response.optBoolean("result"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showStatus(false);
            }
        });
    }

    /**
     * true selects the paid string and false the unpaid one. Each new outcome overwrites the
     * previous text.
     */
    private void showStatus(boolean paid) {
        tv_payment_status.setText(getString(paid ? R.string.payment_status_paid : R.string.payment_status_unpaid));
    }
}
