/*
 * Exercises the staff side. It covers logging in through LoginActivity against LocalUser rows
 * seeded on the backend, and the MainProActivity list filtered by a date range and a not-resolved
 * checkbox. It also covers DetailProActivity, whose three state buttons save estado and its dates.
 * One test uses the app's own Parse client to check that LocalUser cannot be read without the
 * master key. Another points Parse at a slow local server to check that neither the list nor the
 * login waits on it before returning.
 */
package com.brasaria.aureo.lineaverde;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The staff's side: login (J8), avisos by dates (J9), detail and state (J10). */
public class StaffTest extends BackendTest {
    /**
     * Toast text shown for a refused login. login() also waits for it.
     */
    private static final String WRONG = "Usuario y/o contraseña incorrectos";

    private LoginActivity login(String user, String pass) throws Exception {
        // Seeds one staff user on every call, so the two attempts in aWrongPassOrUserIsRefused
        // leave two identical rows.
        request("POST", "classes/LocalUser", new JSONObject().put("userName", "ana").put("pass", "s3creta"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's home button is expected to open LoginActivity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.editUser)).setText(user);
        ((EditText) login.findViewById(R.id.editPass)).setText(pass);
        // Cleared so the wait below cannot be satisfied by a toast from an earlier attempt.
        ShadowToast.reset();
        login.findViewById(R.id.entrarBtn).performClick();
        // The wait ends on either outcome: the activity finishing after a success, or the refusal
        // toast.
        waitFor(() -> login.isFinishing() || WRONG.equals(ShadowToast.getTextOfLatestToast()));
        return login;
    }

    @Test
    public void theRightPassOpensMainProActivity() throws Exception {
        LoginActivity login = login("ana", "s3creta");

        assertTrue(login.isFinishing());
        assertEquals(MainProActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPassOrUserIsRefused() throws Exception {
        // The first attempt is a known user with a wrong pass; the second is an unknown user with
        // the right pass.
        for (String[] attempt : new String[][] {{"ana", "otra"}, {"nadie", "s3creta"}}) {
            LoginActivity login = login(attempt[0], attempt[1]);

            assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void theAppCannotReadTheStaff() throws Exception {
        request("POST", "classes/LocalUser", new JSONObject().put("userName", "ana").put("pass", "s3creta"));
        try {
            // This query runs through the app's client without the master key. The server must
            // refuse it with OPERATION_FORBIDDEN instead of returning the rows.
            ParseQuery.getQuery("LocalUser").find();
            fail("the passes were read");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    @Test
    public void aSlowServerHoldsNeitherTheListNorTheLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Installed after LoginActivity is built. From here on, every request waits three seconds
        // for an answer with no results and a false result.
        useServer(answering(3000, 200, "{\"results\": [], \"result\": false}"));
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(MainProActivity.class).setup();
        login.findViewById(R.id.entrarBtn).performClick();

        // Building MainProActivity and clicking enter must both return before the three-second
        // delay ends.
        assertTrue(System.currentTimeMillis() - start < 3000);
        // The false answer arrives later and is shown as a refusal.
        waitFor(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsAvisosByDatesAndState() throws Exception {
        putAviso("Recibido", 1, true);
        putAviso("En curso", 2, true);
        // This aviso is both resolved and hidden. It is left out by the default not-resolved
        // filter but listed once that filter is off, as the count of three below shows.
        putAviso("Resuelto", 3, false);
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar monthAgo = Calendar.getInstance();
        // The default range runs from one month back to today.
        monthAgo.add(Calendar.MONTH, -1);

        MainProActivity pro = loaded(Robolectric.buildActivity(MainProActivity.class).setup().get());
        final ListView list = pro.findViewById(R.id.list);
        EditText desde = pro.findViewById(R.id.editDateDesde);
        EditText hasta = pro.findViewById(R.id.editDateHasta);
        assertEquals(df.format(monthAgo.getTime()), desde.getText().toString());
        assertEquals(df.format(new Date()), hasta.getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        desde.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so index 2 is the third month, as the dd-MM-yyyy
        // text below shows.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-03-2026", desde.getText().toString());

        CheckBox soloNoResueltos = pro.findViewById(R.id.checkResueltosOnly);
        soloNoResueltos.setChecked(false);
        pro.findViewById(R.id.botonBuscar).performClick();
        // With the filter off, the resolved aviso is listed too, and the new search runs in the
        // background.
        waitFor(() -> list.getAdapter().getCount() == 3);

        soloNoResueltos.setChecked(true);
        pro.findViewById(R.id.botonBuscar).performClick();
        // Turning the filter back on leaves out the resolved aviso again.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Home on this screen is expected to finish it.
        shadowOf(pro).clickMenuItem(android.R.id.home);
        assertTrue(pro.isFinishing());
    }

    @Test
    public void stateButtonsSaveTheState() throws Exception {
        final String id = putAviso("Farola rota", 1, true);
        MainProActivity pro = loaded(Robolectric.buildActivity(MainProActivity.class).setup().get());
        shadowOf((ListView) pro.findViewById(R.id.list)).performItemClick(0);
        Intent intent = shadowOf(pro).getNextStartedActivity();
        DetailProActivity detail = Robolectric.buildActivity(DetailProActivity.class, intent).setup().get();

        assertEquals("Farola rota", text(detail, R.id.textViewDesc));
        assertEquals(40.4168, map(detail).getCamera().target.latitude, 1e-9);
        // The button for the current state is expected in white and the others in the primary
        // colour. A new aviso at estado 1 has the first button white.
        int primary = app.getResources().getColor(R.color.colorPrimary);
        int[] buttons = {R.id.botonRecibido, R.id.botonEnCurso, R.id.botonResuelto};
        assertColors(detail, buttons, 0, primary);

        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Index i is button i and estado i+1. The received button has no date field and no stamp,
        // so nothing is checked for it.
        int[] texts = {0, R.id.editTextCur, R.id.editTextRes};
        String[] stamps = {null, "fencurso", "fresuelto"};
        // Presses en curso, then resuelto, then recibido again. The colours are checked at once,
        // and the stored estado is polled because the save runs in the background.
        for (final int pressed : new int[] {1, 2, 0}) {
            detail.findViewById(buttons[pressed]).performClick();
            assertColors(detail, buttons, pressed, primary);
            waitFor(() -> request("GET", "classes/Avisos/" + id, null).getInt("estado") == pressed + 1);
            if (stamps[pressed] != null) {
                assertEquals(today, text(detail, texts[pressed]));
                String iso = request("GET", "classes/Avisos/" + id, null).getJSONObject(stamps[pressed]).getString("iso");
                // Once its button is pressed, the stored stamp must no longer be the marker date.
                assertFalse(iso.equals(marker()));
            }
        }
    }

    private static void assertColors(DetailProActivity detail, int[] buttons, int white, int primary) {
        for (int i = 0; i < buttons.length; i++) {
            Button button = detail.findViewById(buttons[i]);
            // The cast expects each button's background to be a plain ColorDrawable.
            assertEquals(i == white ? Color.WHITE : primary, ((ColorDrawable) button.getBackground()).getColor());
        }
    }
}
