/*
 * Shows the currently valid banners as swipeable pages in a transparent dialog, with a circle
 * indicator following the pager. The banners are copied into allBanner when the view is built. The
 * pager adapter, the page listener and onResume all read that one list by index. Each time a
 * banner becomes visible it is flagged as seen, and the whole list is written back to shared
 * preferences as JSON. Every dismissal, whether from the cancel button, a banner link or
 * elsewhere, passes through onDismiss, which notifies the registered DismissListener.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.BannerDisplayModel;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerDialog extends DialogFragment {
    ViewPager viewPager;
    ImageView cancel;
    /**
     * Backs the adapter, the indicator and the seen tracking. A pager position equals an index
     * here, so the list must be filled before the adapter is attached.
     */
    ArrayList<BannerDisplayModel> allBanner = new ArrayList<>();
    CirclePageIndicator circlePageIndicator;
    /**
     * Optional listener, set through setListener and called from onDismiss; it may stay null.
     */
    private DismissListener resultListener;

    public interface DismissListener {
        public void onDialogDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.banner_display_dialogue, container, false);

        // Clears the window background so that only the inflated layout itself is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancel = view.findViewById(R.id.cancel);
        viewPager = view.findViewById(R.id.viewpager);
        circlePageIndicator = view.findViewById(R.id.circlepagerindicator);

        // Appends rather than replaces, so the list holds whatever allValidBanners returns when
        // the view is created.
        allBanner.addAll(AppHelper.allValidBanners());
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getActivity());
        viewPager.setAdapter(bannerPagerAdapter);
        // Must follow setAdapter, because the indicator takes its page count from the pager's
        // adapter.
        circlePageIndicator.setViewPager(viewPager);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the banner data currently stored locally before closing.
                AppUtils.AppLog(AppHelper.loadBannerDataFromLocal().toString());
                // FragmentManager.getFragments() is only available from Android O
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Dismisses every BannerDialog held by the same fragment manager, so stacked
                    // copies close together. A null list ends the click without dismissing
                    // anything.
                    List<Fragment> allFragments = getFragmentManager().getFragments();
                    if (allFragments == null) return;
                    for (Fragment fragment : allFragments) {
                        if (fragment instanceof BannerDialog) {
                            ((BannerDialog) fragment).dismiss();
                        }
                    }
                } else {
                    // On older releases only this instance is dismissed.
                    dismiss();
                }
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs only when the selection changes, so the first page shown is handled in
                // onResume. The flag and the save happen on every swipe, even for banners already
                // seen.
                allBanner.get(position).isBannerseen = true;
                saveBannerDataLocally();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached on every dismissal path, after the framework's own handling.
        if (resultListener != null)
            resultListener.onDialogDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the banner at index 0 as seen, because the page listener does not fire for the
        // page shown at start. This is skipped when there are no banners or the dialog is not
        // showing.
        if (getDialog().isShowing())
            if (!allBanner.isEmpty()) {
                allBanner.get(0).isBannerseen = true;
                saveBannerDataLocally();
            }
    }

    void saveBannerDataLocally() {
        Gson gson = new Gson();
        // Serialises the whole allBanner list, seen flags included, and overwrites the stored
        // banner JSON with it. The stored value therefore becomes exactly the list this dialog
        // displays.
        String jsonOffers = gson.toJson(allBanner);
        SharedPrefHelper.putRawString(R.string.sharepref_banner_image, jsonOffers);
    }

    /**
     * Builds one page per entry of allBanner and uses the inflated view itself as each page's key.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private Context mContext;

        public BannerPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cell_banner, collection, false);
            // PagerAdapter requires instantiateItem to add the page to the container itself;
            // destroyItem removes it again.
            collection.addView(layout);
            final BannerDisplayModel bannerDisplayModel = allBanner.get(position);
            TextView bannerTitle = layout.findViewById(R.id.header);
            ImageView bannerImage = layout.findViewById(R.id.bannerimage);
            TextView bannerDescription = layout.findViewById(R.id.description);
            TextView redirectionUrlTextView = layout.findViewById(R.id.redirectionUrl);

            bannerTitle.setText(bannerDisplayModel.bannerTitle);
            bannerDescription.setText(bannerDisplayModel.bannerDescription);
            Bitmap bmp = AppHelper.getBannerImage(bannerDisplayModel.offerImage);
            bannerImage.setImageBitmap(bmp);
            String redirectionUrl = bannerDisplayModel.redirectionUrl;
            // The link label is shown only for a non-blank URL; a value of only whitespace counts
            // as blank.
            if (redirectionUrl != null && !redirectionUrl.trim().isEmpty())
                redirectionUrlTextView.setVisibility(View.VISIBLE);
            else
                redirectionUrlTextView.setVisibility(View.GONE);
            redirectionUrlTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Uri webpage = Uri.parse(bannerDisplayModel.redirectionUrl);
                        // links without a scheme are opened as http
                        if (!bannerDisplayModel.redirectionUrl.startsWith("http://") && !bannerDisplayModel.redirectionUrl.startsWith("https://"))
                            webpage = Uri.parse("http://" + bannerDisplayModel.redirectionUrl);
                        // If no installed app handles ACTION_VIEW for this URI, startActivity
                        // throws and the catch shows a toast instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        getActivity().startActivity(intent);

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Toast.makeText(getActivity(), "Unable to open the link.", Toast.LENGTH_SHORT).show();
                    }
                    // Closes the dialog whether or not the link opened. The state-loss variant
                    // lets this run even after the host has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return allBanner.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so an identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Must be called before the dialog is dismissed for the callback to fire; a later call
     * replaces the earlier listener.
     */
    public void setListener(DismissListener resultListener) {
        this.resultListener = resultListener;
    }

}
