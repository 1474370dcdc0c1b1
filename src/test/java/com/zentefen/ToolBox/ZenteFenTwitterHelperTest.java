/*
 * Runs ZenteFenTwitterHelper against a local HttpServer that twitter4j is pointed at through its
 * System property settings, so the OAuth steps and API posts travel over real HTTP. Each request
 * is recorded as its path, Authorization header and body. The reply body depends on the path, and
 * its status code comes from answer. Each test builds an activity and a helper with a consumer
 * key, then authorizes or sets a token. It then idles the main looper until the listener or a
 * dialog shows the result of the background work.
 */
package com.zentefen.ToolBox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Twitter is a stand-in server on 127.0.0.1, set through twitter4j's own System property settings. */
@RunWith(RobolectricTestRunner.class)
public class ZenteFenTwitterHelperTest {
    static HttpServer server;
    static String base;
    /**
     * Written on the server's thread and read on the test's thread, so it is a copy-on-write list;
     * it is shared by all tests and cleared in the instance initializer.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Status code for every reply; it is volatile because the server thread reads the value a test
     * sets.
     */
    static volatile int answer;
    static final String CALLBACK = "bigtwo://twitter";

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // The token replies are form-encoded, as OAuth replies are. The access token begins
            // with the user id 12345, and every other path gets the same status JSON.
            byte[] body = (path.endsWith("requestToken") ? "oauth_token=rt&oauth_token_secret=rs"
                    : path.endsWith("accessToken") ? "oauth_token=12345-at&oauth_token_secret=as&user_id=12345"
                    : "{\"id\":1,\"created_at\":\"Sat Aug 01 00:00:00 +0000 2026\",\"user\":{\"id\":12345}}").getBytes();
            // A non-200 answer still sends the same body, so a failure comes from the status code
            // alone.
            exchange.sendResponseHeaders(answer, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set in the class-level setup, before any test builds a twitter4j configuration, so the
        // REST calls and all four OAuth steps go to the local server.
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        for (String step : new String[] {"requestToken", "accessToken", "authorization", "authentication"}) {
            System.setProperty("twitter4j.oauth." + step + "URL", base + "oauth/" + step);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * These initializers run for each test, because JUnit creates a new instance for every test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ZenteFenTwitterHelper twitter = new ZenteFenTwitterHelper();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final ZenteFenTwitterHelper.DialogListener listener = new ZenteFenTwitterHelper.DialogListener() {
        public void onTwitterComplete(Bundle values) {
            heard.add(values.getString(ZenteFenTwitterHelper.ACCESSTOKEN_TOKEN) + " "
                    + values.getString(ZenteFenTwitterHelper.ACCESSTOKEN_SECRET) + " " + values.size());
        }

        public void onTwitterError() {
            heard.add("error");
        }

        public void onTwitterError2() {
            heard.add("error2");
        }

        public void onTwitterCancel() {
            heard.add("cancel");
        }
    };

    {
        // Resets the shared server state, so each test starts with no recorded requests and with
        // 200 answers.
        requests.clear();
        answer = 200;
        twitter.setOAuthConsumer("ck", "cs");
    }

    /** Runs the main looper until the condition holds (the token steps and posts run in the background). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, each idling the main looper so that posted
        // callbacks run; the assert then fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String request(String path) {
        // Returns the first recorded request whose path starts with the prefix, or null if none
        // came.
        return requests.stream().filter(r -> r.startsWith(path)).findFirst().orElse(null);
    }

    /** Authorizes and returns the web view of the authorization dialog. */
    private WebView authorize() throws Exception {
        // The request-token step runs in the background, so the dialog appears only after waiting
        // for it.
        twitter.authorize(activity, CALLBACK, listener);
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.zentefen_webdialog_webview);
    }

    /** Authorize shows the page and trades the callback's verifier for an access token; a tweet is posted; logout ends it. */
    @Test
    public void authorizeTweetLogout() throws Exception {
        WebView web = authorize();
        // The authorization page carries the request token rt from the server's reply.
        assertEquals(base + "oauth/authorization?oauth_token=rt", shadowOf(web).getLastLoadedUrl());
        // The callback is sent URL-encoded in the request-token body.
        assertTrue(request("/oauth/requestToken").endsWith(" oauth_callback=bigtwo%3A%2F%2Ftwitter"));
        // The client takes over the callback URL with a verifier and trades the verifier for an
        // access token in the background.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + "?oauth_token=rt&oauth_verifier=v1"));
        await(() -> !heard.isEmpty());
        // The access token, its secret and a bundle of 2 entries.
        assertEquals(List.of("12345-at as 2"), heard);
        assertTrue(request("/oauth/accessToken").contains("oauth_verifier=v1"));
        assertTrue(twitter.isSessionValid());

        twitter.tweet(activity, CALLBACK, "hello");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.twitter_tweet_successed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        String update = request("/1.1/statuses/update.json");
        // The access token goes in the OAuth header, and the status is form-encoded in the body.
        assertTrue(update, update.contains("oauth_token=\"12345-at\"") && update.contains(" status=hello&"));
        twitter.logout(activity);
        assertFalse(twitter.isSessionValid());
    }

    /** The callback URL: "denied" cancels, no verifier only closes; other links load in the dialog; errors are told. */
    @Test
    public void callbackUrlCasesAndErrors() throws Exception {
        WebView web = authorize();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Other web links are loaded inside the dialog and return true, while the service's own
        // authorize address is left to the WebView and returns false.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/login"));
        assertEquals("https://example.com/login", shadowOf(web).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://api.twitter.com/oauth/authorize"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A callback with denied cancels and closes the dialog, even when a verifier is present.
        assertTrue(client.shouldOverrideUrlLoading(web, CALLBACK + "?denied=rt&oauth_verifier=v1"));
        assertFalse(dialog.isShowing());
        // A callback without a verifier returns true but makes no token request, as the
        // accessToken check below confirms.
        assertTrue(client.shouldOverrideUrlLoading(web, CALLBACK + "?oauth_token=rt"));
        // A page start shows a progress dialog; an error closes it and reports onTwitterError2.
        client.onPageStarted(web, base, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        client.onReceivedError(web, -2, "lookup", base);
        assertFalse(progress.isShowing());
        // The sleep and idle give any background work time to report, and the listener must still
        // hold only those two entries.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel", "error2"), heard);
        assertNull(request("/oauth/accessToken"));

        // A failed token exchange, then a failed request token, are errors.
        answer = 401;
        // The verifier is sent, but the server now answers 401, so the exchange reports an error.
        client.shouldOverrideUrlLoading(web, CALLBACK + "?oauth_verifier=v1");
        await(() -> heard.size() == 3);
        // A fresh authorize fails at the request-token step with 401, which gives a second error
        // and the login failure alert.
        twitter.authorize(activity, CALLBACK, listener);
        await(() -> heard.size() == 4);
        assertEquals(List.of("cancel", "error2", "error", "error"), heard);
        assertEquals(activity.getString(R.string.zentefen_login_fail_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A kept token is a session only with a user id; an image tweet uploads the file and deletes it; a direct message. */
    @Test
    public void keptSessionImageTweetAndDirectMessage() throws Exception {
        // A token with no user id prefix is not a session. Once a token that has one is set,
        // setting empty strings afterwards leaves the session valid.
        twitter.setOAuthAccessToken("at", "as");
        assertFalse(twitter.isSessionValid());
        twitter.setOAuthAccessToken("12345-at", "as");
        twitter.setOAuthAccessToken("", "");
        assertTrue(twitter.isSessionValid());

        // The image is a file in the app's files directory, and the helper is given its bare name.
        try (FileOutputStream out = activity.openFileOutput("shot.png", 0)) {
            out.write("PNGDATA".getBytes());
        }
        twitter.tweet(activity, CALLBACK, "look", "shot.png");
        await(() -> request("/1.1/statuses/update_with_media.json") != null);
        assertTrue(request("/1.1/statuses/update_with_media.json").contains("PNGDATA"));
        // The helper deletes the file after uploading it.
        assertFalse(activity.getFileStreamPath("shot.png").exists());

        twitter.sendDirectMessage("hi", 42);
        await(() -> request("/1.1/direct_messages/events/new.json") != null);
        String message = request("/1.1/direct_messages/events/new.json");
        // The direct message is posted as JSON, with the recipient id as a number and with the
        // text.
        assertTrue(message, message.contains("\"recipient_id\":42") && message.contains("\"text\":\"hi\""));
    }
}
