/*
 * Checks ZenteFenWebDialog with and without a client. Without a client, the dialog loads a URL,
 * colours its title, takes the title text from the page and closes from its cross button. It also
 * sends followed links to other apps as ACTION_VIEW intents. With a ZenteFenWebDialogClient, it
 * stays closed for a null URL or null content, can hide its title and loads HTML as data. It
 * passes page start, page finish, link decisions and errors to the client, and it closes on an
 * error.
 */
package com.zentefen.ToolBox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenteFenWebDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A URL in the full-screen dialog with the page's title and the colours; without a client links go to another app. */
    @Test
    public void urlWithTitleColoursAndLinks() {
        // With a null client, links are handed to other apps rather than decided by the caller.
        ZenteFenWebDialog dialog = new ZenteFenWebDialog(activity, null);
        // The text colour comes first, then the title view's background colour.
        dialog.setTitleTextColor(Color.WHITE, Color.BLUE);
        dialog.showWithUrl("https://example.com/news");
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.zentefen_webdialog_webview);
        TextView title = dialog.findViewById(R.id.zentefen_webdialog_title_textview);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) title.getBackground()).getColor());
        // The page title reported to the chrome client replaces the title text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "News");
        assertEquals("News", title.getText().toString());

        // The link is taken over and started as a view intent for another app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        // A link that no app takes is ignored.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that no activity resolves is not started, yet the
        // link is still reported as handled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nobody://a"));
        dialog.findViewById(R.id.zentefen_webdialog_cross_imageview).performClick();
        assertFalse(dialog.isShowing());
    }

    /** HTML content; the client hears the page events and decides links; an error closes the dialog. */
    @Test
    public void htmlWithClient() {
        List<String> heard = new ArrayList<>();
        ZenteFenWebDialog dialog = new ZenteFenWebDialog(activity, new ZenteFenWebDialog.ZenteFenWebDialogClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                heard.add("started");
            }

            public void onPageFinished(WebView view, String url) {
                heard.add("finished");
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url.startsWith("app:");
            }

            public void onReceivedError(WebView view, int code, String description, String url) {
                heard.add("error " + code);
            }
        });
        // A null URL and null content both leave the dialog unshown.
        dialog.showWithUrl(null);
        dialog.showWithContent(null);
        assertFalse(dialog.isShowing());
        dialog.setHideTitle(true);
        // The hidden title stays GONE when HTML content is shown.
        dialog.showWithContent("<p>hi</p>");
        assertEquals(View.GONE, dialog.findViewById(R.id.zentefen_webdialog_title_textview).getVisibility());
        WebView web = dialog.findViewById(R.id.zentefen_webdialog_webview);
        // HTML is loaded through loadDataWithBaseURL, not as a URL.
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "about:blank", null);
        client.onPageFinished(web, "about:blank");
        // The client's answer is returned unchanged; when the client declines a link, no outside
        // activity is started, unlike the case without a client.
        assertTrue(client.shouldOverrideUrlLoading(web, "app:close"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The error reaches the client with its code, and the dialog then closes.
        client.onReceivedError(web, -2, "host lookup", "https://example.com/");
        assertEquals(List.of("started", "finished", "error -2"), heard);
        assertFalse(dialog.isShowing());
    }
}
