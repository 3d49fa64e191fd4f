/*
 * Exercises the image picker activity end to end: the gallery grid with its leading camera tile,
 * single picks and the JSON they return, multi-pick limits with a preselected list, camera capture
 * with resizing, cancels and a refused permission, and handing a picked image to an editor app.
 * Each test seeds MediaStore through PickerTest, starts the activity with picker() plus extras and
 * drives the grid with awaitGrid and tap. The camera or editor app is played through answer or
 * through the shadow's queue of started activities before the result intent is checked.
 */
package com.teldavo.utils.mediapicker.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.GridView;

import com.teldavo.utils.mediapicker.PickerTest;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CITMediaPickerImageActivityTest extends PickerTest {

    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

    private static Intent picker() {
        return new Intent(CITMediaPickerUtils.OPEN_IMAGE_PICKER);
    }

    /**
     * Encodes a blank RGB image of the given size as JPEG bytes, so the capture tests can check
     * the dimensions after the picker rewrites the file.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void singlePickAnswersWithTheFile() throws Exception {
        // Only image rows with a file on disk are listed: gone.jpg has no file and song.mp3 is
        // audio, so the grid holds 3 items, the null camera tile at 0 and then new.png and
        // old.jpg, newest first.
        String older = addMedia("old.jpg", IMAGE, 100);
        String newer = addMedia("new.png", IMAGE, 200);
        media.add(new File(folder, "gone.jpg").getAbsolutePath(), IMAGE, 300);
        addMedia("song.mp3", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, 400);

        CITMediaPickerImageActivity activity = start(CITMediaPickerImageActivity.class, picker());
        GridView grid = awaitGrid(activity, 3);
        assertNull(grid.getAdapter().getItem(0));
        assertNotNull(grid.getAdapter().getView(1, null, grid));
        // Position 2 is old.jpg; in single mode one tap finishes with RESULT_OK.
        tap(grid, 2);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject response = response(activity);
        assertEquals("1", response.getJSONObject("settings").getString("success"));
        JSONObject file = response.getJSONArray("data").getJSONObject(0);
        assertEquals(older, file.getString(CITMediaPickerUtils.CIT_FILEPATH));
        assertEquals("old.jpg", file.getString(CITMediaPickerUtils.CIT_FILENAME));
        // addMedia writes 4 bytes, so the size is "4" and the KB field is 4/1024, about 0.0039,
        // printed with two decimals.
        assertEquals("4", file.getString(CITMediaPickerUtils.CIT_FILESIZE));
        assertEquals(String.format("%.2fKB", 4 / 1024.0), file.getString(CITMediaPickerUtils.CIT_FILESIZEKB));
        assertEquals("jpg", file.getString(CITMediaPickerUtils.CIT_FILETYPE));
        assertEquals(Arrays.asList(older), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));
        assertEquals(newer, ((CITMediaPickerMedia) grid.getAdapter().getItem(1)).path);

        // Started by class, with no action: the defaults, a single pick from the camera and gallery.
        awaitGrid(start(CITMediaPickerImageActivity.class, new Intent(app, CITMediaPickerImageActivity.class)), 3);
    }

    @Test
    public void multiPickCountsThePreselectedAndStopsAtTheLimit() throws Exception {
        // Dates run from a (400) down to d (100); GALLERY_ONLY drops the camera tile, so the grid
        // lists a, b, c, d in that order.
        String a = addMedia("a.jpg", IMAGE, 400);
        String b = addMedia("b.jpg", IMAGE, 300);
        String c = addMedia("c.jpg", IMAGE, 200);
        addMedia("d.jpg", IMAGE, 100);
        Intent intent = picker().putExtra(CITMediaPickerUtils.IMAGES_SELECTION_SIZE, 3)
                .putExtra(CITMediaPickerUtils.IMAGE_PICKER_TYPE, CITMediaPickerUtils.GALLERY_ONLY)
                .putStringArrayListExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST, new ArrayList<>(Arrays.asList(a)));
        // a arrives preselected through EXTRA_DEFAULT_SELECTED_LIST and already counts toward the
        // limit of 3.
        CITMediaPickerImageActivity activity = start(CITMediaPickerImageActivity.class, intent);
        Button done = (Button) activity.findViewById(R.id.commit);
        GridView grid = awaitGrid(activity, 4);

        tap(grid, 1);
        // One tap plus the preselected a makes 2 of 3.
        assertEquals("Done(2/3)", done.getText().toString());
        tap(grid, 2);
        // d would be a fourth pick, so it is refused with a toast and the count stays at 3/3.
        tap(grid, 3);
        assertEquals("Done(3/3)", done.getText().toString());
        assertEquals("You can select up to 3 items.", ShadowToast.getTextOfLatestToast());
        // Untapping a and tapping it again keeps 3 picks but moves a to the end of the selection.
        tap(grid, 0);
        tap(grid, 0);
        assertEquals("Done(3/3)", done.getText().toString());

        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result follows the selection order after that re-pick: b, c, then a.
        assertEquals(Arrays.asList(b, c, a), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));
        assertEquals(3, response(activity).getJSONArray("data").length());
    }

    @Test
    public void cameraOnlyReturnsTheResizedShotOrCancels() throws Exception {
        installAppFor(MediaStore.ACTION_IMAGE_CAPTURE);
        // The captured image is to be rewritten at 30 wide by 20 high, while the answer supplies
        // 90 by 60.
        Intent intent = picker().putExtra(CITMediaPickerUtils.IMAGE_PICKER_TYPE, CITMediaPickerUtils.CAMERA_ONLY)
                .putExtra(CITMediaPickerUtils.CAPTURED_IMAGE_HEIGHT, 20).putExtra(CITMediaPickerUtils.CAPTURED_IMAGE_WIDTH, 30);
        CITMediaPickerImageActivity activity = start(CITMediaPickerImageActivity.class, intent);
        File shot = answer(activity, Activity.RESULT_OK, jpeg(90, 60));
        // The activity finishes only after further main-looper work that follows the capture, so
        // this polls up to 500 times at 20 ms each before checking.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(shot.getAbsolutePath(), response(activity).getJSONArray("data").getJSONObject(0).getString("cit_filepath"));
        // The file behind EXTRA_OUTPUT itself now holds the resized image, 30 by 20.
        BufferedImage resized = ImageIO.read(shot);
        assertEquals(30, resized.getWidth());
        assertEquals(20, resized.getHeight());

        CITMediaPickerImageActivity cancelled = start(CITMediaPickerImageActivity.class,
                picker().putExtra(CITMediaPickerUtils.IMAGE_PICKER_TYPE, CITMediaPickerUtils.CAMERA_ONLY));
        // A cancelled capture leaves no file at the output path and answers with success "-1".
        File unused = answer(cancelled, Activity.RESULT_CANCELED, null);
        assertFalse(unused.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("-1", response(cancelled).getJSONObject("settings").getString("success"));
    }

    @Test
    public void cameraShotInMultiModeCountsTowardDoneAndIsInTheAnswer() throws Exception {
        addMedia("a.jpg", IMAGE, 100);
        CITMediaPickerImageActivity activity = start(CITMediaPickerImageActivity.class,
                picker().putExtra(CITMediaPickerUtils.IMAGES_SELECTION_SIZE, 2));
        GridView grid = awaitGrid(activity, 2);
        // Position 0 is the camera tile; with no app for the capture action, a toast appears
        // instead of a launch.
        tap(grid, 0);
        assertEquals("No camera app found.", ShadowToast.getTextOfLatestToast());

        installAppFor(MediaStore.ACTION_IMAGE_CAPTURE);
        tap(grid, 0);
        // The camera tap from the grid sets recordFormAll on the activity.
        assertTrue(activity.recordFormAll);
        File shot = answer(activity, Activity.RESULT_OK, jpeg(8, 8));
        // The shot joins the selection, giving 1 of the limit of 2.
        assertEquals("Done(1/2)", ((Button) activity.findViewById(R.id.commit)).getText().toString());
        // In multi mode, back answers RESULT_OK with the current selection, which here is only the
        // shot.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(shot.getAbsolutePath(), response(activity).getJSONArray("data").getJSONObject(0).getString("cit_filepath"));
        assertEquals(Arrays.asList(shot.getAbsolutePath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));
    }

    @Test
    public void backAndRefusedPermissionCancel() throws Exception {
        CITMediaPickerImageActivity activity = start(CITMediaPickerImageActivity.class, picker());
        // Back before any pick gives RESULT_CANCELED with the message "Request canceled..!".
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Request canceled..!", response(activity).getJSONObject("settings").getString("message"));

        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        CITMediaPickerImageActivity refused = start(CITMediaPickerImageActivity.class, picker());
        // Request code 2352 matches the one startReadOnly uses; a denied write with no read grant
        // brings up a dialog, and its positive button answers "Permission deny.".
        refused.onRequestPermissionsResult(2352, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Permission deny.", response(refused).getJSONObject("settings").getString("message"));

        // Read is granted and write denied: the grid still loads, holding only the camera tile
        // because this test adds no media.
        CITMediaPickerImageActivity readOnly = startReadOnly(CITMediaPickerImageActivity.class, picker());
        awaitGrid(readOnly, 1);
        assertFalse(readOnly.isFinishing());
    }

    @Test
    public void editorGetsTheImageAndItsOutputComesBack() throws Exception {
        String photo = addMedia("photo.jpg", IMAGE, 100);
        // Registers an app for the editor action; the crop and filter extras below are expected to
        // reach it.
        installAppFor(CITMediaPickerUtils.OPEN_IMAGE_EDITOR);
        CITMediaPickerImageActivity activity = start(CITMediaPickerImageActivity.class,
                picker().putExtra("isCropEnable", true).putExtra("isFilterEnable", true));
        GridView grid = awaitGrid(activity, 2);
        // Position 1 is photo.jpg; here the tap starts the editor instead of answering.
        tap(grid, 1);

        Intent editor = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(photo, editor.getStringExtra(CITMediaPickerUtils.KEY_PATH));
        assertTrue(editor.getBooleanExtra(CITMediaPickerUtils.KEY_IS_CROP_ENABLED, false));
        // The default passed here is true, so this assertion proves that the picker set the action
        // flag to false.
        assertFalse(editor.getBooleanExtra(CITMediaPickerUtils.KEY_IS_ACTION_ENABLE, true));
        assertTrue(editor.getBooleanExtra(CITMediaPickerUtils.KEY_IS_FILTER_ENABLE, false));
        String output = editor.getStringExtra(CITMediaPickerUtils.KEY_OUTPUT_FILE);
        // The picker creates the output file before the editor starts, and that path, not
        // photo.jpg, is what comes back.
        assertTrue(new File(output).exists());
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(output), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));
    }
}
