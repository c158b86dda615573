/*
 * StyledFeature variant that differs only in reporting type code 11; parseExtended reads the same
 * layout as StyledFeature.parse.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.feature.FeatureId;
import java.io.DataInput;

public final class ExtendedStyledFeature extends StyledFeature {

  public ExtendedStyledFeature(int featureId, FeatureId geometry, Polyline header,
                               Paragraph[] attributes, Attributes2 style, int styleIndex, String name,
                               int priority, float scale, int flags, int[] tileIndices) {
    super(featureId, geometry, header, attributes, style, styleIndex, name, priority,
      scale, flags, tileIndices);
  }

  public static StyledFeature parseExtended(DataInput dataInput, FormatVersion formatVersion,
                                                           IntValue id) {
    // The true argument makes parseFeature build an ExtendedStyledFeature instead of a plain
    // StyledFeature.
    return StyledFeature.parseFeature(dataInput, formatVersion, id, true);
  }

  @Override
  public final int getType() {
    return 11;
  }
}
