/*
 * Editable detail screen for a report. It loads and shows the Aviso by "AvisoID" like the
 * read-only detail screen, and adds three state buttons. Each button writes 1, 2 or 3 into
 * "estado", highlights itself in white with the other two in the primary color, and saves the
 * whole Aviso on a new thread behind a spinner. The in-progress and resolved buttons also stamp
 * the current date into "fencurso" or "fresuelto" and refresh that field's text. populateView
 * applies the same highlighting from the stored state, so the buttons show the saved value when
 * the screen opens. One final Aviso instance is captured and modified by all three listeners.
 */
package com.brasaria.aureo.lineaverde;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.brasaria.aureo.lineaverde.utils.ParseUtils;

import java.util.Date;

public class DetailProActivity extends AppCompatActivity implements OnMapReadyCallback {
    private TextView textTel;
    private TextView textRec;
    private TextView textCur;
    private TextView textRes;
    private TextView textDesc;
    private Button botonRecibido;
    private Button botonEnCurso;
    private Button botonResuelto;
    private ImageView foto;
    private GoogleMap mMap;
    private LatLng location;
    /**
     * Single dialog reused by all three buttons; each click shows it and its worker thread
     * dismisses it.
     */
    private ProgressDialog progreso;
    //Avisa de que el estado no se ha guardado en el servidor
    private final Runnable errorGuardar = new Runnable() {
        @Override
        public void run() {
            // Shared by the three save threads, each of which posts it with runOnUiThread because
            // a Toast is created on the main thread.
            Toast.makeText(DetailProActivity.this, R.string.error_text, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pro);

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
        botonRecibido = findViewById(R.id.botonRecibido);
        botonEnCurso = findViewById(R.id.botonEnCurso);
        botonResuelto = findViewById(R.id.botonResuelto);

        //Recuperamos el ID del intent
        Intent i = getIntent();
        // Key under which the caller passes the report's object ID.
        String avisoID = i.getStringExtra("AvisoID");
        //Obenemos el aviso a visualizar
        final Aviso aviso = ParseUtils.getAvisoByID(avisoID);
        //Rellenamos el contenido del aviso en la vista
        populateView(aviso);

        //Iniciamos el mapa
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map callback arrives later, after populateView has set location.
        mapFragment.getMapAsync(this);

        //Iniciamos el objeto progreso, con el que visualizamos el dialogo de progreso
        progreso=new ProgressDialog(this);
        progreso.setIndeterminate(true);
        progreso.setMessage("Enviando...");
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        //Controlamos click sobre recibido
        botonRecibido.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v){
                        // Selected button white, the other two primary color; the same pattern
                        // populateView uses for state 1.
                        botonRecibido.setBackgroundColor(Color.WHITE);
                        botonEnCurso.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                        botonResuelto.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                        // Unlike the other two buttons, no date is written and no text is
                        // refreshed for state 1.
                        aviso.put("estado", 1);

                        // Every click starts its own thread, each saving the same shared aviso.
                        progreso.show();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the toast is shown; the local aviso and the
                                // button colors keep the new state.
                                if (!ParseUtils.saveAvisoToServer(aviso)) {
                                    runOnUiThread(errorGuardar);
                                }
                                // Dismissed after the result check, on both success and failure.
                                progreso.dismiss();
                            }
                        });
                        thread.start();

                    }
                }
        );
        //Controlamos click sobre en curso
        botonEnCurso.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        botonRecibido.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                        botonEnCurso.setBackgroundColor(Color.WHITE);
                        botonResuelto.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                        aviso.put("estado", 2);
                        // Current time on the device; it is put into the aviso first so
                        // getAvisoFencursoString then formats the new value for the view.
                        Date fecha = new Date();
                        aviso.put("fencurso",fecha);
                        textCur.setText(aviso.getAvisoFencursoString());

                        progreso.show();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ParseUtils.saveAvisoToServer(aviso)) {
                                    runOnUiThread(errorGuardar);
                                }
                                progreso.dismiss();
                            }
                        });
                        thread.start();
                    }
                }
        );
        //Controlamos click sobre resuelto
        botonResuelto.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        botonRecibido.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                        botonEnCurso.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                        botonResuelto.setBackgroundColor(Color.WHITE);
                        // "fencurso" is left as it is, so a report can reach state 3 without an
                        // in-progress date.
                        aviso.put("estado",3);
                        Date fecha = new Date();
                        aviso.put("fresuelto",fecha);
                        // Refreshed from the aviso after the put, as with the in-progress date.
                        textRes.setText(aviso.getAvisoFresueltoString());
                        progreso.show();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ParseUtils.saveAvisoToServer(aviso)) {
                                    runOnUiThread(errorGuardar);
                                }
                                progreso.dismiss();
                            }
                        });
                        thread.start();

                    }
                }
        );
    }
    //Carga el contenido del objeto aviso en las distintas vistas
    private void populateView(Aviso aviso) {
        foto.setImageBitmap(aviso.getAvisoFoto());
        textTel.setText(aviso.getAvisoTelefono());
        textRec.setText(aviso.getAvisoFenvioString());
        textCur.setText(aviso.getAvisoFencursoString());
        textRes.setText(aviso.getAvisoFresueltoString());
        textDesc.setText(aviso.getAvisoDescripcion());
        location=aviso.getAvisoLocalizacion();

        // Only 1, 2 and 3 are handled; any other value leaves all three buttons with their layout
        // colors.
        switch (aviso.getAvisoEstado()) {
            case 1:
                botonRecibido.setBackgroundColor(Color.WHITE);
                botonEnCurso.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                botonResuelto.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                break;
            case 2:
                botonRecibido.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                botonEnCurso.setBackgroundColor(Color.WHITE);
                botonResuelto.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                break;
            case 3:
                botonRecibido.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                botonEnCurso.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                botonResuelto.setBackgroundColor(Color.WHITE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        //Manejamos los clicks sobre cada item
        switch(item.getItemId()){
            case android.R.id.home:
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
        mMap = googleMap;

        //Coloca la camara del mapa segun la ubicacion del aviso
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.location, 18));

        // Centered, non-draggable marker using the report icon.
        mMap.addMarker(new MarkerOptions().position(location)
                .draggable(false)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_aviso_mark)));
    }
}
