/*
 * Callback contract that receives a dialog's request code, result code and arguments bundle.
 */
package pl.jallavan.mobile.ui;

import android.os.Bundle;

public interface DialogResultListener {
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments);
}
