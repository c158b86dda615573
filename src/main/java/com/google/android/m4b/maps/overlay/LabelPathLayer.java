/*
 * Builds the label geometry for one tile's line features in two passes over the same iterator. The
 * first pass only adds up vertex and index counts and collects feature names. It stops at the
 * first feature that is not indexed, or before the running vertex total would pass 4096. The
 * constructor sizes four buffers from those totals. The second pass simplifies each counted path
 * and hands it to the shared LabelPlacer, which fills the text, path and line buffers. draw then
 * renders an optional halo pass and an icon-and-text pass from those buffers.
 */
package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.buffer.IconBuffer;
import com.google.android.m4b.maps.buffer.PathBuffer;
import com.google.android.m4b.maps.buffer.TextBuffer;
import com.google.android.m4b.maps.buffer.VertexBuffer;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.gl.LabelPlacer;
import com.google.android.maps.model.Attributes;
import com.google.android.m4b.maps.vectortile.BoundingBox;
import com.google.android.m4b.maps.vectortile.Feature;
import com.google.android.maps.model.FeatureSet.FeatureIterator;
import com.google.android.m4b.maps.vectortile.IndexedFeature;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.Polyline;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.render.LayerType;
import com.google.android.m4b.maps.render.RenderState;
import com.google.android.m4b.maps.view.DrawState;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderable collection for labels placed along line features.
 *
 */
public final class LabelPathLayer extends RenderableBase {

  private static final int MAX_SPAN = 800;

  private static final int[] FACE_INDICES = {12, 13, 14, 15, 16, 17, 18, 19};

  private static final float SQRT2 = (float) Math.sqrt(2.0);

  private static volatile boolean initialized = false;

  private final TextBuffer textBuffer;
  private final IconBuffer iconBuffer;
  private final VertexBuffer lineBuffer;

  private final PathBuffer pathBuffer;

  /** Tile this layer was built for */
  private final Tile tileInfo;

  /**
   * Buffer sizes accumulated while scanning the features.
   */
  static final class Cursor {
    /**
     * Running totals from the first scan of create; the constructor uses them as buffer
     * capacities.
     */
    int vertexOffset;
    int indexOffset;

    private Cursor() {}
  }

  /**
   * Initialize buffers locally for the lifetime of this tile.
   *
   * @param tile tile this layer is built for
   * @param cursor buffer sizes
   * @param names feature names used in this tile
   */
  private LabelPathLayer(Tile tile, Cursor cursor, Set<String> names) {
    super(names);
    tileInfo = tile;
    // The text, icon and line buffers are all sized by the vertex total, and the path buffer by
    // the index total.
    textBuffer = new TextBuffer(cursor.vertexOffset);
    iconBuffer = new IconBuffer(cursor.vertexOffset);
    lineBuffer = new VertexBuffer(cursor.vertexOffset);
    pathBuffer = new PathBuffer(cursor.indexOffset);
  }

