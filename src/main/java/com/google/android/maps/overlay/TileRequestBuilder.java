/*
 * Builds the encoded tile request string. Each public entry point starts from ProtoMessages.copy
 * of a validated request and adds a viewport derived from the TileProjection. It then adds either
 * a custom style operation or layer and style entries chosen by map type. Finally it serializes
 * the proto and appends its encoding to the caller's options after "bpb=". The helpers keep no
 * state of their own.
 */
package com.google.android.maps.overlay;

import android.graphics.Point;

import com.google.android.m4b.maps.base.Checks;
import com.google.android.m4b.maps.encoding.ByteEncoding;
import com.google.android.maps.model.LatLng2;
import com.google.android.m4b.maps.proto.ProtoMessage;
import com.google.android.m4b.maps.proto.ProtoMessages;
import com.google.android.m4b.maps.ui.MapStyleData;

import geoprotos.PointProtos;
import tileprotos.LayerProtos;
import tileprotos.StyleProtos;
import tileprotos.StylerProtos;
import tileprotos.ViewportProtos;

import java.io.IOException;

/**
 * Builder which adds map config options and viewport information to a map
 * request proto and encodes it.
 */
final class TileRequestBuilder {
  private static final int VERSION_INVALIDATE = 999999;
  private static final int PIXELS_PER_VALUE_INVALIDATE = 2048;

