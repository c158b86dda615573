/*
 * Draws indoor and underground levels as a tile layer. Callbacks from the indoor state, the
 * overlay store and the tile updater raise a refresh flag and invalidate the data layer. The next
 * updatePasses call then rebuilds the render passes from the active and transitioning floor
 * overlays. prepare runs before drawing: it pushes hovered and visible levels to the indoor state
 * and gathers overlay regions per layer key, which collectRegions hands out. advanceAnimation
 * steps the mask fade and the pending level overlays, and ends the transition once every overlay
 * has finished. attach must be called to receive callbacks, and detach removes the same
 * registrations.
 */
package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.building.Placement;
import com.google.android.m4b.maps.building.Selection;
import com.google.android.m4b.maps.cache.TileCache;
import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.camera.MapResult;
import com.google.android.m4b.maps.collect.Colors;
import com.google.android.m4b.maps.collect.Lists;
import com.google.android.m4b.maps.collect.Maps;
import com.google.android.m4b.maps.collect.Sets;
import com.google.android.m4b.maps.data.TileSink;
import com.google.android.m4b.maps.feature.FeatureId;
import com.google.android.m4b.maps.feature.FeatureId.FeatureIdKey;
import com.google.android.m4b.maps.feature.FeatureMatch;
import com.google.android.m4b.maps.fetch.Fetcher;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.gl.GlUtil;
import com.google.android.m4b.maps.indoor.FadeOverlay;
import com.google.android.m4b.maps.indoor.IndoorState;
import com.google.android.m4b.maps.indoor.Overlay;
import com.google.android.m4b.maps.indoor.OverlayStore;
import com.google.android.m4b.maps.indoor.TileUpdater;
import com.google.android.m4b.maps.layer.DataLayer;
import com.google.android.m4b.maps.layer.LayerDescriptor;
import com.google.android.m4b.maps.layer.LayerFactory;
import com.google.android.m4b.maps.layer.LayerSource;
import com.google.android.m4b.maps.overlay.OverlayLayer;
import com.google.android.m4b.maps.labeling.Theme;
import com.google.android.m4b.maps.style.ThemedKey;
import com.google.android.m4b.maps.util.Clock;
import com.google.android.m4b.maps.vectortile.Category;
import com.google.android.m4b.maps.vectortile.CompositeRegion;
import com.google.android.m4b.maps.vectortile.IndoorBuilding;
import com.google.android.m4b.maps.vectortile.IndoorBuildingMap;
import com.google.android.m4b.maps.vectortile.IndoorLayer;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.Region;
import com.google.android.m4b.maps.vectortile.Source;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.vectortile.TileFilter;
import com.google.android.m4b.maps.vectortile.TileInfo.AttributeKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Tile layer for underground and indoor levels. It draws the underground mask,
 * the level overlays with their drop shadows, and fades between levels when
 * the selection changes.
 */
