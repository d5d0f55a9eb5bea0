/*
 * Unit conversion tables. Each R array holds the reciprocals of the same-index factors, and
 * altitudeUnitNames labels altitudeUnits by index.
 */
package info.altimeter;

public class Altimetry {

	public static final float pressureUnits[] = {
		1f, 
		1.3332237f, 
		33.86388f, 
	};
	
	public static final float pressureUnitsR[] = {
		1f, 
		0.7500617f, 
		0.029529987f, 
	};

	public final static float altitudeUnits[] = {
		1f, 
		0.3048f, 
	};
	
	public final static float altitudeUnitsR[] = {
		1f, 
		3.28084f, 
	};
	
	public final static String altitudeUnitNames[] = {
		"m", 
		"feet", 
	};
	
}
