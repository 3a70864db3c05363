// Stand-in for Google Maps (a renderer, not served here): a marker's image, which nothing draws.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
