package com.brasaria.aureo.lineaverde.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Clase de utilidad para manejar ficheros
 * relacionados con la clase Aviso
 */

public class ExternalFile {

    private static final String TAG = "ExternalFile";
    private static final String APP_DIR = "LineVerde";
    /**
     * There is one fixed file name, so each save replaces the previous image and hasImageFile
     * finds the latest one.
     */
    private static final String IMG_FILE = "imageAviso.jpg";
    private static final int REQUIRED_SIZE=150;

    /**
     * Guarda la imagen (JPG/100%) en la carpeta
     * de la aplicación del dispositivo.
     * @param imgBitmap bitmap de la imagen
     * @return 1 si todo va bien o -1 si ocurre algún error
     */
    public static int saveImageFile(Context context, Bitmap imgBitmap) {
        File file = new File(context.getExternalFilesDir(APP_DIR),IMG_FILE);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "Error saving the image");
            return -1;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing the image file");
            }
        }
    }

    /**
     * Borra la imagen.
     * @param imgFile fichero de imagen a borrar
     */
    public static void deleteImageFile(Context context, File imgFile) {
        imgFile.delete();
    }

    /**
     * Comprubea si existe la imagen generada con anterioridad
     * @return el fichero creado o null
     */
    public static File hasImageFile(Context context) {
        File file = new File(context.getExternalFilesDir(APP_DIR),IMG_FILE);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * Decodifica el bitmap de la imagen y la reduce
     * al tamaño especificado, desde el fichero de origen.
     * @param f fichero a convertir
     * @return bitmap de la imagen de origen
     */
    public static Bitmap decodeFile(File f){
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            o.inJustDecodeBounds = true;

            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // Keeps doubling while one more halving still leaves both sides at least 150. For
            // 1200x800: 1 gives 600x400, 2 gives 300x200, and 4 stops because 150x100 is too
            // small. So scale is 4 and the result is 300x200.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A power-of-two sample size makes the decoder keep every scale-th pixel.
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "Error decoding the image");
        }
        return b;
    }

    /**
     * Reobtiene un fichero desde una Uri
     * @param _uri la uri del fichero
     * @param c el contexto actual
     * @return el fichero con al ruta especificada, o null si el proveedor no da ninguna
     */
    public static File getFilefromUri(Uri _uri,
                                      Context c) {
        Log.d("","URI = "+ _uri);
        String chosenPath = null;
        // Content Uris are resolved through the MediaStore DATA column. Other schemes use the Uri
        // path directly.
        if (_uri != null && "content".equals(_uri.getScheme())) {
            Cursor cursor = c.getContentResolver().query(_uri, new String[]{android.provider.MediaStore.Files.FileColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    chosenPath = cursor.getString(0);
                }
                cursor.close();
            }
        }
        else {
            chosenPath = _uri.getPath();
        }
        Log.d("","Chosen path = "+ chosenPath);
        return chosenPath != null ? new File(chosenPath) : null;
    }
}
