/*
 * Robolectric tests drive the altimeter activity's weather-report query against a local HTTP
 * server that serves canned report text from an in-memory map keyed by request path. Setup starts
 * the server, points the "weather_directory" preference at its "/stations/" path, then creates the
 * activity through MainScreen.start(1). Each query test registers files, clicks the query button
 * and checks the resulting toast, the saved location code, the reference pressure and the selected
 * pressure unit. Two tests cover the station picker for short codes and the weather-source
 * dialog's save and default buttons.
 */
package com.tallevo.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherReportTest {

    HttpServer server;
    /**
     * Maps a request path such as "/stations/KSEA.TXT" to the body served for it; any path not in
     * the map gets a 404.
     */
    Map<String, String> files = new HashMap<>();
    SensitiveAltimeterActivity a;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the directory URL
        // in the preference.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends headers with no body, so unknown paths return an empty 404 that
            // the missing-report test relies on.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        MainScreen.prefs().edit().putString("weather_directory",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/stations/").commit();
        a = MainScreen.start(1);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Types the code, presses the query button and waits for the report's toast. */
    String query(String code) throws Exception {
        while (a.client.getState() != Thread.State.WAITING) Thread.sleep(5);
        ((TextView) a.findViewById(R.id.location_id)).setText(code);
        a.findViewById(R.id.query).performClick();
        // Polls at most 400 times at 10 ms, about four seconds, running the main looper each round
        // so work posted by the query can show its toast; the result is null if no toast appeared.
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            MainScreen.idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void altimeterSettingInInchesSetsReferenceAndUnit() throws Exception {
        MainScreen.prefs().edit().putBoolean(AltimeterPreferenceFragment.PREF_SOUND_UPDATE, true).commit();
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Truncating to a whole minute makes the header, written 30 minutes earlier at minute
        // precision, give an age of exactly 30 minutes.
        long minute = System.currentTimeMillis() / 60000 * 60000;
        files.put("/stations/KSEA.TXT", f.format(new Date(minute - 30 * 60000))
                + "\nKSEA 171553Z 18010KT 10SM FEW030 08/04 A2992 RMK AO2\n");

        assertEquals("Weather report received\nobserved 30 minutes ago", query("ksea"));
        assertEquals("KSEA", MainScreen.prefs().getString("location_code", ""));
        // A2992 is 29.92 inHg; at 33.86388 hPa per inHg the reference becomes about 1013.21 hPa.
        assertEquals(29.92F * 33.86388F, a.referencePressure, 0.01F);
        assertEquals(SensitiveAltimeterActivity.PRESSURE_UNIT_INHG, a.pressureUnit.getSelectedItemPosition());
        assertEquals(29.92F, a.pressureCounter.value, 0.001F);
        // The ring plays here because the sound preference was switched on before the query.
        assertTrue(shadowOf(a.pool).wasResourcePlayed(R.raw.ring));
    }

    @Test
    public void altimeterSettingInHectopascalsSelectsHpa() throws Exception {
        a.pressureUnit.setSelection(SensitiveAltimeterActivity.PRESSURE_UNIT_MMHG);
        // With no date line before the report, the toast carries no observation age.
        files.put("/stations/EGLL.TXT", "EGLL 171550Z 24012KT 9999 SCT025 09/05 Q1008 NOSIG\n");
        assertEquals("Weather report received", query("EGLL"));
        // Q1008 is already in hectopascals, so it becomes the reference unchanged and the unit
        // switches from mmHg to hPa.
        assertEquals(1008F, a.referencePressure, 0.001F);
        assertEquals(SensitiveAltimeterActivity.PRESSURE_UNIT_HPA, a.pressureUnit.getSelectedItemPosition());
        assertFalse(shadowOf(a.pool).wasResourcePlayed(R.raw.ring));
    }

    @Test
    public void reportWithoutSettingLeavesTheReference() throws Exception {
        files.put("/stations/KNIL.TXT", "2026/12/17 15:53\nKNIL 171553Z AUTO 00000KT\n");
        assertEquals("No altimeter setting in weather report", query("KNIL"));
        // 1013.25 hPa is the standard-atmosphere value, showing the reference was not replaced.
        assertEquals(1013.25F, a.referencePressure, 0.001F);
    }

    @Test
    public void missingReportGivesTheFailureToast() throws Exception {
        String toast = query("KXXX");
        assertTrue(toast, toast.startsWith("Failed to receive weather data\n"));
        // The failure toast names the requested URL, built from the directory, the upper-case code
        // and the ".TXT" suffix.
        assertTrue(toast, toast.contains("/stations/KXXX.TXT"));
        assertEquals(1013.25F, a.referencePressure, 0.001F);
    }

    @Test
    public void codeThatIsNotFourLettersOpensTheStationPicker() throws Exception {
        ((TextView) a.findViewById(R.id.location_id)).setText("SEA");
        a.findViewById(R.id.query).performClick();
        MainScreen.idle();
        // A three-letter code opens the station picker instead of a fetch, yet the typed code is
        // still stored.
        assertTrue(ShadowDialog.getLatestDialog() instanceof StationDialog);
        assertEquals("SEA", MainScreen.prefs().getString("location_code", ""));
    }

    @Test
    public void weatherSourceDialogSavesAndRestoresDefaults() {
        shadowOf(a).clickMenuItem(R.id.metar_settings);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText directory = (EditText) d.findViewById(R.id.directory);
        EditText suffix = (EditText) d.findViewById(R.id.suffix);
        assertEquals(".TXT", suffix.getText().toString());
        directory.setText("http://127.0.0.1:8000/");
        suffix.setText(".txt");
        d.findViewById(R.id.save).performClick();
        assertFalse(d.isShowing());
        assertEquals("http://127.0.0.1:8000/", MainScreen.prefs().getString("weather_directory", ""));
        assertEquals(".txt", MainScreen.prefs().getString("weather_suffix", ""));

        shadowOf(a).clickMenuItem(R.id.metar_settings);
        d = ShadowDialog.getLatestDialog();
        assertEquals(".txt", ((EditText) d.findViewById(R.id.suffix)).getText().toString());
        // The default button refills both fields with the directory resource string and the ".TXT"
        // suffix.
        d.findViewById(R.id.default_settings).performClick();
        assertEquals(a.getString(R.string.default_directory),
                ((EditText) d.findViewById(R.id.directory)).getText().toString());
        assertEquals(".TXT", ((EditText) d.findViewById(R.id.suffix)).getText().toString());
    }
}
