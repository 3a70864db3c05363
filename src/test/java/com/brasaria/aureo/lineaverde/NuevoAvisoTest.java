/*
 * Walks a new aviso through its three screens. AvisoMap takes the device's last position.
 * AvisoFoto gets a photo from the gallery or the camera and keeps it on disk through ExternalFile.
 * AvisoObs sends the aviso with a description and returns to MainActivity. Screens after the first
 * are started directly through withPlace, which supplies the location extra that the previous
 * screen would pass. The tests also cover the error paths: no position, a cancelled pick, a
 * gallery Uri with no row, no camera, a failing server and no photo.
 */
package com.brasaria.aureo.lineaverde;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasaria.aureo.lineaverde.utils.ExternalFile;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new aviso: its place (J5), its photo (J6) and sending it (J7). */
public class NuevoAvisoTest extends BackendTest {
    /**
     * Used both as the GPS last fix and as the location extra. Each test checks that it comes
     * through unchanged.
     */
    private static final LatLng PLACE = new LatLng(37.3891, -5.9845);

    private Intent withPlace(Class<? extends Activity> screen) {
        return new Intent(app, screen).putExtra("location", PLACE);
    }

    private static boolean enabled(Activity activity, int item) {
        // Idles first so a pending menu refresh has run. The item is then read from the toolbar's
        // menu, because the toolbar serves as the action bar.
        idle();
        return ((Toolbar) activity.findViewById(R.id.appbar)).getMenu().findItem(item).isEnabled();
    }

