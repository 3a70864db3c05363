package com.brasaria.aureo.lineaverde;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class LoginActivity extends AppCompatActivity {
    private EditText editUser;
    private EditText editPass;
    private Button entrarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Iniciamos Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        //inicializamos las vistas
        editUser =(EditText) findViewById(R.id.editUser);
        editPass =(EditText) findViewById(R.id.editPass);
        entrarBtn =(Button) findViewById(R.id.entrarBtn);
        setSupportActionBar(toolbar);
        // Activamos flecha izquierda en toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Al clickar sobr el boton entrar comprobamos que el nombre y contraseña son correctos
        entrarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String user = editUser.getText().toString();
                    String pass = editPass.getText().toString();
                    //busca el usuario en el servidor
                    final ParseQuery<ParseObject> query = ParseQuery.getQuery("LocalUser");
                    query.whereEqualTo("userName", user);
                    final ParseObject localuser = query.getFirst();

                    if(localuser != null) {
                        String remoteUser = localuser.getString("pass");

                        if(remoteUser.equals(pass)){
                            finish();
                            goMainProActivity();
                        } else {
                            Toast.makeText(LoginActivity.this, "Usuario y/o contraseña incorrectos", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "Usuario y/o contraseña incorrectos", Toast.LENGTH_LONG).show();
                    }
                }
                catch (ParseException e){
                    Toast.makeText(LoginActivity.this, "Usuario y/o contraseña incorrectos", Toast.LENGTH_LONG).show();
                }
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
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
