package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.render.RenderPass;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base class for renderables that stores their keywords.
 */
public abstract class RenderableBase
    implements Renderable {

  /**
   * The objects held by this renderable.
   */
  protected List<Object> items = new ArrayList<Object>();

  /**
   * The keywords associated with this instance.
   */
  private final Set<String> keywords;

  /**
   * Base constructor for the renderable instances to store the keywords.
   * @param keywords A list of the keywords associated with this instance.
   */
  public RenderableBase(final Set<String> keywords) {
    // The set is kept by reference and not copied, so later changes the caller makes show through
    // getKeywords().
    this.keywords = keywords;
  }

  public final Set<String> getKeywords() {
    return keywords;
  }

  public abstract int getVertexCount();

  @Override
  public abstract void draw(DrawContext context, DrawState state,
    RenderPass feature);

  public abstract int getByteCount();

  @Override
  public abstract void prepare(DrawContext context);

  @Override
  public abstract void release(DrawContext context);

}
