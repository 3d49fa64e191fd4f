/*
 * Robolectric tests drive the video picker activity through intents carrying CITMediaPickerUtils
 * extras, and check its grid, result code, JSON response and selected-path list. Each case seeds
 * media with addMedia, starts an activity, waits for the grid with awaitGrid and taps cells. For
 * camera runs it reads the recorder intent the activity started and feeds it a reply with answer.
 */
package com.teldavo.utils.mediapicker.videopicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.teldavo.utils.mediapicker.PickerTest;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CITMediaPickerVideoActivityTest extends PickerTest {

    /**
     * Tags seeded files as videos, so the grid counts below can show that files seeded with the
     * image type are left out.
     */
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    /**
     * Builds a new intent on each call, so extras added in one case never carry into the next.
     */
    private static Intent picker() {
        return new Intent(CITMediaPickerUtils.OPEN_VIDEO_PICKER);
    }

    @Test
    public void singleAndMultiPicksAnswerWithThePaths() throws Exception {
        String first = addMedia("first.mp4", VIDEO, 100);
        String second = addMedia("second.mp4", VIDEO, 200);
        // The image is seeded but the expected count of 3 is two videos plus the leading tile, so
        // images are filtered out.
        addMedia("photo.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 300);

        CITMediaPickerVideoActivity single = start(CITMediaPickerVideoActivity.class, picker());
        assertEquals("Videos", ((TextView) single.findViewById(R.id.txt_back)).getText().toString());
        GridView grid = awaitGrid(single, 3);
        // Cell 0 is the Record tile, whose adapter item is null, so video cells start at position
        // 1.
        assertNull(grid.getAdapter().getItem(0));
        // Position 2 holds first, so second, seeded with the larger number, sorts ahead of it.
        tap(grid, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertEquals(first, response(single).getJSONArray("data").getJSONObject(0).getString("cit_filepath"));
        assertEquals(Arrays.asList(first), shadowOf(single).getResultIntent().getStringArrayListExtra("cit_select_result"));

        CITMediaPickerVideoActivity multi = start(CITMediaPickerVideoActivity.class,
                picker().putExtra(CITMediaPickerUtils.VIDEO_SELECTION_SIZE, 4)
                        .putExtra(CITMediaPickerUtils.VIDEO_PICKER_TYPE, CITMediaPickerUtils.GALLERY_ONLY));
        // GALLERY_ONLY drops the Record tile, so two videos give 2 cells and position 0 is second.
        grid = awaitGrid(multi, 2);
        tap(grid, 0);
        tap(grid, 1);
        Button done = (Button) multi.findViewById(R.id.commit);
        // The label shows picks over VIDEO_SELECTION_SIZE: two taps with a size of 4 give
        // Done(2/4).
        assertEquals("Done(2/4)", done.getText().toString());
        done.performClick();
        // The paths come back in tap order: second, then first.
        assertEquals(Arrays.asList(second, first), shadowOf(multi).getResultIntent().getStringArrayListExtra("cit_select_result"));

        // Started by class, with no action: the defaults, a single pick from the camera and gallery.
        awaitGrid(start(CITMediaPickerVideoActivity.class, new Intent(app, CITMediaPickerVideoActivity.class)), 3);
    }

    @Test
    public void aTurnedScreenKeepsOneGridAndReadAccessIsEnough() throws Exception {
        addMedia("clip.mp4", VIDEO, 100);
        assertOneGridAfterATurn(CITMediaPickerVideoActivity.class, picker());

        // With read access only, the grid still loads clip plus the tile, 2 cells, and the
        // activity does not finish.
        CITMediaPickerVideoActivity readOnly = startReadOnly(CITMediaPickerVideoActivity.class, picker());
        awaitGrid(readOnly, 2);
        assertFalse(readOnly.isFinishing());
    }

    @Test
    public void cameraOnlyRecordsWithTheLimitsAndAnswers() throws Exception {
        installAppFor(MediaStore.ACTION_VIDEO_CAPTURE);
        Intent camera = picker().putExtra(CITMediaPickerUtils.VIDEO_PICKER_TYPE, CITMediaPickerUtils.CAMERA_ONLY);
        CITMediaPickerVideoActivity activity = start(CITMediaPickerVideoActivity.class,
                new Intent(camera).putExtra(CITMediaPickerUtils.MAXIMUM_VIDEO_RECORD_DURATION, 15)
                        .putExtra(CITMediaPickerUtils.RECORD_VIDEO_QUALITY_KEY, CITMediaPickerUtils.LOW_VIDEO_QUALITY));
        Intent recorder = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(15, recorder.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // LOW_VIDEO_QUALITY is sent as EXTRA_VIDEO_QUALITY 0, and the default sends 1, as checked
        // below.
        assertEquals(0, recorder.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        File video = answer(activity, Activity.RESULT_OK, new byte[]{7, 7});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(video.getAbsolutePath(), response(activity).getJSONArray("data").getJSONObject(0).getString("cit_filepath"));

        CITMediaPickerVideoActivity cancelled = start(CITMediaPickerVideoActivity.class, camera);
        recorder = shadowOf(cancelled).peekNextStartedActivityForResult().intent;
        // Without MAXIMUM_VIDEO_RECORD_DURATION the recorder intent carries no duration limit
        // extra at all.
        assertFalse(recorder.hasExtra(MediaStore.EXTRA_DURATION_LIMIT));
        assertEquals(1, recorder.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        answer(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // A cancelled recording is reported with success "-1" under settings, alongside
        // RESULT_CANCELED.
        assertEquals("-1", response(cancelled).getJSONObject("settings").getString("success"));

        // The mixed picker's Record tile records with the same limit.
        CITMediaPickerVideoActivity mixed = start(CITMediaPickerVideoActivity.class,
                picker().putExtra(CITMediaPickerUtils.MAXIMUM_VIDEO_RECORD_DURATION, 30));
        // This case seeds no media, so the grid holds only the Record tile at position 0.
        tap(awaitGrid(mixed, 1), 0);
        recorder = shadowOf(mixed).peekNextStartedActivityForResult().intent;
        assertEquals(30, recorder.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
    }
}