public final class UndergroundTileLayer extends BaseLayer implements
        TileUpdater.Listener, OverlayStore.Listener, IndoorState.Listener,
        LayerHost {

    /**
     * Supplies the active building, placements, selections and level transitions, and receives the
     * hovered and visible levels computed in prepare.
     */
    private final IndoorState indoorManager;

    /**
     * Created here, so this layer owns the store; prepare asks it for an overlay per visible tile
     * and per overlay layer.
     */
    private final OverlayStore buildingManager;

    // The underground tile source, once the base layer has set it.
    private DataLayer tileProvider;

    // Set whenever the render passes have to be rebuilt.
    private volatile boolean needsRefresh = true;

    // The floor overlays of the current level transition.
    private final Set<FadeOverlay> pendingOverlays = new HashSet<>();

    // The underground-mode mask.
    private final FadeAnimator fade;

    // Ids of the buildings of the active building map.
    private volatile Set<FeatureId> indoorIds = Sets.empty();

    // The regions of the overlays per layer key.
    private final Map<Theme, CompositeRegion> layerByKey = Maps.newHashMap();

    // A cache of layer keys per level, to avoid allocating them again.
    private final Map<FeatureIdKey, Theme> keyByLevel = Maps.newHashMap();

    private final List<MapLayer> layers = new ArrayList<>();

    // Hooks that expose the indoor ids and draw nothing themselves.
    private final PassHooks stencilSource = new PassHooks() {
        @Override
        public Set<FeatureId> getFeatureIds() {
            // Returns the field at call time, so passes built earlier still see a set reassigned
            // later by onIndoorStateChanged.
            return indoorIds;
        }

        @Override
        public void beforePass(DrawContext context, DrawState state,
                DrawPass pass, Point2 origin) {
        }

        @Override
        public void afterPass(DrawContext c, DrawPass p) {
        }

        @Override
        public int compareTo(Object that) {
            return 0;
        }
    };

    /**
     * Wraps the factory in TileLayerFactory so every layer source the base class creates is a
     * DataLayer, which setLayerSource relies on when it casts; minZoom also becomes the factory's
     * zoom level.
     */
    protected UndergroundTileLayer(Fetcher fetcher, LayerFactory factory,
            int minZoom, int maxZoom, int cores, MapLayer.Kind layerKind, int zIndex,
            IndoorState indoorState, TileSink dataDecorator) {
        super(Category.UNDERGROUND, fetcher, new TileLayerFactory(factory,
                minZoom, indoorState), minZoom, maxZoom, 4, layerKind,
                256, 256, false, true, false, true, true, false, dataDecorator);

        indoorManager = indoorState;
        buildingManager = new OverlayStore();

        // Create the default mask layer.
        fade = new FadeAnimator(MapLayer.Kind.NIGHT_DIMMER, 300);
        // Only the colour is stored here; FadeAnimator.advance scales its alpha 0x80 (128) by the
        // progress, so a progress of 0.5 draws the grey at alpha 64.
        fade.setColor(0x80505050);
    }

    /**
     * Does nothing until setLayerSource has supplied the data layer, so callbacks arriving earlier
     * only raise the refresh flag; fields are read once into locals so a concurrent change cannot
     * split the null check from the use.
     */
    private void refreshSource() {
        DataLayer dataLayer = tileProvider;
        if (dataLayer == null) {
            return;
        }
        dataLayer.invalidate();
        LayerObserver tileLayer = observer;
        if (tileLayer != null) {
            tileLayer.onLayerChanged(true, false);
        }
    }

    /**
     * The mask fades in only when the active building has a placement whose level number is
     * negative, for example -1; level 0, no placement or no active building fade it out.
     */
    private void updateFadeTarget() {
        IndoorBuildingMap buildingMap = indoorManager.getActiveBuilding();
        Placement placement = (buildingMap == null) ? null : indoorManager
                .getPlacement(buildingMap);
        // Fade the mask in while the active level is below ground.
        fade.setFadeIn((placement != null) && placement.getLevel().getLevelNumber() < 0);
    }

    /**
     * Yields an empty set until the data layer is known, so no tiles are requested before then.
     */
    @Override
    protected final Set<Tile> getRequiredTiles(DrawState state) {
        DataLayer dataLayer = tileProvider;
        if (dataLayer == null) {
            return Sets.empty();
        }
        return dataLayer.getRequiredTiles(state);
    }

    /**
     * Only marks the passes for rebuild; unlike onTilesUpdated it does not invalidate the data
     * layer.
     */
    @Override
    public void onTilesChanged() {
        needsRefresh = true;
    }

    public void attach() {
        indoorManager.addListener(this);
        buildingManager.addListener(this);
        indoorManager.getTileUpdater().addListener(this);
    }

    public void detach() {
        indoorManager.removeListener(this);
        buildingManager.removeListener(this);
        indoorManager.getTileUpdater().removeListener(this);
    }

    @Override
    public void onOverlaysUpdated() {
        refreshSource();
    }

    /**
     * Returns false and leaves the list untouched when nothing changed. Otherwise the flag is
     * cleared before rebuilding, so a flag raised by another thread during the rebuild causes one
     * more rebuild.
     */
    private boolean collectLayers(List<RenderPass> result) {
        if (!needsRefresh) {
            return false;
        }

        needsRefresh = false;
        result.clear();

        // Add the mask pass while the mask is visible.
        if (fade.isVisible()) {
            // The mask pass is added first, ahead of every level pass.
            result.add(createPass(RenderPass.Kind.UNDERGROUND_MODE_MASK));
        }

        // Levels of the overlays above ground and below ground.
        Set<FeatureIdKey> outer = new HashSet<>();
        Set<FeatureIdKey> inner = new HashSet<>();

        // A set, so an overlay that is both active and pending yields only one pass.
        Set<FadeOverlay> combinedOverlays = new HashSet<>();
        combinedOverlays.addAll(indoorManager.getActiveOverlays());
        // advanceAnimation removes entries under the same lock, so the copy is taken while holding
        // it.
        synchronized (pendingOverlays) {
            combinedOverlays.addAll(pendingOverlays);
        }
        // Animated overlays get the animated pass; the rest are split by elevation, negative going
        // to the underground pass and zero or positive to the elevated pass, both with the
        // indoor-id hooks.
        for (FadeOverlay active : combinedOverlays) {
            if (active.isAnimated()) {
                result.add(createPass(RenderPass.Kind.ANIMATED_ELEVATED_COLOR, active));
            } else if (active.getElevation() < 0) {
                result.add(createPass(RenderPass.Kind.UNDERGROUND_COLOR,
                        Colors.toColor(active), Colors
                                .toColor(stencilSource)));
            } else {
                result.add(createPass(RenderPass.Kind.ELEVATED_COLOR,
                        Colors.toColor(active), Colors
                                .toColor(stencilSource)));
            }

            // Overlays that are not animated get drop shadows.
            if (active.getElevation() > 0 && !active.isAnimated()) {
                // Raised levels are collected and get one shared outer shadow pass below; animated
                // overlays and elevation 0 get no shadow at all.
                outer.addAll(active.getLevelIds());
            } else if (active.getElevation() < 0 && !active.isAnimated()) {
                // Sunken levels get their own inner shadow pass now and are also gathered for the
                // single stencil pass below.
                inner.addAll(active.getLevelIds());
                result.add(createPass(RenderPass.Kind.DROP_SHADOWS_INNER,
                        active));
            }
        }

        if (!outer.isEmpty()) {
            result.add(createPass(RenderPass.Kind.DROP_SHADOWS_OUTER,
                    new StencilTileSet(outer)));
        }

        if (!inner.isEmpty()) {
            // StencilTileSet writes the stencil for exactly these levels during this pass.
            result.add(createPass(RenderPass.Kind.UNDERGROUND_STENCIL,
                    new StencilTileSet(inner)));
        }

        return true;
    }

    @Override
    public boolean updatePasses(List<RenderPass> result) {
        return collectLayers(result);
    }

    @Override
    public void draw(DrawContext context, DrawState state, DrawPass pass) {
        // The mask pass draws only while the fade leaves any alpha; every other pass needs a zoom
        // strictly above 14.9, so 14.9 itself sets drawSkipped instead.
        if (pass.getRenderPass().getKind() == RenderPass.Kind.UNDERGROUND_MODE_MASK) {
            if (fade.isVisible()) {
                fade.draw(context, state, pass);
            }
        } else if (state.getCurrentZoom() > 14.9F) {
            // Suppress the underground layer at the lowest zoom levels.
            super.draw(context, state, pass);
        } else {
            drawSkipped = true;
        }
    }

    @Override
    public void release(DrawContext context) {
        super.release(context);
        // Clears the hovered and visible levels that prepare pushed, so the indoor state keeps
        // none once this layer is released.
        indoorManager.setHoveredLevel((FeatureIdKey) null);
        indoorManager.setVisibleLevels((Set) null);
    }

    /**
     * Rebuilds indoorIds from the DEFAULT-kind buildings of the active map, or empties it when
     * there is none, then invalidates the source.
     */
    @Override
    public void onIndoorStateChanged(IndoorState state) {
        needsRefresh = true;
        updateFadeTarget();
        IndoorBuildingMap map = state.getActiveBuilding();
        if (map != null) {
            indoorIds = Sets.copyOf(Lists.filter(
                    map.getBuildings(),
                    IndoorBuilding.Kind.DEFAULT));
        } else {
            indoorIds = Sets.empty();
        }
        refreshSource();
    }

    @Override
    public void onSelectionChanged(Selection current) {
        needsRefresh = true;
        updateFadeTarget();

        // A transition starts only when the selected building has both a target and a current
        // level and that pair is not already shown.
        if (tileProvider != null) {
            FeatureMatch hovered = indoorManager.getTargetLevel(current
                    .getBuildingId());
            FeatureMatch clicked = indoorManager.getCurrentLevel(current
                    .getBuildingId());
            if ((hovered != null) && (clicked != null)
                    && !indoorManager.isShowing(clicked, hovered)) {
                // Any previous transition in the data layer is reset before the new levels are
                // shown.
                tileProvider.resetTransition();
                indoorManager.showLevels(clicked, hovered);
                // Overlays for the target (new) and current (old) level, built with the same flags
                // except the last.
                FadeOverlay newFloor = indoorManager.createOverlay(hovered.getId(),
                        true, true, true);
                FadeOverlay oldFloor = indoorManager.createOverlay(clicked.getId(),
                        true, true, false);

                // Replace the overlays of any running transition by the two
                // new ones.
                if ((newFloor != null) && (oldFloor != null)) {
                    // Running overlays are finished and replaced, so at most these two are
                    // pending; advanceAnimation later drops them as their steps end.
                    synchronized (pendingOverlays) {
                        for (FadeOverlay active : pendingOverlays) {
                            active.finish();
                        }
                        // Going up, the new floor gets order 5 and the old 24; otherwise the new
                        // gets 20 and the old 10.
                        if (newFloor.getElevation() > oldFloor.getElevation()) {
                            newFloor.setDrawOrder(5);
                            oldFloor.setDrawOrder(24);
                        } else {
                            newFloor.setDrawOrder(20);
                            oldFloor.setDrawOrder(10);
                        }
                        pendingOverlays.clear();
                        pendingOverlays.add(newFloor);
                        pendingOverlays.add(oldFloor);
                    }

                    // Started only when both overlays exist; without them the levels are still
                    // shown but nothing animates.
                    tileProvider.startTransition(
                            current.getBuildingId(), clicked);
                }
            }
        }
        refreshSource();
    }

    @Override
    protected final void setLayerSource(LayerSource dataLayer) {
        // The cast holds because TileLayerFactory creates every source; the field is set before
        // the base class sees the source.
        tileProvider = (DataLayer) dataLayer;
        super.setLayerSource(dataLayer);
    }

    @Override
    public int collectLabels(TileFilter filter,
            RankMergingIterator result,
            Set<FeatureId> selectedFeatures) {
        // Level ids of the placements of every current selection; selections without a placement
        // add nothing.
        List<Selection> currentSelections = indoorManager
                .getSelections();
        Set selectedLevels = new HashSet<>();
        for (Selection current : currentSelections) {
            Placement p = indoorManager
                    .getPlacement(current);
            if (p != null) {
                selectedLevels.add(p.getLevelId());
            }
        }
        for (OverlayLayer layer : getOverlayLayers()) {
            if (layer == null) {
                continue;
            }
            // Each overlay layer's level comes from its INDOOR tile attribute, which must be
            // present.
            FeatureIdKey levelId = ((IndoorLayer) layer.getTileInfo()
                    .getAttribute(AttributeKey.INDOOR))
                    .getLevelId();

            // Only labels of selected levels that pass the filter are added.
            if (selectedLevels.contains(levelId)
                    && ((filter == null) || filter.contains(layer.getTileInfo().getCoords()))) {
                Theme key = createLayerKey(levelId);
                layer.setStyle(key);
                layer.accepts(result);
            }
        }
        // The returned count is always 0, whatever was added.
        return 0;
    }

    @Override
    public void collectRegions(Set<Theme> themes,
            Map<Theme, Region> regions) {
        // Adds a key for every placed level, but the regions come from the last prepare and stay
        // empty at zoom 17 or below, where layerByKey is cleared.
        for (Placement p : indoorManager
                .getPlacements()) {
            themes.add(createLayerKey(p.getLevelId()));
        }
        regions.putAll(layerByKey);
    }

    /**
     * Create a layer key from the given FID key.
     * 
     * @param fid The indoor FID of the indoor object.
     * @return A layer key that identifies the corresponding layer.
     */
    private Theme createLayerKey(FeatureIdKey fid) {
        // Pairs the layer's theme from the base class with the level id.
        return new ThemedKey<>(theme, fid, true);
    }

    /**
     * Advances the mask and level animations and drops the overlays whose
     * animation has ended.
     */
    @Override
    public int advanceAnimation(DrawState state) {
        // Returns 2 when the mask or any pending overlay moved this frame, else 0.
        int result = 0;
        if (fade.advance()) {
            result = 2;
        }
        synchronized (pendingOverlays) {
            if (pendingOverlays.isEmpty()) {
                return result;
            }

            for (Iterator<FadeOverlay> i = pendingOverlays.iterator(); i.hasNext();) {
                // step() returning false marks an ended overlay; it is removed and the passes
                // rebuilt without it.
                if (!i.next().step()) {
                    i.remove();
                    needsRefresh = true;
                }
                // Still 2 on the frame an overlay ends, so one more frame is drawn.
                result = 2;
            }

            // Clean up once the transition is over.
            if (pendingOverlays.isEmpty()) {
                // Overlays become pending only in onSelectionChanged while the data layer exists,
                // so it is present when the last one ends.
                tileProvider.resetTransition();
                indoorManager.endTransition();
                refreshSource();
            }
        }
        return result;
    }

    @Override
    public void onTilesUpdated() {
        refreshSource();
    }

    @Override
    public LayerHost getLayerHost() {
        return this;
    }

    @Override
    public MapResult getResult() {
        return null;
    }

    @Override
    public boolean prepare(DrawState state,
            DrawContext dt) {
        FeatureIdKey levelId = null;
        // Only forward a hovered level above a certain zoom.
        if (tileProvider != null) {
            // The hovered level is forwarded only above zoom 17; at lower zoom null is sent,
            // clearing any hover.
            if (state.getCurrentZoom() > 17.0f) {
                levelId = tileProvider.getFocusedLevel(state);
            }
            indoorManager.setHoveredLevel(levelId);
        }
        if (tileProvider != null) {
            if (state.getCurrentZoom() > 14.9F) {
                Set<FeatureIdKey> levelSet = tileProvider
                        .getVisibleLevels(state);
                indoorManager.setVisibleLevels(levelSet);
                // The returned overlays are discarded; the store is queried for each visible tile.
                for (Tile tl : tileProvider.getVisibleTiles(state)) {
                    buildingManager.getOverlay(tl);
                }
            } else {
                indoorManager.setVisibleLevels((Set) null);
            }
        }

        // Cleared here too, so below zoom 14.9 collectRegions copies nothing.
        layerByKey.clear();

        if (state.getCurrentZoom() > 14.9F) {
            // The base prepare runs before the overlay layers are read, and its result is
            // returned.
            boolean drawResult = super.prepare(state, dt);
            layerByKey.clear();
            // The key cache lives only for one prepare.
            keyByLevel.clear();
            // At the highest zooms, collect the overlay regions per layer key.
            if (state.getCurrentZoom() > 17.0F) {
                for (OverlayLayer tl : getOverlayLayers()) {
                    FeatureIdKey featureId = ((IndoorLayer) tl
                            .getTileInfo().getAttribute(AttributeKey.INDOOR))
                            .getLevelId();
                    // One key per level, reused across tiles, so all tiles of a level merge into
                    // one CompositeRegion.
                    Theme themeKey = keyByLevel.get(featureId);
                    if (themeKey == null) {
                        themeKey = createLayerKey(featureId);
                        keyByLevel.put(featureId, themeKey);
                    }
                    Overlay polySet = buildingManager.getOverlay(tl.getTileInfo());
                    // Tiles without overlay data, or with the shared EMPTY marker, add no region.
                    if ((polySet != null)
                            && (polySet != OverlayStore.EMPTY)) {
                        CompositeRegion layer = layerByKey.get(themeKey);
                        if (layer == null) {
                            layer = new CompositeRegion(new Region[] {polySet});
                            layerByKey.put(themeKey, layer);
                        } else {
                            layer.add(polySet);
                        }
                    }
                }
            }
            return drawResult;
        }
        // At zoom 14.9 or below the base prepare is skipped and true is returned.
        return true;
    }

    /**
     * Wraps the given layer factory so that the created layer sources are
     * {@link DataLayer}s.
     */
    static final class TileLayerFactory implements LayerFactory {
        private final LayerFactory delegate;
        private final int zoomLevel;
        private final IndoorState indoorState;
        /**
         * Fetched lazily on the first createLayerSource and shared by every DataLayer made
         * afterwards.
         */
        private TileCache tileCache;
        /**
         * Taken from the indoor state on first use; the same updater this layer listens to in
         * attach.
         */
        private TileUpdater labelSource;

        public TileLayerFactory(LayerFactory delegate, int zoomLevel,
                IndoorState indoorState) {
            this.delegate = delegate;
            this.zoomLevel = zoomLevel;
            this.indoorState = indoorState;
        }

        @Override
        public LayerSource createLayerSource(Category category,
                int levelOfDetail, boolean tiledMap, Source tileSource,
                TileSink transfer) {
            LayerSource tileLayer = delegate.createLayerSource(category, levelOfDetail,
                    tiledMap, tileSource, transfer);
            if (tileCache == null) {
                tileCache = TileCache.getInstance();
            }
            if (labelSource == null) {
                labelSource = indoorState.getTileUpdater();
            }
            return new DataLayer(tileLayer, labelSource, tileCache,
                    zoomLevel, indoorState);
        }

        @Override
        public LayerDescriptor createDescriptor(Category category, boolean tiledMap,
                Source tileSource, TileSink transfer) {
            // Built directly, without the delegate.
            return new LayerDescriptor(category, tileSource, transfer);
        }
    }

    /**
     * Pass hooks for a fixed set of levels (passed via the constructor) that
     * write the stencil in the underground stencil pass.
     */
    final static class StencilTileSet implements PassHooks {
        private final Set<? extends FeatureId> floorIds;

        public StencilTileSet(Set<FeatureIdKey> keys) {
            floorIds = Sets.copyOf(keys);
        }

        @Override
        public Set<? extends FeatureId> getFeatureIds() {
            return floorIds;
        }

        @Override
        public void beforePass(DrawContext context, DrawState state,
                DrawPass pass, Point2 origin) {
            GL10 gl = context.getGl();
            // Acts only in the underground stencil pass: the state is pushed, then every drawn
            // fragment writes the reference under write mask 0x80, so only the top stencil bit is
            // set.
            if (pass.getRenderPass().getKind() == RenderPass.Kind.UNDERGROUND_STENCIL) {
                context.pushStencil();
                gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE,
                        GL10.GL_REPLACE);
                gl.glStencilFunc(GL10.GL_ALWAYS, 0xFF, 0x80);
                gl.glStencilMask(0x80);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                        GL10.GL_REPLACE);
                // Texture replace mode with a fixed opaque grey.
                GlUtil.setColor(gl, 0xFF606060);
            }
        }

        @Override
        public void afterPass(DrawContext context, DrawPass p) {
            if (p.getRenderPass().getKind() == RenderPass.Kind.UNDERGROUND_STENCIL) {
                // Pops only for the same pass kind that pushed in beforePass, keeping push and pop
                // paired.
                context.popStencil();
            }
        }

        @Override
        public int compareTo(Object that) {
            return 0;
        }
    }

    /**
     * Fades the colour of the mask in and out over a fixed duration.
     */
    static final class FadeAnimator extends ColorLayer {
        /**
         * Fraction from 0 to 1 of the base alpha currently drawn.
         */
        private float progress;
        private boolean fadingIn;
        /**
         * Time the current direction would have started from 0, backdated by setFadeIn.
         */
        private long startTime;
        private final int durationMs;
        private int color;

        /**
         * Computes a new progress value for the given parameters.
         */
        private static float computeProgress(long startTime, long now,
                int durationMs, boolean fadingIn) {
            // Clamped linear progress: with 300 ms, 150 ms elapsed gives 0.5 either way, and 450
            // ms gives 1 fading in and 0 fading out.
            long elapsedTime = now - startTime;
            float progress = (float) elapsedTime / durationMs;
            progress = Math.min(1.0F, Math.max(0.0F, progress));
            return fadingIn ? progress : 1.0F - progress;
        }

        public FadeAnimator(MapLayer.Kind k, int durationMs) {
            super(k);
            this.durationMs = 300;
        }

        @Override
        public void setColor(int c) {
            // Only stored; advance applies the alpha and passes it to the base class.
            color = c;
        }

        /**
         * Whether the layer is visible.
         */
        public synchronized boolean isVisible() {
            // Visible while any alpha remains or a fade-in is running, even at progress 0.
            return progress > 0 || fadingIn;
        }

        /**
         * Updates progress of the animation. Should be called at each update.
         */
        public synchronized boolean advance() {
            Clock.update();
            long now = Clock.now();
            float newProgress = computeProgress(startTime, now, durationMs, fadingIn);
            // Moves only while not yet at the end for the current direction, so the frame reaching
            // 1 or 0 returns true and later calls return false.
            if (fadingIn && progress < 1.0F || !fadingIn && progress > 0) {
                progress = newProgress;
                // Replace the original color by a new one with changed alpha.
                int alpha = (color >> 24) & 0xFF;
                // Keeps the RGB and scales the alpha: 0x80 with progress 0.25 gives 32.
                super.setColor((int) (alpha * progress) << 24 | (0xFFFFFF & color));
                return true;
            } else {
                return false;
            }
        }

        public synchronized void setFadeIn(boolean fadingIn) {
            Clock.update();
            long now = Clock.now();
            if (fadingIn != this.fadingIn) {
                this.fadingIn = fadingIn;

                long elapsedTime;
                // Backdates the start so the new direction continues from the current level:
                // fading in at 0.4 then out gives (1 - 0.4) * 300 = 180 ms, and advance then
                // computes 1 - 0.6 = 0.4.
                elapsedTime = (int) ((fadingIn ? progress : (1.0F - progress)) * (long) durationMs);
                startTime = now - elapsedTime;

                progress = computeProgress(startTime, startTime, durationMs,
                        fadingIn);
            }
        }
    }
}
