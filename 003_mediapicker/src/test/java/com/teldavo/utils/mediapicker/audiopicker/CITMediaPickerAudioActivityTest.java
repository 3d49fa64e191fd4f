/*
 * Drives the audio picker activity through Robolectric, using MediaStore rows and files set up
 * through PickerTest, and checks the folder list, each folder's grid, single and multi picks,
 * cancels and the recorder path. Each test starts the activity with an intent built from picker()
 * plus extras, waits for the loaders with awaitGrid, and taps rows. It then reads the result code,
 * the "cit_select_result" path list or the JSON response. The recorder tests use answer or
 * answerWithOwnFile to act as the recording app that the activity starts for a result.
 */
package com.teldavo.utils.mediapicker.audiopicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.teldavo.utils.mediapicker.PickerTest;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CITMediaPickerAudioActivityTest extends PickerTest {

    /**
     * Every entry these tests add carries this MediaStore media type.
     */
    private static final int AUDIO = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;

    private static Intent picker() {
        return new Intent(CITMediaPickerUtils.OPEN_AUDIO_PICKER);
    }

    /**
     * Renders one adapter row without attaching it and joins its name and size labels with a
     * space, e.g. "Music 2 Audio" for a folder holding two tracks.
     */
    private static String row(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.size)).getText();
    }

    /**
     * Reads settings.message from the JSON response; response first asserts that the activity is
     * finishing.
     */
    private static String message(Activity activity) throws Exception {
        return response(activity).getJSONObject("settings").getString("message");
    }

    @Test
    public void foldersListTheirAudioAndASinglePickAnswers() throws Exception {
        // The test expects newer entries first, so b (dated 200) comes before a (dated 100) in the
        // Music grid.
        String a = addMedia("Music/a.mp3", AUDIO, 100);
        String b = addMedia("Music/b.mp3", AUDIO, 200);
        addMedia("Voice/c.m4a", AUDIO, 300);
        new File(folder, "Old").mkdirs();
        // This row is listed in MediaStore but has no file on disk; the counts below leave it out,
        // so "All" shows 3 rather than 4 and no "Old" row appears.
        media.add(new File(folder, "Old/gone.mp3").getAbsolutePath(), AUDIO, 400);
        CITMediaPickerAudioActivity activity = start(CITMediaPickerAudioActivity.class, picker());
        GridView folders = awaitGrid(activity, 3);
        // Voice, whose only track is dated 300, is expected ahead of Music, whose newest track is
        // dated 200.
        assertEquals("All 3 Audio", row(folders, 0));
        assertEquals("Voice 1 Audio", row(folders, 1));
        assertEquals("Music 2 Audio", row(folders, 2));

        // Row 2 is Music; its grid has 3 items because position 0 holds a null item ahead of the
        // two tracks.
        tap(folders, 2);
        GridView audio = awaitGrid(activity, 3);
        assertNull(audio.getAdapter().getItem(0));
        assertEquals(b, ((CITMediaPickerMedia) audio.getAdapter().getItem(1)).path);
        // Position 2 is a, the older track; in single-pick mode one tap answers RESULT_OK at once.
        tap(audio, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(a), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));

        // Started by class, with no action: the defaults, a single pick from the recorder and media.
        awaitGrid(start(CITMediaPickerAudioActivity.class, new Intent(app, CITMediaPickerAudioActivity.class)), 3);

        // Read is granted and write refused in the simulated answer; the grid still fills and the
        // activity keeps running.
        CITMediaPickerAudioActivity readOnly = startReadOnly(CITMediaPickerAudioActivity.class, picker());
        awaitGrid(readOnly, 3);
        assertFalse(readOnly.isFinishing());
    }

    @Test
    public void multiPickUsesTheBottomBarAndCancelsAnswerUserCancelled() throws Exception {
        String a = addMedia("Music/a.mp3", AUDIO, 100);
        String b = addMedia("Music/b.mp3", AUDIO, 200);
        addMedia("Music/c.mp3", AUDIO, 300);
        // Up to three picks with MEDIA_ONLY; the folder list then has 2 rows (All and Music), and
        // the track grid holds only the three tracks, with no null item at 0.
        Intent multi = picker().putExtra(CITMediaPickerUtils.AUDIO_SELECTION_SIZE, 3)
                .putExtra(CITMediaPickerUtils.AUDIO_PICKER_TYPE, CITMediaPickerUtils.MEDIA_ONLY);
        CITMediaPickerAudioActivity activity = start(CITMediaPickerAudioActivity.class, multi);
        // The bottom bar stays hidden while the folder list is shown and appears once a folder's
        // grid opens.
        assertEquals(View.GONE, activity.findViewById(R.id.bottombar).getVisibility());
        tap(awaitGrid(activity, 2), 0);
        GridView audio = awaitGrid(activity, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottombar).getVisibility());
        // Taps b (position 1, dated 200) and then a (position 2, dated 100); the result keeps tap
        // order, [b, a], not grid order.
        tap(audio, 1);
        tap(audio, 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_selected_audio)).getText().toString());
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(b, a), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));

        // Same multi intent again; the cancel button gives RESULT_CANCELED with the message "User
        // cancelled".
        CITMediaPickerAudioActivity cancelled = start(CITMediaPickerAudioActivity.class, multi);
        cancelled.findViewById(R.id.btn_cancle).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("User cancelled", message(cancelled));

        // Back on a single-pick picker answers with the same cancel message.
        CITMediaPickerAudioActivity back = start(CITMediaPickerAudioActivity.class, picker());
        back.onBackPressed();
        assertEquals("User cancelled", message(back));
    }

    @Test
    public void recorderOnlyRecordsUpToTheCountOrUntilCancelled() throws Exception {
        // Registers an app for the record action, so the activity has a recorder to start for a
        // result.
        installAppFor(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        Intent recorder = picker().putExtra(CITMediaPickerUtils.AUDIO_PICKER_TYPE, CITMediaPickerUtils.RECORDER_ONLY)
                .putExtra(CITMediaPickerUtils.AUDIO_SELECTION_SIZE, 2);
        // With RECORDER_ONLY the recorder is launched straight away; answer writes one byte into
        // the file named by EXTRA_OUTPUT.
        CITMediaPickerAudioActivity activity = start(CITMediaPickerAudioActivity.class, recorder);
        File first = answer(activity, Activity.RESULT_OK, new byte[]{1});
        // Only one of the two allowed recordings is done, so the activity waits for the next one
        // instead of finishing.
        assertFalse(activity.isFinishing());
        File second = answer(activity, Activity.RESULT_OK, new byte[]{2});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));

        // Cancelling the second recording still answers RESULT_OK, with the one file already
        // recorded and the message "Recording success.".
        CITMediaPickerAudioActivity stopped = start(CITMediaPickerAudioActivity.class, recorder);
        File only = answer(stopped, Activity.RESULT_OK, new byte[]{1});
        answer(stopped, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(stopped).getResultCode());
        assertEquals("Recording success.", message(stopped));
        assertEquals(only.getAbsolutePath(), response(stopped).getJSONArray("data").getJSONObject(0).getString("cit_filepath"));

        // No selection size is given here; one recording from a recorder that ignores EXTRA_OUTPUT
        // and returns its own content Uri is enough to answer.
        CITMediaPickerAudioActivity own = start(CITMediaPickerAudioActivity.class,
                picker().putExtra(CITMediaPickerUtils.AUDIO_PICKER_TYPE, CITMediaPickerUtils.RECORDER_ONLY));
        String kept = answerWithOwnFile(own, "kept.m4a");
        assertEquals(Arrays.asList(kept), shadowOf(own).getResultIntent().getStringArrayListExtra("cit_select_result"));

        // Default picker: the first tap opens the first folder row and the second taps position 0
        // of its grid, which starts the recorder; its own-file answer is the only path returned.
        CITMediaPickerAudioActivity tile = start(CITMediaPickerAudioActivity.class, picker());
        tap(awaitGrid(tile, 2), 0);
        tap(awaitGrid(tile, 2), 0);
        String tiled = answerWithOwnFile(tile, "tiled.m4a");
        assertEquals(Arrays.asList(tiled), shadowOf(tile).getResultIntent().getStringArrayListExtra("cit_select_result"));
    }

    /**
     * A recorder that keeps its own file, in MediaStore, and answers with that file's Uri.
     */
    private String answerWithOwnFile(Activity activity, String name) throws Exception {
        File own = new File(folder, name);
        own.createNewFile();
        // media.add returns the row id, which becomes the last segment of the Audio content Uri
        // that the picker must turn back into this file's path.
        long id = media.add(own.getAbsolutePath(), AUDIO, 500);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)));
        // Runs the main-looper work that handles the delivered result.
        shadowOf(getMainLooper()).idle();
        return own.getAbsolutePath();
    }
}
