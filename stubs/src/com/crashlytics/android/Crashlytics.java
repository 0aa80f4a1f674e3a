// Stand-in for the Crashlytics SDK class Crashlytics in this project (no host serves that SDK here).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit; reports nothing here. */
public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
