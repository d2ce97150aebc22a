// Stand-in for the support library's LocalBroadcastManager. Nothing registers a receiver through
// it, so every receiver handed to unregisterReceiver is an unregistered one.
package android.support.v4.content;

import android.content.BroadcastReceiver;

public final class LocalBroadcastManager {
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Always throws here, where the library's manager ignores a receiver it doesn't know.
        throw new IllegalArgumentException("Receiver not registered: " + receiver);
    }
}
