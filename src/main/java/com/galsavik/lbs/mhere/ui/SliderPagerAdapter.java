/*
 * Feeds a ViewPager one page per TourSliderItem, each page an inflated frg_common_slider view
 * showing the item's image resource. The page view is also the key object: instantiateItem adds it
 * to the pager and returns it, isViewFromObject matches by identity, and destroyItem casts the key
 * back and removes it. The page count is read from the list on each call, so it follows the list
 * passed in.
 */
package com.galsavik.lbs.mhere.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.TourSliderItem;

import java.util.List;

public class SliderPagerAdapter extends PagerAdapter {

    Context context;
    List<TourSliderItem> sliderBottomModels;

    public SliderPagerAdapter(Context context, List<TourSliderItem> sliderBottomModels) {
        this.context = context;
        this.sliderBottomModels = sliderBottomModels;
    }

    @Override
    public int getCount() {
        return sliderBottomModels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.frg_common_slider, null);
        ImageView img = view.findViewById(R.id.image);
        // Throws if position is outside the list; ViewPager only asks for positions below
        // getCount.
        img.setImageResource(sliderBottomModels.get(position).getImg());
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        viewPager.removeView(view);
    }
}
