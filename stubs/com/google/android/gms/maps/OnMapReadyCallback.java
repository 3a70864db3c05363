// Stand-in for Google Maps (a renderer, not served here): only the members LineaVerde calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
