/*
 * Robolectric tests that start screens of the app against the backend test base and check the
 * launcher and up-navigation wiring. The first resolves the launcher activity from the package
 * manager and checks its toolbar and Parse setup; the second checks each screen's declared parent,
 * then drives one real up press.
 */
package com.brasaria.aureo.lineaverde;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends BackendTest {

    /** J1: the launcher intent opens MainActivity with Parse set up against the backend. */
    @Test
    public void launcherStartsMainActivityOnTheBackend() throws Exception {
        // The count asserted below expects exactly this one aviso.
        putAviso("Farola rota", 1, true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the class from the launch intent tests what the manifest declares as launcher;
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(main instanceof MainActivity);
        // Parse returns the subclass only when Aviso is registered under the class name "Avisos".
        assertTrue(ParseObject.create("Avisos") instanceof Aviso);
        assertEquals(1, ParseQuery.getQuery(Aviso.class).count());
        Toolbar toolbar = main.findViewById(R.id.appbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_nuevo));
    }

    /** J11: each screen with the up arrow declares the parent that NavUtils goes back to. */
    @Test
    public void upGoesBackToTheDeclaredParent() throws Exception {
        // Each row pairs a screen with the parent it must declare.
        Class<?>[][] screens = {
                {DetailActivity.class, MainActivity.class}, {LoginActivity.class, MainActivity.class},
                {AvisoMap.class, MainActivity.class}, {AvisoFoto.class, MainActivity.class},
                {AvisoObs.class, MainActivity.class}, {DetailProActivity.class, MainProActivity.class}};
        for (Class<?>[] screen : screens) {
            // getParentActivityName reads the parent from that component's manifest entry.
            assertEquals(screen[1].getName(),
                    NavUtils.getParentActivityName(app, new ComponentName(app, screen[0])));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(login).getComponent().getClassName());
        // No assertion follows: this passes as long as handling the home item does not throw.
        shadowOf(login).clickMenuItem(android.R.id.home);
    }
}
