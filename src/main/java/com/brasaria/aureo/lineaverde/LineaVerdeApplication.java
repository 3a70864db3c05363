package com.brasaria.aureo.lineaverde;

import android.app.Application;

import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Registra la clase Aviso e inicia Parse con el servidor y la aplicación que indican los ajustes
 * (parse_server_url y parse_app_id).
 */
public class LineaVerdeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ParseObject.registerSubclass(Aviso.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
