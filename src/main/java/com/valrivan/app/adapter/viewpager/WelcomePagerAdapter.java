/*
 * Shows a fixed series of four full-page background images in a ViewPager. The page count is the
 * length of the drawable array. Each page is inflated, given the drawable at its position as
 * background, and returned as its own key for isViewFromObject and destroyItem.
 */
package com.valrivan.app.adapter.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.valrivan.app.R;

/**
 * Welcome viewpager adapter
 */
public class WelcomePagerAdapter extends PagerAdapter {

    /**
     * Each entry adds a page, in this order.
     */
    private final int[] images = {
            R.drawable.bck_1,
            R.drawable.bck_2,
            R.drawable.bck_3,
            R.drawable.bck_4
    };

    private final LayoutInflater mLayoutInflater;

    public WelcomePagerAdapter(LayoutInflater layoutInflater) {
        this.mLayoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.viewpager_welcome_layout, null);
        AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.viewpager_welcome_layout_image_view);
        // The position indexes the array directly; getCount keeps it within range.
        imageView.setBackgroundResource(images[position]);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
