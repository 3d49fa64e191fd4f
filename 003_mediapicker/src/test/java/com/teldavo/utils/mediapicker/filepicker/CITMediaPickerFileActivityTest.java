/*
 * Checks the file picker activity: which MediaStore entries its grid lists for a requested
 * extension or for none, how one or several taps answer, and that a quick exit, a screen turn and
 * read-only storage access all work. The tests build on the provider and helpers from PickerTest
 * and read either the "cit_select_result" list or the JSON response.
 */
package com.teldavo.utils.mediapicker.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.teldavo.utils.mediapicker.PickerTest;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CITMediaPickerFileActivityTest extends PickerTest {

    /**
     * Every entry is added as MEDIA_TYPE_NONE, so the type filter these tests check works on the
     * file name's extension.
     */
    private static final int NONE = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;

    private static Intent picker() {
        return new Intent(CITMediaPickerUtils.OPEN_FILE_PICKER).putExtra(CITMediaPickerUtils.FILE_PICKER_TYPE, "pdf");
    }

    /**
     * Renders one row and joins the file name with the extension label, e.g. "report.pdf PDF".
     */
    private static String shown(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.txtFileName)).getText() + " "
                + ((TextView) row.findViewById(R.id.txtExtension)).getText();
    }

    @Test
    public void onlyTheAskedTypeIsListedAndASinglePickAnswers() throws Exception {
        String lower = addMedia("report.pdf", NONE, 100);
        // The upper-case extension still matches "pdf" and notes.txt is dropped, which leaves 2
        // items with the newest (dated 200) first.
        addMedia("SCAN.PDF", NONE, 200);
        addMedia("notes.txt", NONE, 300);
        CITMediaPickerFileActivity activity = start(CITMediaPickerFileActivity.class, picker());
        assertEquals("Files", ((TextView) activity.findViewById(R.id.txt_back)).getText().toString());
        GridView grid = awaitGrid(activity, 2);
        assertEquals("SCAN.PDF PDF", shown(grid, 0));
        assertEquals("report.pdf PDF", shown(grid, 1));

        // Position 1 is report.pdf; its JSON entry reports the type as "pdf".
        tap(grid, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject file = response(activity).getJSONArray("data").getJSONObject(0);
        assertEquals(lower, file.getString("cit_filepath"));
        assertEquals("pdf", file.getString("cit_filetype"));
        assertEquals(Arrays.asList(lower), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));
    }

    @Test
    public void withoutATypeFilesButNoFoldersAreListed() throws Exception {
        String notes = addMedia("notes.txt", NONE, 100);
        File documents = new File(folder, "Documents");
        documents.mkdirs();
        // A folder path listed in MediaStore; even without a type filter it is left out, so the
        // grid holds only notes.txt.
        media.add(documents.getAbsolutePath(), NONE, 200);
        CITMediaPickerFileActivity activity = start(CITMediaPickerFileActivity.class, new Intent(CITMediaPickerUtils.OPEN_FILE_PICKER));
        tap(awaitGrid(activity, 1), 0);
        assertEquals(Arrays.asList(notes), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));
    }

    @Test
    public void multiPickReturnsBoth() throws Exception {
        String a = addMedia("a.pdf", NONE, 100);
        String b = addMedia("b.pdf", NONE, 200);
        CITMediaPickerFileActivity activity = start(CITMediaPickerFileActivity.class,
                picker().putExtra(CITMediaPickerUtils.FILE_SELECTION_SIZE, 5));
        GridView grid = awaitGrid(activity, 2);
        // Taps a (the older, at position 1) and then b; the button counts picks against the limit
        // of 5, and the result keeps tap order, [a, b].
        tap(grid, 1);
        tap(grid, 0);
        Button done = (Button) activity.findViewById(R.id.commit);
        assertEquals("Done(2/5)", done.getText().toString());
        done.performClick();
        assertEquals(Arrays.asList(a, b), shadowOf(activity).getResultIntent().getStringArrayListExtra("cit_select_result"));
    }

    @Test
    public void readAccessIsEnoughAndAQuickBackOrATurnAddsNoSecondGrid() throws Exception {
        addMedia("a.pdf", NONE, 100);
        // Back is pressed right after setup and the activity is torn down without idling the
        // looper; the test only needs this to run without throwing.
        ActivityController<CITMediaPickerFileActivity> quick = Robolectric.buildActivity(CITMediaPickerFileActivity.class, picker()).setup();
        quick.get().findViewById(R.id.btn_back).performClick();
        quick.pause().stop().destroy();
        // Rebuilding the activity from saved state must not stack a second grid fragment in
        // image_grid.
        assertOneGridAfterATurn(CITMediaPickerFileActivity.class, picker());

        // Only read access is granted; a tap still answers RESULT_OK.
        CITMediaPickerFileActivity readOnly = startReadOnly(CITMediaPickerFileActivity.class, picker());
        tap(awaitGrid(readOnly, 1), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(readOnly).getResultCode());
    }
}
