/*
 * Lists avisos fetched through ParseUtils for a date range chosen by the user, with an option to
 * show only unresolved ones. onCreate fills the two date fields through setDays, parses them with
 * the dd-MM-yyyy pattern and runs a first AsyncTask query for unresolved avisos in that range.
 * Tapping either field opens a DatePickerDialog that writes the chosen day back in the same
 * pattern. The search button re-reads both fields, clears the adapter and runs one of two queries
 * depending on noResueltosOnly, then appends the results. A tap on a row opens DetailProActivity,
 * and the home item closes the screen.
 */
package com.brasaria.aureo.lineaverde;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.brasaria.aureo.lineaverde.adapter.AvisosAdapter;
import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.brasaria.aureo.lineaverde.utils.ParseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainProActivity extends AppCompatActivity {

    private List<Aviso> avisos;
    private ListView list;
    /**
     * Null until the first load returns rows or a search returns a non-null list; searches create
     * it only if it is still null, and otherwise clear and refill it.
     */
    private AvisosAdapter avisosAdapter;
    /**
     * Created once in onCreate and shared by the first load and every search; each task dismisses
     * it in onPostExecute.
     */
    private ProgressDialog progreso = null;
    /**
     * Both fields hold text in the dd-MM-yyyy pattern, which every parse and format in this class
     * uses.
     */
    private EditText editDesde, editHasta;
    private ImageButton botonBuscar;
    private CheckBox noResueltosOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pro);

        Toolbar toolbar = findViewById(R.id.appbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_close);
        list = findViewById(R.id.list);
        editDesde = findViewById(R.id.editDateDesde);
        editHasta = findViewById(R.id.editDateHasta);
        botonBuscar = findViewById(R.id.botonBuscar);
        noResueltosOnly = findViewById(R.id.checkResueltosOnly);
        setSupportActionBar(toolbar);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Only the object id travels to DetailProActivity, under the extra key "AvisoID".
                Aviso aviso = (Aviso) list.getItemAtPosition(position);
                String avisoID = aviso.getObjectId();

                Intent intent = new Intent(MainProActivity.this, DetailProActivity.class);
                intent.putExtra("AvisoID", avisoID);

                startActivity(intent);

            }
        });

        progreso = new ProgressDialog(this);
        progreso.setIndeterminate(true);
        progreso.setMessage("Cargando...");
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Must run before the parses below, which read the text it writes into editDesde and
        // editHasta.
        setDays();

        // These defaults of the current moment remain if parsing throws; if only the second parse
        // fails, desde holds the parsed day and hasta stays at now without the added day.
        Date desde = new Date();
        Date hasta = new Date();

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        try {
            desde = df.parse(editDesde.getText().toString());
            hasta = df.parse(editHasta.getText().toString());
            // Se suma un dia para incluir la fecha final en la busqueda
            Calendar calendar = Calendar.getInstance();
            // Parsing gives midnight at the start of the chosen day, so adding one day moves hasta
            // to midnight at the start of the next day.
            calendar.setTime(hasta);
            calendar.add(Calendar.DATE, 1);
            hasta = calendar.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        avisos = null;
        progreso.show();

        // The first load always uses getAvisosSoloNoResueltosFecha, whatever the noResueltosOnly
        // checkbox shows. Like the searches, it runs off the UI thread.
        new AsyncTask<Date, Void, List<Aviso>>() {

            @Override
            protected List<Aviso> doInBackground(Date... params) {
                return ParseUtils.getAvisosSoloNoResueltosFecha(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(List<Aviso> result) {
                // A null or empty result leaves avisosAdapter null, which the search button's
                // tasks check before adding rows.
                avisos = result;
                progreso.dismiss();

                if (avisos != null) {
                    if (avisos.size() > 0) {
                        avisosAdapter = new AvisosAdapter(MainProActivity.this, avisos);
                        list.setAdapter(avisosAdapter);
                    } else {
                        Toast.makeText(MainProActivity.this, R.string.errorNoData, Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(MainProActivity.this, R.string.errorNoData, Toast.LENGTH_LONG).show();
            }
        }.execute(desde, hasta);

        editDesde.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                // Starts at the current date and moves to the field's date only if its text
                // parses, so the picker opens on the day already shown.
                Calendar hoy = Calendar.getInstance();
                try {
                    Date hoyDate = df.parse(editDesde.getText().toString());
                    hoy.setTime(hoyDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Calendar.MONTH is zero-based like the picker's month argument, so it is passed
                // unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainProActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // monthOfYear is zero-based, hence the +1; parsing and then formatting
                            // pads the parts, so day 5 of month index 2 becomes "05-03-" followed
                            // by the year. df here is the one local to the enclosing onClick.
                            Date dia = df.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            editDesde.setText(df.format(dia));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();


            }
        });

        editHasta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

                Calendar hoy = Calendar.getInstance();
                try {
                    Date hoyDate = df.parse(editHasta.getText().toString());
                    hoy.setTime(hoyDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(MainProActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // Same conversion as for editDesde, writing into editHasta instead.
                            Date dia = df.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            editHasta.setText(df.format(dia));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        botonBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If either parse throws, the date that did not parse stays at the current moment.
                Date desde = new Date();
                Date hasta = new Date();

                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

                try {
                    desde = df.parse(editDesde.getText().toString());
                    hasta = df.parse(editHasta.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Se suma un dia para incluir la fecha final en la busqueda
                Calendar calendar = Calendar.getInstance();

                // Here the day is added outside the try, so hasta moves one day ahead even when
                // its text did not parse.
                calendar.setTime(hasta);
                calendar.add(Calendar.DATE, 1);
                hasta = calendar.getTime();

                // The adapter is null when the first load gave nothing; otherwise its old rows are
                // cleared before the results are appended below.
                if (avisosAdapter != null) {
                    avisosAdapter.clear();
                }
                progreso.show();
                // A checked box repeats the first load's query for unresolved avisos; an unchecked
                // one uses getAvisosFecha for the same range.
                if (noResueltosOnly.isChecked()) {
                    new AsyncTask<Date, Void, List<Aviso>>() {

                        @Override
                        protected List<Aviso> doInBackground(Date... params) {
                            return ParseUtils.getAvisosSoloNoResueltosFecha(params[0], params[1]);
                        }

                        @Override
                        protected void onPostExecute(List<Aviso> avisos) {
                            // A null result adds nothing and shows no toast, so the list stays as
                            // cleared above; the spinner is still dismissed.
                            if (avisos != null) {
                                // Reached with a null adapter only when the first load produced no
                                // rows; the adapter is then created and set on the list here.
                                if (avisosAdapter == null) {
                                    avisosAdapter = new AvisosAdapter(MainProActivity.this, avisos);
                                    list.setAdapter(avisosAdapter);
                                } else {
                                    avisosAdapter.addAll(avisos);
                                }
                            }
                            progreso.dismiss();
                        }
                    }.execute(desde, hasta);
                } else {

                    new AsyncTask<Date, Void, List<Aviso>>() {

                        @Override
                        protected List<Aviso> doInBackground(Date... params) {
                            return ParseUtils.getAvisosFecha(params[0], params[1]);
                        }

                        @Override
                        protected void onPostExecute(List<Aviso> avisos) {

                            // Handled exactly as in the unresolved-only branch.
                            if (avisos != null) {
                                if (avisosAdapter == null) {
                                    avisosAdapter = new AvisosAdapter(MainProActivity.this, avisos);
                                    list.setAdapter(avisosAdapter);
                                } else {
                                    avisosAdapter.addAll(avisos);
                                }
                            }
                            progreso.dismiss();


                        }
                    }.execute(desde, hasta);
                }
            }
        });
    }

    /**
     * Fills editHasta with today and editDesde with the same day one month earlier; Calendar
     * clamps the day when the earlier month is shorter, so going back from the 31st into a 30-day
     * month gives the 30th.
     */
    private void setDays() {

        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");

        Calendar hoy = Calendar.getInstance();

        editHasta.setText(dt.format(hoy.getTime()));

        hoy.add(Calendar.MONTH, -1);

        editDesde.setText(dt.format(hoy.getTime()));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // finish closes this screen and returns to the activity below it in the back
                // stack.
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }

        return true;
    }
}
