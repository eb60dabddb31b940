// Stand-in for Fabric's kit base class (io.fabric.sdk.android.Kit).
package io.fabric.sdk.android;

public abstract class Kit
{
}
