/*
 * Cancels a JavaScript dialog's JsResult when its dialog is dismissed without pressing a button,
 * for example by Back or a tap outside. Every variant takes the same action, so the page's alert
 * or confirm call returns as cancelled.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultCancelListener implements DialogInterface.OnCancelListener {
    public final int variant;
    public final JsResult result;

    public JsResultCancelListener(JsResult result, int variant) {
        this.variant = variant;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0:
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            case 1:
                JsResult jsResult2 = this.result;
                if (jsResult2 != null) {
                    jsResult2.cancel();
                    return;
                }
                return;
            default:
                JsResult jsResult3 = this.result;
                if (jsResult3 != null) {
                    jsResult3.cancel();
                    return;
                }
                return;
        }
    }
}
