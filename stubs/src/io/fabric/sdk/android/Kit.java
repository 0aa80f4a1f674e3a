// Stand-in for the Fabric SDK class Kit in this project (no host serves that SDK here).
package io.fabric.sdk.android;

/** A component that Fabric.with starts; here it has nothing to do. */
public abstract class Kit {
}
