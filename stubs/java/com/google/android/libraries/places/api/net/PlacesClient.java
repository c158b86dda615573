// Stand-in for the Places SDK: the client handle Places.createClient returns (the app calls no method on it).
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
