package com.galsavik.lbs.mhere.pojos;

/**
 * One tour page; img is the drawable resource id shown on the page.
 */
public class TourSliderItem {

    int img;

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
