/*
 * Turns one tile's decoded feature data into arrays of renderers grouped by kind, then acts as an
 * overlay layer that draws those arrays in numbered passes. create walks the feature iterator once
 * and sorts each allowed feature by type into lists. It then makes a second, indexed pass over all
 * features to build a list of ThemedFeatures sorted by priority and to collect label names. At
 * draw time, getPriority reports which passes have content, drawBatch sets GL state for a pass,
 * and draw applies the cached tile matrix before forwarding to that pass's renderers. release,
 * prepare, getCount, getOrder and setItems each walk the same arrays, and a null array means that
 * kind is absent.
 */
package com.google.android.m4b.maps.overlay;

import android.os.SystemClock;

import com.google.android.m4b.maps.ax.FeatureId;
import com.google.android.m4b.maps.ay.Clock;
import com.google.android.m4b.maps.vectortile.Attributes;
import com.google.android.m4b.maps.vectortile.BasicFeature;
import com.google.android.m4b.maps.vectortile.BoundingBox;
import com.google.android.m4b.maps.vectortile.Category;
import com.google.android.m4b.maps.vectortile.Feature;
import com.google.android.m4b.maps.vectortile.FeatureReader;
import com.google.android.m4b.maps.vectortile.IndoorBuilding;
import com.google.android.m4b.maps.vectortile.IndoorBuildingMap;
import com.google.android.m4b.maps.vectortile.IndoorLayer;
import com.google.android.m4b.maps.vectortile.LabelledTile;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.StyledFeature;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.vectortile.TileData;
import com.google.android.m4b.maps.vectortile.VectorFeature;
import com.google.android.m4b.maps.bq.IndoorRegistry;
import com.google.android.m4b.maps.bw.RenderConfig;
import com.google.android.m4b.maps.bw.TileSink;
import com.google.android.m4b.maps.render.LayerType;
import com.google.android.m4b.maps.render.MatrixHelper;
import com.google.android.m4b.maps.render.RankMergingIterator;
import com.google.android.m4b.maps.render.ZoomLevelTable;
import com.google.android.m4b.maps.render.ColorTable;
import com.google.android.m4b.maps.bz.DrawState;
import com.google.android.m4b.maps.ca.DrawContext;
import com.google.android.m4b.maps.ca.TextureHandle;
import com.google.android.m4b.maps.labeling.Theme;
import com.google.android.m4b.maps.labeling.ThemedFeature;
import com.google.android.m4b.maps.cf.Visitor;
import com.google.android.m4b.maps.cf.TraversalOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public final class TileLayer implements OverlayLayer {
  /**
   * Label styles for indoor tiles, chosen in create: the three style constants serve floors with
   * an order above zero and the three halo constants serve floors below zero, each picked by the
   * tile's zoom.
   */
  private static final AreaRenderer.LabelStyle styleLarge = new AreaRenderer.LabelStyle(0, 120, false, -48, 48, true, 0, 0x6FFFFFFF);
  private static final AreaRenderer.LabelStyle styleMedium = new AreaRenderer.LabelStyle(0, 60, false, -24, 24, true, 0, 0x6FFFFFFF);
  private static final AreaRenderer.LabelStyle styleSmall = new AreaRenderer.LabelStyle(0, 30, false, -6, 6, true, 0, 0x6FFFFFFF);
  private static final AreaRenderer.LabelStyle haloLarge = new AreaRenderer.LabelStyle(48, 120, true, -0.0f, 0, false, 0, 0xCCFFFFFF);
  private static final AreaRenderer.LabelStyle haloMedium = new AreaRenderer.LabelStyle(24, 60, true, -0.0f, 0, false, 0, 0xCCFFFFFF);
  private static final AreaRenderer.LabelStyle haloSmall = new AreaRenderer.LabelStyle(16, 40, true, -0.0f, 0, false, 0, 0xCCFFFFFF);

  public static final RenderConfig defaults = RenderConfig.DEFAULT;

  /**
   * Orders features by descending priority by subtracting a's priority from b's: with priorities 5
   * and 2, compare(a=5, b=2) returns -3, so the priority-5 feature sorts first.
   */
  static final class PriorityComparator implements Comparator<ThemedFeature> {
    private TileLayer owner;
    PriorityComparator(TileLayer owner) {
      this.owner = owner;
    }

    @Override
    public int compare(ThemedFeature a, ThemedFeature b) {
      return b.getFeature().getPriority() - a.getFeature().getPriority();
    }

  }

  /**
   * Both visit and accept hand this object to the visitor with the default traversal order.
   */
  static final class Visitable implements com.google.android.m4b.maps.cf.Visitable {
    @Override
    public void visit(Visitor vr) {
      vr.visit(this, TraversalOrder.DEFAULT);
    }

    @Override
    public void accept(Visitor vr) {
      vr.visit(this, TraversalOrder.DEFAULT);
    }
  }

  /**
   * Returns a layer with every renderer array null and no validity window when td is not a
   * FeatureReader. Otherwise it fills the arrays from a single iteration, builds the sorted
   * feature list, and opens the validity window from the reader's timestamp.
   */
  public static TileLayer create(TileData td, RenderConfig config, DrawContext drawContext, TileSink context) {
    Tile tile = td.getTile();
    TileLayer rv = new TileLayer(tile, context);
    if (td instanceof FeatureReader) {
      FeatureReader reader = (FeatureReader) td;

      rv.layerId = reader.getLayerId();

      for (String s : reader.getNames()) {
        rv.labelNames.add(s);
      }

      rv.tileKey = reader.getCategory();

      rv.tileZoom = reader.getTileZoom();

      String[] stringTable = reader.getStringTable();
      ArrayList<BitmapTile> overlays = new ArrayList<>();
      ArrayList<RenderableBase> rasters = new ArrayList<>();
      ArrayList<List<LabelRenderer>> groups = new ArrayList<>();
      ArrayList<LabelRenderer> labels = new ArrayList<>();
      ArrayList<RenderableBase> polygons = new ArrayList<>();
      ArrayList<MeshBatch> meshes = new ArrayList<>();
      ArrayList<LabelPathLayer> shields = new ArrayList<>();

      // Both builders take type-8 features that are not fills: top collects those seen before the
      // first renderable label and bottom collects the rest. Their results become fills, drawn in
      // pass 3, and extrusions, drawn in pass 10.
      PointRenderer.PointBuilder top = new PointRenderer.PointBuilder(rv.tile, stringTable);
      PointRenderer.PointBuilder bottom = new PointRenderer.PointBuilder(rv.tile, stringTable);

      // Stays true until the first renderable label appears. Before that, type 3, 5 and
      // fill-type-8 features go to rasters, which become lines (pass 2); after it they go to
      // polygons, which become outlines (pass 9).
      boolean topLayer = true;
      // groups only ever holds this single list, so labelGroups ends up with exactly one group
      // whenever it is built.
      groups.add(labels);

      /*
       * Pick a label style for indoor tiles from the floor order and the zoom
       */
      AreaRenderer.LabelStyle indoor = null;
      // A null at any step, or a floor order of exactly zero, leaves indoor null. For example,
      // floor order 2 at zoom 17 picks styleMedium, floor order -1 at zoom 19 picks haloSmall, and
      // a zoom of exactly 18.5 falls into the medium band.
      IndoorLayer layer = (IndoorLayer) reader.getTile().get(Attributes.AttributeKey.INDOOR);
      if (layer != null) {
        final FeatureId.FeatureIdKey k = layer.getStyle();
        final IndoorRegistry r = IndoorRegistry.getInstance();
        if (r != null) {
          IndoorBuildingMap m = r.getMap(k);
          if (m != null) {
            IndoorBuilding b = m.getBuilding(k);
            if (b != null) {
              if (b.getFloorOrder() > 0) {
                if (reader.getTile().getZoom() > 18.5f) {
                  indoor = styleSmall;
                } else if (reader.getTile().getZoom() > 16.5f) {
                  indoor = styleMedium;
                } else {
                  indoor = styleLarge;
                }
              } else if (b.getFloorOrder() < 0) {
                if (reader.getTile().getZoom() > 18.5f) {
                  indoor = haloSmall;
                } else if (reader.getTile().getZoom() > 16.5f) {
                  indoor = haloMedium;
                } else {
                  indoor = haloLarge;
                }
              }
            }
          }
        }
      }

      FeatureReader.FeatureIterator iterator = reader.iterator();
      long clock = SystemClock.uptimeMillis();

      // Only the disallowed-type and default branches call next here. Every other branch relies on
      // the parser or builder it calls to advance the iterator; if one did not, the loop would
      // never end.
      while (iterator.hasNext()) {
        Feature f = iterator.current();
        if (!config.isAllowed(f.getType())) {
          iterator.next();
          continue;
        }
        switch (f.getType()) {
        case 2:
          LabelRenderer label = LabelRenderer.parse(rv.tile, stringTable, iterator, null, drawContext);
          // Only a renderable label ends the top phase, but non-renderable labels are still kept
          // in labels.
          if (topLayer && label.isRenderable()) {
            topLayer = false;
          }
          labels.add(label);
          break;
        case 3:
          if (topLayer) {
            rasters.add(AreaRenderer.create(rv.tile, stringTable, iterator, top, indoor, drawContext));
          } else {
            polygons.add(AreaRenderer.create(rv.tile, stringTable, iterator, bottom, indoor, drawContext));
          }
          break;
        case 4:
          meshes.add(MeshBatch.build(rv.tile, stringTable, iterator));
          break;
        case 5:
          if (topLayer) {
            rasters.add(FillRenderer.create(rv.tile, stringTable, iterator, drawContext));
          } else {
            polygons.add(FillRenderer.create(rv.tile, stringTable, iterator, drawContext));
          }
          break;
        case 6:
          overlays.add(BitmapTile.create(rv.tile, stringTable, iterator, drawContext));
          break;
        case 8:
          // A type-8 feature that FillRenderer recognises as a fill is treated like type 5; any
          // other type-8 feature goes to the current point builder.
          if (FillRenderer.isFillFeature((StyledFeature) f)) {
            if (topLayer) {
              rasters.add(FillRenderer.create(rv.tile, stringTable, iterator, drawContext));
            } else {
              polygons.add(FillRenderer.create(rv.tile, stringTable, iterator, drawContext));
            }
          } else {
            if (topLayer) {
              top.add(iterator);
            } else {
              bottom.add(iterator);
            }
          }
          break;
        case 9:
          shields.add(LabelPathLayer.create(rv.tile, stringTable, iterator));
          break;
        default:
          // Unrecognized
          iterator.next();
          break;
        }
        /*
         * Yield some time for UI...
         */
        long c = SystemClock.uptimeMillis();
        // Yields the thread once more than 10 ms of uptime have passed since the last yield, then
        // restarts the count. For example, with clock at 1000, a feature that finishes at 1011
        // triggers a yield.
        if (c - clock > 10) {
          Thread.yield();
          clock = c;
        }
      }

      // Empty lists leave their arrays null, and every other method tests for null to skip a kind
      // entirely.
      if (overlays.size() > 0) {
        rv.areas = overlays.toArray(new BitmapTile[overlays.size()]);
      }
      if (rasters.size() > 0) {
        rv.lines = rasters.toArray(new RenderableBase[rasters.size()]);
      }
      // groups.get(0) is labels, so labelGroups is built only when at least one label was parsed.
      if (groups.get(0).size() > 0) {
        rv.labelGroups = new LabelRenderer[groups.size()][];
        for (int i = 0; i < rv.labelGroups.length; i++) {
          List<LabelRenderer> x = groups.get(i);
          rv.labelGroups[i] = x.toArray(new LabelRenderer[x.size()]);
        }
      }
      if (polygons.size() > 0) {
        rv.outlines = polygons.toArray(new RenderableBase[polygons.size()]);
      }
      if (meshes.size() > 0) {
        rv.icons = meshes.toArray(new MeshBatch[meshes.size()]);
      }
      if (shields.size() > 0) {
        rv.shields = shields.toArray(new LabelPathLayer[shields.size()]);
      }
      rv.fills = top.build(3);
      rv.extrusions = bottom.build(10);

      /* Build and sort features, and gather our names... */

      int fcount = reader.getFeatureCount();
      rv.sortedFeatures = new ArrayList<>(fcount);
      for (int i = 0; i < fcount; i++) {
        Feature f = reader.getFeature(i);
        switch (f.getType()) {
        case 2:
          if (((BasicFeature) f).getAttributeCount() > 0) {
            rv.addFeature(f);
          }
          break;
        case 7:
          // This is a geometric feature
          rv.addFeature(f);
          VectorFeature vf = (VectorFeature) f;

          // The zoom table is created once per layer, from the tile coordinates and category, when
          // the first type-7 feature arrives.
          if (rv.placementHelper == null) {
            rv.placementHelper = rv.context.getRenderConfig()
                .createZoomLevelTable(rv.tileInfo.getCoords(), rv.tileKey);
          }
          float start = rv.placementHelper.getStartScale(vf.getTileZoom());
          // A negative scale from the table means no entry, so fallbacks apply. The start becomes
          // the feature's tile zoom, and the end becomes min(22, extent + 1): extent 10 gives 11,
          // and extent 25 is capped at 22.
          if (start < 0) {
            start = vf.getTileZoom();
          }
          vf.setMinDisplayScale(start);
          float end = rv.placementHelper.getEndScale(vf.getExtent());
          if (end < 0) {
            end = Math.min(22, vf.getExtent() + 1);
          }
          vf.setMaxDisplayScale(end);
          for (int j : f.getIndices()) {
            // Indices outside the string table are skipped rather than raising an exception.
            if (j >= 0 && j < stringTable.length) {
              rv.labelNames.add(stringTable[j]);
            }
          }
          break;
        case 8:
        case 11:
          if (((StyledFeature) f).getAttributeCount() > 0) {
            rv.addFeature(f);
          }
          break;
        default:
          break;
        }
      }
      // The list is sorted once, after all features are added. Collections.sort is stable, so
      // features with equal priority keep the reader's order.
      Collections.sort(rv.sortedFeatures, new PriorityComparator(rv));
      if (reader instanceof LabelledTile) {
        // Take the list of feature ids to label from the tile
        rv.pendingLabelIds = ((LabelledTile)reader).getPendingIds();
      }

      // Opens the validity window that contains and remove check.
      rv.markValid(reader.getTimestamp());
    }
    return rv;
  }

  /** The tile we represent */
  private final Tile tile;

  private final TileSink context;

  /**
   * Supplies the origin and width used to compute the tile's draw matrix.
   */
  private final BoundingBox tileInfo;

  /**
   * Label names gathered from the tile's data.
   */
  private final HashSet<String> labelNames;

  /**
   * Returned by getLevel.
   */
  private int layerId;

  private Category tileKey;
  private int tileZoom;

  private BitmapTile[] areas;

  private RenderableBase[] lines;

  private PointRenderer[] fills;

  private LabelRenderer[][] labelGroups;

  private RenderableBase[] outlines;

  private PointRenderer[] extrusions;

  private MeshBatch[] icons;

  private LabelPathLayer[] shields;

  /**
   * prepare and release each clear this after passing the context to it.
   */
  private DeferredDraw pendingDraw;

  private TextureHandle textureA = null;
  private TextureHandle textureB = null;

  private final float[] tmpColor = new float[4];
  /**
   * Recomputed in draw only when the draw state key differs from lastKey, and reused otherwise.
   */
  private float[] matrix = new float[4];

  /**
   * Draw state key for which the matrix was last computed.
   */
  private long lastKey = 0;

  /**
   * Features sorted by descending priority.
   */
  private ArrayList<ThemedFeature> sortedFeatures = new ArrayList<>();

  /** Cached byte size of the features, -1 when stale */
  private volatile int cachedSize = -1;

  /** Theme last applied to the features */
  private Theme lastTheme = null;

  /** Result of isReady, set after the first draw */
  private Boolean visibleCache = null;

  /**
   * Times checked against the clock; validUntil is one minute after validFrom.
   */
  private long validFrom = -1;
  private long validUntil = -1;

  private long lastUpdate = 0;

  private boolean hidden = false;

  private Visitable listener = null;

  /** Feature ids taken from the tile, handed out once by drainPendingIds */
  private Set<FeatureId> pendingLabelIds;
  private ZoomLevelTable placementHelper;

  /**
   * Shared by every instance; draw writes the projected tile origin into its first two slots.
   */
  private static float[] scratch = new float[8];

  private TileLayer(Tile tile, TileSink context) {
    this.tile = tile;
    this.context = context;
    this.tileInfo = tile.getBoundingBox();
    this.labelNames = new HashSet<String>();
  }

  @Override
  public void drawBatch(DrawContext drawContext, DrawState state, com.google.android.m4b.maps.render.DrawContext draw) {
    LayerType layer = draw.getLayerType();
    int id = draw.getPass();
    switch (id) {
    case 1:
      BitmapTile.setupGl(drawContext);
      break;
    case 2:
      AreaRenderer.applyState(drawContext, draw);
      break;
    case 3:
      PointRenderer.setupPoints(drawContext);
      break;
    case 4:
      LabelRenderer.beginPass(drawContext, state.getZoom(), tile.getZoom());
      break;
    case 5:
      LabelRenderer.beginPass(drawContext, state.getZoom(), tile.getZoom(), layer);
      break;
    case 6:
      state.getZoom();
      LabelRenderer.endOutline(drawContext);
      break;
    case 7:
      LabelRenderer.beginOutline(drawContext, state.getZoom(), tile.getZoom());
      break;
    case 8:
      state.getZoom();
      LabelRenderer.endPass(drawContext);
      break;
    case 9:
      AreaRenderer.applyState(drawContext, draw);
      break;
    case 10:
      PointRenderer.setupPoints(drawContext);
      break;
    case 11:
      MeshBatch.applyPassState(drawContext, id);
      break;
    case 12:
      MeshBatch.applyPassState(drawContext, id);
      break;
    case 13:
      LabelPathLayer.setupGl(drawContext);
      break;
    case 15:
      OutlineLayer.applyState(drawContext, draw);
      break;
    default:
      break;
    }
  }

  @Override
  public void release(DrawContext context) {
    // Marking the layer as not ready means isReady returns false after release.
    visibleCache = false;

    if (areas != null) {
      for (BitmapTile o : areas) {
        o.release(context);
      }
    }

    if (lines != null) {
      for (RenderableBase o : lines) {
        o.release(context);
      }
    }

    if (fills != null) {
      for (PointRenderer o: fills) {
        o.release(context);
      }
    }

    if (labelGroups != null) {
      for (LabelRenderer[] o: labelGroups) {
        for (LabelRenderer p: o) {
          p.release(context);
        }
      }
    }

    if (outlines != null) {
      for (RenderableBase o: outlines) {
        o.release(context);
      }
    }

    if (extrusions != null) {
      for (PointRenderer o: extrusions) {
        o.release(context);
      }
    }

    if (icons != null) {
      for (MeshBatch o: icons) {
        o.release(context);
      }
    }

    // The deferred draw is released once and then dropped.
    if (pendingDraw != null) {
      pendingDraw.release(context);
      pendingDraw = null;
    }

    if (shields != null) {
      for (LabelPathLayer shield : shields) {
        shield.release(context);
      }
    }
  }

  @Override
  public void invalidate() {
    if (areas != null) {
      for (BitmapTile o: areas) {
        o.markLoaded();
      }
    }
  }

  @Override
  public int getLevel() {
    return layerId;
  }

  /**
   * Sums the vertex counts of every renderer in every non-null array.
   */
  @Override
  public int getCount() {
    int rv = 0;

    if (areas != null) {
      for (BitmapTile p : areas) {
        rv += p.getVertexCount();
      }
    }

    if (fills != null) {
      for (PointRenderer p : fills) {
        rv += p.getVertexCount();
      }
    }

    if (labelGroups != null) {
      for (LabelRenderer[] labels : labelGroups) {
        for (LabelRenderer p : labels) {
          rv += p.getVertexCount();
        }
      }
    }

    if (extrusions != null) {
      for (PointRenderer p : extrusions) {
        rv += p.getVertexCount();
      }
    }

    if (icons != null) {
      for (MeshBatch p : icons) {
        rv += p.getVertexCount();
      }
    }

    if (shields != null) {
      for (LabelPathLayer p : shields) {
        rv += p.getVertexCount();
      }
    }

    if (lines != null) {
      for (RenderableBase p : lines) {
        rv += p.getVertexCount();
      }
    }

    if (outlines != null) {
      for (RenderableBase p : outlines) {
        rv += p.getVertexCount();
      }
    }

    return rv;
  }

  /**
   * Estimates size as a base of 256, plus 16 for each non-null array, plus each renderer's byte
   * count, plus 24 and each feature's byte size. For example, areas of 100 and 50 bytes and no
   * features give 256 + 150 + 16 + 24 = 446.
   */
  @Override
  public int getOrder() {
    int rv = 256;
    if (areas != null) {
      for (BitmapTile p : areas) {
        rv += p.getByteCount();
      }
      rv += 16;
    }

    if (fills != null) {
      rv += 16;
      for (PointRenderer p : fills) {
        rv += p.getByteCount();
      }
    }

    if (labelGroups != null) {
      rv += 16;
      for (LabelRenderer[] labels : labelGroups) {
        for (LabelRenderer p : labels) {
          rv += p.getByteCount();
        }
      }
    }

    if (extrusions != null) {
      rv += 16;
      for (PointRenderer p : extrusions) {
        rv += p.getByteCount();
      }
    }

    if (icons != null) {
      rv += 16;
      for (MeshBatch p : icons) {
        rv += p.getByteCount();
      }
    }

    if (shields != null) {
      rv += 16;
      for (LabelPathLayer p : shields) {
        rv += p.getByteCount();
      }
    }

    if (lines != null) {
      rv += 16;
      for (RenderableBase p : lines) {
        rv += p.getByteCount();
      }
    }

    if (outlines != null) {
      rv += 16;
      for (RenderableBase p : outlines) {
        rv += p.getByteCount();
      }
    }

    // The feature total is cached because the list changes only in create and setStyle, and
    // setStyle resets the cache.
    int featureSize = cachedSize;
    if (featureSize == -1) {
      featureSize = 24;
      for (ThemedFeature tf : sortedFeatures) {
        featureSize += tf.getByteSize();
      }
      cachedSize = featureSize;
    }

    return rv + featureSize;
  }

  @Override
  public Tile getTileInfo() {
    return tile;
  }

  @Override
  public void prepare(DrawContext context) {
    if (areas != null) {
      for (BitmapTile o: areas) {
        o.prepare(context);
      }
    }
    if (lines != null) {
      for (RenderableBase o: lines) {
        o.prepare(context);
      }
    }

    if (fills != null) {
      for (PointRenderer o: fills) {
        o.prepare(context);
      }
    }

    if (labelGroups != null) {
      for (LabelRenderer[] o: labelGroups) {
        for (LabelRenderer p: o) {
          p.prepare(context);
        }
      }
    }

    if (outlines != null) {
      for (RenderableBase o: outlines) {
        o.prepare(context);
      }
    }

    if (extrusions != null) {
      for (PointRenderer o: extrusions) {
        o.prepare(context);
      }
    }

    if (icons != null) {
      for (MeshBatch o: icons) {
        o.prepare(context);
      }
    }

    // Like release, this drops the deferred draw after one use.
    if (pendingDraw != null) {
      pendingDraw.prepare(context);
      pendingDraw = null;
    }

    if (shields != null) {
      for (LabelPathLayer p : shields) {
        p.prepare(context);
      }
    }
  }

  /**
   * Returns true while any bitmap area is still pending, and false when there are no areas.
   */
  @Override
  public boolean isEmpty() {
    if (areas != null) {
      for (BitmapTile p : areas) {
        if (p.isPending()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns true once the static clock passes validUntil, and false while no window has been
   * opened. The clock argument is not read.
   */
  @Override
  public boolean remove(Clock clock) {
    if (validUntil >= 0) {
      return Clock.now() > validUntil;
    }
    return false;
  }

  /**
   * The window starts at the earliest non-negative timestamp seen and lasts 60000 ms. For example,
   * 5000 sets 5000 to 65000, a later 3000 moves it to 3000 to 63000, and a later 7000 is ignored.
   */
  public void markValid(long until) {
    if (until < 0) {
      return;
    }
    if (validFrom < 0 || until < validFrom) {
      validFrom = until;
      validUntil = until + 60000;
    }
  }

  @Override
  public void setVisible(boolean visible) {
    if (hidden == visible) {
      return;
    }
    hidden = visible;
  }

  @Override
  public boolean isReady() {
    return visibleCache == null || visibleCache;
  }

  /**
   * The list is already sorted by descending priority, so the merging iterator receives an ordered
   * stream. setStyle replaces entries with set, which keeps the list's size.
   */
  @Override
  public boolean accepts(RankMergingIterator iter) {
    if (!sortedFeatures.isEmpty()) {
      iter.addIterator(sortedFeatures.iterator());
      return true;
    }
    return false;
  }

  /**
   * Copies the pending ids into ff and forgets them, so only the first call returns true.
   */
  public boolean drainPendingIds(Set<FeatureId> ff) {
    if (pendingLabelIds != null) {
      ff.addAll(pendingLabelIds);
      pendingLabelIds = null;
      return true;
    }
    return false;
  }

  private void addFeature(Feature feature) {
    sortedFeatures.add(new ThemedFeature(feature, null));
  }

  /**
   * Rebinds every feature to the new theme at the same index, keeping the sorted order. Calling it
   * again with the same theme does nothing.
   */
  @Override
  public void setStyle(Theme theme) {
    if (Theme.sameTheme(theme, lastTheme)) {
      return;
    }
    lastTheme = theme;
    for (int i = 0; i < sortedFeatures.size(); i++) {
      ThemedFeature tf = sortedFeatures.get(i);
      sortedFeatures.set(i, new ThemedFeature(tf.getFeature(), theme));
    }
    cachedSize = -1;
  }

  /**
   * Each bit is 1 shifted left by the pass number that draws that array: lines give 4 = 1<<2 for
   * pass 2, and shields give 0x2000 = 1<<13 for pass 13. For the AMBIENT layer, a tile with areas
   * reports only pass 1.
   */
  @Override
  public int getPriority(DrawState drawState, LayerType layerType) {
    int priorities = 0;

    if (layerType == LayerType.AMBIENT && areas != null) {
      return 2;
    }

    if (areas != null) {
      priorities |= 2;
    }
    if (lines != null) {
      priorities |= 4;
    }
    if (fills != null) {
      priorities |= 8;
    }
    if (labelGroups != null) {
      priorities |= LabelRenderer.passMask(drawState, layerType);
    }
    if (outlines != null) {
      priorities |= 0x200;
    }
    if (extrusions != null) {
      priorities |= 0x400;
    }
    if (icons != null) {
      // Bit 0x800 (pass 11) is requested only when the view is rotated, while bit 0x1000 (pass 12)
      // is requested whenever icons exist.
      if (drawState.getRotation() > 0) {
        priorities |= 0x800;
      }
      priorities |= 0x1000;
    }
    if (shields != null) {
      priorities |= 0x2000;
    }

    if (ColorTable.ENABLED) {
    }

    return priorities;
  }

  @Override
  public void draw(DrawContext drawContext, DrawState state, com.google.android.m4b.maps.render.DrawContext draw) {
    // When drawing into a nested frame with blending on, passes 4, 6, 7 and 8 skip labels, and
    // pass 5 draws each label group in sub-steps.
    final boolean isColorLayer =
        drawContext.getFrameDepth() > 0 && drawContext.isBlendEnabled();

    GL10 gl = drawContext.getGl();

    // The push here and the pop after the switch keep the caller's matrix intact.
    gl.glPushMatrix();

    if (state.getKey() != lastKey) {
      lastKey = state.getKey();
      Point2 origin = tileInfo.getMin();

      if (!state.isPerspective()) {
        if (state.getRotation() == 0 && state.getTilt() == 0) {
          /*
           * Flat view at an integer zoom: snap the tile origin to a whole
           * pixel.
           */
          if (state.getZoom() == (int) state.getZoom()) {
            // Rounding the projected origin snaps the tile to whole pixels. For example, a
            // projection of (10.4, 20.6) becomes offset (10, 21).
            state.project(origin, scratch);
            origin = state.offset(Math.round(scratch[0]), Math.round(scratch[1]));
          }
        }
      }

      MatrixHelper.computeMatrix(drawContext, state, origin, tileInfo.getWidth(), matrix);
    }

    MatrixHelper.applyMatrix(gl, matrix);

    switch (draw.getPass()) {
    case 1:
      if (areas != null) {
        for (BitmapTile p : areas) {
          p.draw(drawContext, state, draw);
        }
      }
      break;
    case 2:
      // Pass 2 draws lines and then the labels, each with the pass's own context.
      if (lines != null) {
        for (RenderableBase p : lines) {
          p.draw(drawContext, state, draw);
        }
      }
      if (labelGroups != null) {
        for (LabelRenderer[] label : labelGroups) {
          for (LabelRenderer l : label) {
            l.draw(drawContext, state, draw);
          }
        }
      }
      break;
    case 3:
      if (fills != null) {
        for (PointRenderer p : fills) {
          p.draw(drawContext, state, draw);
        }
      }
      break;
    case 4:
      if (!isColorLayer) {
        if (labelGroups != null) {
          for (LabelRenderer[] label : labelGroups) {
            for (LabelRenderer l : label) {
              l.draw(drawContext, state, draw);
            }
          }
        }
      }
      break;
    case 5:
      if (!isColorLayer) {
        if (labelGroups != null) {
          for (LabelRenderer[] label : labelGroups) {
            for (LabelRenderer l : label) {
              l.draw(drawContext, state, draw);
            }
          }
        }
      } else {
        if (labelGroups != null) {
          LayerType layer = draw.getLayerType();
          int jumbles = LabelRenderer.passMask(state, layer);
          com.google.android.m4b.maps.render.DrawContext label = new com.google.android.m4b.maps.render.DrawContext(layer, 4);
          com.google.android.m4b.maps.render.DrawContext labelr = new com.google.android.m4b.maps.render.DrawContext(layer, 6);
          for (LabelRenderer[] renderer : labelGroups) {
            // The mask bits match passes 4, 5, 6 and 7 or 8. Each set bit first switches GL state
            // with drawBatch and then draws the group with that context. Depth writes are on for
            // the pass-6 step and off for the final step.
            if ((jumbles & 0x10) != 0) {
              drawBatch(drawContext, state, label);
              for (LabelRenderer l : renderer) {
                l.draw(drawContext, state, label);
              }
            }
            if ((jumbles & 0x20) != 0) {
              drawBatch(drawContext, state, draw);
              for (LabelRenderer l : renderer) {
                l.draw(drawContext, state, draw);
              }
            }
            if ((jumbles & 0x40) != 0) {
              drawContext.enableDepthWrite();
              drawBatch(drawContext, state, labelr);
              for (LabelRenderer l : renderer) {
                l.draw(drawContext, state, labelr);
              }
            }
            if ((jumbles & 0x180) != 0) {
              drawContext.disableDepthWrite();
              drawBatch(drawContext, state, draw);
              for (LabelRenderer l : renderer) {
                l.draw(drawContext, state, draw);
              }
            }
          }
        }
      }
      break;
    case 6:
    case 7:
    case 8:
      if (!isColorLayer) {
        if (labelGroups != null) {
          for (LabelRenderer[] label : labelGroups) {
            for (LabelRenderer l : label) {
              l.draw(drawContext, state, draw);
            }
          }
        }
      }
      break;
    case 9:
      if (outlines != null) {
        for (RenderableBase p : outlines) {
          p.draw(drawContext, state, draw);
        }
      }
      break;
    case 10:
        if (extrusions != null) {
          for (PointRenderer p : extrusions) {
            p.draw(drawContext, state, draw);
          }
        }

      break;
    case 11:
    case 12:
      if (icons != null) {
        for (MeshBatch b : icons) {
          b.draw(drawContext, state, draw);
        }
      }
      break;
    case 13:
      if (shields != null) {
        for (LabelPathLayer lpl : shields) {
          lpl.draw(drawContext, state, draw);
        }
      }
      break;
    case 15:
      OutlineLayer.INSTANCE.draw(drawContext, state, draw);
      break;
    default:
      break;
    }

    gl.glPopMatrix();

    // On the first draw during picking, unless the debug flag is set, the layer counts as ready
    // only when it has none of the arrays checked here; areas are not part of this check. Any
    // other first draw marks it ready.
    if (visibleCache == null) {
      if (drawContext.isPicking() && !debug.Flags.skipEmptyCheck) {
        visibleCache = (lines == null && labelGroups == null && fills == null && outlines == null
            && extrusions == null && icons == null && shields == null);
      } else {
        visibleCache = Boolean.TRUE;
      }
    }
  }

  /**
   * Returns true once the static clock passes validFrom, and false if no window was opened. The
   * clock argument is not read.
   */
  @Override
  public boolean contains(Clock clock) {
    return validFrom >= 0 && Clock.now() > validFrom;
  }

  @Override
  public void setStartTime(long when) {
    if (areas != null) {
      for (BitmapTile p : areas) {
        p.setStartTime(when);
      }
    }
  }

  /**
   * The parameter labelNames shadows the field of the same name. The caller's collection receives
   * the field's names and every renderer's keywords, the field itself is left unchanged, and in is
   * not read.
   */
  @Override
  public void setItems(int in, Collection labelNames) {
    labelNames.addAll(this.labelNames);
    if (areas != null) {
      for (BitmapTile p : areas) {
        labelNames.addAll(p.getKeywords());
      }
    }
    if (lines != null) {
      for (RenderableBase p : lines) {
        labelNames.addAll(p.getKeywords());
      }
    }
    if (fills != null) {
      for (PointRenderer p : fills) {
        labelNames.addAll(p.getKeywords());
      }
    }
    if (labelGroups != null) {
      for (LabelRenderer[] group : labelGroups) {
        for (LabelRenderer p : group) {
          labelNames.addAll(p.getKeywords());
        }
      }
    }
    if (outlines != null) {
      for (RenderableBase p : outlines) {
        labelNames.addAll(p.getKeywords());
      }
    }
    if (extrusions != null) {
      for (PointRenderer p : extrusions) {
        labelNames.addAll(p.getKeywords());
      }
    }
    if (icons != null) {
      for (MeshBatch os : icons) {
        labelNames.addAll(os.getKeywords());
      }
    }
    if (shields != null) {
      for (LabelPathLayer o : shields) {
        labelNames.addAll(o.getKeywords());
      }
    }
  }

  @Override
  public void setTags(Collection<String> tags) {
  }
}
