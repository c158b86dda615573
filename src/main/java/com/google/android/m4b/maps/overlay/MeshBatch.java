package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.animation.FadeAnimation;
import com.google.android.m4b.maps.settings.Settings;
import com.google.android.m4b.maps.settings.SettingsProvider;
import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.buffer.ColorArray;
import com.google.android.m4b.maps.buffer.ColorBuffer;
import com.google.android.m4b.maps.buffer.ElementArray;
import com.google.android.m4b.maps.buffer.IndexBuffer;
import com.google.android.m4b.maps.buffer.IndexBufferBase;
import com.google.android.m4b.maps.buffer.VertexArray;
import com.google.android.m4b.maps.buffer.VertexBuffer;
import com.google.android.m4b.maps.render.RenderPass;
import com.google.android.m4b.maps.vectortile.Attributes2;
import com.google.android.m4b.maps.vectortile.BoundingBox;
import com.google.android.m4b.maps.vectortile.Feature;
import com.google.android.m4b.maps.vectortile.FeatureList;
import com.google.android.m4b.maps.vectortile.FeatureRecord;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.vectortile.TriangleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class is responsible for managing all the meshes for the background
 * areas and polygons for one tile.
 */
public final class MeshBatch extends RenderableBase {

  /**
   * Reference direction used to shade the outline quads by their direction.
   */
  private static final Point2 MAX_EXTENT = new Point2(46340, 46340, 0);

  /**
   * A helper struct for storing the buffer capacities prior to construction.
   */
  static final class BatchCounters {
    /**
     * Upper bounds gathered by build(). Hidden records are counted too, as are records that
     * addPolygon later skips, so the buffers can be larger than what gets filled.
     */
    int vertexCount;
    int colorCount;
    int indexCount;
    int lineIndexCount;
  }

  /**
   * Sorts feature records by descending start index.
   */
  private static final Comparator<FeatureRecord> DEPTH_ORDER =
    new Comparator<FeatureRecord>() {
      @Override
      public final int compare(final FeatureRecord lhs,
          final FeatureRecord rhs) {
        // A higher start index sorts first. Collections.sort is stable, so equal start indices
        // keep their scan order.
        return rhs.getStartIndex() - lhs.getStartIndex();
      }
    };

  /**
   * Build a mesh batch for a tile.
   */
  public static MeshBatch build(final Tile source, final String[] names,
      final FeatureList.FeatureIterator it) {
    // Settings used to hide features.
    Settings settings = SettingsProvider.get().getSettings();

    // FeatureRecords for this tile
    ArrayList<FeatureRecord> features = new ArrayList<FeatureRecord>(128);
    BatchCounters counters = new BatchCounters();

    // Scan the FeatureRecords to see how many vertices/indices will be needed,
    // and terminate the batch when it would hold more than 16384 vertices.
    Set<String> keywords = new HashSet<String>();
    // Stops at the first item that is not a FeatureRecord without advancing, so that item stays
    // current for the caller.
    while (it.hasNext()) {
      Feature feature = it.current();
      if (!(feature instanceof FeatureRecord)) {
        break;
      }
      FeatureRecord record = (FeatureRecord) feature;
      // Worked example: 10 triangles with 4 marked edges need 30 + 16 = 46 vertices, 30 colors, 24
      // quad indices and 8 line indices.
      int vertexIncrement = record.getKeysHeader().getTriangleCount() * 3;
      int edgeCount = record.countSetBits();
      // Each marked edge adds four vertices for its outline quad.
      int indexIncrement = vertexIncrement + 4 * edgeCount;
      // A batch holds at most 0x4000 vertices. The first record is always taken, even when it
      // alone exceeds the cap, so one large record cannot keep the iterator from moving. A
      // rejected record is not consumed and stays current for the next call.
      if (counters.vertexCount + indexIncrement <= 0x4000
          || counters.vertexCount <= 0) {
        counters.vertexCount += indexIncrement;
        counters.colorCount += vertexIncrement;
        counters.indexCount += 6 * edgeCount;
        counters.lineIndexCount += 2 * edgeCount;
      } else {
        break;
      }
      // Names are collected before the hide test, so hidden records still add keywords. Indices
      // outside names are ignored.
      for (int strIndex : feature.getIndices()) {
        if (strIndex >= 0 && strIndex < names.length) {
          keywords.add(names[strIndex]);
        }
      }
      // A record is dropped if its extended flag is set, or if settings exist and hide its
      // extension. It was already counted above.
      boolean hide = record.hasExtendedFlag()
          || (settings != null && settings.isHidden(record.getExtension()));
      if (!hide) {
        features.add(record);
      }
      it.next();
    }

    // Sort the features in depth-order
    Collections.sort(features, DEPTH_ORDER);

    BoundingBox bounds = source.getBounds();
    // Step per start or end index when addPolygon turns those indices into z offsets.
    float scale = (float) Point2.length(bounds.getMin().getDelta());

    // Build a MeshBatch to contain all the vertices for these FeatureRecords.
    MeshBatch instance = new MeshBatch(counters, keywords);
    for (FeatureRecord feature : features) {
      instance.addPolygon(bounds, feature, scale);
    }
    // Quad indices staged in indexBuffer are appended after all fill triangles, so one
    // GL_TRIANGLES draw of fillBuffer covers both. The staging buffer is reset afterwards.
    instance.fillBuffer.copyIndices((IndexBuffer) instance.indexBuffer, 0,
        instance.indexBuffer.size());
    ((IndexBuffer) instance.indexBuffer).reset(null);
    return instance;
  }

