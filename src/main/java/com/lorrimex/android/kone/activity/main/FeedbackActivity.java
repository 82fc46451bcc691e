package com.lorrimex.android.kone.activity.main;

import com.lorrimex.android.kone.activity.mall.NewFeedbackActivity;

/**
 * 意见反馈（设置页和“我的”页打开），与会员页的反馈页相同
 */
public class FeedbackActivity extends NewFeedbackActivity {
}
