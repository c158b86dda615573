package com.galsavik.lbs.mhere.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;

/**
 * Image loading through Glide with the headers the server expects.
 */
public class ImageUtils {

    /**
     * Loads the image at url into imageView, showing the default thumbnail while it loads, when it
     * fails, and when there is no url.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (url == null || url.trim().isEmpty()) {
            imageView.setImageResource(R.drawable.img_default_thumbnail);
            return;
        }
        Glide.with(context)
                .load(glideUrl(url, context))
                .placeholder(R.drawable.img_default_thumbnail)
                .error(R.drawable.img_default_thumbnail)
                .into(imageView);
    }

    /**
     * url with the access token, app id, device OS and app version headers sent on every API call.
     */
    public static GlideUrl glideUrl(String url, Context context) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader(MHereConstants.HEADER_ACCESS_TOKEN, SharedPrefHelper.getString(R.string.sharepref_accesstoken))
                .addHeader(MHereConstants.HEADER_APP_ID, AppHelper.commonAppId(context))
                .addHeader(MHereConstants.HEADER_DEVICE_OS, MHereConstants.ANDROID)
                .addHeader(MHereConstants.HEADER_APP_VERSION, DeviceUtils.getApplicationVersionName(context));
        return new GlideUrl(url, headers.build());
    }
}
