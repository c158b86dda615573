package com.google.android.m4b.maps.labeling;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.collect.MapUtil;
import com.google.android.m4b.maps.draw.Caches;
import com.google.android.m4b.maps.draw.DrawContext;
import com.google.android.m4b.maps.feature.FeatureId;
import com.google.android.m4b.maps.overlay.DeferredDraw;
import com.google.android.m4b.maps.overlay.DrawableFactory;
import com.google.android.m4b.maps.overlay.MarkerBase;
import com.google.android.m4b.maps.render.RankMergingIterator;
import com.google.android.m4b.maps.render.TextRenderer;
import com.google.android.m4b.maps.render.ZoomLevelTable;
import com.google.android.m4b.maps.tiles.TileSink;
import com.google.android.m4b.maps.vectortile.Attributes2;
import com.google.android.m4b.maps.vectortile.BasicFeature;
import com.google.android.m4b.maps.vectortile.BoundingBox;
import com.google.android.m4b.maps.vectortile.Category;
import com.google.android.m4b.maps.vectortile.CompositeRegion;
import com.google.android.m4b.maps.vectortile.Feature;
import com.google.android.m4b.maps.vectortile.Paragraph;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.PolygonSplitter;
import com.google.android.m4b.maps.vectortile.Polyline;
import com.google.android.m4b.maps.vectortile.Region;
import com.google.android.m4b.maps.vectortile.Shape;
import com.google.android.m4b.maps.vectortile.StyledFeature;
import com.google.android.m4b.maps.vectortile.TileFilter;
import com.google.android.m4b.maps.vectortile.TileSet;
import com.google.android.m4b.maps.vectortile.VectorFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LabelPlacer performs priority placement of all styled features. It takes these features
 * by rank, sorts features of the same rank by estimated label width and arranges the labels
 * avoiding overlaps.
 */
public final class LabelPlacer
{
    private static Theme DEFAULT_KEY = new Theme();
    private final Map<String, Integer> labelIndexByKey =
            MapUtil.newMap();
    private final List<ThemedFeature> candidateBuffer =
            new ArrayList<ThemedFeature>();
    private final Comparator<ThemedFeature> priority =
        new PriorityComparator();
    private final Map<Theme, Region> styleByKey =
        MapUtil.newMap();

    private final TextRenderer textRenderer;
    private volatile LabelConfig config;
    private final DrawContext drawContext;
    private final Caches.Slots<Bitmap> bitmapCache;
    private ArrayList<DeferredDraw> labels;
    private int topIndex; // index of the visible label with the lowest importance value
    private ArrayList<DeferredDraw> pendingLabels;
    private Iterator<Feature> features;
    private int zoom;
    private boolean zoomInRange;

    /** Recall that we process a number of elements of the same rank from the merged iterator. We
     * store those for consideration into candidateBuffer, sort it (widest label first)
     * and set pendingCandidates to point to the new iterator */
    private Iterator<ThemedFeature> pendingCandidates;
    private PolygonSplitter splitter;

    /**
     * if dirty is true, when the placer is next invoked it will build a new set of labels from
     * scratch, discarding the existing ones.
     */
    private volatile boolean dirty;

    /**
     * dirty flag indicating that we have a new batch of features whose labels need
     * to be placed.
     */
    private boolean needsRebuild;

    /**
     * dirty flag indicating that the features used for label placement have changed
     * (e.g., a new tile has been added or an old one removed from the tileSet) and thus
     * a new set of labels must be built from scratch -- labels for all features.
     */
    private boolean needsFullRebuild;
    private DrawState drawState;
    private float minDisplaySq;
    private TileSet tileSet;
    private int activeCount;
    private int maxActive;
    private boolean complete;

    private final TileSink sink;
    private float currentScale;

    private Set<Theme> allowedKeys;
    private RankMergingIterator merged;
    private volatile boolean enabled;
    private int pendingTopIndex;

