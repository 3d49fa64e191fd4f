/*
 * Builds the JSON string a picker returns to its caller: a settings object with a success flag, a
 * message and an optional API code, plus a data member. A caller gets an instance from one of the
 * make factories, chains the setters and then calls buildResponse.
 */
package com.teldavo.utils.mediapicker.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class CITResponseHelper {

    private static final String SETTINGS_KEY = "settings";
    private static final String SUCCESS_KEY = "success";
    private static final String MESSAGE_KEY = "message";
    private static final String API_RESPONSE_KEY = "api_resp_code";
    private static final String DATA_KEY = "data";

    /**
     * The success flag is kept as text: "1" or "0" from the boolean factory, otherwise whatever
     * string or number was given.
     */
    private String success = "1";
    private String apiRespKey;
    private String message = "CIT-Image picker library.";
    private Object data;

    protected CITResponseHelper(String success) {
        this.success = success;
    }

    /**
     * true gives "1" and false gives "0".
     */
    public static CITResponseHelper make(boolean success) {
        return new CITResponseHelper(success ? "1" : "0");
    }

    public static CITResponseHelper make(String success) {
        return new CITResponseHelper(success);
    }

    public static CITResponseHelper make(int success) {
        return new CITResponseHelper(String.valueOf(success));
    }

    public CITResponseHelper setAPIResponseKey(String api_resp_key) {
        // A null or empty key is ignored, so an earlier value or the unset state stays.
        if (TextUtils.isEmpty(api_resp_key)) return this;
        this.apiRespKey = api_resp_key;
        return this;
    }

    /**
     * The int overload always sets the key; 0 becomes "0".
     */
    public CITResponseHelper setAPIResponseKey(int api_resp_key) {
        this.apiRespKey = api_resp_key + "";
        return this;
    }

    public CITResponseHelper setMessage(String message) {
        // An empty message keeps the earlier or default text.
        if (TextUtils.isEmpty(message)) return this;
        this.message = message;
        return this;
    }

    public CITResponseHelper setData(Object data) {
        this.data = data;
        return this;
    }

    public String buildResponse() {
        try {
            JSONObject responseObject = new JSONObject();
            JSONObject settingsObject = new JSONObject();

            settingsObject.put(SUCCESS_KEY, success);
            settingsObject.put(MESSAGE_KEY, message);
            // The API code is written only when it was set.
            if (!TextUtils.isEmpty(apiRespKey)) {
                settingsObject.put(API_RESPONSE_KEY, apiRespKey);
            }

            responseObject.put(SETTINGS_KEY, settingsObject);
            // Null data becomes an empty object, so "data" is always present. Example:
            // make(-1).setMessage("Request cancelled.") gives a success of "-1" and data {}.
            responseObject.put(DATA_KEY, data == null ? new JSONObject() : data);

            return String.valueOf(responseObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string if building the JSON fails.
        return "";
    }

}
