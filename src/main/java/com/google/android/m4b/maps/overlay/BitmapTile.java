/*
 * Holds one encoded raster image and draws it as a single textured quad, decoding it lazily on the
 * first draw after creation or after prepare. The decoded bitmap is uploaded to a texture and then
 * recycled. The quad's texture coordinates come from a static map shared by all tiles and keyed by
 * texture scale. While pending is set, a successful decode also starts a 250 ms fade-in from the
 * time given to setStartTime. prepare and release unload the texture and set pending again, so the
 * next draw decodes anew.
 */
package com.google.android.m4b.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.m4b.maps.animation.Fade;
import com.google.android.m4b.maps.buffer.VertexBuffer;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.gl.Texture;
import com.google.android.maps.model.FeatureSet.FeatureIterator;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.vectortile.TileLayer;
import com.google.android.m4b.maps.render.RenderState;
import com.google.android.m4b.maps.view.DrawState;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Raster tile drawn as a single textured quad.
 */
public final class BitmapTile extends RenderableBase {

  /** Texture coordinate buffers shared between tiles, keyed by texture scale. */
  private static final Map<Float, VertexBuffer> scaleTextures =
      Collections.synchronizedMap(new TreeMap<Float, VertexBuffer>());

  /** Source tile data */
  private final byte[] data;

  /** Filtered image */
  private volatile Texture texture;

  /** Texture coordinates */
  private VertexBuffer vertices;

  /** Fade mechanism */
  private Fade fade;
  
  /**
   * Indicates whether this tile still has to fade in once its texture is loaded
   */
  private boolean pending;
  
  /**
   * Start time of the fade-in
   */
  private long startTime;

  private BitmapTile(byte[] data, Set<String> featureNames) {
    super(featureNames);
    this.data = data;
    pending = true;
    startTime = 0;
  }

  /**
   * Reads only the first feature of the iterator, which must be a TileLayer, and keeps its image
   * bytes; name indices outside the bounds of strings are skipped, so -1 or strings.length adds no
   * name.
   */
  public static BitmapTile create(Tile tile, String[] strings, FeatureIterator features,
      DrawContext dc) {
    Set<String> featureNames = new HashSet<String>();
    TileLayer raster = (TileLayer) features.next();
    for (int index : raster.getIndices()) {
      if (index >= 0 && index < strings.length) {
        featureNames.add(strings[index]);
      }
    }
    return new BitmapTile(raster.getData(), featureNames);
  }

  /**
   * RGB_565 keeps no alpha channel. An OutOfMemoryError yields null, which draw treats as not
   * loaded and retries on its next call.
   */
  private Bitmap decodeBitmap(DrawContext dc) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inPurgeable = true;
    o.inInputShareable = true;
    o.inPreferredConfig = Bitmap.Config.RGB_565;
    Bitmap image = null;
    try {
      image = dc.getBitmapDecoder().decode(data, o);
    } catch (OutOfMemoryError ex) {
      // Decoding failed; no bitmap is returned
    }
    return image;
  }

  @Override
  public void prepare(DrawContext dc) {
    if (texture != null) {
      texture.unload();
      texture = null;
      pending = true;
    }
  }

  @Override
  public void release(DrawContext dc) {
    prepare(dc);
    items.clear();
  }

  /**
   * Mark the tile as loaded
   */
  public void markLoaded() {
    pending = false;
  }
  
  /**
   * Determine whether this tile has not finished loading yet
   * @return true if the tile is still pending
   */
  public boolean isPending() {
    return pending;
  }
  
  @Override
  public int getByteCount() {
    // Estimated footprint: 96 plus the encoded bytes plus 16, so 1000 data bytes give 1112 and
    // null data gives 96.
    return 96 + (data != null ? data.length + 16 : 0);
  }

  public static BitmapTile createFromBytes(byte[] data, Tile tileInfo, DrawContext dc) {
    return new BitmapTile(data, new HashSet<String>());
  }

  public static void setupGl(DrawContext dc) {
    GL10 gl = dc.getGl();
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    dc.pushState();
    dc.program.use(dc);
  }

  @Override
  public void draw(DrawContext dc, DrawState ds, RenderState rs) {
    // Reads the volatile field once so the null test and the later bind see the same texture.
    Texture tex = texture;
    if (tex == null) {
      Bitmap image = null;

      if (pending) {
        // A pending tile decodes only if this wait succeeds; otherwise nothing is drawn this frame
        // and the next draw tries again.
        if (dc.tryWait(20000)) {
          image = decodeBitmap(dc);
          fade = new Fade(startTime, 250L, Fade.Mode.FADE_IN);
        }
      } else {
        dc.waitFor(20000);
        image = decodeBitmap(dc);
      }

      if (image != null) {
        tex = new Texture(dc);
        tex.setFiltered(true);
        tex.load(image);
        texture = tex;
        float scale = tex.getScale();
        VertexBuffer verts;
        // Tiles with equal scale share one buffer. Scale 1.0 puts the far corners at 65536 and
        // scale 0.5 at 32768, listed (0,0),(0,v),(v,0),(v,v) for the four-vertex strip drawn
        // below.
        if (scaleTextures.containsKey(scale)) {
          verts = scaleTextures.get(scale);
        } else {
          verts = new VertexBuffer(8);
          // 16.16 fixed point
          int v = (int) (65536.0f * scale);
          verts.addVertex(0, 0);
          verts.addVertex(0, v);
          verts.addVertex(v, 0);
          verts.addVertex(v, v);
          scaleTextures.put(scale, verts);
        }
        vertices = verts;
        image.recycle();
      }
    }

    if (tex == null) {
      return;
    }

    GL10 gl = dc.getGl();
    vertices.bind(dc);
    tex.bind(gl);
    // 65536 is fully opaque in 16.16 fixed point
    int alpha = 65536;
    if (fade != null) {
      alpha = fade.getAlpha(dc);
      // At full opacity the fade is dropped and pending is cleared, so later frames draw at 65536
      // without asking the fade.
      if (alpha == 65536) {
        fade = null;
        pending = false;
      }
    }
    // All four channels get alpha because setupGl blends with GL_ONE for the source, so under
    // GL_MODULATE the colours must shrink along with alpha for the fade to show.
    gl.glColor4x(alpha, alpha, alpha, alpha);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
  }
  
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  @Override
  public int getVertexCount() {
    Texture tex = texture;
    return tex != null ? tex.getVertexCount() : 0;
  }
}
