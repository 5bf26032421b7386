/*
 * Adapts an ObserverCallback to the lifecycle Observer interface and passes each changed value
 * straight to it.
 */
package app.browser;

import androidx.lifecycle.Observer;

import observers.ObserverCallback;

public final class ObserverAdapter implements Observer {
    public final ObserverCallback delegate;

    public ObserverAdapter(ObserverCallback observerCallback) {
        this.delegate = observerCallback;
    }

    @Override
    public final void onChanged(Object value) {
        this.delegate.onChanged(value);
    }

    /**
     * Two adapters that wrap equal callbacks compare equal and hash alike, so an observer can be
     * found or removed by wrapping the same callback again.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Observer) && (obj instanceof ObserverAdapter) && this.delegate.equals(((ObserverAdapter) obj).delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
