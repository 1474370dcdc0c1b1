/* Stand-in for timberkt's Timber, as GSLiveKit calls it: planting a tree is logged with android.util.Log. */
package com.github.ajalt.timberkt;

import android.util.Log;

public final class Timber {
    /** A tree that would write log calls to android.util.Log. */
    public static final class Tree {
    }

    public static Tree DebugTree() {
        return new Tree();
    }

    public static void plant(Tree tree) {
        Log.i("Timber", "plant " + tree);
    }
}
