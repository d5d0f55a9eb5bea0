package com.tallevo.altimeter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the settings fragment, which sets the result and finishes this activity on Save.
 */
public class AltimeterPreferenceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AltimeterPreferenceFragment())
                    .commit();
        }
    }
}
