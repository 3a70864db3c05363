/*
 * Shared base for the Robolectric tests, which run the app against a live Parse backend. Before
 * each test it sets the device's ANDROID_ID, grants network permissions and empties the Avisos and
 * LocalUser classes over REST. After each test it resets the Parse SDK so the next Application can
 * initialise it again. Helpers seed data with the master key (request, upload, putAviso). Others
 * start a local HTTP server that gives every request the same answer and point the app's Parse at
 * it (answering, useServer). The app works on background threads, so assertions go through waitFor
 * and loaded, which keep idling the main looper until a condition holds or ten seconds pass.
 */
package com.brasaria.aureo.lineaverde;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.brasaria.aureo.lineaverde.entities.Aviso;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs as it starts (its Application initializes Parse) against the
 * real backend, which the tests set up through its REST API with the master key, as an operator
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /**
     * Every path given to request and send is appended to this base, so paths carry no leading
     * slash.
     */
    static final String SERVER = "http://localhost:1337/parse/";
    /**
     * setUpDevice writes this value as the ANDROID_ID. putAviso stores it as androId, so seeded
     * avisos belong to the device under test.
     */
    static final String DEVICE = "device-under-test";
    static final byte[] PHOTO;

    static {
        try {
            // The path is relative to the working directory, so the tests must run from the module
            // root. A read failure aborts loading of the class.
            PHOTO = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_ok.png"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // Set before any activity starts, so the app reads this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Both classes are emptied before every test so that counts such as find(...).length()
        // start at zero. The purge endpoint needs the master key that send adds.
        request("DELETE", "purge/Avisos", null);
        request("DELETE", "purge/LocalUser", null);
    }

    @After
    public void resetParse() {
        // Also drops a server swapped in by useServer, so it cannot leak into the next test.
        ParseTestReset.reset();
    }

    /** Sends one REST request with the master key and returns the answer, or null for none. */
    static JSONObject request(String method, String path, JSONObject body) throws Exception {
        String answer = send(method, path, "application/json",
                body == null ? null : body.toString().getBytes("UTF-8"));
        // Any answer that is not a JSON object, such as an empty body, gives null.
        return answer.startsWith("{") ? new JSONObject(answer) : null;
    }

    private static String send(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "lineaverde");
        // The master key is read from the environment on every call.
        connection.setRequestProperty("X-Parse-Master-Key", System.getenv("PARSE_MASTER_KEY"));
        connection.setRequestProperty("Content-Type", type);
        // The output stream is opened only when there is a body, so GET and DELETE requests go out
        // without one.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // getInputStream throws for an HTTP error status, so a failed setup call fails the test
        // instead of returning an error object.
        return new String(read(connection.getInputStream()), "UTF-8");
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // InputStream.read blocks until at least one byte arrives for a non-empty buffer, so the
        // loop ends only at end of stream, when read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    /** Uploads a file as the app's photos are, and returns its name and url. */
    static JSONObject upload(byte[] bytes) throws Exception {
        // The Files endpoint answers with the file's name and url. putAviso adds __type File to
        // that answer to make it a file pointer.
        return new JSONObject(send("POST", "files/foto.png", "image/png", bytes));
    }

    /** Points the app's Parse at another server, as its settings would. */
    void useServer(String url) {
        // The SDK is reset before it is initialised again, and Aviso is registered again in the
        // same order LineaVerdeApplication uses.
        ParseTestReset.reset();
        ParseObject.registerSubclass(Aviso.class);
        Parse.initialize(new Parse.Configuration.Builder(app).applicationId("lineaverde").server(url).build());
    }

    /** A server that answers each request, after a wait, with this status and JSON; returns its url. */
    static String answering(final long wait, final int status, final String json) throws IOException {
        // Port 0 makes the system pick a free loopback port, which is read back with getLocalPort
        // below.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    InputStream in = client.getInputStream();
                    String head = "";
                    // Reads the request head one byte at a time, up to the blank line that ends it
                    // or until the client closes.
                    for (int c; !head.endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head += (char) c;
                    Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
                    // Skips a body of the stated Content-Length before answering. Without that
                    // header nothing is skipped.
                    for (long n = length.find() ? Long.parseLong(length.group(1)) : 0; n > 0; n -= in.skip(n)) ;
                    // The wait starts only once the request has been read, so each client sees the
                    // whole delay before any byte of the answer.
                    Thread.sleep(wait);
                    byte[] body = json.getBytes("UTF-8");
                    // The exact Content-Length and Connection: close let the client read the body
                    // and open a new connection for its next request, which this loop accepts in
                    // turn.
                    client.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\n"
                            + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    client.getOutputStream().write(body);
                } catch (Exception e) {
                    // Any exception ends the accept loop, and the server stops answering from then
                    // on.
                    return;
                }
            }
        });
        // Marked as a daemon so the endless loop does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return "http://localhost:" + server.getLocalPort() + "/parse/";
    }

    static JSONArray find(String className) throws Exception {
        // Lists the objects stored in the class. The tests use it to count and inspect what the
        // app saved.
        return request("GET", "classes/" + className, null).getJSONArray("results");
    }

    static JSONObject date(String iso) throws Exception {
        // This is the REST encoding for a Date field.
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }

    /** Puts an aviso of this device on the server with the app's marker dates; returns its id. */
    static String putAviso(String descripcion, int estado, boolean visible) throws Exception {
        // The fields mirror an aviso saved by the app. fencurso and fresuelto hold marker()
        // because the app uses that date for steps not yet reached.
        JSONObject aviso = new JSONObject()
                .put("androId", DEVICE)
                .put("telefono", "600111222")
                .put("descripcion", descripcion)
                .put("estado", estado)
                .put("visible", visible)
                .put("fenvio", date("2026-03-15T10:00:00.000Z"))
                .put("fencurso", date(marker()))
                .put("fresuelto", date(marker()))
                .put("location", new JSONObject().put("__type", "GeoPoint")
                        .put("latitude", 40.4168).put("longitude", -3.7038))
                .put("foto", upload(PHOTO).put("__type", "File"));
        return request("POST", "classes/Avisos", aviso).getString("objectId");
    }

    /** 01-01-2000 at midnight on this JVM's clock, the app's "no date yet". */
    static String marker() throws Exception {
        // Formatting in UTC with milliseconds gives the same ISO text that the server returns for
        // the date.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The parse uses the JVM's default zone, so the result is local midnight. Its UTC text
        // therefore depends on the zone the tests run in, which is why the marker is computed
        // rather than written out.
        return iso.format(new SimpleDateFormat("dd-MM-yyyy").parse("01-01-2000"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The map that the activity's MapFragment handed to it. */
    static GoogleMap map(Activity activity) {
        // A one-element array lets the anonymous callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // The map is delivered through the main looper, so the looper is idled before the map is
        // read. The result is null if the map has not arrived by then.
        idle();
        return map[0];
    }

    /** Waits for the first load of a list screen, which runs in the background. */
    static <T extends Activity> T loaded(final T activity) throws Exception {
        // The wait ends when the adapter is set or when any toast has been shown. The toast case
        // covers an empty result.
        waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getAdapter() != null
                || ShadowToast.shownToastCount() > 0);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds for the app's background work to show, idling the main looper. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms. Each pass first idles the main looper, so callbacks posted by
        // background work run before the condition is checked.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
