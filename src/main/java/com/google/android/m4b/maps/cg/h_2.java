/*
 * Renders a marker's info window into a Bitmap, using a view from the registered adapter or a
 * default title-and-snippet view. The private a(f_2) picks the view: it first asks the adapter's a
 * for a complete window, then its b for contents, and wraps contents or the default view in the
 * shared container. The public a(f_2, int, int) measures that view within the given bounds, lays
 * it out and draws it. The container and default view are reused for every marker, so each render
 * replaces the previous children.
 */
package com.google.android.m4b.maps.cg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class h_2 extends com.google.android.m4b.maps.y.c0_2.a_2 {

  private static final String a = h_2.class.getSimpleName();
  /**
   * Adapter set through a(b0_2); while it is null every marker falls back to the default view.
   */
  private com.google.android.m4b.maps.y.b0_2 e;
  private final com.google.android.m4b.maps.ay.b_2 b;
  private final ViewGroup c;
  private final g_2 d;

  /**
   * Creates a new instance.
   */
  private h_2(com.google.android.m4b.maps.ay.b_2 delegate, ViewGroup container, g_2 defaultView) {
    this.b = delegate;
    this.c = container;
    this.d = defaultView;
  }

  public void a(com.google.android.m4b.maps.y.b0_2 adapter) {
    // The delegate's a() is called before the adapter is swapped.
    b.a();
    this.e = adapter;
  }

  private View a(com.google.android.m4b.maps.model.internal.f_2 markerData) throws RemoteException {
    View view;
    try {
      com.google.android.m4b.maps.y.b0_2 adapter = e;
      // A complete window returned here is used as it is, without the container and its
      // background.
      view = adapter != null ? (View) com.google.android.m4b.maps.o.d_2.a(adapter.a(markerData)) : null;
    } catch (RemoteException ex) {
      // Remote failures from the adapter are rethrown as the unchecked model b0_2, so the
      // RemoteException catch in the public method never sees them.
      throw new com.google.android.m4b.maps.model.b0_2(ex);
    }
    if (view == null) {
      try {
        com.google.android.m4b.maps.y.b0_2 adapter = e;
        view = adapter != null ? (View) com.google.android.m4b.maps.o.d_2.a(adapter.b(markerData)) : null;
      } catch (RemoteException ex) {
        throw new com.google.android.m4b.maps.model.b0_2(ex);
      }
      // With no adapter view and a title for which q_2.a holds, no window is drawn at all.
      if (view == null && com.google.android.m4b.maps.z.q_2.a(markerData.getTitle())) {
        return null;
      }
      if (view == null) {
        d.a(markerData.getTitle());
        d.b(markerData.getSnippet());
        view = d;
      }
      // Children left from the previous marker are cleared first, because the container is shared
      // and a view can have only one parent.
      c.removeAllViews();
      c.addView(view);
      view = c;
    }
    return view;
  }

  @Override
  public Bitmap a(com.google.android.m4b.maps.model.internal.f_2 markerData, int maxWidth, int maxHeight) {
    View view = null;
    try {
      view = a(markerData);
    } catch (RemoteException e) {
      if (com.google.android.m4b.maps.ay.b0_2.a(a, Log.ERROR)) {
        Log.e(a, "Error while creating the info window.");
      }
      e.printStackTrace();
    }

    if (view == null) {
      return null;
    }

    // AT_MOST lets the view size itself to its content up to the bounds, so a 300 by 80 window
    // within 600 by 400 gives a 300 by 80 bitmap.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
    view.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    view.measure(widthSpec, heightSpec);
    int width = view.getMeasuredWidth();
    int height = view.getMeasuredHeight();
    // A view that measures zero in either direction gives null, because a bitmap cannot be created
    // with a zero side.
    if (width == 0 || height == 0) {
      if (com.google.android.m4b.maps.ay.b0_2.a(a, Log.WARN)) {
        Log.w(a, "Info window has a width or height of zero.");
      }
      return null;
    }
    view.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
  }

  /**
   * Creates a new renderer with a default popup container.
   */
  public static h_2 a(com.google.android.m4b.maps.ay.b_2 delegate, Context context, Resources resources) {
    LinearLayout container = new LinearLayout(context);
    container.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    container.setOrientation(LinearLayout.VERTICAL);
    container.setBackgroundDrawable(
        resources.getDrawable(com.google.android.m4b.maps.m_2.maps_popup_pointer_button_normal));
    g_2 defaultView = g_2.a(context);
    return new h_2(delegate, container, defaultView);
  }
}
