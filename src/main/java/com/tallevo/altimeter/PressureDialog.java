package com.tallevo.altimeter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

/**
 * Shows the reference pressure in the chosen unit for editing. Set runs the activity's
 * PressureSetListener, which reads the typed number back from R.id.pressure.
 */
public class PressureDialog extends Dialog {

    Context context;
    SensitiveAltimeterActivity.PressureListener listener;
    int unitIndex = 0;
    float unit = 1.0F;

    public PressureDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setUnitIndex(int index) {
        unitIndex = index;
    }

    /**
     * Hectopascals per display unit.
     */
    public void setUnit(float unit) {
        this.unit = unit;
    }

    public void setListener(SensitiveAltimeterActivity.PressureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.pressure);
        setCancelable(true);

        EditText editPressure = (EditText) findViewById(R.id.pressure);
        if (listener != null) {
            // inHg needs two decimals (29.92); hPa and mmHg show whole numbers, as on the counter.
            String format = (unitIndex == SensitiveAltimeterActivity.PRESSURE_UNIT_INHG) ? "%.2f" : "%.0f";
            editPressure.setText(String.format(Locale.US, format, listener.p0 / unit));
        }
        editPressure.setSelectAllOnFocus(true);

        Button set = (Button) findViewById(R.id.set);
        set.setOnClickListener(((SensitiveAltimeterActivity) context).pressureSetListener);
    }
}
