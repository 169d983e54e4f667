// Working replacement for the ninegridview library (com.lzy.ninegrid), written for this project: the full-screen picture viewer.
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.List;

/**
 * Shows the pictures of the {@link #IMAGE_INFO} list (a Serializable List of ImageInfo) one per
 * page, starting at {@link #CURRENT_ITEM}, each loaded by the app's {@link NineGridView}
 * image loader; a "position/count" label follows the swipes, and a tap on a picture closes.
 */
public class ImagePreviewActivity extends Activity implements ViewPager.OnPageChangeListener {
    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    private List<ImageInfo> images;
    private ViewPager pager;
    private TextView count;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = (List<ImageInfo>) getIntent().getSerializableExtra(IMAGE_INFO);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        pager.setId(android.R.id.list);
        pager.setAdapter(new Pages());
        pager.addOnPageChangeListener(this);
        root.addView(pager);
        count = new TextView(this);
        count.setId(android.R.id.text1);
        count.setTextColor(Color.WHITE);
        count.setPadding(0, 48, 0, 0);
        root.addView(count, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        setContentView(root);
        int current = getIntent().getIntExtra(CURRENT_ITEM, 0);
        pager.setCurrentItem(current, false);
        onPageSelected(current);
    }

    @Override
    public void onPageSelected(int position) {
        count.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer closes at once here; the library's viewer first animates the
                    // picture back to the view bounds stored in its ImageInfo, which this viewer
                    // never reads.
                    finish();
                }
            });
            NineGridView.ImageLoader loader = NineGridView.getImageLoader();
            if (loader != null) {
                loader.onDisplayImage(container.getContext(), image, images.get(position).getBigImageUrl());
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