    public LabelPlacer(LabelConfig config,
            DrawContext drawContext,
            Resources resources, TileSink sink)
    {
        this.textRenderer =
                new TextRenderer(resources.getDisplayMetrics().density);
        this.config = config;
        this.drawContext = drawContext;
        this.bitmapCache = new Caches.Slots<Bitmap>(16);
        this.labels = new ArrayList<DeferredDraw>();
        this.topIndex = -1;
        this.pendingLabels = new ArrayList<DeferredDraw>();
        this.pendingTopIndex = -1;
        this.sink = sink;
    }

    /**
     * Swap label tables so that the pending labels list will be active in the next frame.
     */
    private void swapLabelTables()
    {
        if (dirty) { // Release all current labels.
            for (int i = 0, n = labels.size(); i < n; i++) {
                DeferredDraw label = labels.get(i);
                if (label != null) {
                    label.release(drawContext);
                }
            }
            labels.clear();
            topIndex = -1;
            dirty = false;
            needsRebuild = false;
            needsFullRebuild = false;
        }
        // After the swap, labels holds the list the callers last cleared, and pendingLabels holds
        // the previous frame's labels for the caller to revalidate and re-add through addLabel.
        // When dirty, those labels were released and the list emptied first, so nothing carries
        // over.
        ArrayList<DeferredDraw> tmp = pendingLabels;
        pendingLabels = labels;
        labels = tmp;
        int tmpI = pendingTopIndex;
        pendingTopIndex = topIndex;
        topIndex = tmpI;
        // The count and the key index are rebuilt as labels are re-added, so they must start
        // empty.
        activeCount = 0;
        labelIndexByKey.clear();
    }

    public final void clear()
    {
        for (int i = 0; i < labels.size(); ++i) {
            if (labels.get(i) != null) {
                labels.get(i).release(drawContext);
            }
        }
        labels.clear();
        topIndex = -1;
        labelIndexByKey.clear();
        activeCount = 0;
        textRenderer.clearCache();
        bitmapCache.clear();
    }

    /**
     * Invalidates state that is cached internally.
     */
    public final void invalidate()
    {
        dirty = true;
    }

    public final boolean isComplete()
    {
        return complete;
    }

    public final LabelIterator iterator()
    {
        return new LabelIterator(labels);
    }

    /**
     * Add a positioned label to the current table.
     */
    private void addLabel(DeferredDraw label)
    {
        if (isVisibleAtZoom(label)) {
            ++activeCount;
            // The top is the visible label with the lowest importance value, and it is the first
            // to be evicted. On equal importance, the earlier label stays top.
            if (topIndex < 0 || label.getImportance() < labels.get(topIndex).getImportance()) {
                topIndex = labels.size();
            }
        }
        labels.add(label);
        labelIndexByKey.put(label.getKey(), labels.size() - 1);
    }

    // Returns true if this label counts toward the active limit: it must not be smaller than
    // minDisplaySq and its theme must not be hidden.
    private boolean isVisibleAtZoom(DeferredDraw label)
    {
        if (label.getDisplaySize() < minDisplaySq) {
            return false;
        }
        Theme theme = label.getTheme();
        return (theme == null || !theme.isHidden());
    }

    public final void update(int alpha)
    {
        // Each call gets a 20 ms budget for incremental placement.
        final long requiredTime = 20L;
        final long deadline = SystemClock.elapsedRealtime() + requiredTime;

        if (needsRebuild || needsFullRebuild) {
            // swapLabelTables clears needsFullRebuild when dirty, so the flag is read before the
            // swap.
            final boolean before = needsFullRebuild;
            // Make pending label tables live. Retire label tables used by the prior frame.
            swapLabelTables();
            // Keep the pending labels that are still valid.
            for (int i = 0, n = pendingLabels.size(); i < n; i++) {
                DeferredDraw label = pendingLabels.get(i);
                if (label != null) {
                    // Tile membership and exclusion are rechecked only on a full rebuild.
                    // Collisions are always rechecked against the labels re-added so far.
                    if ((before && (!label.isInTileSet(tileSet) || isExcluded(label))) ||
                        collidesWithHigherPriority(label)) {
                        label.release(drawContext);
                    } else {
                        addLabel(label);
                    }
                }
            }
            pendingLabels.clear();
            pendingTopIndex = -1;
            needsRebuild = false;
            needsFullRebuild = false;
        }
        // complete receives the negation of placeLabels' result, which is true only when the
        // deadline stopped placement.
        complete = !placeLabels(deadline);
    }

