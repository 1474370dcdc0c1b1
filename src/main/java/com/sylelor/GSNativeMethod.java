package com.sylelor;

/** Hands strings to the game's native side and asks it for localized text. */
public class GSNativeMethod {
    private static native void nativeSendSocketString(String msg);

    private static native String getNativeLocalizedString(String key);

    /** Hands msg to the native side on the GL thread. */
    public static void sendSocketString(final String msg) {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSendSocketString(msg);
            }
        });
    }

    /** The native side's text for key; fallback when it gives none or cannot answer. */
    public static String getSafeNativeLocalizedString(String key, String fallback) {
        try {
            String s = getNativeLocalizedString(key);
            if (s != null && !s.isEmpty()) {
                return s;
            }
        } catch (Throwable e) {
            // No native side loaded (UnsatisfiedLinkError) or it failed: the fallback is used.
        }
        return fallback;
    }
}
