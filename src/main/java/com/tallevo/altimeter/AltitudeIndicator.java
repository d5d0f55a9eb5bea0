/*
 * Contract for an altitude display: callers set its unit, altitude and warning level and receive
 * knob-turn callbacks from it.
 */
package com.tallevo.altimeter;

public interface AltitudeIndicator {

    public interface OnKnobTurnListener {
        void onKnobTurn(AltitudeIndicator instance, float delta, float angle);
    }

    void setUnit(float unit, String name);
    void setAltitude(float altitude);
    void setWarning(float altitude);
    void setKnobTurnListener(final OnKnobTurnListener listener);
}
