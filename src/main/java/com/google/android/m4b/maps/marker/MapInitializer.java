/*
 * Performs one-time, process-wide setup for map rendering. It initializes RenderEnvironment with a
 * fixed list of tile categories and with the engine's context, storage path, config, the runtime's
 * dispatcher and the given tile sink. It then builds a FetchThrottle backed by private shared
 * preferences and registers it with that same dispatcher.
 */
package com.google.android.m4b.maps.marker;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.m4b.maps.R;
import com.google.android.m4b.maps.config.ConfigProvider;
import com.google.android.m4b.maps.vectortile.Category;
import com.google.android.m4b.maps.render.RenderEnvironment;
import com.google.android.m4b.maps.storage.TileSink;
import com.google.android.m4b.maps.ui.FetchThrottle;
import com.google.android.m4b.maps.ui.MapEngine;
import com.google.android.m4b.maps.ui.MapRuntime;
import com.google.android.m4b.maps.util.Dispatcher;

/**
 * Initializes the static services needed to support renderable map
 * objects.
 */
public final class MapInitializer {

    /**
     * Guarded by the class lock of initialize. It is set before any work, so if a later step
     * throws, subsequent calls still return early and the setup is not retried.
     */
    private static boolean initialized = false;

    public static synchronized void initialize(MapEngine engine, TileSink tileSink) {
        if (initialized) {
            return;
        }
        initialized = true;

        Category[] categories = {
            Category.BASE,
            Category.OVERLAY,
            Category.VECTOR,
            Category.LABELS,
            Category.PERSPECTIVE, Category.PERSPECTIVE_OVERLAY
        };

        MapRuntime service = engine.getRuntime();
        Dispatcher dispatcher = service.getDispatcher();
        Context context = engine.getContext();
        ConfigProvider config = engine.getConfig();
        RenderEnvironment.initialize(
                context, engine.getStoragePath(), categories, R.string.maps_dav_k2,
                dispatcher, config, tileSink);

        // Refresh the map data when it is stale.
        SharedPreferences prefs
                = context.getSharedPreferences("MapviewInitializerPreferences",
                        Context.MODE_PRIVATE);
        FetchThrottle.FetchCallback callback = new FetchThrottle.FetchCallback() {
            @Override
            public void onRefresh() {
                RenderEnvironment.onRelease();
            }
        };
        FetchThrottle stale = new FetchThrottle(service, prefs, callback);
        dispatcher.register(stale);
        // Checks staleness once at setup against the fetch interval from the same config given to
        // RenderEnvironment. On a refresh the throttle calls onRefresh, which releases
        // RenderEnvironment.
        stale.refreshIfStale(config.getSettings().getFetchInterval());
    }
}
