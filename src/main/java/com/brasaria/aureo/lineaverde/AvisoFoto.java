/*
 * Lets the user choose a gallery image or take a camera photo, shows it, and enables a "next" menu
 * action only once an image is set. That action writes the bitmap to the app's external image file
 * and opens AvisoObs with the location received from the caller. onCreate wires both buttons and
 * removes any image file left from an earlier report. onActivityResult decodes the result into
 * selectedImageBmp and calls invalidateOptionsMenu. The menu then enables the item that
 * onCreateOptionsMenu disables. selectedImageBmp is the state shared by the result handler, the
 * menu callbacks and goAvisoObsActivity.
 */
package com.brasaria.aureo.lineaverde;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.brasaria.aureo.lineaverde.utils.ExternalFile;

import java.io.File;

public class AvisoFoto extends AppCompatActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery pick (1) from a camera capture (2).
     */
    private static int PICK_IMAGE_CODE=1;
    private static int CAPTURE_IMAGE_CODE=2;
    /**
     * Received under the "location" key and only forwarded to AvisoObs; stays null when the caller
     * put no such extra.
     */
    private LatLng location=null;
    private Button mButtonGallery;
    private Button mButtonFoto;
    private ImageView mImageView;
    /**
     * Last decoded image; null until a successful result arrives, and while it is null the next
     * action stays disabled.
     */
    private Bitmap selectedImageBmp=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_foto);
        mButtonGallery=findViewById(R.id.botonGallery);
        mButtonFoto=findViewById(R.id.botonFoto);
        mImageView=findViewById(R.id.avisoFoto);

        // Iniciamos Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Recuperamos la ubicacion
        Intent intent = getIntent();
        location = intent.getParcelableExtra("location");

        //Abrimos la galeria para seleccionar una foto
        mButtonGallery.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v){
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PICK_IMAGE_CODE);
                    }
                }
        );
        mButtonFoto.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The capture intent is only launched when the device reports a camera;
                        // otherwise the user just gets a toast.
                        if(checkCameraHardware(getApplicationContext())) {
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(i, CAPTURE_IMAGE_CODE);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), R.string.error_no_camera, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        // Deletes the image file a previous report left behind, so AvisoObs only finds the file
        // this screen writes in goAvisoObsActivity.
        File img= ExternalFile.hasImageFile(this);
        if(img!=null) {
            ExternalFile.deleteImageFile(this, img);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        //Recoge la imagen seleccionada, la pasa a bitmap copiandola en el directorio de la aplicacion en el almacenamiento externo
        try {
            // Both request codes share one path; a cancelled result, any other code or null data
            // falls to the error toast.
            if ((requestCode == PICK_IMAGE_CODE || requestCode==CAPTURE_IMAGE_CODE) && resultCode == RESULT_OK
                    && data != null) {
                Uri pickedImage = data.getData();
                Bitmap selectedImage;
                if (pickedImage == null && requestCode == CAPTURE_IMAGE_CODE) {
                    //sin EXTRA_OUTPUT la camara no da Uri, sino una miniatura en el extra "data"
                    selectedImage = (Bitmap) data.getExtras().get("data");
                } else {
                    // Gallery results, and camera results that do carry a Uri, are resolved to a
                    // file by ExternalFile and decoded from there.
                    File pickedImageFile = ExternalFile.getFilefromUri(pickedImage, this);
                    selectedImage = ExternalFile.decodeFile(pickedImageFile);
                }

                selectedImageBmp=selectedImage;
                mImageView.setImageBitmap(selectedImage);

                // Rebuilds the menu: onCreateOptionsMenu disables the next item again, then
                // onPrepareOptionsMenu enables it because selectedImageBmp is now set.
                invalidateOptionsMenu();
            }
            else {
                Toast.makeText(this, R.string.error_picked_text, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            // Any exception while reading or decoding, such as missing extras, is logged and shown
            // as a generic error instead of ending the activity.
            Log.e("MIRAR", "Error reading the image", e);
            Toast.makeText(this, R.string.error_text, Toast.LENGTH_LONG).show();
        }
    }

    /** Check if this device has a camera */
    private boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA reports a camera facing away from the screen.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This method only ever enables the item; disabling happens in onCreateOptionsMenu each
        // time the menu is rebuilt.
        if(selectedImageBmp!=null) {
            MenuItem fotoSig = menu.findItem(R.id.action_fotoSig);
            fotoSig.setEnabled(true);
        }
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menu; esto añade items a la action bar si estan disponibles
        getMenuInflater().inflate(R.menu.menu_foto, menu);
        // Starts disabled so the user cannot continue before an image has been chosen.
        MenuItem siguienteItem=menu.findItem(R.id.action_fotoSig);
        siguienteItem.setEnabled(false);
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
            case R.id.action_fotoSig:
                goAvisoObsActivity();
                break;
            default:
                res=super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * Does nothing without a selected image. The bitmap is saved before AvisoObs starts because
     * AvisoObs reads the file back with hasImageFile rather than receiving the image in the
     * intent.
     */
    private void goAvisoObsActivity() {
        if(selectedImageBmp!=null) {

            ExternalFile.saveImageFile(this, selectedImageBmp);

            Intent i = new Intent(this, AvisoObs.class);
            // Same key AvisoObs reads in its onCreate.
            i.putExtra("location", location);
            startActivity(i);
        }
    }

}
