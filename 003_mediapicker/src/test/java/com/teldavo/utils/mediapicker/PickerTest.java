package com.teldavo.utils.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every picker test needs from the host: the "media" provider, files on disk, the storage
 * permission, apps that answer an action, and a caller that reads the result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PickerTest {

    protected Application app;
    protected MediaProvider media;
    protected File folder;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        folder = new File(app.getFilesDir(), "DCIM");
        folder.mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a file of a few bytes and lists it in MediaStore with that media type and date.
     */
    protected String addMedia(String name, int mediaType, long dateAdded) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        media.add(file.getAbsolutePath(), mediaType, dateAdded);
        return file.getAbsolutePath();
    }

    /**
     * Lets an app answer this action.
     */
    protected void installAppFor(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host.app";
        info.activityInfo.name = "host.app.Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /**
     * Starts without storage access; the user's answer to the request: write refused, read allowed.
     */
    protected <T extends Activity> T startReadOnly(Class<T> type, Intent intent) {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        T activity = start(type, intent);
        activity.onRequestPermissionsResult(2352, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * Turns the screen: the activity is made again from its saved state, and its container holds
     * one grid.
     */
    protected static void assertOneGridAfterATurn(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> turned = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        turned.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.image_grid)).getChildCount());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * Waits for the grid of the top fragment in image_grid (a picker's grid or the audio folder
     * list) to list count items: loaders query on another thread.
     */
    protected static GridView awaitGrid(FragmentActivity activity, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.image_grid);
            View view = fragment == null ? null : fragment.getView();
            GridView grid = view instanceof GridView ? (GridView) view : view == null ? null : (GridView) view.findViewById(R.id.grid);
            if (grid != null && grid.getAdapter().getCount() == count) {
                return grid;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the grid did not list " + count + " items");
    }

    protected static void tap(GridView grid, int position) {
        grid.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The app asked to answer: writes what it captured to the file behind EXTRA_OUTPUT (a file URI,
     * or the content URI that the platform's scan gave a camera) and sends resultCode.
     */
    protected File answer(Activity activity, int resultCode, byte[] content) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File output = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : media.fileOf(uri);
        if (content != null) {
            FileOutputStream out = new FileOutputStream(output);
            out.write(content);
            out.close();
        }
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        shadowOf(getMainLooper()).idle();
        return output;
    }

    protected static JSONObject response(Activity activity) throws Exception {
        assertTrue(activity.isFinishing());
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("citresponse"));
    }
}
