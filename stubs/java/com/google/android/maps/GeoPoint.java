package com.google.android.maps;

/** Stand-in for the Google Maps library's GeoPoint, in microdegrees. */
public record GeoPoint(int latitudeE6, int longitudeE6) {
}