  /**
   * Serialization failures become an unchecked IllegalStateException. The result is
   * dataRequestOptions followed directly by "bpb=" and the encoded bytes, so any separator must
   * already end the options string.
   */
  private static String signRequest(ProtoMessage request, String dataRequestOptions) {
    byte[] signature = null;
    try {
      signature = request.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    String b64 =
        String.valueOf(ByteEncoding.instance()
            .encode(signature));
    return new StringBuilder(String.valueOf(dataRequestOptions).length() + 4 + b64.length())
        .append(dataRequestOptions).append("bpb=").append(b64).toString();
  }

  private static void addTileOptions(ProtoMessage request, int layerType) {
    ProtoMessage tileOptions =
        new ProtoMessage(LayerProtos.LAYER);
    tileOptions.setInt(1, layerType);
    tileOptions.setInt(3, VERSION_INVALIDATE);
    request.addMessage(2, tileOptions);
  }

  private static void addViewport(
      ProtoMessage request, TileProjection projection, int rTiRes) {
    int zoom = (int) projection.camera.zoom;
    ProtoMessage tvpms =
        new ProtoMessage(ViewportProtos.VIEWPORT_REQUEST);
    ProtoMessage info =
        new ProtoMessage(ViewportProtos.VIEWPORT);
    info.setInt(2, zoom);
    ProtoMessage sizePx =
        new ProtoMessage(ViewportProtos.SIZE);
    // Example: width 1080, scale 2.0 and rTiRes 1 give min(ceil(1080 / 2.0), floor(2048 / 2.0)) =
    // min(540, 1024) = 540. width / rTiRes is integer division, so with rTiRes 2 an odd width
    // loses its last pixel first.
    sizePx.setInt(1, clampedTileCount(projection.width / rTiRes, projection.scale / rTiRes));
    sizePx.setInt(2, clampedTileCount(projection.height / rTiRes, projection.scale / rTiRes));
    info.setMessage(1, sizePx);
    ProtoMessage centerE7 =
        new ProtoMessage(PointProtos.LAT_LNG_E7);
    LatLng2 target = projection.camera.target;
    // If there is an offset, calculate the new target based on pixel offset.
    if( projection.originX != projection.insetX || projection.originY != projection.insetY) {
      target = projection.pointToLatLng(new Point(projection.width/2, projection.height/2));
    }
    // toE7 rounds degrees times 10^7, so 180 degrees becomes 1,800,000,000, which still fits in an
    // int.
    centerE7.setInt(1 /* latitude */, toE7(target.latitude));
    centerE7.setInt(2 /* longitude */, toE7(target.longitude));
    info.setMessage(3, centerE7);
    tvpms.setMessage(4, info);
    request.addMessage(1, tvpms);
  }

  private static void addMapTypeStyle(ProtoMessage request, int mapType) {
    Checks.checkArgument(
        mapType != 0 /* MAP_TYPE_NONE */,
        "Shouldn't fetch for MAP_TYPE_NONE");

    // An existing style message is reused and changed in place. A new one is attached only in the
    // cases that add an operation, and the null check before adding keeps a reused message from
    // being added twice.
    ProtoMessage styleCmds = request.getMessage(3);
    if (styleCmds == null) {
      styleCmds = new ProtoMessage(StyleProtos.STYLE);
    }
    switch (mapType) {
      case 2:
        addTileOptions(request, 1);
        break;

      case 3:
        addTileOptions(request, 4);
        addTileOptions(request, 0);
        ProtoMessage hsv =
            new ProtoMessage(
                StylerProtos.OPERATION);
        hsv.setInt(1, 5);
        styleCmds.addMessage(12, hsv);
        if (request.getMessage(3) == null) request.addMessage(3, styleCmds);
        break;

      case 4:
        addTileOptions(request, 1);
        addTileOptions(request, 0);
        hsv =
            new ProtoMessage(
                StylerProtos.OPERATION);
        hsv.setInt(1, 4);
        styleCmds.addMessage(12, hsv);
        if (request.getMessage(3) == null) request.addMessage(3, styleCmds);
        break;

      case 1:
      default:
        addTileOptions(request, 0);
        break;
    }
  }

  // Divides the pixel count by the scale, rounded up, but never above 2048 / scale.
  private static int clampedTileCount(int tileCount, double scale) {
    return Math.min(
        (int) Math.ceil(tileCount / scale),
        (int) Math.floor(PIXELS_PER_VALUE_INVALIDATE / scale));
  }

  public static String buildStyledRequest(ProtoMessage validatedRequest,
      TileProjection tileProjection, int mapType, MapStyleData theme,
      String dataRequestOptions, int rTiRes) {
    ProtoMessage requestBuilder = null;

    try {
      requestBuilder = ProtoMessages.copy(validatedRequest);
      // The cast binds to scale before the division, so the stored float is scale / rTiRes, e.g.
      // 2.0 / 2 = 1.0.
      ProtoMessage currRequest =
          requestBuilder.getMessage(5);

      // Adjust the scale factor by the resolution.
      currRequest.setFloat(5, (float) tileProjection.scale/rTiRes);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }

    addViewport(requestBuilder, tileProjection, rTiRes);

    // With a theme, mapType is ignored, including the check that rejects 0. One layer 0 entry and
    // one "set" operation carrying the theme's style string are added.
    if (theme != null) {
      String styling = theme.getStyle();

      addTileOptions(requestBuilder, 0);

      ProtoMessage hsv =
          new ProtoMessage(StylerProtos.OPERATION);
      hsv.setInt(1, 68);
      ProtoMessage args =
          new ProtoMessage(StylerProtos.ARGUMENTS);
      args.setString(1, "set");
      args.setString(2, styling);
      hsv.addMessage(2, args);

      ProtoMessage styleCommand =
          new ProtoMessage(StyleProtos.STYLE);
      styleCommand.addMessage(12, hsv);

      requestBuilder.addMessage(3, styleCommand);
    } else {
      addMapTypeStyle(requestBuilder, mapType);
    }

    return signRequest(requestBuilder, dataRequestOptions);
  }

  public static String buildRequest(ProtoMessage validatedRequest,
      TileProjection tileProjection, int mapType, String dataRequestOptions) {
    ProtoMessage requestBuilder = null;

    try {
      requestBuilder = ProtoMessages.copy(validatedRequest);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }

    // These edits go to the copy's top-level fields, not to the nested message that
    // buildStyledRequest adjusts. The viewport below uses a divisor of 1, so its sizes are the raw
    // pixel counts divided by scale.
    requestBuilder.addInt(5, 0);
    requestBuilder.setInt(4, 5);

    addViewport(requestBuilder, tileProjection, 1);
    addMapTypeStyle(requestBuilder, mapType);

    return signRequest(requestBuilder, dataRequestOptions);
  }

  private static int toE7(double degrees) {
    return (int) Math.round(degrees * 1e7);
  }
}
