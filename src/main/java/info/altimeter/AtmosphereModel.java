/*
 * Converts between pressure and altitude with the standard-atmosphere troposphere formula p =
 * p0·(1 − h/H)^b. getPressure evaluates it, getAltitude solves it for h, and getReference solves
 * it for p0.
 */
package info.altimeter;

public class AtmosphereModel {

	// Troposphere: The International Standard Atmosphere
	
	static final float H = 44330.77f; // [m]
	static final float b = 5.25593f;
	
	static final float r_H = 1f/H;
	static final float r_b = 1f/b;

	public static float getPressure(float p0, float h) {
		return (float)(p0 * Math.pow(1f-h*r_H, b));
	}
	
	public static float getAltitude(float p0, float p) {
		return (float)((1.0-Math.pow(p/p0, r_b)) * H);
	}
	
	public static float getReference(float p, float h) {
		return (float)(p / Math.pow(1f-h*r_H, b));
	}

}