    /**
     * Replaces the label config. A different config causes all labels to be rebuilt.
     *
     * @param config
     */
    public final void setConfig(LabelConfig config)
    {
        // This is a reference comparison, so an equal but distinct config still triggers a rebuild
        // on the next swap.
        if (config != this.config) {
            this.config = config;
            this.dirty = true;
        }
    }

    /**
     * Remove label from internal state and cache.
     */
    private void removeLabel(int idx)
    {
        DeferredDraw label = labels.get(idx);
        if (isVisibleAtZoom(label)) {
            --activeCount;
        }

        label.release(drawContext);
        // The slot is set to null instead of being removed, so indices stored in labelIndexByKey
        // and topIndex remain valid. LabelIterator skips null slots.
        labels.set(idx, null);
        labelIndexByKey.remove(label.getKey());

        // If we're removing the top label, find the new top label, and update topIndex.
        if (idx == topIndex) {
            topIndex = -1;
            final int n = labels.size();
            int minImportance = Integer.MAX_VALUE;

            for (int i = 0; i < n; i++) {
                DeferredDraw d = labels.get(i);
                if (d == null || d.getImportance() >= minImportance) {
                    continue;
                }
                if (isVisibleAtZoom(d)) {
                    minImportance = d.getImportance();
                    topIndex = i;
                }
            }
        }
    }

    /**
     * Controls the label caches.
     *
     * @param enabled true clears the text and bitmap caches, false only trims the text cache.
     */
    public final void setEnabled(boolean enabled)
    {
        if (enabled) {
            textRenderer.clearCache();
            bitmapCache.clear();
        } else {
            textRenderer.trimCache();
        }
    }

    public final void onTileSet(TileSet tiles)
    {

        // Make pending label tables live. Retire label tables used by the prior frame.
        swapLabelTables();

        this.tileSet = tiles;
        TileFilter filter = tiles.getFilter();
        final int n = pendingLabels.size();
        for (int i = 0; i < n; i++) {
            DeferredDraw label = pendingLabels.get(i);
            if (label != null) {
                if (!label.layout(drawState, drawContext)
                        || !filter.accepts(label.getShape().getBounds())) {
                    label.release(drawContext);
                } else  {
                    addLabel(label);
                }
            }
        }
        pendingLabels.clear();
        this.pendingTopIndex = -1;
         // Both flags make the next update recheck tile membership, exclusion and collisions,
         // which onTileSet itself does not test.
         needsRebuild = true;
        this.needsFullRebuild = true;
        complete = false;
    }

    /**
     *
     * @param label
     * @return true if an overlapping label with higher priority prevents insertion.
     */
    private boolean collidesWithHigherPriority(DeferredDraw label)
    {

        final int importanceA = label.getImportance();
        final boolean priorityA = label.hasPriority();
        final Shape shapeA = label.getShape();
        final BoundingBox bb = shapeA.getBounds();

        int n = labels.size();
        int i = 0;
        labelIterator: while (i < n) {
            DeferredDraw d = labels.get(i);
            if (d == null) {
                i++;
                continue;
            }

            // Two labels with the same typed, non-default feature id are treated as one feature.
            // The one with the larger min scale survives, and equal min scales fall through to the
            // overlap test.
            FeatureId idA = label.getFeature().a();
            FeatureId idB = d.getFeature().a();
            if (idA != null && idB != null &&
                    idA instanceof FeatureId.TypedId &&
                    idB instanceof FeatureId.TypedId &&
                    !FeatureId.DEFAULT.equals(idA) && idA.equals(idB)) {
                if (label.getMinScale() > d.getMinScale()) {
                    // The slot is now null, so continuing without i++ lets the null check advance
                    // past it. Removals made here stand even if a later label makes this method
                    // return true.
                    removeLabel(i);
                    // keep checking for other labels since two different layers can be
                    // affected
                    continue labelIterator;
                } else if (label.getMinScale() < d.getMinScale()) {
                    return true;
                }
            }

            Shape shapeB = d.getShape();
            if (shapeB.getBounds().intersects(bb)
                    && shapeB.overlaps(shapeA)) {
                // Done if neither importance nor priority trumps that of the overlapping label.
                final boolean priorityB = d.hasPriority();
                // A priority label beats a non-priority one. With equal priority, the larger
                // importance value wins, and ties keep the existing label.
                if (priorityA && !priorityB ||
                     priorityA == priorityB && importanceA > d.getImportance()) {
                    removeLabel(i);
                } else {
                    return true;
                }
            }

            i++;
        }
        return false;
    }

