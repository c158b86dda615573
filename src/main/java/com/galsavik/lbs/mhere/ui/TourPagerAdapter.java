/*
 * Shows one pager page per tour slider item, each page being an inflated slider layout whose image
 * shows that item's image resource; the page view itself is the key object the pager tracks.
 */
package com.galsavik.lbs.mhere.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.galsavik.lbs.mhere.R;

import com.galsavik.lbs.mhere.pojos.TourSliderItem;

import java.util.List;

public class TourPagerAdapter extends PagerAdapter {

    Context context;
    List<TourSliderItem> pages;

    public TourPagerAdapter(Context context, List<TourSliderItem> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {

        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent because the pager adds it to the container
        // itself below.
        View view = inflater.inflate(R.layout.frg_common_slider, null);

        ImageView image;

        image = view.findViewById(R.id.image);

        image.setImageResource(pages.get(position).getImg());

        ((ViewPager) container).addView(view, 0);
        // Returning the view makes it the object that isViewFromObject compares and destroyItem
        // removes.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
