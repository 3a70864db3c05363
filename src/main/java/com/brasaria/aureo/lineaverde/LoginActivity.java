/*
 * Login screen for the professional side. The entered user name and password go from an AsyncTask
 * to the Parse Cloud function "login". When it returns true, this screen finishes and
 * MainProActivity starts with FLAG_ACTIVITY_CLEAR_TASK. A false result or any ParseException is
 * treated as bad credentials and shown in a toast.
 */
package com.brasaria.aureo.lineaverde;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {
    private EditText editUser;
    private EditText editPass;
    private Button entrarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Iniciamos Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        //inicializamos las vistas
        editUser = findViewById(R.id.editUser);
        editPass = findViewById(R.id.editPass);
        entrarBtn = findViewById(R.id.entrarBtn);
        // The toolbar was found earlier; it is installed after the input views are looked up.
        setSupportActionBar(toolbar);
        // Activamos flecha izquierda en toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Al clickar sobr el boton entrar comprobamos que el nombre y contraseña son correctos
        entrarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the UI thread before the task starts, then handed to it as params[0] and
                // params[1].
                String user = editUser.getText().toString();
                String pass = editPass.getText().toString();
                //el servidor compara el usuario y la contraseña, fuera del hilo de la interfaz
                new AsyncTask<String, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                        try{
                            HashMap<String, String> localuser = new HashMap<>();
                            // Map keys are the parameter names the cloud function receives.
                            localuser.put("userName", params[0]);
                            localuser.put("pass", params[1]);
                            // callFunction is generic, so the cloud result comes back as the
                            // Boolean this task returns.
                            return ParseCloud.callFunction("login", localuser);
                        }
                        catch (ParseException e){
                            // Network and server errors are reported to the user the same way as
                            // wrong credentials.
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean valid) {
                        // Runs on the UI thread after doInBackground returns.
                        if(valid){
                            // Finishing here means Back from the professional screen does not
                            // return to the login form.
                            finish();
                            goMainProActivity();
                        } else {
                            Toast.makeText(LoginActivity.this, "Usuario y/o contraseña incorrectos", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(user, pass);
            }
        });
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

    private void goMainProActivity() {
        Intent i = new Intent(this, MainProActivity.class);
        // Added so starting MainProActivity clears the task's existing activities.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
