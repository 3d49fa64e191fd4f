/*
 * Declares the two callbacks a snack bar sends: action click and dismissal.
 */
package com.teldavo.utils.alert;

import android.support.annotation.Nullable;

/**
 * Callback for snack bar events.
 */

public interface CITSnackListener {

    void onPerformClick(@Nullable String requestCode, String message);

    void onDismissSnack(@Nullable String requestCode);
}
