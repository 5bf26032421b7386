package app.browser;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import base.FullscreenHost;
import callbacks.CallbackEntry;
import listeners.ChangeListener;
import store.StoreOwner;
import tasks.TaskSlot;

public final class CallbackRegistry {
    public boolean enabled;
    public final ArrayList entries;
    public final CopyOnWriteArrayList listeners;
    public Object owner;
    public int mode;

    public CallbackRegistry(boolean enabled) {
        this.entries = new ArrayList();
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public CallbackRegistry(StoreOwner storeOwner) {
        this(false);
        // A registry built for a StoreOwner starts disabled with mode 2; one built for a
        // FullscreenHost starts enabled with the given mode.
        this.mode = 2;
        this.owner = storeOwner;
    }

    public CallbackRegistry(FullscreenHost dispatcher, int mode) {
        this(true);
        this.mode = mode;
        this.owner = dispatcher;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ArrayList entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            CallbackEntry entry = (CallbackEntry) entries.get(i);
            // An entry is active only when both its own flag and the registry's are set. Listeners
            // are notified only when that state actually flips, so repeating the same value
            // notifies no one.
            boolean active = entry.enabled && enabled;
            if (entry.active == active) {
                continue;
            }
            entry.active = active;
            // tell the entry's listener that its active state changed
            TaskSlot slot = entry.slot;
            if (slot != null) {
                ChangeListener listener = (ChangeListener) slot.value;
                if (listener != null) {
                    listener.notifyChanged();
                }
            }
        }
    }
}