    private boolean isExcluded(DeferredDraw label)
    {
        Region region = getStyleForKey(label.getTheme());
        return (region != null) && (region.intersects(label.getShape()));
    }

    private boolean matchesCurrentZoom(VectorFeature vectorFeature)
    {
        return vectorFeature.getTile().getZoom() == zoom && zoomInRange;
    }

    /**
     * Sets the alpha level used to render the current labels.
     *
     * @param alpha the alpha passed to each label.
     */
    public final void setLabelAlpha(int alpha)
    {
        ArrayList<DeferredDraw> l = labels;
        if (l != null) {
            for (DeferredDraw label : l) {
                if (label != null) {
                    label.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Sets state information used during the drawing process as well as the set of features
     * to be considered for placement. Labels of the previous frame that are still valid are
     * kept, the others are placed again, and new labels are placed until the deadline. The
     * caller must invoke {@link LabelPlacer#iterator()} to access the current view's labels.
     */
    public final void startFrame(DrawState drawState, TileSet tileSet,
            int zoom, Iterator<Feature> features, RankMergingIterator merged,
            Set<FeatureId> disabledKeys, Set<Theme> allowedKeys,
            Map<Theme, Region> theme2regions, int id, Category category)
    {
        final long requiredTime = 20L;
        final long deadline = SystemClock.elapsedRealtime() + requiredTime;

        this.drawState = drawState;
        this.features = features;
        this.merged = merged;
        this.tileSet = tileSet;
        this.zoom = zoom;
        this.allowedKeys = allowedKeys;
        this.splitter = new PolygonSplitter(tileSet.getClipBounds());

        // Each theme is excluded from the regions of all other themes.
        styleByKey.clear();
        if (!theme2regions.isEmpty()) {
            final int sz = theme2regions.size();
            styleByKey.put(DEFAULT_KEY, new CompositeRegion(sz));
            for (Theme theme : theme2regions.keySet()) {
                styleByKey.put(theme, new CompositeRegion(sz - 1));
            }
            for (Theme theme : theme2regions.keySet()) {
                Region r = theme2regions.get(theme);
                for (Theme key : styleByKey.keySet()) {
                    if (!key.equals(theme)) {
                        CompositeRegion cr = (CompositeRegion) styleByKey.get(key);
                        cr.addRegion(r);
                    }
                }
            }
        }
        final float sc = drawState.getDensity();
        final float areaInMeters =
                (drawState.getHeight() * drawState.getWidth() / (sc * sc));
        // The label budget grows with screen area in density-independent units, and the two
        // branches meet at 44 when the area is 200000. For example, a 1080x1920 screen at density
        // 3 gives 2073600 / 9 = 230400, so (230400 - 200000) * 0.0001 + 44 = 47.04, truncated to
        // 47. An area of 100000 gives 22.
        int placerLimit = (int) (areaInMeters > 200000
                ? (areaInMeters - 200000) * 0.0001F + 44
                : areaInMeters * 0.00022F);
        // The text cache is resized to twice the limit, and only when the limit changes.
        if (placerLimit != maxActive) {
            maxActive = placerLimit;
            this.textRenderer.resizeCache(placerLimit * 2);
        }
        // This is the minimum display size for a label to count toward the limit. For example,
        // density 2 gives 4 * 200 = 800.
        minDisplaySq = drawState.getDensity() * drawState.getDensity() * 200f;

        // Make pending label tables live. Retire label tables used by the prior frame.
        swapLabelTables();

        candidateBuffer.clear();
        pendingCandidates = null;

        final int n = pendingLabels.size();
        ArrayList<DeferredDraw> retry = new ArrayList<DeferredDraw>(n);
        currentScale = drawState.getScale();
        ZoomLevelTable ls = sink.getZoomTables().find(drawState.getTarget(), category);
        zoomInRange = this.zoom < ls.getLastZoom();

        for (int i = 0; i < n; i++) {
            DeferredDraw label = pendingLabels.get(i);
            if (label == null) {
                continue;
            }

            // By operator precedence, the max-scale test applies only to labels that are not
            // vector features on the current zoom. A max scale of 0 or less means no upper limit.
            if (disabledKeys.contains(label.getFeature().a()) ||
                    currentScale < label.getMinScale() ||
                    !isKeyAllowed(label.getTheme()) ||
                    (!(label.getFeature() instanceof VectorFeature) ||
                            !matchesCurrentZoom((VectorFeature) label.getFeature())) &&
                    label.getMaxScale() > 0 && currentScale >= label.getMaxScale()) {
                label.release(this.drawContext);
                continue;
            }
            // Labels that fail layout, fall outside the tiles or hit a disallowed region are
            // rebuilt in step 2, where they can be shifted. Labels that lose a collision are
            // simply dropped.
            if (!label.layout(drawState, this.drawContext)
                    || !(config.clipToTileBounds ?
                            this.tileSet.intersects(label.getShape().getBounds()) :
                                label.isInTileSet(tileSet))
                            || isExcluded(label)) {
                label.release(this.drawContext);
                retry.add(label);
                continue;
            }
            if (collidesWithHigherPriority(label)) {
                label.release(this.drawContext);
                continue;
            }
            addLabel(label);
        }

        // Step 2: Try to add all features that fell through step 1.

        final int m = retry.size();
        for (int i = 0; i < m; i++) {
            DeferredDraw retryLabel = retry.get(i);
            Feature f = retryLabel.getFeature();
            Theme theme = retryLabel.getTheme();
            placeFeature(f, theme, retryLabel.hasPriority(), false);
        }

        // Step 3: If we have any time left, run the incremental labeling step.
        pendingLabels.clear();
        pendingTopIndex = -1;
        needsRebuild = false;
        needsFullRebuild = false;
        complete = !placeLabels(deadline);
    }

    private Region getStyleForKey(Theme key)
    {
        if (styleByKey.isEmpty()) {
            // An empty map means no theme has disallowed regions, so nothing is excluded.
            return null; // No disallow regions
        }
        if (key == null) {
            key = DEFAULT_KEY;
        }
        Region disallowMask = styleByKey.get(key);
        // A theme without its own mask falls back to the default mask, which holds every theme's
        // region.
        if (disallowMask == null) {
            disallowMask = styleByKey.get(DEFAULT_KEY);
        }
        return disallowMask;
    }

    // Estimates the label width of a feature from the length of its text.
    static int estimateWidth(final Feature f)
    {
        int result = 0;

        // Types not listed estimate 0 and sort after every wider label.
        switch (f.getType()) {
            case 8:
            case 11: {
                StyledFeature sf = (StyledFeature) f;
                for (int i = 0; i < sf.getAttributeCount(); i++) {
                    result = Math.max(result, textWidth(sf.getAttribute(i), sf.getStyle()));
                }
                break;
            }
            case 2: {
                BasicFeature bf = (BasicFeature) f;
                for (int i = 0; i < bf.getAttributeCount(); i++) {
                    result = Math.max(result, textWidth(bf.getAttribute(i), bf.getStyle()));
                }
                break;
            }
            case 7: {
                VectorFeature vf = (VectorFeature) f;
                result = textWidth(vf.getPrimaryLabels(), vf.getStyle())
                        + textWidth(vf.getSecondaryLabels(), vf.getStyle());
                break;
            }
            default:
                break;
        }
        return result;
    }

    private static int textWidth(Paragraph paragraph, Attributes2 style)
    {
        if (paragraph == null) {
            return 0;
        }
        int width = 0;
        int defaultScale = 10;
        if (style != null && style.hasTextStyle()) {
            defaultScale = style.getTextStyle().getFontSize();
        }
        for (int p = 0; p < paragraph.getSpanCount(); ++p) {
            Paragraph.Span span = paragraph.getSpan(p);

            // Per span, the width is the language length times the font size (10 by default), plus
            // 8 for a name, plus the size. For example, a length of 5 at size 10 with a name gives
            // 58.
            if (span.hasAlias()) {
                int fontSize = defaultScale;
                if (span.hasAnchor() && span.getAttributes().hasTextStyle()) {
                    fontSize = span.getAttributes().getTextStyle().getFontSize();
                }
                width += span.getLanguage().length() * fontSize;
            }
            if (span.hasName()) {
                width += 8;
            }
            if (span.hasSize()) {
                width += span.getSize();
            }
        }
        return width;
    }

    /**
     * Builds the labels of a feature and tries to place them.
     *
     * @param feature The Feature whose label we wish to draw.
     * @param key A Disallow tile theme to exclude the feature from
     * @param markerMode passed on to the created labels.
     * @param priority If true, a label that was placed is pinned. */
    private void placeFeature(final Feature feature, final Theme key,
            boolean markerMode, boolean priority)
    {
        if (!isKeyAllowed(key)) {
            return;
        }

        if (feature instanceof BasicFeature) {
            BasicFeature bf = (BasicFeature) feature;
            Polyline header = bf.getHeader();
            BoundingBox bounds = header.getBounds();
            if (!tileSet.intersects(bounds)) {
                return;
            }
            Polyline cur = longestPiece(header);
            if (cur == null ||
                !(cur.getLength() > drawState.getTextScale() * drawState.getDensity() * 40.0F)) {
                return; // Not enough space for even a minimal sign
            }
            for (int j = 0; j < bf.getAttributeCount(); j++) {
                int offset = 0;
                DeferredDraw label =
                        MarkerBase.fromBasicFeature(bf, j, key,
                                cur.pointAtFraction(0.7f),
                                cur.pointAtFraction(0.3f), markerMode, config, drawState,
                                bitmapCache);
                if (label == null) {
                    float textSize = config.baseTextSize;
                    final float level = drawState.getZoom();
                    // Above zoom 14.5 the high-zoom size is used. When the zoom is out of range,
                    // the excess is added too, so zoom 16 adds 1.5 before scaling by density.
                    if (level - 14.5f > 0) {
                        textSize = config.highZoomTextSize;
                        if (!zoomInRange) {
                            textSize += (level - 14.5f);
                        }
                    }
                    final float textScale = drawState.getDensity();
                    textSize *= textScale;
                    offset = config.offsetRoadLabels ? 10 : 0;
                    label =
                            DrawableFactory.createBasicLabel(bf, key, bf.getAttribute(j), cur, offset,
                                    markerMode, textSize, config.textStyle,
                                    config.roadStyle, drawState,
                                    textRenderer, config.renderOptions);
                }
                // Short-circuit order matters: setPinned runs only on a label that tryPlaceLabel
                // accepted, which is never null.
                if (tryPlaceLabel(label) && priority) {
                    label.setPinned(true);
                }
            }
            return;
        }

        if (feature instanceof StyledFeature) {
            StyledFeature sf = (StyledFeature) feature;
            DeferredDraw label = null;
            if (sf.getAttributeCount() != 0) {
                Polyline header = sf.getHeader();
                BoundingBox bounds = header.getBounds();
                if (tileSet.intersects(bounds)) {
                    Polyline cur = longestPiece(header);
                    if (cur != null) {
                        float display =
                                DeferredDraw.computeTextSize(sf.getStyle(), config.areaTextSizeSmall,
                                        config.areaTextSizeMedium, config.areaTextSizeLarge,
                                        drawState.getDensity());
                        label = DrawableFactory.createStyledLabel(sf, key, sf.getAttribute(0), cur,
                                    markerMode, display, config.areaStyle, config.textStyle, drawState,
                                    textRenderer, config.renderOptions);
                    }
                }
            }
            if (tryPlaceLabel(label) && priority) {
                label.setPinned(true);
            }
            return;
        }

        if (feature instanceof VectorFeature) {
            VectorFeature vf = (VectorFeature)feature;
            // The anchor is the first segment's point, so a vector feature needs at least one
            // segment.
            Point2 geoPt = vf.getSegments()[0].getPoint();
            boolean visible =
                tileSet.contains(geoPt)
                    && (getStyleForKey(key) == null ||
                        !getStyleForKey(key).contains(geoPt));
            DeferredDraw d = null;
            // The scale tests are negated comparisons, so NaN scales do not reject the feature. A
            // max display scale of -1 or less means no upper limit, and a feature on the current
            // zoom ignores its max scale.
            if (visible
                && !(vf.getMinDisplayScale() > currentScale)
                && (!(vf.getMaxDisplayScale() > -1.0f)
                    || !(vf.getMaxDisplayScale() <= currentScale)
                    || matchesCurrentZoom(vf))) {
                d = MarkerBase.fromVectorFeature(vf, key, markerMode, drawState, bitmapCache,
                        textRenderer, config, null);
            }
            if (tryPlaceLabel(d) && priority) {
                d.setPinned(true);
            }
        }
    }

    private Polyline longestPiece(final Polyline header) {
        Polyline result = null;
        ArrayList<Polyline> tmp = new ArrayList<Polyline>();
        splitter.split(header, tmp);
        final int n = tmp.size();
        if (n == 0) {
            result = null;
        } else if (n == 1) {
            result = tmp.get(0);
        } else {
            // Ties keep the earlier piece. An empty split yields null, which callers treat as no
            // room for a label.
            result = tmp.get(0);
            float rs = result.getLength();
            for (int i = 1; i < n; i++) {
                float l = tmp.get(i).getLength();
                if (l > rs) {
                    result = tmp.get(i);
                    rs = l;
                }
            }
        }
        return result;
    }

    /**
     * Attempts to insert label onto the map.
     *
     * Labels overlapping a disallowed region or colliding with a label of higher priority are
     * shifted as long as possible and discarded if no free place is found.
     *
     * @param label A label to be placed or probed.
     * @return true if the label was placed
     */
    private boolean tryPlaceLabel(DeferredDraw label)
    {
        if (label == null) {
            return false;
        }

        // Already present in table? If so, keep the old one unless both are markers and
        // only the incoming one is primary.
        if (labelIndexByKey.containsKey(label.getKey())) {
            int index = labelIndexByKey.get(label.getKey()).intValue();
            DeferredDraw curLabel = labels.get(index);
            if (curLabel == null
                    || !(curLabel instanceof MarkerBase
                         && label instanceof MarkerBase
                         && ((MarkerBase) label).isPrimary()
                         && !((MarkerBase) curLabel).isPrimary())) {
                label.release(drawContext);
                return false;
            }
            removeLabel(index);
        }

        // As long as there is an overlap, keep shifting right or down.
        label.layout(drawState, this.drawContext);
        boolean dropped = (isExcluded(label) || collidesWithHigherPriority(label));

        // Place the label if it doesn't overlap anything else and there's no disallow mask
        // at this location.
        while (dropped
                && label.shift(drawState, this.drawContext)) {
            dropped = (isExcluded(label)
                    || collidesWithHigherPriority(label));
        }
        if (!dropped) {
            addLabel(label);
            return true;
        }

        label.release(drawContext);
        return false;
    }

    private boolean isKeyAllowed(Theme key)
    {
        // A null theme is always allowed.
        return key == null || allowedKeys.contains(key);
    }

    /**
     * Attempts to place labels up to permissible limits.
     *
     * Features of the priority iterator are placed first while the active set is not full.
     * Then the merged candidates are taken rank by rank; candidates of one rank are placed
     * widest label first. While the active set is full, a rank is only processed if it can
     * displace the top label.
     *
     * @param deadline
     * @return true if placement stopped at the deadline with work left
     */
    private boolean placeLabels(long deadline)
    {
        try {
            // Callers must empty pendingLabels, by re-adding or releasing its labels, before
            // placement runs.
            if (pendingLabels.size() > 0) {
                throw new IllegalStateException("Cannot run labeler loop until all previous labels have either been copied into new label table or destroyed.");
            }

            // Priority features are placed first, with no theme, in marker mode and pinned, until
            // the active set is full.
            while (features != null && features.hasNext()) {
                if (activeCount >= maxActive) {
                    break;
                }
                placeFeature(features.next(), null, true, true);
            }

            int i = 0;

            // Groups by rank.
            while ((pendingCandidates != null || merged.hasNext())
                    && ((activeCount < maxActive)
                    || merged.hasNext()
                        && labels.get(topIndex).getImportance()
                                <= merged.peekFeature().getRank())) {
                // The i > 0 guard lets each call process at least one candidate, even if the
                // deadline has already passed, so placement still advances across frames.
                if (i > 0 && SystemClock.elapsedRealtime() >= deadline) {
                    return true;
                }
                if (pendingCandidates == null) {
                    ThemedFeature f = merged.nextFeature();
                    candidateBuffer.add(f);
                    while (merged.hasNext() &&
                            merged.peekFeature().getRank() ==
                                f.getRank()) {
                        f = merged.nextFeature();
                        candidateBuffer.add(f);
                    }
                    // Largest-labels-first.
                    Collections.sort(candidateBuffer, priority);
                    pendingCandidates = candidateBuffer.listIterator();
                }

                while (pendingCandidates.hasNext()) {
                    if (i > 0 && SystemClock.elapsedRealtime() >= deadline) {
                        return true;
                    }
                    ThemedFeature f = pendingCandidates.next();

                    // Check if this rank is over the limit.
                    if (activeCount >= maxActive
                            && this.labels.get(topIndex).getImportance() >= f.getRank()) {
                        ++i;
                        break;
                    }
                    placeFeature(f.getFeature(), f.getTheme(), false, true);
                    // If placed label has priority, must delete some other label to stay in
                    // window.
                    if (activeCount > maxActive) {
                        removeLabel(topIndex);
                    }
                    ++i;
                }
                candidateBuffer.clear();
                pendingCandidates = null;
            }
            return false;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * To compare priority, we compare estimated label widths: the widest label comes first.
     */
    static final class PriorityComparator implements Comparator<ThemedFeature> {
        @Override
        public final int compare(ThemedFeature f1, ThemedFeature f2) {
            // Widths are never negative. Collections.sort is stable, so labels of equal width keep
            // the order in which they were merged.
            return (LabelPlacer.estimateWidth(f2.getFeature()) -
                    LabelPlacer.estimateWidth(f1.getFeature()));
        }
    }

    public static final class LabelIterator implements Iterator<DeferredDraw> {

        private final ArrayList<DeferredDraw> labels;
        private final int size;
        private int index;

        public LabelIterator(ArrayList<DeferredDraw> labels) {
            this.labels = labels;
            // The size is fixed at construction, so labels appended afterwards are not visited.
            // The iterator reads the list itself, not a copy.
            this.size = labels.size();
            index = 0;
            while (index < this.size && labels.get(index) == null) {
                index++;
            }
        }

        public DeferredDraw nextLabel() {
            // Past the end, this fails with the list's index exception, so check hasNext first.
            DeferredDraw result = labels.get(index++);
            while (index < this.size && labels.get(index) == null) {
                index++;
            }
            return result;
        }

        @Override
        public boolean hasNext() {
            return index < this.size;
        }

        @Override
        public DeferredDraw next() {
            return nextLabel();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
