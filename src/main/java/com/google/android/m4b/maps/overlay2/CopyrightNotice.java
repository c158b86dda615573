package com.google.android.m4b.maps.overlay2;

import android.content.res.Resources;
import android.widget.TextView;

import com.google.android.m4b.maps.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class formats copyright notices and shows them in a text view.
 */
public final class CopyrightNotice {

  private final Resources resources;

  /**
   * Package-private so that SetTextRunnable can set its text.
   */
  final TextView textView;

  /**
   * Initializes a copyright notice that can be updated as it changes.
   */
  public CopyrightNotice(Resources resources, TextView textView) {
    this.resources = resources;
    this.textView = textView;
  }

  /**
   * Joins strings from a {@link HashSet} with ', ' separator.
   *
   * @param set HashSet of providers
   * @return Single string containing all the elements in the given hash set,
   * separated by commas.
   */
  private static String joinNames(HashSet<String> set) {
    // An empty set yields an empty string, and a null set throws NullPointerException here.
    if (set.size() == 0) {
      return "";
    }

    Iterator<String> iterator = set.iterator();
    StringBuilder builder = new StringBuilder();
    boolean first = true;

    // The order follows HashSet iteration and is not fixed: {"A", "B"} may give "A, B" or "B, A".
    while (iterator.hasNext()) {
      if (!first) {
        builder.append(", ");
      } else {
        first = false;
      }
      builder.append(iterator.next());
    }
    return builder.toString();
  }

  /**
   * Builds the copyright notice string and posts it to the text view.
   *
   * @param mapProviders hash set of strings of map provider names.
   * @param imageryProviders hash set of strings of imagery provider names.
   * @param year The year used for copyrights. Set to -1 for current year.
   */
  public void setCopyrights(HashSet<String> mapProviders,
      HashSet<String> imageryProviders, int year) {
    // -1 means the current year from a default-locale Calendar.
    if (year == -1) {
      Calendar calendar = Calendar.getInstance();
      year = calendar.get(Calendar.YEAR);
    }

    String mapProvidersString = joinNames(mapProviders);
    String imageryProvidersString = joinNames(imageryProviders);
    String result;

    // The branch depends on which sets are empty. For example, map providers {"X"} with no imagery
    // providers use the map-data-only string with year, year, "X".
    if (!mapProviders.isEmpty() && !imageryProviders.isEmpty()) {
      // In this case there are 5 args being passed
      result = resources.getString(R.maps_dav_map_copyrights_full,
          year, year, imageryProvidersString, year, mapProvidersString);
    } else if (mapProviders.isEmpty() && imageryProviders.isEmpty()) {
      result = resources.getString(
          R.maps_dav_map_copyrights_google_only, year);
    } else if (imageryProviders.isEmpty()) {
      result = resources.getString(R.maps_dav_map_copyrights_map_data_only,
          year, year, mapProvidersString);
    } else { // !imageryProviders.isEmpty() && mapProviders.isEmpty()
      result = resources.getString(
          R.maps_dav_map_copyrights_imagery_only, year, year,
          imageryProvidersString);
    }

    // The resource strings spell the copyright sign as "&copy;".
    result = result.replaceAll("&copy;", "\u00A9");

    // Put the new string into our TextView.
    textView.post(new SetTextRunnable(this,
        result));
  }
}
