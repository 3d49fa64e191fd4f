package com.teldavo.utils.alert;

import android.support.annotation.Nullable;

/**
 * CITAlertListener interface class used to get call back from AlertLibrary.
 */

public interface CITAlertListener {

    /**
     * Method to alert callback.
     *
     * @param requestCode Tells which scenario operation has done. It can be an id, station name etc.
     * @param message     Message of the clicked button.
     * @param which       DialogInterface in which button is clicked
     * @param type        type of the event, if any
     * @param args        arguments if any
     */
    public void onPerformClick(@Nullable String requestCode,
                               String message,
                               int which,
                               @Nullable String type,
                               @Nullable String args);

    /**
     * Called when the alert closes without a button choice; requestCode may be null here as well.
     */
    void onCancel(@Nullable String requestCode);
}
