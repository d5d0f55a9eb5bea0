/*
 * Empty Application subclass; it adds nothing beyond Android's base Application.
 */
package com.tallevo.altimeter;

import android.app.Application;

public class AltimeterApplication extends Application {
}
