package com.sylelor;

import android.content.Context;

/** Keeps the game's main context for the installed-app checks. */
public class GSInstalledApp {
    private static Context mainContext;

    public static void setMainContext(Context context) {
        mainContext = context;
    }
}
