/*
 * Builds the RelativeLayout that overlays the map with its controls: a my-location button, a scale
 * view, a zoom control, a view taken from the q_2 controller, and a compass. Each control is added
 * hidden through a(View, int, LayoutParams), which also gives it its id, and the getters hand the
 * controls out so other code can show and drive them. Placement depends on two checks: g()
 * switches to an alternate arrangement, and g0_2.b() selects start/end rules instead of
 * left/right. a(int, int, int, int) pads the whole overlay, which moves every control inward
 * together.
 */
package com.google.android.m4b.maps.cg;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public final class i1_2 {
  private final Context c;
  private final Resources b;
  private final RelativeLayout a;
  private u_2 e;
  private j_2 f;
  private final q_2 g;
  private n1_2 h;
  private d1_2 d;

  /**
   * Anchors to the parent's start when g0_2.b() holds, and to its left edge otherwise.
   */
  private static void a(LayoutParams params) {
    params.addRule(com.google.android.m4b.maps.ay.g0_2.b()
        ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_LEFT);
  }

  /**
   * Anchors to the parent's end when g0_2.b() holds, and to its right edge otherwise.
   */
  private static void b(LayoutParams params) {
    params.addRule(com.google.android.m4b.maps.ay.g0_2.b()
        ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_RIGHT);
  }

  /**
   * Sets absolute margins, and when g0_2.b() holds also copies left to start and right to end, so
   * the margins follow the same side as the start/end rules.
   */
  private static void a(
      LayoutParams params, int left, int top, int right, int bottom) {
    params.setMargins(left, top, right, bottom);
    if (com.google.android.m4b.maps.ay.g0_2.b()) {
      params.setMarginStart(left);
      params.setMarginEnd(right);
    }
  }

  public i1_2(Context context, Resources resources, q_2 controller) {
    this.a = new RelativeLayout(context);
    a.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    this.c = context;
    this.b = resources;
    this.g = controller;

    // Controls get the ids 1 to 5 so that they can be anchored to each other in the layout.

    // MyLocation
    LayoutParams myLocationParams = new LayoutParams(-2, -2);
    // With g() holding, the button sits at the start, centred vertically; otherwise it sits at the
    // top of the end side.
    if (g()) {
      a(myLocationParams);
      myLocationParams.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      b(myLocationParams);
      myLocationParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }
    a(myLocationParams, 0,
                 resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin),
                 resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin), 0);
    ImageView uncreatedMyLocationButton = new ImageView(context);
    int drawableId = x1.a_2.a(context)
        ? com.google.android.m4b.maps.m_2.maps_btn_myl_wear : com.google.android.m4b.maps.m_2.maps_btn_myl;
    uncreatedMyLocationButton.setImageDrawable(resources.getDrawable(drawableId));
    uncreatedMyLocationButton.setVisibility(View.GONE);
    uncreatedMyLocationButton.setContentDescription(
        resources.getString(com.google.android.m4b.maps.p_2.maps_MY_LOCATION_ALT_TEXT));
    uncreatedMyLocationButton.setTag("GoogleMapMyLocationButton");
    e = new u_2(uncreatedMyLocationButton);
    a(e.a(), 2, myLocationParams);

    // Scale view
    LayoutParams scaleViewParams = new LayoutParams(-2, -1);
    b(scaleViewParams);
    // Stretches between the zoom control (id 1) and the my-location button (id 2), so those two
    // controls must keep those ids for this placement to hold.
    scaleViewParams.addRule(RelativeLayout.ABOVE, 1);
    scaleViewParams.addRule(RelativeLayout.BELOW, 2);
    a(scaleViewParams, 0,
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin),
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin),
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin));
    f = j_2.a(context, resources);
    a(f.a(), 3, scaleViewParams);

    // Zoom control
    LayoutParams zoomControlParams = new LayoutParams(-2, -2);
    // With g() holding, zoom sits at the top centre; otherwise it sits at the bottom of the end
    // side.
    if (g()) {
      zoomControlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      zoomControlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else {
      b(zoomControlParams);
      zoomControlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    a(zoomControlParams, 0, 0,
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin),
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_zoom_y_margin));
    d = d1_2.a(context, resources);
    a(d.a(), 1, zoomControlParams);

    // View supplied by the controller
    LayoutParams cellButtonParams = new LayoutParams(-2, -2);
    // Placed on the start or left side of the zoom control. alignWithParent lets it fall back to
    // the parent's edge while the zoom control is GONE, which it is at first.
    cellButtonParams.addRule(com.google.android.m4b.maps.ay.g0_2.b()
        ? RelativeLayout.START_OF : RelativeLayout.LEFT_OF, 1);
    cellButtonParams.alignWithParent = true;
    cellButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    a(cellButtonParams, 0, 0,
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin),
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_zoom_y_margin));
    a(controller.d(), 4, cellButtonParams);

    LayoutParams compassParams = new LayoutParams(-2, -2);
    // The compass mirrors the my-location button: on the end side centred vertically when g()
    // holds, otherwise at the top of the start side.
    if (g()) {
      b(compassParams);
      compassParams.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      a(compassParams);
      compassParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }
    a(compassParams,
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin),
        resources.getDimensionPixelSize(com.google.android.m4b.maps.l_2.maps_btn_margin),
        0, 0);
    h = new n1_2(context, resources);
    h.setTag("GoogleMapCompass");
    h.setContentDescription(resources.getString(com.google.android.m4b.maps.p_2.maps_COMPASS_ALT_TEXT));
    a(h, 5, compassParams);
  }

  private void a(View control, int id, LayoutParams params) {
    // Every control starts hidden, so nothing shows until its owner makes it visible.
    control.setVisibility(View.GONE);
    control.setId(id);
    a.addView(control, params);
  }

  private boolean g() {
    if (x1.a_2.a(c)) {
      return true;
    }
    return false;
  }

  public u_2 c() {
    return e;
  }

  public j_2 d() {
    return f;
  }

  public q_2 e() {
    return g;
  }

  public n1_2 f() {
    return h;
  }

  public d1_2 b() {
    return d;
  }

  public void a(int left, int top, int right, int bottom) {
    a.setPadding(left, top, right, bottom);
  }

  public View a() {
    return a;
  }
}
