/*
 * Starts a new aviso from the device's last known position. onCreate looks the position up before
 * it asks for the map. onMapReady then centres the map on that position and marks it. The menu's
 * next item is enabled only when a position was found, and it passes the position to AvisoFoto as
 * the "location" extra. The location field is set only in onCreate, so the menu, the map and the
 * next screen all read the value found there.
 */
package com.brasaria.aureo.lineaverde;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Primer paso de un aviso nuevo: la ubicacion es la ultima conocida del dispositivo, se muestra en
 * el mapa y pasa a AvisoFoto.
 */
public class AvisoMap extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Stays null when no enabled provider has a last fix or the location permission is missing. A
     * null value keeps the next item disabled and leaves the map without a marker.
     */
    private LatLng location=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_map);

        // Iniciamos Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above. The up arrow it enables arrives
        // in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Recuperamos la ultima ubicacion conocida del dispositivo
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order the manager returns them. The first
            // non-null fix is taken and the loop stops, even if a later provider holds a newer
            // fix.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = new LatLng(last.getLatitude(), last.getLongitude());
                    break;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws. The exception is only
            // logged, so the screen still opens with location null and next disabled.
            e.printStackTrace();
        }

        //Iniciamos el mapa
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, and by then location has already been resolved
        // above.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sin ubicacion no se puede seguir
        getMenuInflater().inflate(R.menu.menu_map, menu);
        // location is assigned only in onCreate, so the enabled state chosen here matches it for
        // the life of the screen.
        menu.findItem(R.id.action_mapSig).setEnabled(location != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        //Manejamos los clicks sobre cada item
        switch(item.getItemId()){
            case android.R.id.home:
                // NavUtils returns to the parent activity declared for this one and clears this
                // screen from the task.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_mapSig:
                goAvisoFotoActivity();
                break;
            default:
                res=super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private void goAvisoFotoActivity() {
        Intent i = new Intent(this, AvisoFoto.class);
        // LatLng is Parcelable, so the receiving screen reads it with getParcelableExtra under the
        // same "location" key.
        i.putExtra("location", location);
        startActivity(i);
    }

    /**
     * Coloca la camara y el marcador en la ubicacion del aviso
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without a position the map keeps its default camera and gets no marker.
        if (location != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18));
            googleMap.addMarker(new MarkerOptions().position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_aviso_mark)));
        }
    }
}