  private final VertexBuffer vertices;

  private final ColorBuffer colors;

  private final IndexBuffer fillBuffer;

  private final IndexBuffer outlineBuffer;

  private final IndexBufferBase indexBuffer;

  private final Point2 corner0;

  private final Point2 corner1;

  private final Point2 corner2;

  private final Point2 screen0;

  private final Point2 screen1;

  private final Point2 screen2;

  private final Point2 offset0;

  private final Point2 offset1;

  private final Point2 scratch;

  // Fade animation; cleared once it reaches full scale.
  private FadeAnimation fadeAnimation = new FadeAnimation();

  /**
   * Construct an instance of this renderable, size the internal buffers
   * appropriately for the vertex / index counts specified.
   * @param counters The buffer size requirements for this instance.
   * @param keywords The keywords associated with this batch.
   */
  private MeshBatch(final BatchCounters counters,
      final Set<String> keywords) {
    super(keywords);

    vertices = new VertexArray(counters.vertexCount);
    // Both triangles and quads add exactly one color per vertex, so colors need the same capacity
    // as vertices.
    colors = new ColorArray(counters.vertexCount);
    // colorCount equals three indices per triangle and indexCount six per quad, which together
    // hold every index copied in at the end of build().
    fillBuffer =
        new ElementArray(counters.indexCount + counters.colorCount);
    outlineBuffer =
        new ElementArray(counters.lineIndexCount);
    indexBuffer = new IndexBuffer(counters.indexCount);

    corner0 = new Point2();
    corner1 = new Point2();
    corner2 = new Point2();
    screen0 = new Point2();
    screen1 = new Point2();
    screen2 = new Point2();
    offset0 = new Point2();
    offset1 = new Point2();
    scratch = new Point2();
  }

  @Override
  public final void prepare(final DrawContext context) {
    vertices.prepare(context);
    colors.prepare(context);
    fillBuffer.prepare(context);
    outlineBuffer.prepare(context);
  }

  @Override
  public final void release(final DrawContext context) {
    vertices.release(context);
    colors.release(context);
    fillBuffer.release(context);
    outlineBuffer.release(context);
  }

  @Override
  public final int getByteCount() {
    return vertices.byteCount() + 352 + colors.byteCount()
        + fillBuffer.byteCount() + outlineBuffer.byteCount()
        + ((IndexBuffer) indexBuffer).byteCount();
  }

