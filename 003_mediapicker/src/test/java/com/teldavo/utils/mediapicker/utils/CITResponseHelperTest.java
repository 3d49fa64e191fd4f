/*
 * Checks two helpers directly: makeSuccessResponseList from CITMediaPickerUtils with a missing
 * file and with null input, and the JSON that CITResponseHelper builds for an empty message and
 * for an API response code.
 */
package com.teldavo.utils.mediapicker.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CITResponseHelperTest {

    @Test
    public void missingFileGivesAnEmptyObjectInItsPlace() {
        JSONArray data = CITMediaPickerUtils.makeSuccessResponseList(new ArrayList<>(Arrays.asList("/no/such/file.jpg")));
        assertEquals(1, data.length());
        // A path with no file still takes a slot, as an object with no keys; null input gives an
        // empty array.
        assertEquals(0, data.optJSONObject(0).length());
        assertEquals(0, CITMediaPickerUtils.makeSuccessResponseList(null).length());
    }

    @Test
    public void nullDataIsAnEmptyObjectAndTheCodeOnlyWhenSet() throws Exception {
        JSONObject plain = new JSONObject(CITResponseHelper.make(false).setMessage("").buildResponse());
        // Null data is written as {}, and an empty message is replaced by the library's default
        // text.
        assertEquals("{}", plain.getJSONObject("data").toString());
        assertEquals("0", plain.getJSONObject("settings").getString("success"));
        assertEquals("CIT-Image picker library.", plain.getJSONObject("settings").getString("message"));
        assertFalse(plain.getJSONObject("settings").has("api_resp_code"));

        // api_resp_code appears only once setAPIResponseKey is called, and its value then reads
        // back as the string "200".
        JSONObject coded = new JSONObject(CITResponseHelper.make(1).setAPIResponseKey(200).buildResponse());
        assertEquals("200", coded.getJSONObject("settings").getString("api_resp_code"));
    }
}
