/*
 * Shows the avisos returned for this device's ANDROID_ID and lets the user open or hide them.
 * onCreate wires the list listeners, shows a spinner and runs the query in an AsyncTask whose
 * onPostExecute fills avisosAdapter. A tap starts DetailActivity with the aviso's object id. A
 * long press, after confirmation, marks the aviso not visible, saves it on a background thread and
 * drops it from the adapter. The toolbar's navigation icon opens LoginActivity and the menu's
 * action_nuevo opens AvisoMap.
 */
package com.brasaria.aureo.lineaverde;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brasaria.aureo.lineaverde.adapter.AvisosAdapter;
import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.brasaria.aureo.lineaverde.utils.ParseUtils;

import java.util.List;

public class MainActivity extends AppCompatActivity  {

    /**
     * Holds the list from the last load; it is null while the load runs or when the query returned
     * null.
     */
    private List<Aviso> avisos;
    private ListView list;
    /**
     * Stays null when the load returns null or an empty list, so the list gets an adapter only
     * from a load that has rows.
     */
    private AvisosAdapter avisosAdapter;
    private ProgressDialog progreso = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.appbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_lock);
        list = findViewById(R.id.list);

        setSupportActionBar(toolbar);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The item comes from the list's adapter, so it is the Aviso shown at that
                // position; only its object id is passed on, under the extra key "AvisoID".
                Aviso aviso = (Aviso) list.getItemAtPosition(position);
                String avisoID = aviso.getObjectId();

                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                intent.putExtra("AvisoID", avisoID);

                startActivity(intent);

            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Declared final so the dialog's click listener can capture the aviso chosen by
                // this long press.
                final Aviso aviso = (Aviso) list.getItemAtPosition(position);

                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.ic_action_alerta)
                        .setTitle("Alerta")
                        .setMessage("¿Esta seguro que desea borrar este aviso de su lista?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Borrar
                                aviso.put("visible", false);

                                // The aviso is marked not visible rather than deleted. The save
                                // runs on a plain thread so the dialog callback does not block on
                                // it, and the row is removed from the adapter without waiting for
                                // the result; a failed save is then reported.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!ParseUtils.saveAvisoToServer(aviso)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(MainActivity.this, R.string.error_text, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();

                                // avisosAdapter cannot be null here, because rows only exist once
                                // the first load has set the adapter.
                                avisosAdapter.remove(aviso);

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

                // Returning true consumes the long press, so the item click listener does not also
                // open DetailActivity for the same row.
                return true;
            }
        });

        progreso = new ProgressDialog(this);
        progreso.setIndeterminate(true);
        progreso.setMessage("Cargando...");
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        avisos = null;
        progreso.show();

        // The device's ANDROID_ID is the sole argument to the query and reaches doInBackground as
        // params[0].
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The query runs off the UI thread, which shows progreso meanwhile.
        new AsyncTask<String, Void, List<Aviso>>() {

            @Override
            protected List<Aviso> doInBackground(String... params) {
                return ParseUtils.getAvisosByAndroidID(params[0]);
            }

            @Override
            protected void onPostExecute(List<Aviso> result) {
                avisos = result;

                // Dismissed before the checks so the spinner closes on every result, including
                // null.
                progreso.dismiss();

                // A null result and an empty list both end in the errorNoData toast and leave the
                // list without an adapter.
                if (avisos != null) {
                    if (avisos.size() > 0) {
                        avisosAdapter = new AvisosAdapter(MainActivity.this, avisos);
                        list.setAdapter(avisosAdapter);
                    } else {
                        Toast.makeText(MainActivity.this, R.string.errorNoData, Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(MainActivity.this, R.string.errorNoData, Toast.LENGTH_LONG).show();
            }
        }.execute(android_id);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflating menu_main supplies the action_nuevo item handled below; returning true makes
        // the menu show.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Clicks on the toolbar navigation icon set in onCreate arrive as the home item,
            // because the toolbar is the support action bar.
            case android.R.id.home:

                goLoginActivity();
                break;
            case R.id.action_nuevo:
                goAvisoMapActivity();
                break;

            default:
                // Unhandled items go to the superclass; handled ones fall through to return true.
                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    private void goAvisoMapActivity() {

        Intent navIntent = new Intent(this, AvisoMap.class);

        this.startActivity(navIntent);


    }

    private void goLoginActivity() {

        Intent navIntent = new Intent(this, LoginActivity.class);

        this.startActivity(navIntent);
    }

}
