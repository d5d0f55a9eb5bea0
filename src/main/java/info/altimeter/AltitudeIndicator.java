/*
 * Declares a display of altitude and pressure with a warning threshold and a unit setting, plus an
 * adjustment knob whose turns go to a listener.
 */
package info.altimeter;

public interface AltitudeIndicator {

	public void setAltitude(float altitude);

	public void setPressure(float pressure);

	// set altitude warning threshold
	public void setWarning(float altitude);

	public void setAdjustmentEnabled(boolean enable);

	public void setUnit(float pressureUnitFactor, String altitudeUnitName);

	public interface OnKnobTurnListener {

		void onKnobTurn(AltitudeIndicator v, float pressureInBar, float altitude);

	}

	public void setKnobTurnListener(OnKnobTurnListener listener);

}
