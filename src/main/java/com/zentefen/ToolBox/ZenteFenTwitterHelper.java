/*
 * Wraps a twitter4j AsyncTwitter client to sign a user in through OAuth inside a WebView dialog
 * and to post tweets, optionally with an image. authorize runs GetTokenAsyncTask to fetch a
 * request token, which rebuilds mTwitter from the stored consumer key and secret, then shows
 * TwitterDialog on the authorization URL. When that page redirects to the callback URL with an
 * oauth_verifier, mInnerDialogListener runs a second task that trades the verifier for an access
 * token, sets it on mTwitter and hands the token and secret to the caller's listener. sendTweet
 * posts at once when isSessionValid holds and otherwise signs in first, posting from the
 * completion callback. Posting results arrive asynchronously in TwitterListenerHelper, which shows
 * an alert on the UI thread, and setOAuthConsumer must run before authorize because the
 * request-token step reads the stored consumer credentials.
 */
package com.zentefen.ToolBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.GSNativeMethod;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.StatusUpdate;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterListener;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class ZenteFenTwitterHelper {

	/**
	 * Bundle keys under which the access token and secret reach the caller's onTwitterComplete;
	 * the same two values can later be passed to setOAuthAccessToken(token, secret) to restore the
	 * session.
	 */
	public static final String ACCESSTOKEN_TOKEN = "accesstoken_token";
	public static final String ACCESSTOKEN_SECRET = "accesstoken_secret";
	
	/**
	 * Query parameters read from the callback URL: a denied parameter marks a refused sign-in,
	 * while oauth_verifier carries the code to exchange for an access token and also names the
	 * Bundle entry passed from TwitterDialog to mInnerDialogListener.
	 */
	private static final String DENIED = "denied";
	private static final String OAUTH_VERIFIER = "oauth_verifier";
	
	private static final String TAG = "ZenteFenTwitterHelper";
	
	/**
	 * URLs starting with this prefix are left for the WebView to load normally; every other
	 * non-callback URL is reloaded through mWebView.loadUrl.
	 */
	private static final String URL_PREFIX_API = "https://api.twitter.com/";

	private final int IDS_PER_REQUEST = 100;
	
	/**
	 * The Twitter consumer key.
	 */
	private String consumer_key;
	
	/**
	 * The Twitter consumer secret.
	 */
	private String consumer_secret;

	/**
	 * Shared by every request. The request-token branch of GetTokenAsyncTask replaces it with a
	 * new instance, so listeners added before that must be added again, as that branch does for
	 * mTwitterListener.
	 */
	private AsyncTwitter mTwitter = new AsyncTwitterFactory().getInstance();

	/**
	 * Created by the first sendTweet with that call's Context and reused afterwards, so its alerts
	 * are built on the first Context passed.
	 */
	private TwitterListener mTwitterListener;
	/**
	 * The caller's listener from the latest authorize call that obtained a request token;
	 * mInnerDialogListener forwards every result to it.
	 */
	private DialogListener mAuthDialogListener;

	/**
	 * Selects which OAuth step GetTokenAsyncTask performs.
	 */
	enum TokenType {
		RequestToken, AccessToken;
	}
	
	/**
	 * Receives a RequestToken, an AccessToken, or null when the step failed.
	 */
	public interface GetTokenFinishedListener {
		void getTokenFinished(Object object);
	}
	
	/**
	 * Runs one blocking OAuth call off the main thread. execute takes exactly two parameters in
	 * this order: a String (the callback URL for a request token, the verifier for an access
	 * token) and a TokenType.
	 */
	@SuppressWarnings("unchecked")
	class GetTokenAsyncTask extends AsyncTask<Object, Void, Object> {

		private GetTokenFinishedListener listener = null;
		
		public GetTokenAsyncTask(GetTokenFinishedListener l) {
			listener = l;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Both casts are unchecked, so a wrong type or order in execute throws
			// ClassCastException in the background thread.
			String url_token = (String) params[0];
			TokenType type = (TokenType) params[1];
			
			if (type == TokenType.RequestToken) {
				try {
					// The request token is issued against the key and secret stored by
					// setOAuthConsumer; the access-token branch later reuses this same mTwitter,
					// which holds the request token the exchange needs.
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(consumer_key).setOAuthConsumerSecret(consumer_secret);
					AsyncTwitterFactory factory = new AsyncTwitterFactory(builder.build());
					mTwitter = factory.getInstance();
					// Add listeners
					mTwitter.addListener(mTwitterListener);
					return mTwitter.getOAuthRequestToken(url_token);
				} catch (TwitterException e) {
				} catch (IllegalStateException e) {
				}
			} else if (type == TokenType.AccessToken) {
				try {
					return mTwitter.getOAuthAccessToken(url_token);
				} catch (TwitterException e) {
				} catch (IllegalStateException e) {
				}
			}			
			// Reached when either call throws TwitterException or IllegalStateException, so null
			// is the only failure signal listeners get.
			return null;
		}
		
		@Override
        protected void onPostExecute(Object object) {
			// onPostExecute runs on the main thread, so listeners may create dialogs and touch
			// views directly.
			listener.getTokenFinished(object);
        }
	}
	
	/**
	 * Webpage dialog used in login Twitter. It uses WebView to display Twitter's oauth page.
	 */
	private static class TwitterDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
		/**
		 * Fully opaque ARGB value used as the title bar background.
		 */
		private static final int TWITTER_BLUE = 0xFF4099FF;
		
		private DialogListener mListener;
		private ProgressDialog mProgressDialog;
		
		private ViewGroup mContentLayout;
		private WebView mWebView;
		private ImageView mCrossImageView;
		private TextView mTitleTextView;
		
		private String mUrl;
		private String mCallbackUrl;
	
		/**
		 * <p>Constructor: TwitterDialog</p>
		 * 
		 * @param context
		 * @param url The Twitter authentication URL
		 * @param callbackUrl The registered callback url of your Twitter application
		 * @param listener
		 */
		public TwitterDialog(final Context context, String url, String callbackUrl, DialogListener listener) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
	
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Sends back-button cancellation through onCancel so the listener hears
			// onTwitterCancel.
			setOnCancelListener(this);
			setContentView(R.layout.zentefen_webdialog_layout);
			
			mContentLayout = findViewById(R.id.zentefen_webdialog_content_layout);
			mWebView = mContentLayout.findViewById(R.id.zentefen_webdialog_webview);
			mCrossImageView = mContentLayout.findViewById(R.id.zentefen_webdialog_cross_imageview);
			mTitleTextView = mContentLayout.findViewById(R.id.zentefen_webdialog_title_textview);
			
			// Set the background color to twitter blue
			mTitleTextView.setBackgroundColor(TWITTER_BLUE);
			mTitleTextView.setTextColor(Color.WHITE);

			mCrossImageView.setOnClickListener(this);

			// Disable Hardware acceleration
			CodeUtility.setViewLayerTypeHardwareAccelerated(mWebView, false);
			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.setWebViewClient(new TwitterWebViewClient());
			
			// The content stays hidden until the first page finishes, while mProgressDialog covers
			// the wait.
			mContentLayout.setVisibility(View.INVISIBLE);
			
			// Shown on every page start and dismissed on page finish, on a load error, or when the
			// callback URL is intercepted.
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage("Loading...");
			
			mUrl = url;
			mCallbackUrl = callbackUrl;
			mListener = listener;
		}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Loading begins in onCreate, that is on the first show, not in the constructor.
			mWebView.loadUrl(mUrl);
		}
	
		@Override
		public void onCancel(DialogInterface dialog) {
			// Both the back button and the close icon (through onClick with a null dialog) end
			// here, telling the listener before dismissing.
			mListener.onTwitterCancel();
			dismiss();
		}
		
		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Release the WebView once the dialog leaves the window
			mWebView.destroy();
		}
		
		@Override
		public void onClick(View view) {
			onCancel(null);
		}
		
		private class TwitterWebViewClient extends WebViewClient {
	
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				mProgressDialog.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				mTitleTextView.setText(view.getTitle());
				mContentLayout.setVisibility(View.VISIBLE);
				mProgressDialog.dismiss();
			}
			
			/**
			 * Decides each navigation: callback URLs are intercepted and never loaded, API URLs
			 * load normally, and any other URL is loaded again through loadUrl while the original
			 * navigation is cancelled.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Check if the mCallbackUrl is loaded
				if (url.startsWith(mCallbackUrl)) {
					
					Uri uri = Uri.parse(url);
					
					// Set the OAuth verifier parameter to the bundle to be broadcast
					String denied = uri.getQueryParameter(DENIED);
					
					// A denied parameter wins over a verifier. For example
					// callback?oauth_token=a&oauth_verifier=b yields the Bundle {oauth_verifier:
					// b} for onTwitterComplete, while callback?denied=a yields onTwitterCancel;
					// with neither parameter only a debug line is logged and the listener gets no
					// call.
					if (denied != null) {
						mListener.onTwitterCancel();
					} else {
						String oauth_verifier = uri.getQueryParameter(OAUTH_VERIFIER);
						
						if (oauth_verifier != null) {
							Bundle values = new Bundle();
							values.putString(OAUTH_VERIFIER, oauth_verifier);
							mListener.onTwitterComplete(values);
						} else {
							Log.d(TAG, "callback with = " + url);
						}
					}
					
					// Close the dialog
					TwitterDialog.this.dismiss();
					// The dialog and spinner close on every callback outcome, including the one
					// that only logs.
					mProgressDialog.dismiss();
					
					// Return true to not load the URL
					return true;
				} else if (url.startsWith(URL_PREFIX_API)) {					
					return false;
				} else {
					mWebView.loadUrl(url);
					// Return true to not load the URL
					return true;
				}
					
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// Any load error ends the whole sign-in: the listener gets onTwitterError2 and
				// both dialogs close.
				mListener.onTwitterError2();
				TwitterDialog.this.dismiss();
				mProgressDialog.dismiss();
			}
	
		}
	
	}
	
	/**
	 * Stores the consumer credentials for the next request-token fetch and also sets them on the
	 * current client.
	 */
	public void setOAuthConsumer(String key, String secret) {
		consumer_key = key;
		consumer_secret = secret;
		mTwitter.setOAuthConsumer(consumer_key, consumer_secret);
	}
	
	/**
	 * Restores a saved session from the values delivered under ACCESSTOKEN_TOKEN and
	 * ACCESSTOKEN_SECRET; null or empty input leaves the client untouched.
	 */
	public void setOAuthAccessToken(String token, String tokenSecret) {
		
		if (token != null && token.length() > 0 && tokenSecret != null && tokenSecret.length() > 0) {
			
			AccessToken accessToken = null;
			
			try {
				accessToken = new AccessToken(token, tokenSecret);
			} catch(Exception e) {}
			
			// If the AccessToken constructor threw, null is passed on to the client here.
			mTwitter.setOAuthAccessToken(accessToken);
		}
		
	}
	
	/**
	 * Exchanges a verifier for an access token on the calling thread, unlike authorize, which uses
	 * GetTokenAsyncTask; on TwitterException null is set on the client.
	 */
	public void setOAuthAccessToken(String verifyID) {
		
		if (verifyID != null && verifyID.length() > 0) {
			
			AccessToken accessToken = null;
			
			try {
				accessToken = mTwitter.getOAuthAccessToken(verifyID);
			} catch (TwitterException e) {}
			
			mTwitter.setOAuthAccessToken(accessToken);
		}
		
	}
	
	/**
	 * <p>isSessionValid</p>
	 * 
	 * <p>Returns true if current access token is still valid, otherwise return false.</p>
	 * 
	 * @return return true if current stored access token is still valid, otherwise return false.
	 */
	public boolean isSessionValid() {
		// The no-argument getOAuthAccessToken returns the token the client already holds; any
		// exception counts as having no session.
		AccessToken accessToken = null;
		
		try {
			accessToken = mTwitter.getOAuthAccessToken();
		} catch (Exception e) {
			
		}
		
		// A user id of -1 is treated as not signed in.
		return (accessToken != null && accessToken.getUserId() != -1);
	}
	
	/**
	 * Callbacks for one sign-in attempt; TwitterDialog calls them from WebView and dialog events
	 * on the main thread.
	 */
	public interface DialogListener {

		/**
		 * <p>onTwitterComplete</p>
		 *
		 * <p>Called when authorization process is completed. The results are bundled into <code>values</code>.</p>
		 *
		 * @param values
		 */
		void onTwitterComplete(Bundle values);

		/**
         * <p>onTwitterError</p>
         *
         * Called when there is oauth exception.
         */
		void onTwitterError();

        /**
         * <p>onTwitterError2</p>
         *
         * Called when there is web error.
         */
        void onTwitterError2();

        /**
         * <p>onTwitterCancel</p>
         *
         * Called when user press back button or a dialog.
         */
        void onTwitterCancel();

    }

    /**
     * Sits between TwitterDialog and the caller's listener. On completion it swaps the verifier
     * for an access token in the background and rewrites the bundle: {oauth_verifier: v} becomes
     * {accesstoken_token: t, accesstoken_secret: s}. A failed exchange (a null result) tells the
     * caller onTwitterError; any exception after it returns without notifying the caller.
     */
    private final DialogListener mInnerDialogListener = new DialogListener() {

        @Override
        public void onTwitterComplete(final Bundle values) {

            // The Bundle from TwitterDialog is updated in place and then forwarded, so the caller
            // receives that same object.
            new GetTokenAsyncTask(new GetTokenFinishedListener() {

                @Override
                public void getTokenFinished(Object object) {

                    if (object == null) {
                        mAuthDialogListener.onTwitterError();
                        return;
                    }

                    try {
                        AccessToken accessToken =  (AccessToken) object;

                        // Later requests on mTwitter are signed with this token.
                        mTwitter.setOAuthAccessToken(accessToken);

                        values.putString(ACCESSTOKEN_TOKEN, accessToken.getToken());
                        values.putString(ACCESSTOKEN_SECRET, accessToken.getTokenSecret());

                        // remove oauth_verifier
                        values.remove(OAUTH_VERIFIER);

                        mAuthDialogListener.onTwitterComplete(values);

                    } catch (Exception e) {}
                }
            }).execute(values.getString(OAUTH_VERIFIER), TokenType.AccessToken);

        }

        @Override
        public void onTwitterError() {
            mAuthDialogListener.onTwitterError();
        }

        @Override
        public void onTwitterError2() {
            mAuthDialogListener.onTwitterError2();
        }

        @Override
        public void onTwitterCancel() {
            mAuthDialogListener.onTwitterCancel();
        }
    };

    /**
     * <p>authorize</p>
     *
     * @param context The Android context, expected to be an Activity.
     * @param url callback url
     * @param listener A listener to receive the result.
     */
    public void authorize(final Context context, final String url, DialogListener listener) {

        // Fetches a request token in the background with url as the OAuth callback, then opens
        // TwitterDialog on the authorization URL; the dialog watches for that same url. context
        // must be an Activity because it is cast for isFinishing.
        try {

            // get requestToken
            new GetTokenAsyncTask(new GetTokenFinishedListener() {

                @Override
                public void getTokenFinished(Object object) {
                    RequestToken requestToken = (RequestToken) object;

                    if (requestToken != null) {
                        String url_request = requestToken.getAuthorizationURL();
                        // The listener is recorded only once a request token exists; on failure it
                        // is called directly below.
                        mAuthDialogListener = listener;

                        // When the Activity is finishing the dialog is skipped and the listener
                        // hears nothing.
                        if (!((Activity)context).isFinishing()) {
                            TwitterDialog dialog = new TwitterDialog(
                                    context,
                                    url_request,
                                    url,
                                    mInnerDialogListener
                            );
                            dialog.show();
                        }
                    } else {
                        // Without a request token an alert is shown, its message chosen by
                        // getSafeNativeLocalizedString from a literal text and the login-fail
                        // string resource.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(GSNativeMethod.getSafeNativeLocalizedString(
                                        "登入錯誤，請重新登入",
                                        context.getResources().getString(R.string.zentefen_login_fail_message)
                                )
                        );

                        builder.setPositiveButton("ok", null);
                        builder.create().show();

                        listener.onTwitterError();
                    }

                }

            }).execute(url, TokenType.RequestToken);
        } catch (Exception e) {
            // Catches only exceptions thrown while creating or starting the task; exceptions
            // inside the callbacks happen later on the main thread and are not caught here.
            Log.e(TAG, e.getLocalizedMessage());
        }

    }

    /**
	 * <p>logout</p>
	 * 
	 * <p>Unbind current access token, forgets all information and session about the user</p>
	 */
	public void logout(Context context) {
		// Clears the token on the current client only; the Context is not used.
		mTwitter.setOAuthAccessToken(null);
	}

	public void sendDirectMessage(String message, long userId) {
		// Queued on the async client; its outcome reaches the listeners registered on mTwitter.
		mTwitter.sendDirectMessage(userId, message);
	}

	public void tweet(final Context context, String callbackURL, String message) {
        sendTweet(context, callbackURL, message, null);
    }

    public void tweet(final Context context, String callbackURL, String message, String imageFileName) {
        sendTweet(context, callbackURL, message, imageFileName);
    }
	
	/**
	 * Posts when a session exists; otherwise runs authorize with callbackURL and posts from
	 * onTwitterComplete, doing nothing on cancel or error.
	 */
	private void sendTweet(final Context context, final String callbackURL, final String msg, final String fileName) {

		if (mTwitterListener == null) {
			mTwitterListener = new TwitterListenerHelper(context);
			// authorize's request-token step rebuilds mTwitter and adds mTwitterListener to the
			// new instance, so posts made after sign-in still report here.
			mTwitter.addListener(mTwitterListener);
		}
		
		if (isSessionValid()) {
			try {
                if (fileName == null) {
                    // updateStatus returns at once; the result arrives in
                    // TwitterListenerHelper.updatedStatus or onException.
                    mTwitter.updateStatus(msg);
                } else {
                    // fileName names a file in the app's private storage. The file is deleted
                    // right after the update is queued. A missing file posts nothing and is
                    // told as a failed tweet.
                    FileInputStream f = context.openFileInput(fileName);
                    StatusUpdate status = new StatusUpdate(msg);
                    status.setMedia("upload", f);
                    mTwitter.updateStatus(status);

                    context.deleteFile(fileName);
                }
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				// The missing file is reported through the same listener path, so the user sees
				// the tweet-failed alert.
				mTwitterListener.onException(new TwitterException(e), TwitterMethod.UPDATE_STATUS);
			}
			
		} else {
			// This listener repeats the posting branch above once sign-in completes.
			authorize(context, callbackURL, new DialogListener() {

				@Override
				public void onTwitterError() {

				}

				@Override
				public void onTwitterError2() {

				}

				@Override
				public void onTwitterComplete(Bundle values) {
                    try {
                        if (fileName == null) {
                            mTwitter.updateStatus(msg);
                        } else {
                            FileInputStream f = context.openFileInput(fileName);
                            StatusUpdate status = new StatusUpdate(msg);
                            status.setMedia("upload", f);
                            mTwitter.updateStatus(status);

                            context.deleteFile(fileName);
                        }
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mTwitterListener.onException(new TwitterException(e), TwitterMethod.UPDATE_STATUS);
                    }
				}

                @Override
                public void onTwitterCancel() {

                }
			});
		}
	}
	
	/**
	 * Turns async client outcomes into alerts. twitter4j calls these from its own threads, so each
	 * dialog is posted with runOnUiThread, which requires mContext to be an Activity.
	 */
	public class TwitterListenerHelper extends TwitterAdapter {
		
		private Context mContext;
		
		public TwitterListenerHelper(Context context) {
			mContext = context;
		}

        @Override
        public void updatedStatus(twitter4j.Status status) {

            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setMessage(GSNativeMethod.getSafeNativeLocalizedString(
                                    "推特成功",
                                    mContext.getResources().getString(R.string.twitter_tweet_successed)
                            )
                    );

                    builder.setPositiveButton("ok", null);
                    builder.create().show();
                }
            });

            super.updatedStatus(status);
        }

		/**
		 * Fires for any failing async method on mTwitter, including direct messages, and always
		 * shows the tweet-failed text.
		 */
		@Override
		public void onException(TwitterException e, TwitterMethod method) {
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setMessage(GSNativeMethod.getSafeNativeLocalizedString(
                                    "推特失敗",
                                    mContext.getResources().getString(R.string.twitter_tweet_failed)
                            )
                    );

                    builder.setPositiveButton("ok", null);
                    builder.create().show();
                }
            });

            super.onException(e, method);
		}
	}

    /**
     * get user's follower IDs; currently always returns null
     * @return
     * @throws TwitterException
     */
    public long[][] getFollowerIDs() throws TwitterException {
        return null;
    }
}
