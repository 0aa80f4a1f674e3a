// Stand-in for the Maps v1 add-on class MapActivity in this project (no host serves that add-on here).
package com.google.android.maps;

import android.app.Activity;

/** A plain Activity; subclasses must say whether a route is shown, as the add-on required. */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();

    protected boolean isLocationDisplayed() {
        return false;
    }
}
