/*
 * Checks the citizen's list of their own avisos against data seeded on the backend through
 * BackendTest. It covers which avisos are shown and in what order, the contents of each row, the
 * toast shown when there are none, opening a row's detail, and the long-press dialog that hides an
 * aviso or leaves it. Each test seeds the server first and only then calls start(). The list is
 * loaded in the background when MainActivity comes up, and loaded() waits for that load to finish.
 */
package com.brasaria.aureo.lineaverde;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The citizen's own avisos: list (J2), detail (J3) and hide (J4). */
public class AvisosTest extends BackendTest {

    private MainActivity start() throws Exception {
        // setup() takes the activity through create, start and resume. loaded then polls until the
        // adapter is set or a toast has been shown.
        return loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.list);
    }

    private boolean showsIcon(View row, int mipmap) {
        // The bitmaps are compared pixel by pixel with a fresh decode of the mipmap, because the
        // drawable instances differ. The cast expects the row icon to be a BitmapDrawable.
        ImageView icon = row.findViewById(R.id.iconoView);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), mipmap));
    }

    @Test
    public void listsThisDevicesVisibleAvisosNewestFirst() throws Exception {
        // estado 1, 2 and 3 pair with the alert, in-progress and ok icons asserted below. The
        // hidden aviso and the one from another androId must not appear, which leaves three rows.
        putAviso("Farola rota", 1, true);
        putAviso("Bache", 2, true);
        putAviso("Resuelto ya", 3, true);
        putAviso("Oculto", 1, false);
        request("POST", "classes/Avisos", new JSONObject()
                .put("androId", "another-device").put("visible", true).put("descripcion", "Ajeno"));

        ListView list = list(start());

        assertEquals(3, list.getAdapter().getCount());
        // Each row is expected to show today's date in the dd-MM-yyyy pattern.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Newest first means the reverse of the order in which putAviso was called.
        String[] descriptions = {"Resuelto ya", "Bache", "Farola rota"};
        int[] icons = {R.mipmap.ic_ok, R.mipmap.ic_encurso, R.mipmap.ic_alerta};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(descriptions[i], ((TextView) row.findViewById(R.id.avisoDesc)).getText().toString());
            assertEquals(today, ((TextView) row.findViewById(R.id.avisoFecha)).getText().toString());
            assertTrue(showsIcon(row, icons[i]));
        }
    }

    @Test
    public void noAvisosShowsErrorNoData() throws Exception {
        ListView list = list(start());

        // With no avisos the adapter is never set. The errorNoData toast is also what lets
        // loaded() stop waiting here.
        assertEquals(null, list.getAdapter());
        assertEquals(app.getString(R.string.errorNoData), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowOpensItsDetail() throws Exception {
        String id = putAviso("Farola rota", 2, true);
        MainActivity main = start();

        shadowOf(list(main)).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives only the objectId, in the AvisoID extra, not the aviso's
        // data.
        assertEquals(id, intent.getStringExtra("AvisoID"));

        // The detail is built from the captured intent, so it has to fetch the aviso from the
        // server by that id.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertNotNull(((ImageView) detail.findViewById(R.id.fotoView)).getDrawable());
        assertEquals("600111222", text(detail, R.id.editTextTel));
        // The received field shows the fenvio that putAviso stored. The curso and resuelto fields
        // are empty because their stored value is the marker date that stands for "no date yet".
        assertEquals("15-03-2026", text(detail, R.id.editTextRec));
        assertEquals("", text(detail, R.id.editTextCur));
        assertEquals("", text(detail, R.id.editTextRes));
        assertEquals("Farola rota", text(detail, R.id.textViewDesc));
        // The camera target and the marker come from the GeoPoint that putAviso stored.
        assertEquals(40.4168, map(detail).getCamera().target.latitude, 1e-9);
        assertEquals(-3.7038, map(detail).getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void longPressAndSiHidesTheAviso() throws Exception {
        final String id = putAviso("Farola rota", 1, true);
        ListView list = list(start());

        longPress(list);
        // "Si" is the positive button. The row must vanish from the list at once. The server's
        // visible flag changes in the background, so it is polled below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> !request("GET", "classes/Avisos/" + id, null).getBoolean("visible"));
    }

    @Test
    public void longPressAndNoChangesNothing() throws Exception {
        String id = putAviso("Farola rota", 1, true);
        ListView list = list(start());

        longPress(list);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title is expected to read "Alerta".
        assertEquals("Alerta", shadowOf(dialog).getTitle().toString());
        // "No" is the negative button. The row and the server's visible flag must both stay as
        // they were, and the dialog must close.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(1, list.getAdapter().getCount());
        assertTrue(request("GET", "classes/Avisos/" + id, null).getBoolean("visible"));
        assertFalse(dialog.isShowing());
    }

    private static void longPress(ListView list) {
        // A fresh view for row 0 is built and passed straight to the long-click listener, as the
        // list itself would on a long press. idle then lets the dialog show.
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        idle();
    }
}
