package com.tallevo.altimeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: launches the main activity from the launcher intent with a
 * pressure sensor present, feeds it readings of -Dpressure=hPa (default 1000), prints what the
 * screen shows and saves target/altimeter.png. Run with -Dindicator=0|1|2 for another layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AltimeterStart {

    @Test
    public void start() throws Exception {
        float pressure = Float.parseFloat(System.getProperty("pressure", "1000"));
        int indicator = Integer.parseInt(System.getProperty("indicator", "1"));
        SensitiveAltimeterActivity a = MainScreen.start(indicator);
        for (int i = 0; i < 10; i++) MainScreen.send(pressure);

        System.out.printf(Locale.US, "altitude: %.1f m (%.0f ft)%n", a.altitude, a.altitude * 3.28084F);
        System.out.printf(Locale.US, "reference pressure: %.2f hPa, counter %s %s%n", a.referencePressure,
                a.pressureCounter.value, a.pressureUnit.getSelectedItem());
        for (int id : new int[] {R.id.pressure, R.id.pressure_label, R.id.meters, R.id.feet}) {
            TextView t = (TextView) a.findViewById(id);
            if (t != null) System.out.println(a.getResources().getResourceEntryName(id) + ": " + t.getText());
        }

        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/altimeter.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/altimeter.png");
    }
}
