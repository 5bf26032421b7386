/*
 * Wraps a platform collection-item info object in an Object-typed field; obtain builds one, and
 * the no-argument constructor uses a plain placeholder object.
 */
package compat.accessibility;

import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import handlers.MainLooperCallback;

public final class CollectionItemInfoCompat
{
    public static CollectionItemInfoCompat instance;
    public final Object info;

    public CollectionItemInfoCompat(Object info)
    {
        this.info = info;
    }

    public static CollectionItemInfoCompat obtain(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan)
    {
        // The selected flag comes first here but goes last to the platform, with heading always
        // false.
        return new CollectionItemInfoCompat(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    public CollectionItemInfoCompat()
    {
        this.info = new Object();
        // The Handler is not stored; it only passes this instance to MainLooperCallback.
        new Handler(Looper.getMainLooper(), new MainLooperCallback(this));
    }
}