    @Test
    public void nuevoTakesTheDevicesPlaceToAvisoFoto() {
        // Fine location permission, an enabled GPS provider and a last fix on it give AvisoMap's
        // provider loop a position to find.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(PLACE.latitude);
        here.setLongitude(PLACE.longitude);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_nuevo);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AvisoMap.class.getName(), intent.getComponent().getClassName());

        // Built from the intent that MainActivity started, so it follows the same path as the
        // user.
        AvisoMap map = Robolectric.buildActivity(AvisoMap.class, intent).setup().get();
        assertTrue(enabled(map, R.id.action_mapSig));
        // A marker at the position proves that onMapReady saw it.
        assertEquals(PLACE.latitude, map(map).getMarkers().get(0).getPosition().latitude, 1e-9);
        shadowOf(map).clickMenuItem(R.id.action_mapSig);

        Intent foto = shadowOf(map).getNextStartedActivity();
        assertEquals(AvisoFoto.class.getName(), foto.getComponent().getClassName());
        LatLng location = foto.getParcelableExtra("location");
        assertEquals(PLACE.latitude, location.latitude, 1e-9);
        assertEquals(PLACE.longitude, location.longitude, 1e-9);
    }

    @Test
    public void withoutAPlaceNextStaysDisabled() {
        // No fix is set and no location permission is granted, so AvisoMap's location stays null.
        AvisoMap map = Robolectric.buildActivity(AvisoMap.class).setup().get();

        assertFalse(enabled(map, R.id.action_mapSig));
    }

    @Test
    public void aPickedPhotoIsShownAndSavedForAvisoObs() throws Exception {
        AvisoFoto foto = Robolectric.buildActivity(AvisoFoto.class, withPlace(AvisoFoto.class)).setup().get();
        // Next stays disabled until a photo has been chosen.
        assertFalse(enabled(foto, R.id.action_fotoSig));

        foto.findViewById(R.id.botonGallery).performClick();
        // The pick is started for a result. Its intent is replayed below with a Uri pointing to a
        // real JPEG written into the cache directory.
        Intent pick = shadowOf(foto).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A blank 640 by 480 bitmap, compressed at quality 90, gives the screen a real image
            // to decode and show.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(foto).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertNotNull(((ImageView) foto.findViewById(R.id.avisoFoto)).getDrawable());
        assertTrue(enabled(foto, R.id.action_fotoSig));
        shadowOf(foto).clickMenuItem(R.id.action_fotoSig);

        Intent obs = shadowOf(foto).getNextStartedActivity();
        assertEquals(AvisoObs.class.getName(), obs.getComponent().getClassName());
        assertEquals(PLACE.longitude, ((LatLng) obs.getParcelableExtra("location")).longitude, 1e-9);
        // The picked photo must now be stored where ExternalFile finds it, which is where the send
        // step reads it.
        assertNotNull(ExternalFile.hasImageFile(foto));
    }

    @Test
    public void aCameraPhotoIsShown() {
        // The camera button is expected to launch a capture only when the device reports a camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AvisoFoto foto = Robolectric.buildActivity(AvisoFoto.class, withPlace(AvisoFoto.class)).setup().get();

        foto.findViewById(R.id.botonFoto).performClick();
        Intent capture = shadowOf(foto).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A small bitmap goes in the "data" extra, which is how a capture without an output Uri
        // returns its thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shadowOf(foto).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));

        assertNotNull(((ImageView) foto.findViewById(R.id.avisoFoto)).getDrawable());
        assertTrue(enabled(foto, R.id.action_fotoSig));
    }

    /** A gallery whose Uri has no row. */
    public static class NoRows extends ContentProvider {
        /**
         * Keeps the last cursor handed out, so the test can check that the screen closed it.
         */
        static MatrixCursor cursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns a cursor with the requested columns and no rows.
            return cursor = new MatrixCursor(projection);
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it has nothing else to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aCancelledPickOrNoCameraShowTheirErrors() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        AvisoFoto foto = Robolectric.buildActivity(AvisoFoto.class, withPlace(AvisoFoto.class)).setup().get();

        foto.findViewById(R.id.botonFoto).performClick();
        assertEquals(app.getString(R.string.error_no_camera), ShadowToast.getTextOfLatestToast());
        // With no camera only the toast appears, and no activity is started.
        assertNull(shadowOf(foto).getNextStartedActivityForResult());

        foto.findViewById(R.id.botonGallery).performClick();
        // A cancelled pick comes back with no data intent.
        shadowOf(foto).receiveResult(shadowOf(foto).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.error_picked_text), ShadowToast.getTextOfLatestToast());
        assertFalse(enabled(foto, R.id.action_fotoSig));

        // Registers NoRows under the authority of the Uri below, so the screen's query finds no
        // row.
        Robolectric.setupContentProvider(NoRows.class, "lineaverde.test");
        foto.findViewById(R.id.botonGallery).performClick();
        shadowOf(foto).receiveResult(shadowOf(foto).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://lineaverde.test/1")));
        assertEquals(app.getString(R.string.error_text), ShadowToast.getTextOfLatestToast());
        // The screen must close the empty cursor even though it found nothing.
        assertTrue(NoRows.cursor.isClosed());
    }

    @Test
    public void sendSavesTheAvisoAndMainActivityListsIt() throws Exception {
        // The phone number comes from TelephonyManager, which needs READ_PHONE_STATE. It must end
        // up in telefono.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("600333444");
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff2e7d32);
        // Saved the same way the photo screen saves it. It is then read back, so the uploaded
        // bytes can be compared with exactly this file.
        ExternalFile.saveImageFile(app, photo);
        byte[] saved = Files.readAllBytes(ExternalFile.hasImageFile(app).toPath());

        AvisoObs obs = Robolectric.buildActivity(AvisoObs.class, withPlace(AvisoObs.class)).setup().get();
        ((EditText) obs.findViewById(R.id.obsText)).setText("Contenedor lleno");
        shadowOf(obs).clickMenuItem(R.id.action_opsEnvia);

        // Polls until one aviso is stored and the screen has started its next activity.
        waitFor(() -> find("Avisos").length() == 1 && shadowOf(obs).peekNextStartedActivity() != null);
        JSONObject aviso = find("Avisos").getJSONObject(0);
        assertEquals(DEVICE, aviso.getString("androId"));
        assertEquals("600333444", aviso.getString("telefono"));
        assertEquals("Contenedor lleno", aviso.getString("descripcion"));
        // A new aviso is expected at estado 1 and visible, with fencurso left at the marker date.
        assertEquals(1, aviso.getInt("estado"));
        assertTrue(aviso.getBoolean("visible"));
        assertEquals(marker(), aviso.getJSONObject("fencurso").getString("iso"));
        assertEquals(PLACE.latitude, aviso.getJSONObject("location").getDouble("latitude"), 1e-9);
        // The stored file, fetched from its url, must match the saved photo byte for byte.
        assertArrayEquals(saved, read(new URL(aviso.getJSONObject("foto").getString("url")).openStream()));

        Intent back = shadowOf(obs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // MainActivity is built from the intent AvisoObs started, and its list must pick up the
        // new aviso.
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class, back).setup().get());
        assertEquals(1, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aFailedSendStaysToBeSentAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("600333444");
        // A photo must exist so that the failure comes from the server, not from the no-photo path
        // tested below.
        ExternalFile.saveImageFile(app, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Every request to this server gets an immediate 400 with a Parse-style error body.
        useServer(answering(0, 400, "{\"code\": 1, \"error\": \"caido\"}"));

        AvisoObs obs = Robolectric.buildActivity(AvisoObs.class, withPlace(AvisoObs.class)).setup().get();
        shadowOf(obs).clickMenuItem(R.id.action_opsEnvia);

        // The save runs in the background, so the toast is polled. No activity is started
        // afterwards, so the user stays on the screen and can send again.
        waitFor(() -> app.getString(R.string.error_text).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(obs).getNextStartedActivity());
    }

    @Test
    public void sendWithoutAPhotoSavesNothing() throws Exception {
        // No photo is saved in this test before sending.
        AvisoObs obs = Robolectric.buildActivity(AvisoObs.class, withPlace(AvisoObs.class)).setup().get();
        shadowOf(obs).clickMenuItem(R.id.action_opsEnvia);

        // This toast text is what the screen shows when it has no photo to send. It then returns
        // to MainActivity with nothing stored.
        assertEquals("Imagen demasiado grande, baje su tamaño o calidad", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(obs).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, find("Avisos").length());
    }
}