  public static LabelPathLayer create(Tile tile, String[] strings, FeatureIterator features) {
    // Scan for content and collect the name subset.  Also calculate
    // geometry requirements.
    Set<String> names = new HashSet<String>();
    Cursor cursor = new Cursor();
    int featureCount = 0;
    features.rewind();
    while (features.hasNext()) {
      Feature feature = features.next();
      if (!(feature instanceof IndexedFeature)) {
        break;
      }

      // Four vertices and 2·s+(s−1) triangles per polyline. For example, 5 vertices give s=4, so
      // 16 vertices and 3·(8+3)=33 indices are added.
      int segments = ((IndexedFeature) feature).getHeader().getVertexCount() - 1;
      int vertexOffset = cursor.vertexOffset;
      // A feature that would push the vertex total past 4096 ends the scan, and no later feature
      // is counted.
      if (vertexOffset + 4 * segments > 4096) {
        break;
      }
      cursor.vertexOffset += 4 * segments;
      cursor.indexOffset += 3 * (2 * segments + (segments - 1));
      featureCount++;

      for (int i : feature.getIndices()) {
        if (i >= 0 && i < strings.length) {
          names.add(strings[i]);
        }
      }
    }
    // The second pass walks the iterator again after this call and processes at most featureCount
    // features, the same ones the first pass accepted.
    features.reset();
    LabelPathLayer result = new LabelPathLayer(tile, cursor, names);

    // Place labels along the simplified paths
    final BoundingBox bounds = tile.getBoundingBox();
    final LabelPlacer labelPlacer = LabelPlacer.getInstance();
    while (featureCount-- > 0 && features.hasNext()) {
      // Peeks first and advances only at the end of the loop body, so a feature without attributes
      // is still consumed.
      Feature tmp = features.peek();
      if (!(tmp instanceof IndexedFeature)) {
        break;
      }
      IndexedFeature feature = (IndexedFeature) tmp;
      final Polyline foo = feature.getHeader();
      // Tolerance is one 256th of the tile width; for a width of 4096 that is 16 units.
      final Polyline path = foo.simplify(bounds.getWidth() * 1.0f / 256.0f);
      final int segments = path.getVertexCount() - 1;
      final int vertexOffset = result.textBuffer.getVertexCount();
      final int vertexCount = 4 * segments;
      // The icon offset is the text vertex count before this feature plus this feature's 4·s
      // vertices.
      final int indexOffset = vertexOffset + vertexCount;
      final Point2 origin = bounds.getMin();
      final int width = bounds.getWidth();
      final Attributes attributes = feature.getAttributes();
      if (attributes.getCount() > 0) {
        float attrScale = attributes.getAttribute(0).getScale();
        int script = attributes.getAttribute(attributes.getCount() - 1).getIndex();
        // For example, width 4096 and attribute scale 2 give 4096·2·1.25/256 = 40. Indoor-flagged
        // features place with +40, all others with −40.
        float size = width * attrScale * 1.25f / 256.0f;
        float space;
        if (feature.isIndoorFlagged()) {
          space = size;
        } else {
          space = -size;
        }
        result.iconBuffer.setOffset(indexOffset);
        result.iconBuffer.addVertex(script, vertexCount);
        float angle;
        // The angle limit shrinks with kind and with scale: kind 1 at scale 2 gives 180, kind 3
        // gives 80, and any other kind gives 40.
        switch (feature.getKind()) {
          case 1:
            angle = 360.0f / attrScale;
            break;
          case 2:
            angle = 240.0f / attrScale;
            break;
          case 3:
            angle = 160.0f / attrScale;
            break;
          default:
            angle = 80.0f / attrScale;
        }
        labelPlacer.placeAlongPath(path, space, origin, width, angle,
            result.textBuffer, result.pathBuffer, result.lineBuffer, null);
      }
      features.next();
    }
    return result;
  }

  @Override
  public void prepare(DrawContext dc) {
    textBuffer.prepare(dc);
    iconBuffer.prepare(dc);
    lineBuffer.prepare(dc);
    pathBuffer.prepare(dc);
  }

  @Override
  public void release(DrawContext dc) {
    textBuffer.release(dc);
    iconBuffer.release(dc);
    lineBuffer.release(dc);
    pathBuffer.release(dc);
  }

  @Override
  public int getByteCount() {
    return 184
        + textBuffer.getByteCount()
        + iconBuffer.getByteCount()
        + lineBuffer.getByteCount()
        + pathBuffer.getByteCount();
  }

  public static void setupGl(DrawContext dc) {
    GL10 gl = dc.getGl();
    dc.pushState();
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
  }

  @Override
  public void draw(DrawContext dc, DrawState ds, RenderState rs) {
    // Draws nothing when placement produced no path indices.
    if (pathBuffer.getCount() == 0) {
      return;
    }
    textBuffer.bind(dc);
    lineBuffer.bind(dc);

    // Once at least 0.5 has passed since the tile loaded, the texture matrix is stretched by √2
    // along s. It is reset to identity at the end of draw, so later layers are unaffected.
    boolean fade = ds.getTime() - tileInfo.getLoadedTime() >= 0.5f;
    if (fade) {
      dc.getGl().glMatrixMode(GL10.GL_TEXTURE);
      dc.getGl().glLoadIdentity();
      dc.getGl().glScalef(SQRT2, 1, 1);
      dc.getGl().glMatrixMode(GL10.GL_MODELVIEW);
    }

    LayerType layerType = rs.getLayerType();
    // The texture-10 pass runs only for NORMAL and TERRAIN layer types; the texture-11 pass below
    // runs for every type. Both draw 8/2 = 4 from the path buffer.
    if (layerType == LayerType.NORMAL || layerType == LayerType.TERRAIN) {
      dc.getTextures().select(10).bind(dc.getGl());
      dc.getGl().glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
      pathBuffer.draw(dc, FACE_INDICES.length / 2);
    }

    dc.getTextures().select(11).bind(dc.getGl());
    dc.endBatch();
    iconBuffer.draw(dc);
    pathBuffer.draw(dc, FACE_INDICES.length / 2);

    if (fade) {
      dc.getGl().glMatrixMode(GL10.GL_TEXTURE);
      dc.getGl().glLoadIdentity();
      dc.getGl().glMatrixMode(GL10.GL_MODELVIEW);
    }
  }

  @Override
  public int getVertexCount() {
    return textBuffer.getVertexCount()
        + iconBuffer.getVertexCount()
        + lineBuffer.getVertexCount()
        + pathBuffer.getVertexCount();
  }
}
