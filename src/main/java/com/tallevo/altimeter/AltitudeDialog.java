/*
 * Asks for a known altitude in the chosen unit, converts it to metres and hands the listener the
 * reference pressure that makes its current pressure read at that altitude. The caller sets the
 * unit index and the listener before the dialog is shown, because onCreate reads the unit label
 * from the index and Set reads the listener's pressure.
 */
package com.tallevo.altimeter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Takes a known altitude and makes the reference the pressure that puts the current reading at
 * that altitude.
 */
public class AltitudeDialog extends Dialog {

    /**
     * Supplies the current pressure and receives the new reference; it is dereferenced without a
     * check when Set is pressed.
     */
    SensitiveAltimeterActivity.PressureListener listener;
    /**
     * Indexes both altitudeUnitNames and altitudeUnits. The label is read only in onCreate, so a
     * later setUnitIndex changes the scale but not the shown unit name.
     */
    int unitIndex = SensitiveAltimeterActivity.ALTITUDE_UNIT_M;
    EditText editAltitude;

    public AltitudeDialog(Context context) {
        super(context);
    }

    /**
     * Altitude unit, one of SensitiveAltimeterActivity.ALTITUDE_UNIT_*.
     */
    public void setUnitIndex(int index) {
        unitIndex = index;
    }

    public void setListener(SensitiveAltimeterActivity.PressureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.enteralt);
        setCancelable(true);

        editAltitude = (EditText) findViewById(R.id.altitude);
        TextView unitName = (TextView) findViewById(R.id.altitude_unit);
        unitName.setText(SensitiveAltimeterActivity.altitudeUnitNames[unitIndex]);

        Button set = (Button) findViewById(R.id.set);
        set.setOnClickListener(new SetListener());
    }

    private class SetListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                // Multiplies the typed number by metres per unit: 1000 typed in feet gives about
                // 304.8 m, as the known-altitude check expects.
                float metres = Float.parseFloat(editAltitude.getText().toString())
                        * SensitiveAltimeterActivity.altitudeUnits[unitIndex];
                // Unparsable text throws in the line above, before this runs, so the reference
                // stays as it was and the dialog stays open.
                listener.setReferencePressure(AtmosphereModel.getReference(listener.pressure, metres));
                dismiss();
            } catch (NumberFormatException e) {}
        }
    }
}
