/*
 * Read-only detail screen for one report. It loads the Aviso whose ID arrives as "AvisoID", fills
 * the image and text views, and keeps the report's location in a field. The map is requested with
 * getMapAsync after populateView has run. So when onMapReady is called, location is already set
 * and the camera can be centered on it with a marker.
 */
package com.brasaria.aureo.lineaverde;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.brasaria.aureo.lineaverde.utils.ParseUtils;

public class DetailActivity extends AppCompatActivity implements OnMapReadyCallback {
    private TextView textTel;
    private TextView textRec;
    private TextView textCur;
    private TextView textRes;
    private TextView textDesc;
    private ImageView foto;
    private GoogleMap mMap;
    /**
     * Written by populateView and read by onMapReady; the map request is made after populateView,
     * so it is set by the time the map is ready.
     */
    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Iniciamos Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // Activamos flecha izquierda en toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        foto=findViewById(R.id.fotoView);
        textTel=findViewById(R.id.editTextTel);
        textRec=findViewById(R.id.editTextRec);
        textCur=findViewById(R.id.editTextCur);
        textRes=findViewById(R.id.editTextRes);
        textDesc = findViewById(R.id.textViewDesc);

        //Recuperamos el ID del intent
        Intent i = getIntent();
        // Key under which the caller passes the report's object ID.
        String avisoID = i.getStringExtra("AvisoID");
        //Obenemos el aviso a visualizar
        Aviso aviso = ParseUtils.getAvisoByID(avisoID);
        //Rellenamos el contenido del aviso en la vista
        populateView(aviso);

        //Iniciamos el mapa
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
    //Carga el contenido del objeto aviso en las distintas vistas
    private void populateView(Aviso aviso) {
        // Each view is filled from the Aviso's own getters; the three date fields arrive already
        // formatted as strings.
        foto.setImageBitmap(aviso.getAvisoFoto());
        textTel.setText(aviso.getAvisoTelefono());
        textRec.setText(aviso.getAvisoFenvioString());
        textCur.setText(aviso.getAvisoFencursoString());
        textRes.setText(aviso.getAvisoFresueltoString());
        textDesc.setText(aviso.getAvisoDescripcion());
        // Stored for onMapReady rather than used here, because the map is not available yet.
        location=aviso.getAvisoLocalizacion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        //Manejamos los clicks sobre cada item
        switch(item.getItemId()){
            case android.R.id.home:
                // Up navigation returns to the parent activity within the same task.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                res=super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * Se dispara cuando el mapa esta listo para usar
     * Aqui podemos añadir marcadores
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field, though everything here happens inside this callback.
        mMap = googleMap;

        //Coloca la camara del mapa según la ubicacion del aviso.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.location, 18));

        // The anchor (0.5, 0.5) centers the icon on the point instead of the default bottom-center
        // anchor, and the marker cannot be dragged.
        mMap.addMarker(new MarkerOptions().position(location)
                .draggable(false)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_aviso_mark)));
    }
}
