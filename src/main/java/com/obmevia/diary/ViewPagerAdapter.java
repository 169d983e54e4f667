package com.obmevia.diary;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList pages;

    public ViewPagerAdapter(ArrayList views) {
        pages = views;
    }

    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)pages.get(position));
    }

    public int getCount() {
        return pages != null?pages.size():0;
    }

    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView((View)pages.get(position), 0);
        return pages.get(position);
    }

    public boolean isViewFromObject(View view, Object object) {
        if (view == object)
            return true;
        return false;
    }
}
