/*
 * Checks the mapping between native permission ids and Android runtime permissions. Both native
 * callbacks are replaced by recorders that write "change id result" and "done id granted" into one
 * list. Native entry points are called by reflection. The player's answer is simulated by granting
 * in the shadow application, setting the rationale flag and passing the result to the activity. A
 * grant reports change then done. A denial reports change -1 then done false, and shows either a
 * tip or the settings dialog. Granted or denied callbacks map request codes to ids and show no
 * tip.
 */
package com.sylelor;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.sylelor.activity.GameActivity;
import com.zentefen.ToolBox.R;

import java.lang.reflect.Method;
import java.util.*;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSPermissionTest.Native.class)
public class GSPermissionTest {
    /**
     * Static for the static shadow methods, and cleared only in setUp, so each assertion covers
     * everything heard in the test so far.
     */
    static final List<String> heard = new ArrayList<>();
    private GameActivity activity;

    @Implements(GSPermission.class)
    public static class Native {
        @Implementation
        protected static void nativePermissionChange(int permission, int result) {
            heard.add("change " + permission + " " + result);
        }

        @Implementation
        protected static void nativeRequestPermissionDone(int permission, boolean result) {
            heard.add("done " + permission + " " + result);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        heard.clear();
    }

    /** The engine's call of a private static method taking an int. */
    private static Object call(String name, int arg) throws Exception {
        Method m = GSPermission.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        // The receiver is null because the targets are static; the boxed int result is compared
        // against Integer literals.
        return m.invoke(null, arg);
    }

    /** Native asks for CAMERA (2); the player answers through the activity. */
    private void requestCameraAndAnswer(boolean granted, boolean mayAskAgain) throws Exception {
        call("toJavaRequestPermission", 2);
        PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { CAMERA }, req.requestedPermissions);
        if (granted) {
            // Granted before the answer is delivered, so the permission is already held when the
            // activity handles the answer and afterwards.
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        // With a denial, false means denied for good and true means Android would still ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, mayAskAgain);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; the request code is the one the
        // activity issued.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { granted ? 0 : -1 });
    }

    @Test
    public void nativeRequestIsAnsweredWhenGranted() throws Exception {
        assertEquals(0, call("getPermissionStatus", 2));
        requestCameraAndAnswer(true, false);
        // The status change is reported before the request is marked done.
        assertEquals(Arrays.asList("change 2 1", "done 2 true"), heard);
        assertEquals(1, call("getPermissionStatus", 2));
        assertEquals(activity.getString(R.string.permission_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusAndRequestMapEachName() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, BLUETOOTH_CONNECT);
        // NONE, MIC, CAMERA, WRITE_EXTERNAL, BLUETOOTH_CONNECT, LAST, out of range
        int[] names = { 0, 1, 2, 3, 4, 5, 99 }, expected = { 0, 1, 0, 0, 1, 0, 0 };
        for (int i = 0; i < names.length; i++) {
            assertEquals(expected[i], call("getPermissionStatus", names[i]));
        }
        // A held permission is answered at once, NONE never; neither asks the player.
        call("toJavaRequestPermission", 1);
        call("toJavaRequestPermission", 0);
        assertEquals(Arrays.asList("done 1 true"), heard);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** On Android 12 and 13 BLUETOOTH_CONNECT is a runtime permission too: not held, it is asked for. */
    @Test
    public void bluetoothConnectIsAskedFromAndroid12() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Android 13, where BLUETOOTH_CONNECT must be granted at run time.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            assertEquals(0, call("getPermissionStatus", 4));
            call("toJavaRequestPermission", 4);
        } finally {
            // Restored in finally because the field is static and would otherwise carry into later
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertArrayEquals(new String[] { BLUETOOTH_CONNECT }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Nothing is reported while the request is still waiting for the player's answer.
        assertEquals(List.of(), heard);
    }

    @Test
    public void nativeRequestCodesMapToNames() {
        // The list holds RECORD_AUDIO even for the CAMERA_RECORD code, yet the reported id follows
        // the code, so the mapping goes by request code alone.
        List<String> perms = Arrays.asList(RECORD_AUDIO);
        // RECORD_AUDIO, RECORD_AUDIO_FOR_VOICE, WRITE_EXTERNAL_STORAGE, CAMERA_RECORD, BLUETOOTH_CONNECT; SMS_ASK has none.
        for (int code : new int[] { 1, 2, 7, 10, 11, 3 }) {
            // Every one of these calls returns false.
            assertFalse(GSPermission.onPermissionsGranted(code, perms));
        }
        // CAMERA_RECORD, BLUETOOTH_CONNECT; LAST has none.
        for (int code : new int[] { 10, 11, 12 }) {
            assertFalse(GSPermission.onPermissionsDenied(code, perms));
        }
        // Traced: codes 1 and 2 both report MIC (1), 7 reports 3, 10 reports CAMERA (2), 11
        // reports 4 and 3 reports nothing. The denials report the same ids with -1, and 12 reports
        // nothing.
        assertEquals(Arrays.asList("change 1 1", "change 1 1", "change 3 1", "change 2 1", "change 4 1", "change 2 -1", "change 4 -1"), heard);
        // Native code's own request shows no tip.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deniedRequestTellsNativeAndShowsTipOrSettings() throws Exception {
        requestCameraAndAnswer(false, false);
        // Denied for good: the declared settings activity opens and shows its dialog.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getPackageManager().resolveActivity(settings, 0));
        // Building the holder activity from that intent shows its dialog, whose message is read
        // next.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.rationale_ask_again), message.getText().toString());
        // Not denied for good: a tip instead.
        requestCameraAndAnswer(false, true);
        // Each denied round adds change -1 followed by done false.
        assertEquals(Arrays.asList("change 2 -1", "done 2 false", "change 2 -1", "done 2 false"), heard);
        assertEquals(activity.getString(R.string.permission_camera_denied), ShadowToast.getTextOfLatestToast());
    }
}
