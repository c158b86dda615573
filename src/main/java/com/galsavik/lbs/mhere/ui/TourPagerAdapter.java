package com.galsavik.lbs.mhere.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.a;

import com.galsavik.lbs.mhere.R;

import app.core.shared.common.model.TourSlide;

import java.util.List;

public class TourPagerAdapter extends a {

    Context context;
    List<TourSlide> pages;

    public TourPagerAdapter(Context context, List<TourSlide> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int d() {

        return pages.size();
    }

    @Override
    public Object g(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.frg_common_slider, null);

        ImageView image;

        image = (ImageView) view.findViewById(R.id.image);

        image.setImageResource(pages.get(position).getImageResId());

        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean h(View view, Object object) {
        return view == object;
    }

}
