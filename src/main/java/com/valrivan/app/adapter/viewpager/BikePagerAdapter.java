/*
 * Builds one ViewPager page per Bike, showing the bike's name and picture, and opens a bike info
 * dialog when a page is tapped. instantiateItem inflates the page, adds it to the container and
 * returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes the same view. The picture comes from stored photo bytes when present,
 * otherwise from a photo URL loaded with Picasso. A page with neither keeps the layout's default
 * image.
 */
package com.valrivan.app.adapter.viewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.valrivan.app.R;
import com.valrivan.app.activity.MainActivity;
import com.valrivan.app.dialogfragment.BikeInfoDialogFragment;
import com.squareup.picasso.Picasso;

import greenDao.Bike;

import java.util.List;

/**
 * Bike viewpager adapter
 */
public class BikePagerAdapter extends PagerAdapter {

    private final List<Bike> mBikes;
    private final Context mContext;

    /**
     * The context must be a MainActivity: instantiateItem casts it to Activity, and the click
     * listener casts it to MainActivity.
     */
    public BikePagerAdapter(Context context, List<Bike> bikes) {
        this.mContext = context;
        this.mBikes = bikes;
    }

    @Override
    public int getCount() {
        return mBikes.size();
    }

    private final View.OnClickListener mBikeNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = ((MainActivity) mContext).getSupportFragmentManager();
            // The tag lookup stops a second dialog from opening on quick repeated taps while one
            // is already added.
            if (fm.findFragmentByTag("BikeInfoDialogFragment") == null) {
                BikeInfoDialogFragment selectedBikeInfoDialogFragment = BikeInfoDialogFragment.newInstance();
                selectedBikeInfoDialogFragment.show(fm, "BikeInfoDialogFragment");
            }
        }
    };

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.viewpager_bike_layout, null);
        AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.viewpager_bike_layout_image);
        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.viewpager_bike_layout_name);
        LinearLayout bikeContainer = (LinearLayout) view.findViewById(R.id.viewpager_bike_layout_container);
        bikeContainer.setOnClickListener(mBikeNameListener);

        Bike bike = mBikes.get(position);
        // A null bike name shows as empty text.
        textView.setText(bike.getName() != null ? bike.getName() : "");

        // Stored bytes take precedence; the URL is used only when there are no bytes.
        if (bike.getPhotoData() != null && bike.getPhotoData().length > 0) {
            try {

                // Decode image data to bitmap
                Bitmap bmp = BitmapFactory.decodeByteArray(bike.getPhotoData(), 0, bike.getPhotoData().length);

                // Set the image view to the bitmap for the item
                if (bmp != null)
                    imageView.setImageBitmap(bmp);
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding leaves the image unset, but the page is
                // still added.
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(bike.getPhotoUrl())) {
            Picasso.with(mContext)
                    .load(bike.getPhotoUrl())
                    .into(imageView);
        }

        // Pages are inserted at index 0. ViewPager positions pages itself, so the child order does
        // not decide what is shown.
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
