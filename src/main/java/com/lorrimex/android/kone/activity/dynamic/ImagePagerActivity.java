/*
 * Full-screen pager over image URLs passed as a serializable ArrayList, opening at image_index.
 * Each page is an ImageView loaded through ImageLoaderHolder that closes the activity on tap. A
 * text view tracks the current page and the total.
 */
package com.lorrimex.android.kone.activity.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;

import java.util.ArrayList;

/**
 * 作品图片浏览，左右滑动查看，点击图片关闭
 */
public class ImagePagerActivity extends Activity {

    private ViewPager vp_image_pager;
    private TextView tv_image_pager_indicator;
    private ArrayList<String> mImageUrls;
    private ImageLoaderHolder imageLoaderHolder;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        mImageUrls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
        // A missing extra becomes an empty list, giving a pager with no pages instead of a null
        // count.
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra("image_index", 0);
        imageLoaderHolder = ImageLoaderHolder.create();

        vp_image_pager = (ViewPager) findViewById(R.id.vp_image_pager);
        tv_image_pager_indicator = (TextView) findViewById(R.id.tv_image_pager_indicator);
        vp_image_pager.setAdapter(new ImagePagerAdapter());
        vp_image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // ViewPager clamps the index; for example 7 with 3 images lands on item 2.
        vp_image_pager.setCurrentItem(index);
        // Set explicitly because selecting item 0 while already at 0 fires no onPageSelected.
        // Reading getCurrentItem also follows the clamping above, so that case shows page 3.
        showIndicator(vp_image_pager.getCurrentItem());
    }

    // 显示 当前页/总页数
    private void showIndicator(int position) {
        // Zero-based position plus 1; for example position 2 of 5 images formats as page 3 of 5.
        tv_image_pager_indicator.setText(getString(R.string.image_pager_indicator, position + 1, mImageUrls.size()));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            imageLoaderHolder.displayImageForWork(mImageUrls.get(position), imageView);
            // Each page is a fresh view, and destroyItem removes it again when the pager drops the
            // page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