  /**
   * Some setup common to all meshBatch instances in this particular pass.
   * @param context The drawing context.
   * @param level The rendering level of the pass.
   */
  public static void applyPassState(
      final DrawContext context, final int level) {
    GL10 gl = context.getGl();

    // Our overall state here is the same for all batches, so do any GL state
    // setup common to the pass here.
    context.resetPolygonState();
    context.resetDepthState();
    // In GL fixed point 0x10000 is 1.0, so factor and units are both 1.
    gl.glPolygonOffsetx(0x10000, 0x10000);
    if (level == 11) {
      // ZERO, ONE blending leaves every color in the buffer unchanged during level 11.
      gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE);
      gl.glDepthFunc(GL10.GL_LESS);
    } else if (level == 12) {
      context.enableLineState();
      // LEQUAL, unlike the LESS of level 11, lets level 12 fragments pass at a depth equal to what
      // is already stored.
      gl.glDepthFunc(GL10.GL_LEQUAL);

      // Draw line outlines over the top of our fill geometry for all
      // of the batches.
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      // Draw one pixel wide lines.
      gl.glLineWidthx(0x10000);
    }
  }

  @Override
  public final void draw(final DrawContext context, final DrawState state,
      final RenderPass drawContext) {
    // No vertices means every record was hidden or had no triangles or colors.
    if (vertices.nextIndex() == 0) {
      return;
    }
    vertices.bind(context);
    colors.bind(context);

    int scale = 0x10000;
    // Once the fade reaches 0x10000, the animation is dropped and later frames skip it.
    if (fadeAnimation != null) {
      scale = fadeAnimation.getScale(context);
      if (scale == 0x10000) {
        fadeAnimation = null;
      } else {
        // Scale only along z while fading.
        GL10 gl = context.getGl();
        gl.glScalex(0x10000, 0x10000, scale);
      }
    }

    if (drawContext.getLevel() == 11) {
      fillBuffer.draw(context, GL10.GL_TRIANGLES);
    } else if (drawContext.getLevel() == 12) {
      fillBuffer.draw(context, GL10.GL_TRIANGLES);
      // Outlines are drawn only after the fade has finished.
      if (scale == 0x10000) {
        outlineBuffer.draw(context, GL10.GL_LINES);
      }
    }
  }

  @Override
  public final int getVertexCount() {
    return vertices.count() + colors.count() + fillBuffer.count()
        + outlineBuffer.count() + ((IndexBuffer) indexBuffer).count();
  }

  private void addPolygon(final BoundingBox source, final FeatureRecord feature,
      final float scale) {
    Attributes2 tag = feature.getTag();
    TriangleList mesh = feature.getKeysHeader();
    int numTriangles = mesh.getTriangleCount();
    int numColors = tag.size();
    // Records without triangles or colors add nothing, although build() reserved room for them.
    if (numTriangles != 0 && numColors != 0) {
      // The local origin is the pin-point for this tile in our map projection.
      Point2 origin = source.getMin();
      int extent = source.getWidth();

      // The start index raises every vertex by mask * scale in z. The end index lifts the base
      // corners by patch * scale. Outline quads therefore span from the base edge up to the raised
      // edge.
      int mask = feature.getStartIndex();
      int patch = feature.getEndIndex();
      // Allow the feature shift index to raise some Z above 0.
      offset0.set(0, 0, (int) (mask * scale));

      // Alpha of both colors is capped at 160.
      int fillColor = withAlpha(tag.get(0), 160);
      int lineColor = 0;
      if (numColors > 1) {
        lineColor = withAlpha(tag.get(1), 160);
      } else {
        // Blend each channel 3/4 of the way toward white.
        lineColor = ((fillColor & 0xFF0000) >> 16) + 765;
        // Each channel becomes (c + 765) >> 2, so 0 gives 191 and 255 stays 255. Alpha comes from
        // fillColor.
        lineColor = (lineColor >> 2) << 16 | (fillColor & 0xFF000000);
        lineColor |= ((((fillColor & 0x00FF00) >> 8) + 765) >> 2)
            << 8;
        lineColor |= ((fillColor & 0x0000FF) + 765) >> 2;
      }

      // Now fill out the geometry.
      for (int tri = 0; tri < numTriangles; ++tri) {
        // This index and the next two are cast to short for the fill buffer.
        int indexZero = vertices.nextIndex();
        mesh.getTriangle(tri, corner0, corner1, corner2);
        // Transform to local coordinates used by VertexBuffer.add()
        Point2.sub(corner0, origin, corner0);
        Point2.sub(corner1, origin, corner1);
        Point2.sub(corner2, origin, corner2);

        if (patch != 0) {
          offset1.set(0, 0, (int) (patch * scale));
          Point2.add(corner0, offset1, corner0);
          Point2.add(corner1, offset1, corner1);
          Point2.add(corner2, offset1, corner2);
        }

        // Allow the feature shift to raise some Z above the global fill.
        Point2.add(corner0, offset0, screen0);
        Point2.add(corner1, offset0, screen1);
        Point2.add(corner2, offset0, screen2);

        vertices.add(screen0, extent);
        vertices.add(screen1, extent);
        vertices.add(screen2, extent);
        colors.add(fillColor, 3);

        fillBuffer.addTriangle(
            (short) indexZero, (short) (indexZero + 1), (short) (indexZero + 2));

        // Add outline quads for the marked edges of this triangle.
        if (feature.testBit(tri, 0)) {
          // Bits 0, 1 and 2 select edges 0-1, 1-2 and 2-0. Base corners pair with their raised
          // screen points.
          addQuad(corner0, corner1, screen0, screen1, extent, lineColor);
        }
        if (feature.testBit(tri, 1)) {
          addQuad(corner1, corner2, screen1, screen2, extent, lineColor);
        }
        if (feature.testBit(tri, 2)) {
          addQuad(corner2, corner0, screen2, screen0, extent, lineColor);
        }
      }
    }
  }

  private void addQuad(final Point2 z0, final Point2 z1, final Point2 z2,
      final Point2 z3, final int extent, final int color) {
    // 0 2
    // 1 3
    int indexZero = vertices.nextIndex();
    // Stored as base a, raised a, base b, raised b, matching the sketch above. The outline line
    // joins the two raised points, 1 and 3.
    vertices.add(z0, extent);
    vertices.add(z2, extent);
    vertices.add(z1, extent);
    vertices.add(z3, extent);
    indexBuffer.addQuad(indexZero + 1, indexZero + 0, indexZero + 3,
        indexZero + 2);
    outlineBuffer.addLine((short) (indexZero + 1), (short) (indexZero + 3));

    // Shade the quad by the direction of its edge.
    Point2.sub(z1, z0, scratch);
    // The absolute projection of the edge direction onto MAX_EXTENT. An edge perpendicular to it
    // yields 0.
    int factor = (int) (Point2.dot(scratch, MAX_EXTENT) / scratch.length());
    if (factor < 0) {
      factor = -factor;
    }
    // Scale to the range 0.7 -- 1.0
    factor = factor * 0x4CCC >> 16;
    // 0x4CCC and 0xB333 are about 0.3 and 0.7 in 16.16 fixed point. A factor of 0 gives 0xB333, so
    // a channel of 200 becomes 140.
    factor = 0xB333 + factor;
    int shade = ((color & 0xFF) * factor) >> 16;
    shade |= (((color >> 16) & 0xFF) * factor) >> 16 << 16;
    shade |= (((color >> 8) & 0xFF) * factor) >> 16 << 8;
    // Alpha passes through unshaded.
    shade |= color & 0xFF000000;
    colors.add(shade, 4);
  }

  /**
   * Given an Android color ARGB value and a maximum alpha value, return the
   * color normalized to the maximum alpha.
   */
  private static int withAlpha(final int color, final int maxAlpha) {
    // Alpha above maxAlpha is clamped and lower alpha is kept: 0xFF becomes 160 (0xA0), 0x80 stays
    // 0x80. RGB is untouched.
    return (color & 0xFFFFFF)
        | (Math.min((color >> 24) & 0xFF, maxAlpha) << 24);
  }
}
