/*
 * Displays one announcement passed in as a serialized NewsEntity: its title, formatted time and
 * HTML content. A back area only finishes the activity.
 */
package com.lorrimex.android.kone.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.main.NewsEntity;
import com.lorrimex.android.kone.util.ToolUtil;

/**
 * 公告详情，由公告列表 UserNewsActivity 打开，extra "key_news_entity" 为所点的公告
 */
public class NewsDetailActivity extends Activity {
    private LinearLayout layout_news_detail_title_back;
    private TextView tv_news_detail_title;
    private TextView tv_news_detail_time;
    private TextView tv_news_detail_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        layout_news_detail_title_back = (LinearLayout) findViewById(R.id.layout_news_detail_title_back);
        tv_news_detail_title = (TextView) findViewById(R.id.tv_news_detail_title);
        tv_news_detail_time = (TextView) findViewById(R.id.tv_news_detail_time);
        tv_news_detail_content = (TextView) findViewById(R.id.tv_news_detail_content);
        layout_news_detail_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the extra is missing, the whole block is skipped and the three text views keep
        // whatever the layout gives them.
        NewsEntity entity = (NewsEntity) getIntent().getSerializableExtra("key_news_entity");
        if (entity != null) {
            tv_news_detail_title.setText(entity.getTitle());
            // Appending "000" to the stored time turns seconds into milliseconds before
            // formatting; for example, "1500000000" becomes 1500000000000.
            tv_news_detail_time.setText("" + ToolUtil.getTimeNews(Long.valueOf(entity.getAdd_time() + "000")));
            if (entity.getContent() != null) {
                // Html.fromHtml renders the tags in the content as styled text. A null content
                // leaves the view untouched.
                tv_news_detail_content.setText(Html.fromHtml(entity.getContent()));
            }
        }
    }
}
