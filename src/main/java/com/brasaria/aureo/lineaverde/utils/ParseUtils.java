package com.brasaria.aureo.lineaverde.utils;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.brasaria.aureo.lineaverde.entities.Aviso;

import java.util.Date;
import java.util.List;

/**
 * Métodos utiles en Parse
 */

public class ParseUtils {

    // Obtiene todos los avisos de Parse
    public static List<Aviso> getAvisosFromServer() {
        // Every query here blocks the calling thread. On ParseException these methods return null,
        // which callers must tell apart from an empty list.
        ParseQuery<Aviso> query = ParseQuery.getQuery(Aviso.class);
        // Newest change first, matching the date the adapter shows.
        query.orderByDescending("updatedAt");
        List<Aviso> avisos = null;
        try {
            avisos = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return avisos;
    }

    // Obtiene solo los avisos no resueltos en el servidor entre dos fechas
    public static List<Aviso> getAvisosSoloNoResueltosFecha(Date desde,
                                                            Date hasta) {
        ParseQuery<Aviso> query = ParseQuery.getQuery(Aviso.class);
        // Both bounds are inclusive and apply to updatedAt, not the send date.
        query.whereGreaterThanOrEqualTo("updatedAt", desde);
        query.whereLessThanOrEqualTo("updatedAt", hasta);
        // 3 is the resolved state, shown with ic_ok in the adapter.
        query.whereNotEqualTo("estado", 3);
        query.orderByDescending("updatedAt");
        List<Aviso> avisos = null;
        try {
            avisos = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return avisos;
    }

    // Obtiene todos los avisos entre dos fechas
    public static List<Aviso> getAvisosFecha(Date desde, Date hasta) {
        ParseQuery<Aviso> query = ParseQuery.getQuery(Aviso.class);
        query.whereGreaterThanOrEqualTo("updatedAt", desde);
        query.whereLessThanOrEqualTo("updatedAt", hasta);
        query.orderByDescending("updatedAt");
        List<Aviso> avisos = null;
        try {
            avisos = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return avisos;
    }

    // Guarda en Parse un objeto de tipo Parse; devuelve false si no se ha guardado
    public static boolean saveAvisoToServer(ParseObject po) {
        try {
            po.save();
            return true;
        } catch (ParseException | IllegalStateException e) {
            // IllegalStateException: a photo that could not be uploaded leaves the aviso unencodable
            e.printStackTrace();
            return false;
        }
    }

    // Obtiene un aviso a partir de su identificador de Parse
    public static Aviso getAvisoByID(String objectId) {
        ParseQuery<Aviso> query = ParseQuery.getQuery(Aviso.class);
        Aviso aviso = null;
        try {
            // Returns null when no object has this id or the query fails.
            aviso = query.get(objectId);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return aviso;
    }

    // Obtiene los avisos registrados por un dispositivo
    public static List<Aviso> getAvisosByAndroidID(String androidId) {
        ParseQuery<Aviso> query = ParseQuery.getQuery(Aviso.class);
        query.orderByDescending("updatedAt");
        // Only avisos sent from this device that are still visible. New avisos default to visible.
        query.whereEqualTo("androId", androidId);
        query.whereEqualTo("visible", true);
        List<Aviso> avisos = null;
        try {
            avisos = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return avisos;
    }

}
