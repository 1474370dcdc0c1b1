/*
 * Connects native game code to Google Play Billing through one ZenteFenIabHelper held in a static
 * field. The private static methods init, fetchProductInfo, purchase and finishTransaction each
 * move their work onto the UI thread before touching the helper. Results return to native code
 * only through the three native setters, each posted on the GL thread. setup has to run first:
 * until it creates mHelper, requestSku, buyItem, consumeItem, checkOldPurchase and onResume do
 * nothing, and onDestroy returns them to that state. Receipts travel as the two-element JSON array
 * built by generatePurchaseArray.
 */
package com.sylelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.zentefen.ToolBox.R;
import com.zentefen.purchaseV3.ZenteFenIabHelper;
import com.zentefen.purchaseV3.ZenteFenPurchase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSPurchase {
	
	/**
	 * While this stays false, logDebug writes nothing.
	 */
	public static final boolean DEBUG_LOG = false;
	/**
	 * Assigned only by the constructor. It supplies string resources, the account dialog text and
	 * the context that starts the add-account screen.
	 */
	private static Context mContext;
	private static GSPurchase instance;
	/**
	 * Null before setup and after onDestroy. Every method that uses it checks for null first.
	 */
	private static ZenteFenIabHelper mHelper;
	/**
	 * Shared and non-cancelable. Each create call yields a new dialog, so the account prompt can
	 * be shown more than once.
	 */
	private static AlertDialog.Builder alertDialogBuilder;

	/**
	 * Implemented natively. Each of the three setters below is invoked only from a GL-thread
	 * runnable in this class.
	 */
	private static native void setOldPurchaseTransaction(String receiptArr, String productId);
	private static native void setPurchaseDone (String receiptStr, String productId, String errorMsg);
	private static native void setProductInfo(String result, int numOfResult);
	
	/**
	 * On success receiptStr holds the JSON receipt and errorMsg is empty. On failure receiptStr is
	 * empty and purchaseRawData may be null.
	 */
	public static interface GSPurchaseFinishedListener{
		public void onPurchaseFinished(String receiptStr, String productId, String errorMsg, ZenteFenPurchase purchaseRawData);
	}
	
	/**
	 * getInstance creates the singleton on first use, so calling this once is enough to build both
	 * the instance and the helper.
	 */
	private static void init(){
		GSGameInstance.getSharedInstance().runOnUIThread(new Runnable(){
			@Override
			public void run() {
				getInstance().setup();
			}
		});
	}
	
	private static void fetchProductInfo(Object productArray, int IDsize){
		// The caller must pass a String[], or the cast throws ClassCastException before any work
		// is posted.
		final String[] productIDArray = (String[])productArray;
		GSGameInstance.getSharedInstance().runOnUIThread(new Runnable(){
			@Override
			public void run() {
				requestSku(productIDArray, IDsize);
			}
		});
	}
	
	/**
	 * Control passes from the UI thread, to the billing callback, then to the GL thread, where
	 * native code receives the outcome.
	 */
	private static void purchase(final String productID, final String developPayload){
		GSGameInstance.getSharedInstance().runOnUIThread(new Runnable(){
			@Override
			public void run() {
				buyItem(productID, developPayload, new GSPurchaseFinishedListener(){
					@Override
					public void onPurchaseFinished(final String receiptStr, final String productId, final String errorMsg, ZenteFenPurchase purchaseRawData) {
						GSGameInstance.getSharedInstance().runOnGLThread(new Runnable(){
							@Override
							public void run() {
								setPurchaseDone(receiptStr, productId, errorMsg);
							}
						});
					}
				});
			}
		});  
	}
	
	private static void finishTransaction(final String productID, final boolean isSubscription){
		GSGameInstance.getSharedInstance().runOnUIThread(new Runnable(){
			@Override
			public void run() {
				consumeItem(productID, isSubscription);
			}
		});
	}
	
	/**
	 * The first IDsize products' details go to native code as one JSON array, on the GL thread.
	 * When the helper is null nothing is asked and native code hears nothing.
	 */
	public static void requestSku(String[] productArray, int IDsize){
		if(mHelper == null){
			return;
		}
		// subList keeps only the first IDsize IDs, so an array of 5 with IDsize 3 queries three
		// products. IDsize larger than the array, or negative, throws IndexOutOfBoundsException.
		mHelper.queryProductDetails(Arrays.asList(productArray).subList(0, IDsize), new ProductDetailsResponseListener(){
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				final JSONArray jArray = new JSONArray();
				try{
					for(ProductDetails details : productDetailsList){
						ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
						// price_amount_micros counts millionths of a currency unit, so a price of
						// 1.99 arrives as 1990000.
						jArray.put(new JSONObject().put("productId", details.getProductId())
								.put("title", details.getTitle())
								.put("description", details.getDescription())
								.put("price", offer.getFormattedPrice())
								.put("price_amount_micros", offer.getPriceAmountMicros())
								.put("price_currency_code", offer.getPriceCurrencyCode()));
					}
				} catch(JSONException e){
					// Products added before the failure stay in the array, and that partial array
					// is still sent below.
					e.printStackTrace();
				}
				GSGameInstance.getSharedInstance().runOnGLThread(new Runnable(){
					@Override
					public void run() {
						// The count is taken from the array, so it matches the number of products
						// actually serialized, not IDsize.
						setProductInfo(jArray.toString(), jArray.length());
					}
				});
			}
		});
	}
	
	public static boolean getV3Enable(){
		return true;
	}
	
	/**
	 * Posts checkOldPurchase to the UI thread, which helper queries require here.
	 */
	public static void checkPurchase(){  //退出程序後，沒有finish的訂單要執行一樣的訂單
		GSGameInstance.getSharedInstance().runOnUIThread(new Runnable(){
			@Override
			public void run() {
				getInstance().checkOldPurchase();
			}
		});
	}
	
	/**
	 * Also sets the static instance and context, so any direct construction replaces the singleton
	 * that getInstance returns.
	 */
	protected GSPurchase(Context context){
		mContext = context;
		instance = this;
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setCancelable(false);
	}
	
	public static GSPurchase getInstance(){
		if (instance == null) instance = new GSPurchase(GSGameInstance.getSharedInstance().getContext());
		return instance;
	}
	
	public static ZenteFenIabHelper getIabHelper(){
		return mHelper;
	}
	
	public void onResume(){
		if(mHelper != null){
			// Replays unfinished purchases only when the helper already holds some and
			// getIsPurchaseing reports no purchase flow running.
			if(mHelper.getZenteFenPurchaseList().size() != 0){
				if(!mHelper.getIsPurchaseing()){
					checkOldPurchase();
				}
			}
		}
	}
	
	public void onDestroy(){
		if(mHelper != null){
			mHelper.onDestroy();
			// Clearing the field makes later calls no-ops, and a setup callback that arrives
			// afterward returns at the null check in setup.
			mHelper = null;
		}
	}
	
	public void setup(){
		mHelper = new ZenteFenIabHelper(mContext, "");
		
		ZenteFenIabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new ZenteFenIabHelper.OnIabSetupFinishedListener(){
			@Override
			public void onIabSetupFinished(BillingResult result) {
				
				if(mHelper == null){
					return;
				}
				// 0 is BillingResponseCode.OK. Only a successful setup goes on to report old
				// purchases.
				if(result.getResponseCode() == 0){
					logDebug("GSPurchase/setup/Setup Setup/Successful.");
					//檢查是否舊訂單
					checkOldPurchase();
				}else{
					logDebug("GSPurchase/setup/Setup Setup/Error checking for billing v3 support.");
				}
			}
		};
		
		try{
			mHelper.startSetup(mSetupFinishedListener);
		} catch(IllegalStateException e){
			e.printStackTrace();
			return;
		}
	}
	
	public void checkOldPurchase(){
		if(mHelper != null){
			ZenteFenIabHelper.QueryInventoryFinishedListener mOldPurchaseFinishedListener = new ZenteFenIabHelper.QueryInventoryFinishedListener(){
				@Override
				public void onQueryInventoryFinished() {
					// Native code receives the receipts of every purchase in the list, but only
					// the SKU of the first one.
					List<ZenteFenPurchase> oldPurhcaseList= mHelper.getZenteFenPurchaseList();
					final JSONArray jAllArray = generatePurchaseArray(oldPurhcaseList);
					final String productID = oldPurhcaseList.get(0).getSku();
					GSGameInstance.getSharedInstance().runOnGLThread(new Runnable(){
						@Override
						public void run() {
							setOldPurchaseTransaction(jAllArray.toString(), productID );
						}
					});
				}
			};
			mHelper.queryPurchases(mOldPurchaseFinishedListener);
		}
	}
	
	public static void buyItem(final String productId, String developerPayload, final GSPurchaseFinishedListener callback){
		
		ZenteFenIabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new ZenteFenIabHelper.OnIabPurchaseFinishedListener(){

			@Override
			public void onIabPurchaseFinished(BillingResult result,ZenteFenPurchase purchase) {
				String debugMessage = result.getDebugMessage();
				int responseCode = result.getResponseCode();
				// A single space, not an empty string. SERVICE_DISCONNECTED, and a default case
				// with an empty debug message, pass it through unchanged, so those failures still
				// differ from the empty string sent on success.
				String errorMessage = " ";
				switch(responseCode){
				case BillingClient.BillingResponseCode.OK:
					// With OK but a null purchase, the callback is never called for this attempt.
					if(purchase != null){
						List<ZenteFenPurchase> purchaseList = new ArrayList<ZenteFenPurchase>();
						purchaseList.add(purchase);
						JSONArray jsonArray = generatePurchaseArray(purchaseList);
						logDebug( "GSPurchase/onIabPurchaseFinished/儲值成功 responseCode:" + responseCode + ",debugMessage:" + debugMessage);
						logDebug( "GSPurchase/onIabPurchaseFinished()/回傳給server的json:" + jsonArray.toString());
						callback.onPurchaseFinished(jsonArray.toString(), productId, "", purchase);
					}
					return;
				case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
					Context context = mContext;
					errorMessage = context.getString(R.string.zentefen_purchase_has_unfinished);
					logDebug("GSPurchase/onIabPurchaseFinished/儲值失敗 responseCode:" + responseCode + ",debugMessage:" + debugMessage);
					break;
				case BillingClient.BillingResponseCode.USER_CANCELED:
					errorMessage = mContext.getString(R.string.zentefen_purchase_google_cancel);
					logDebug( "GSPurchase/onIabPurchaseFinished/儲值失敗 responseCode:" + responseCode + ",debugMessage:" + debugMessage);
					break;
				case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:	//網路連接中斷，不知道為什麼會回傳 -1
					// No message is set here. The user is shown the account prompt instead, and
					// native code gets the one-space error.
					showLoginGoogleAccountDialog();
					logDebug( "GSPurchase/onIabPurchaseFinished/儲值失敗 responseCode:" + responseCode + ",debugMessage:" + debugMessage);
					break;
				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					errorMessage = mContext.getString(R.string.zentefen_purchase_google_unavailable);
					logDebug( "GSPurchase/onIabPurchaseFinished/儲值失敗 responseCode:" + responseCode + ",debugMessage:" + debugMessage);
					break;
				case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					errorMessage = mContext.getString(R.string.zentefen_purchase_google_item_unavailable);
					logDebug("GSPurchase/onIabPurchaseFinished/儲值失敗 responseCode:" + responseCode + ",debugMessage:" + debugMessage);
					break;
				default:
					if (!debugMessage.equals("")){
						// A debug message of "Timeout" with code 6 becomes "Timeout[6]".
						// Locale.ENGLISH keeps the digits ASCII.
						errorMessage = String.format(Locale.ENGLISH,"%s[%d]",debugMessage,responseCode);
					}
					logDebug("GSPurchase/onIabPurchaseFinished/儲值失敗 responseCode:" + responseCode + ",debugMessage:" + debugMessage);
					break;
				}
				// Every failure branch reaches this call with an empty receipt. The purchase may
				// be null here.
				callback.onPurchaseFinished("", productId, errorMessage, purchase);
				
			
			}
				
		};		
		// Without a helper no flow starts, and the callback is never invoked.
		if(mHelper != null){
			mHelper.launchPurchaseFlow(productId, developerPayload, mPurchaseFinishedListener);
		}
	}
	
	private static void showLoginGoogleAccountDialog(){
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setMessage(mContext.getString(R.string.zentefen_purchase_not_login_google_alert_message));
		// A null Message makes Cancel simply dismiss the dialog.
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,mContext.getString(R.string.dialog_cancel),(android.os.Message) null);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity. The
				// extra limits the add-account screen to com.google accounts.
				Intent addAccountIntent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				addAccountIntent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
				 
				mContext.startActivity(addAccountIntent);
			}
		});
		alertDialog.show();
	}
	
	public static void consumeItem(final String productId, boolean isSubscription){
		if(mHelper != null){
			mHelper.consume(productId, isSubscription);
		}
	}
	
	/**
	 * Builds [[json1, json2], [sig1, sig2]] for two purchases, where index i of each inner array
	 * belongs to the same purchase. An empty list gives [[], []].
	 */
	private static JSONArray generatePurchaseArray(List<ZenteFenPurchase> purchaseList){
		JSONArray jsonArray = new JSONArray();
		JSONArray jsonPurchaseDataArray = new JSONArray();
		JSONArray jsonSignatureArray = new JSONArray();
		for(int i=0; i<purchaseList.size(); i++){
			ZenteFenPurchase purchaseData = purchaseList.get(i);
			jsonPurchaseDataArray.put(purchaseData.getOriginalJson());
			jsonSignatureArray.put(purchaseData.getSignature());
		}
		jsonArray.put(jsonPurchaseDataArray);
		jsonArray.put(jsonSignatureArray);
		
		return jsonArray;
	}
	
	public static String generateIabPurchase(final String signData, final String receiptData){
		// Form-encodes both values, so "a b" becomes "a+b". Note that signData fills the
		// signedData field and receiptData fills signature.
		String strValue = String.format("signedData=%s&signature=%s", URLEncoder.encode(signData), URLEncoder.encode(receiptData));
		return strValue;
	}

	private static void logDebug(String msg){
		if(DEBUG_LOG) Log.d("cktw", msg);
	}
	
}
