package com.teldavo.utils.alert;

import android.support.annotation.Nullable;

/**
 * Alert Dialog's callback
 */
public interface CITAlertListener {

    /**
     * use to get callback on click of any button
     * @param requestCode String
     * @param buttonText String
     * @param userInput String
     */
    void onPerformClick(@Nullable String requestCode, String buttonText, @Nullable String userInput);

    /**
     * on cancel complete
     * @param requestCode String
     */
    void onCancel(@Nullable String requestCode);
}
