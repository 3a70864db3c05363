/*
 * Parse model of an aviso in the Avisos class, read and written through the field-name constants.
 * defaultValues fills a new instance with empty text, the current send date, estado 1, visible
 * true, and 01-01-2000 as the in-progress and resolved dates. The *String getters treat that date
 * as unset and return an empty string for it. Other getters turn stored values into Android types:
 * the photo file into a Bitmap and the geopoint into a LatLng.
 */
package com.brasaria.aureo.lineaverde.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Modelo de Aviso, que representa un aviso con
 * todos sus atributos.
 */

@ParseClassName("Avisos")
public class Aviso extends ParseObject {

    /**
     * The ParseUtils queries use the same literal names, such as estado, androId and visible.
     */
    public static final String AVISO_LOCALIZACION = "location";
    public static final String AVISO_DESCRIPCION= "descripcion";
    public static final String AVISO_TELEFONO = "telefono";
    public static final String AVISO_FOTO = "foto";
    public static final String AVISO_FENVIO= "fenvio";
    public static final String AVISO_FENCURSO = "fencurso";
    public static final String AVISO_FRESUELTO = "fresuelto";
    public static final String AVISO_ESTADO = "estado";
    public static final String AVISO_ANDROID = "androId";
    public static final String AVISO_VISIBLE = "visible";

    // Valores por defecto al crear una instancia de Modelo
    public void defaultValues() {
        Date fecha = new Date();
        // The pattern has no time part, so the sentinel parses to midnight of 01-01-2000 in the
        // default time zone, the same instant the *String getters compare against.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        try {
            put(AVISO_TELEFONO, "");
            put(AVISO_DESCRIPCION, "");
            put(AVISO_FENVIO, fecha);
            put(AVISO_FENCURSO, df.parse("01-01-2000"));
            put(AVISO_FRESUELTO, df.parse("01-01-2000"));
            put(AVISO_ESTADO, 1);
            put(AVISO_VISIBLE, true);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAvisoAndroid() {
        return getString(AVISO_ANDROID);
    }

    public String getAvisoDescripcion() {
        return getString(AVISO_DESCRIPCION);
    }

    public int getAvisoEstado() {
        return getInt(AVISO_ESTADO);
    }

    public Date getAvisoFencurso() {
        return getDate(AVISO_FENCURSO);
    }

    public String getAvisoFencursoString() {
        Date dateZero = null;
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateZero = dt.parse("01-01-2000");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date fecha = getDate(AVISO_FENCURSO);
        // Equality is on the exact instant, so a 01-01-2000 date stored at any time other than
        // local midnight is formatted rather than hidden.
        if (fecha.equals(dateZero)) return "";
        else  return dt.format(fecha);
    }

    public String getAvisoFenvioString() {
        Date dateZero = null;
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateZero = dt.parse("01-01-2000");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date fecha = getDate(AVISO_FENVIO);
        // defaultValues stores the current date here, so a new aviso shows its send date.
        if (fecha.equals(dateZero)) return "";
        else  return dt.format(fecha);
    }

    public Date getAvisoFenvio() {
        return getDate(AVISO_FENVIO);
    }

    public Bitmap getAvisoFoto() {
        Bitmap bitmap = null;
        try {
            // getData reads the file's bytes synchronously; a ParseException is logged and null is
            // returned.
            byte[] bitmapdata = getParseFile(AVISO_FOTO).getData();
            bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        } catch (com.parse.ParseException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Date getAvisoFresuelto() {
        return getDate(AVISO_FRESUELTO);
    }

    public String getAvisoFresueltoString() {
        Date dateZero = null;
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateZero = dt.parse("01-01-2000");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date fecha = getDate(AVISO_FRESUELTO);
        if (fecha.equals(dateZero)) return "";
        else  return dt.format(fecha);
    }

    public LatLng getAvisoLocalizacion() {
        ParseGeoPoint pgp = getParseGeoPoint(AVISO_LOCALIZACION);
        return new LatLng(pgp.getLatitude(), pgp.getLongitude());
    }

    public String getAvisoTelefono() {
        return getString(AVISO_TELEFONO);
    }

    public Boolean getAvisoVisible() {
        return getBoolean(AVISO_VISIBLE);
    }

    /**
     * Formats the server's updatedAt, not the aviso's own dates, as dd-MM-yyyy; AvisosAdapter
     * shows this value.
     */
    public String getLastDate() {
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
        return dt.format(this.getUpdatedAt());
    }

}
