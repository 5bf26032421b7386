/*
 * Settles a JavaScript dialog's JsResult when one of the dialog's buttons is pressed, so the
 * script blocked in alert or confirm continues.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Variant 2 cancels the JavaScript dialog result; all other variants confirm it.
public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final JsResult result;

    public JsResultClickListener(JsResult result, int variant) {
        this.variant = variant;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.variant) {
            case 0:
                JsResult jsResult = this.result;
                // A null result is skipped in every branch, so a click never throws here.
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            case 1:
                JsResult jsResult2 = this.result;
                if (jsResult2 != null) {
                    jsResult2.confirm();
                    return;
                }
                return;
            case 2:
                JsResult jsResult3 = this.result;
                if (jsResult3 != null) {
                    jsResult3.cancel();
                    return;
                }
                return;
            default:
                JsResult jsResult4 = this.result;
                if (jsResult4 != null) {
                    jsResult4.confirm();
                    return;
                }
                return;
        }
    }
}
