/*
 * Checks the image picker end to end on a built game activity. A long press on the game view opens
 * a two-item menu, and the chosen item starts an album pick or a camera capture. The result
 * reaches the game as a GS_PICKERS_IMAGE_PATH event, read from the JavaScript bridge's log after
 * the GL thread's looper is drained. The camera path first goes through the CAMERA permission
 * request and writes through the FileProvider, whose process-wide cache is cleared so that this
 * test's data directory is used.
 */
package com.sylelor;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import androidx.core.content.FileProvider;

import com.sylelor.activity.GameActivity;
import com.zentefen.ToolBox.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GSPickersTest {
    /**
     * A field initialiser, so the new instance JUnit creates for each test brings a fresh
     * activity.
     */
    private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

    /** The player long-presses the game view and picks menu item 0 (album) or 1 (camera). */
    private IntentForResult choose(int item) {
        Cocos2dxGLSurfaceView.getInstance().performLongClick();
        // Runs the long-press handling queued on the main looper so that the menu dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(activity.getString(R.string.zentefen_option_upload_source_album), items.getItem(0).toString());
        assertEquals(activity.getString(R.string.zentefen_option_upload_source_camera), items.getItem(1).toString());
        // The click is also handled on the main looper, which is drained before the started intent
        // is read.
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The game-side events with the picked image's path. */
    private List<String> told() {
        // The event is queued on the GL thread, so its looper is drained first; the filter drops
        // other bridge traffic.
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream().map(l -> l.msg)
                .filter(m -> m.contains("GS_PICKERS_IMAGE_PATH")).collect(Collectors.toList());
    }

    /** An album image is copied into files/temp_images and its path goes to the game; other results tell nothing. */
    @Test
    public void albumImageReachesGame() throws Exception {
        IntentForResult pick = choose(0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // The content resolver serves the three registered bytes for this uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        File file = new File(activity.getFilesDir(), "temp_images/gspickers_album.jpg");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        // The path is embedded in a JSON string with each / escaped as \/, inside a script that
        // dispatches the event.
        assertEquals(List.of("(function(){var jv = {\"value\":\"" + file.getAbsolutePath().replace("/", "\\/")
                + "\",\"key\":\"GS_PICKERS_IMAGE_PATH\"};GS.dispatchCustomEvent(jv.key, jv.value);})();"), told());

        // A cancel, an OK without data and a result for request code 1 each add no event, so the
        // count stays at one.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent().setData(uri));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        GSPickers.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, told().size());
    }

    /** The camera asks first for CAMERA (code 9); once granted it writes through the FileProvider, and the path goes to the game. */
    @Test
    public void cameraPermissionAndCapture() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has a data dir of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Without CAMERA, the camera item yields the permission request with code 9 instead of a
        // capture intent.
        assertEquals(9, choose(1).requestCode);
        assertArrayEquals(new String[] {CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With a rationale allowed, the denial shows the tip and starts no capture.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        activity.onRequestPermissionsResult(9, new String[] {CAMERA}, new int[] {-1});
        assertEquals(activity.getString(R.string.permission_camera_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(9, new String[] {CAMERA}, new int[] {0});
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(Uri.parse("content://com.zentefen.bigtwo.android.provider/temp_images/gspickers_camera.jpg"),
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera writes to EXTRA_OUTPUT, so an OK result with no data intent still reports the
        // path.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(told().get(0).contains("temp_images\\/gspickers_camera.jpg"));
        // With CAMERA now held, a second camera pick uses the same request code as the capture.
        assertEquals(capture.requestCode, choose(1).requestCode);
    }
}
