/*
 * Checks GSCaptureToAlbum's save and permission paths under Robolectric, with its two native
 * callbacks shadowed so that each one appends a line to the shared heard list. assertHeard idles
 * the main looper and then the GL looper, so work queued on either has run before the recorded
 * events and the latest toast are compared. The album shadow is applied only to the success test.
 * The test that saves a missing file, with no album shadow, hears only a failed write.
 */
package com.sylelor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;

import com.sylelor.activity.GameActivity;
import com.zentefen.ToolBox.R;

import java.util.*;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSCaptureToAlbumTest.Native.class)
public class GSCaptureToAlbumTest {
    /**
     * Static so the static shadow methods can reach it; cleared in setUp after the activity is
     * built, which drops anything heard during setup.
     */
    static final List<String> heard = new ArrayList<>();
    private GameActivity activity;

    @Implements(GSCaptureToAlbum.class)
    public static class Native {
        @Implementation
        protected static void checkPermission(boolean have, Context context) {
            heard.add("permission " + have);
        }

        @Implementation
        protected static void nativeWriteDone(boolean done, Context context) {
            heard.add("written " + done);
        }
    }

    /** The album: under legacy graphics ImageDecoder reads no file, so the insert is recorded here. */
    @Implements(MediaStore.Images.Media.class)
    public static class Album {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            // One line holding the path, whether the generated name starts with
            // SylelorScreenshot_, and the description.
            heard.add("album " + path + " " + name.startsWith("SylelorScreenshot_") + " " + description);
            // A non-null content URI, the shape insertImage returns when it succeeds.
            return "content://media/external/images/media/1";
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        heard.clear();
    }

    private void assertHeard(int toast, String... events) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idled after the main looper, so work the main thread queued onto the GL thread also runs
        // before the check.
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        assertEquals(Arrays.asList(events), heard);
        // Only the latest toast is compared, so with several answers the last one decides.
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Album.class)
    public void screenshotIsSavedToAlbum() {
        GSCaptureToAlbum.saveToAlbum("/sdcard/shot.png");
        assertHeard(R.string.zentefen_option_capture_success, "album /sdcard/shot.png true SylelorScreenshot", "written true");
    }

    @Test
    public void missingScreenshotIsReportedAsFailed() {
        GSCaptureToAlbum.saveToAlbum("/none.png");
        assertHeard(R.string.zentefen_option_capture_fail, "written false");
    }

    @Test
    public void permissionAnswerReachesNative() {
        assertTrue(GSCaptureToAlbum.havePermission());
        GSCaptureToAlbum.requestPermission();
        PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // The request code is the ordinal of the matching GSPermissionEnum constant, which is how
        // the answer finds its way back.
        assertEquals(GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum.ordinal(), req.requestCode);
        assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, req.requestedPermissions);
        // 0 is PERMISSION_GRANTED, so native hears "permission true".
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { 0 });
        // Denied for good: the settings dialog; else a tip. Native hears false either way.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { -1 });
        // With no rationale to show, a denial opens the app-settings dialog activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));
        // Once a rationale is due, the next denial shows the write-storage tip toast instead of
        // the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { -1 });
        // Three answers give three native calls in order: one grant, then the two denials.
        assertHeard(R.string.permission_write_external_storage_ask, "permission true", "permission false", "permission false");
    }
}
