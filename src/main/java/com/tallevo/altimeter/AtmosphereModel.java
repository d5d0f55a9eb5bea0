package com.tallevo.altimeter;

/**
 * The simplest atmosphere model:
 * T = 15C - 6.5C per 1000m of altitude up to 11000m.
 * This is close enough to the International Standard Atmosphere
 * for altitudes up to 11000m.
 */

public class AtmosphereModel {
    static final float H   = 44330.77f;       // atm. depth, m
    static final float b   = 5.25593f;        // exponent
    static final float r_b = 0.19026129f;     // 1/exponent
    static final float r_H = 2.2557695e-05f;  // 1/depth

    /**
     * Pressure at alt metres above the level where the pressure is reference; getAltitude inverts
     * it.
     */
    public static float getPressure(float reference, float alt) {
        // Above H the base goes negative and Math.pow with this fractional exponent returns NaN.
        return (float) (reference * Math.pow(1 - alt*r_H, b));
    }

    public static float getAltitude(float reference, float pressure) {
        // r_H and r_b must stay the reciprocals of H and b, or this stops inverting getPressure.
        return (float) (H * (1 - Math.pow(pressure/reference, r_b)));
    }

    public static float getReference(float pressure, float altitude) {
        return (float) (pressure / Math.pow(1 - altitude*r_H, b));
    }
}
