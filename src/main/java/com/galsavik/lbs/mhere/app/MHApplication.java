package com.galsavik.lbs.mhere.app;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.galsavik.lbs.mhere.database.MhereSettings;
import com.galsavik.lbs.mhere.pojos.TeamMember;
import com.google.android.maps.model.Marker;
import com.google.android.maps.model.Polygon;
import com.midebex.vishwamfrlib.ImageAnalysis;

import java.util.ArrayList;

/**
 * The application. Holds the application context for code that has none of its own, and the
 * process-wide state the screens share.
 */
public class MHApplication extends Application {

    public static Context context;

    /**
     * Versions of the face SDK, set by the camera screens and sent with the FR requests.
     */
    public static String authVersion = "";
    public static String regVersion = "";
    public static String frVersion = "";
    public static String sdkVerion = "";

    /**
     * Passed to WebView.setWebContentsDebuggingEnabled by the web screens.
     */
    public static boolean isDeBuggingEnabled = false;

    /**
     * True while the team screen is showing.
     */
    public static boolean isInTeamFragment = false;

    /**
     * Last team search result.
     */
    public static ArrayList<TeamMember> searchList = new ArrayList<>();

    /**
     * Selected row of the team and search lists; -1 means none.
     */
    public static int selectedItemPosition = -1;
    public static int selectedItemPositionInTeamFragment = -1;
    public static TeamMember selectedMember;

    public static Polygon IBCPolygon;
    public static Polygon TamilPolygon;
    public static Polygon myPolygon;
    public static Marker myMarker;

    public static ImageAnalysis imageAnalysis;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // MhereSettings must be initialised before any of its accessors is used.
        MhereSettings.init(context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Shows message as a toast, a long one when isLong is true and a short one otherwise.
     */
    public static void showToast(String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
