/*
 * Second step of creating a report: collects a free-text description and sends it with the photo.
 * The Aviso it builds holds the image file written by AvisoFoto, the forwarded location, the
 * device ID and the line-1 phone number. It is saved on a background thread while a spinner dialog
 * is shown. On success the user returns to MainActivity, with the screens above it cleared. On
 * failure a toast keeps the user here to send again. A missing image file, or one of 2000000 bytes
 * or more, skips the upload and also returns to MainActivity.
 */
package com.brasaria.aureo.lineaverde;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.brasaria.aureo.lineaverde.utils.ExternalFile;
import com.brasaria.aureo.lineaverde.utils.ParseUtils;

import java.io.File;

public class AvisoObs extends AppCompatActivity {
    private EditText obsText;
    private LatLng location=null;
    /**
     * Looked up once in onCreate through ExternalFile.hasImageFile; null when no image file
     * exists.
     */
    private File selectedImageFile=null;
    /**
     * Built once in onCreate and shown again for each send attempt.
     */
    private ProgressDialog progreso=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_obs);
        obsText = findViewById(R.id.obsText);

        // Iniciamos Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // Activamos flecha izquierda en toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Recuperamos la ubicacion
        Intent intent = getIntent();
        // Key must match the one AvisoFoto puts.
        location = intent.getParcelableExtra("location");
        //Recuperamos el fichero con la imagen
        selectedImageFile=ExternalFile.hasImageFile(this);
        //Iniciamos el dialogo de progreso
        progreso=new ProgressDialog(this);
        progreso.setIndeterminate(true);
        progreso.setMessage("Enviando...");
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menu; esto añade items a la action bar si estan disponibles
        getMenuInflater().inflate(R.menu.menu_obs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        //Manejamos los clicks sobre cada item
        switch(item.getItemId()){
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_opsEnvia:
                enviaDatos();
                break;
            default:
                res=super.onOptionsItemSelected(item);
                break;
        }
        return res;

    }

    /**
     * Builds and uploads the report from the current text, the stored file and location; called
     * only from the send menu item.
     */
    private void enviaDatos() {
        final Aviso aviso;

        //Numero de telefono
        TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tMgr.getLine1Number();
        String obs=obsText.getText().toString();


        // Upload only when the file exists and is under 2000000 bytes: a 1500000-byte file is
        // sent, while a 2500000-byte file or a null file takes the else branch.
        if(selectedImageFile != null && selectedImageFile.length() < 2000000){
            //Convertimos el fichero a parseFile
            final ParseFile parseImage = new ParseFile(selectedImageFile);

            aviso=new Aviso();
            // The put calls below run after defaultValues, so any default it sets under the same
            // keys is overwritten.
            aviso.defaultValues();
            //ID del dispositivo para control de usuarios.
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            aviso.put("androId", android_id);
            aviso.put("telefono",phoneNumber);
            // Converts the Maps LatLng into the ParseGeoPoint type stored under "location".
            aviso.put("location", new ParseGeoPoint(location.latitude,location.longitude));
            aviso.put("descripcion", obs);
            aviso.put("foto", parseImage);

            // Shown on the UI thread before the worker starts, and dismissed by the worker once
            // the save returns.
            progreso.show();
            //Lanzamos el thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; its boolean result decides between leaving the
                    // screen and staying for a retry.
                    boolean guardado = ParseUtils.saveAvisoToServer(aviso);//guardamos aviso en servidor de parse.com
                    progreso.dismiss();
                    if (guardado) {
                        goMainActivity();
                    } else {
                        //seguimos en esta pantalla para que el usuario pueda enviarlo de nuevo
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AvisoObs.this, R.string.error_text, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            thread.start();

        } else {
            Toast.makeText(this, "Imagen demasiado grande, baje su tamaño o calidad", Toast.LENGTH_LONG).show();
            // The oversized or missing case still leaves the screen, so that report is dropped
            // rather than retried here.
            goMainActivity();
        }

    }

    private void goMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, every activity above it, including AvisoFoto and
        // this one, is finished instead of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

}
