/*
 * A Handler.Callback whose handleMessage returns false for every Message without reading it, so it
 * never consumes one.
 */
package handlers;

import android.os.Handler;
import android.os.Message;

// The main-looper Handler.Callback of a CollectionItemInfoCompat; it leaves every message to the
// Handler's own handling.
public final class MainLooperCallback implements Handler.Callback {
    public final Object owner;

    public MainLooperCallback(Object owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return false;
    }
}
