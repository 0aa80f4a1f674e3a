// Stand-in for the Fabric SDK class Fabric in this project (no host serves that SDK here).
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records the kits it was started with and does nothing else. */
public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits = new ArrayList<Kit>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            singleton.kits.addAll(Arrays.asList(kits));
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    /** Stand-in getter: the kits given to the first with(). */
    public List<Kit> getKits() {
        return new ArrayList<Kit>(kits);
    }
}
