// Stand-in for Fabric (io.fabric.sdk.android, not served here): only what this app calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide holder of the started kits. Nothing is sent anywhere: the kits of this
 * stand-in only write to logcat.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    /**
     * Starts the given kits once per process. Later calls return the first instance and
     * ignore their kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    List<Kit> list = new ArrayList<>();
                    if (kits != null) {
                        list.addAll(Arrays.asList(kits));
                    }
                    singleton = new Fabric(list);
                    for (Kit kit : list) {
                        Log.i(TAG, "Initialized kit " + kit.getIdentifier() + " (local logging only)");
                    }
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
