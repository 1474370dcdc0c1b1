/*
 * Walks through the app's start as the launcher would and prints what appears, without asserting
 * anything. EntryActivity is launched with a MAIN/LAUNCHER intent, and the intent it starts is
 * taken from its shadow. GameActivity is built from that intent and resumed. Its view tree is then
 * printed depth first, followed by the latest dialog and toast, if there are any.
 */
package com.sylelor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start under Robolectric (not a test: surefire's default includes skip it). Run with
 * `mvn -q test -Dtest=StartApp`: it launches EntryActivity as the launcher would, follows the
 * GameActivity intent that it starts, creates and resumes GameActivity and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zentefen.bigtwo.android", EntryActivity.class.getName());
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
        System.out.println("EntryActivity finishing: " + entry.isFinishing());
        // Only the first activity that EntryActivity starts is followed.
        Intent next = shadowOf(entry).getNextStartedActivity();
        System.out.println("EntryActivity started: " + next);

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        System.out.println("GameActivity resumed, screen:");
        print(game.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + (dialog == null ? "none" : dialog + " showing=" + dialog.isShowing()));
        System.out.println("Toast: " + (ShadowToast.getLatestToast() == null ? "none" : ShadowToast.getTextOfLatestToast()));
    }

    private static void print(View view, String indent) {
        // Only TextViews and their subclasses show their text; other views print only their class
        // name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Any visibility other than VISIBLE, either INVISIBLE or GONE, is marked hidden, and the
        // children of a hidden group are still printed.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getName() + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indent, so the nesting shows in the indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
