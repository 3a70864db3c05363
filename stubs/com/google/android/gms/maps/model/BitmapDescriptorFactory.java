// Stand-in for Google Maps (a renderer, not served here): only the members LineaVerde calls.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
