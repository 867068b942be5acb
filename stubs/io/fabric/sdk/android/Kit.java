// Stand-in for Fabric (io.fabric.sdk.android, not served here): only what this app calls.
package io.fabric.sdk.android;

/**
 * A component that {@link Fabric#with} starts, such as Crashlytics.
 */
public abstract class Kit {

    /** A name for the kit, used in log messages. */
    public abstract String getIdentifier();
}
