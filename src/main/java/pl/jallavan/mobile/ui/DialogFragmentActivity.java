/*
 * Fragment activity that accepts dialog results and ignores them; subclasses override
 * onDialogResult to act on them.
 */
package pl.jallavan.mobile.ui;

import android.os.Bundle;

public class DialogFragmentActivity extends AutoplusFragmentActivity implements DialogResultListener {
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Default implementation left blank
    }
}
