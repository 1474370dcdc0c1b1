/*
 * Drives the app-opening and sharing helpers on a built game activity and reads what they started
 * from Robolectric's record of started activities. Private entry points are reached by reflection,
 * as the engine would call them. Packages are installed in the shadow package manager so that the
 * helpers' installed-app checks pass. Photos are real files in the cache dir, which the helper
 * copies into files/temp_images and serves through the FileProvider. Permission answers go
 * straight to the activity to check what the share does next.
 */
package com.sylelor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.sylelor.activity.GameActivity;
import com.zentefen.ToolBox.R;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GSOpenAppTest {
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // FileProvider keeps each authority's roots for the process; each test has a data dir of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The engine's call of a private static method taking Strings. */
    private static Object call(String name, String... args) throws Exception {
        // One String parameter per argument, so the lookup picks the method by arity; a wrong
        // count throws NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = GSOpenApp.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // The cast spreads the Strings as separate arguments instead of passing the array as one.
        // The receiver is null because the targets are static.
        return m.invoke(null, (Object[]) args);
    }

    private void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Only the package name is set, and that is enough for the helpers to treat the app as
            // installed.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    private Intent next() {
        // Pops the oldest started activity, or returns null when none is left, so each call
        // consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String photo() throws Exception {
        File photo = new File(activity.getCacheDir(), "p.png");
        // Three bytes, so the copy's length can later be checked against 3.
        Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
        return photo.getPath();
    }

    @Test
    public void messagesOpenTheirApps() throws Exception {
        // Neither app is installed yet, so both calls return false and nothing is started.
        assertEquals(false, call("shareMessageByWhatsapp", "hi"));
        assertEquals(false, call("openLineOfficialAccount"));
        assertNull(next());
        install("com.whatsapp", "jp.naver.line.android");
        assertEquals(true, call("shareMessageByWhatsapp", "hi"));
        Intent i = next();
        assertEquals("com.whatsapp", i.getPackage());
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(true, call("shareMessageByLine", "a b&c"));
        // The text is percent-encoded into the path: the space becomes %20 and & becomes %26.
        assertEquals(Uri.parse("line://msg/text/a%20b%26c"), next().getData());
        assertEquals(true, call("openLineOfficialAccount"));
        assertEquals(Uri.parse("line://ti/p/@demostudio"), next().getData());
        GSOpenApp.openSMSApp("123", "body");
        i = next();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals(Uri.parse("smsto:123"), i.getData());
        assertEquals("body", i.getStringExtra("sms_body"));
        GSOpenApp.shareMessageByOptions("m");
        // The options share starts a chooser, and the text sits on the intent wrapped in its
        // EXTRA_INTENT.
        i = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("m", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoIsSharedThroughTheProviderAndItsCopyRemoved() throws Exception {
        // Without Instagram installed, the call fails before it looks at the file.
        assertEquals(false, call("sharePhotoByInstagram", "/none.png"));
        install("com.instagram.android");
        // A missing picture is only logged.
        assertEquals(true, call("sharePhotoByInstagram", "/none.png"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(true, call("sharePhotoByInstagram", photo()));
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GSOpenApp.SHARE_IMAGE_REQUEST_CODE, chooser.requestCode);
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.zentefen.bigtwo.android.provider/temp_images/my_images.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File copy = new File(activity.getFilesDir(), "temp_images/my_images.jpg");
        assertEquals(3, copy.length());
        // A result for the chooser removes the copy even though code 0 is RESULT_CANCELED.
        shadowOf(activity).receiveResult(chooser.intent, 0, null);
        assertFalse(copy.exists());
    }

    @Test
    public void storagePermissionAnswerRetriesOrTells() throws Exception {
        String[] perms = { WRITE_EXTERNAL_STORAGE };
        // The activity routes the answer by this enum constant's ordinal, used as the request
        // code.
        int code = GSPermissionEnum.WRITE_EXTERNAL_STORAGE.ordinal();
        GSOpenApp.share(photo());
        // Discards the first share, so the next check sees only the retry caused by the permission
        // answer.
        shadowOf(activity).getNextStartedActivityForResult();
        // Granted: the last picture is shared again.
        activity.onRequestPermissionsResult(code, perms, new int[] { 0 });
        assertEquals(GSOpenApp.SHARE_IMAGE_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Denied (-1) while no rationale would be shown, so the settings dialog activity opens
        // instead of a tip.
        activity.onRequestPermissionsResult(code, perms, new int[] { -1 });
        assertTrue(next().getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));
        // Once a rationale is allowed, the same denial only shows the tip.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(code, perms, new int[] { -1 });
        assertEquals(activity.getString(R.string.permission_share_photo_denied), ShadowToast.getTextOfLatestToast());
    }
}
