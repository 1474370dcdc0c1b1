/*
 * Connects to Google Play Billing for one-time products and tracks each order from purchase to
 * consumption. startSetup must run first. It builds the BillingClient and starts the connection,
 * and until the client reports ready, queryPurchases, queryProductDetails and consume each return
 * without doing anything. launchPurchaseFlow looks up the product details, then opens the billing
 * screen on the activity held by GSGameInstance; Play sends the outcome to onPurchasesUpdated,
 * which records a purchased order and notifies the purchase listener. consume sends tokens from
 * the recorded list to Play, and onConsumeResponse removes the matching entries when the consume
 * succeeds.
 */
package com.zentefen.purchaseV3;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sylelor.GSGameInstance;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a BillingClient for one-time (INAPP) products. zentefenPurchaseList holds purchased, not
 * yet consumed orders until a successful consume removes them by token. isPurchasing is set when a
 * purchase is launched and cleared on a failed lookup, an empty or null update, or any consume
 * response.
 */
public class ZenteFenIabHelper implements BillingClientStateListener, PurchasesUpdatedListener, ConsumeResponseListener {

    /**
     * Set by startSetup and called from onBillingSetupFinished; while it is null the setup result
     * is dropped.
     */
    private OnIabSetupFinishedListener onIabSetupFinishedListener = null;
    List<ZenteFenPurchase> zentefenPurchaseList = new ArrayList<ZenteFenPurchase>();
    /**
     * Replaced on each launchPurchaseFlow call, so onPurchasesUpdated reports to whichever
     * listener was set last.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Null until startSetup builds it; every method that calls isReady dereferences it, so
     * startSetup must come first.
     */
    private BillingClient billingClient;
    Context mContext;
    private Boolean isPurchasing = false;

    /**
     * Keeps the application context rather than the one passed in, because this context is later
     * handed to BillingClient.newBuilder and outlives any single activity.
     */
    public ZenteFenIabHelper(Context context, String base64PublicKey) {
        this.mContext = context.getApplicationContext();

    }

    /**
     * Returns the live list, not a copy, so the caller and later purchase or consume callbacks see
     * each other's changes.
     */
    public List<ZenteFenPurchase> getZenteFenPurchaseList() {
        return zentefenPurchaseList;
    }

    public Boolean getIsPurchaseing() {
        return isPurchasing;
    }

    /**
     * Closes the Play connection only if it is ready; after that, the methods guarded by isReady
     * return early until startSetup builds a new client.
     */
    public void onDestroy() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * 初始化並設定Google Play Service
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Stored before the connection starts so that onBillingSetupFinished finds it when the
        // asynchronous setup result arrives.
        onIabSetupFinishedListener = listener;

        // Registers this object as the PurchasesUpdatedListener, so every result from
        // launchBillingFlow arrives at onPurchasesUpdated; enablePendingPurchases lets Play return
        // PENDING orders, which this class filters out by checking for PURCHASED.
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(this).enablePendingPurchases()
                .build();

        // A freshly built client is not ready, so this connects; the outcome comes back to this
        // object through onBillingSetupFinished or onBillingServiceDisconnected.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }

    }

    /**
     * BillingClient設定完成時的callback
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        logDebug("ZenteFenIabHelper/onBillingSetupFinished/Billing service connected.");
        // The result is forwarded whatever its response code, so the listener must check for OK
        // itself before it queries or purchases.
        if (null != onIabSetupFinishedListener) {
            onIabSetupFinishedListener.onIabSetupFinished(billingResult);
        }
    }


    /**
     * 呼叫BillingClient.startConnection()，和Google Play服務連線中斷時會呼叫到
     * 想實作重新連線機制，可以在此重新呼叫BillingClient.startConnection()
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here, so the guarded methods below keep returning early while the
        // client is not ready.
        logDebug("ZenteFenIabHelper/onBillingServiceDisconnected/Billing service disconnected.");
    }

    /**
     * 查詢尚未確認的已購買商品
     */

    public void queryPurchases(final QueryInventoryFinishedListener listener) {
        // Returns without calling the listener, so a caller waiting for onQueryInventoryFinished
        // gets no signal.
        if (!billingClient.isReady()) {
            logDebug("ZenteFenIabHelper/queryPurchases/BillingClient is not ready");
            return;
        }
        logDebug("ZenteFenIabHelper/queryPurchases/start queryPurchases");

        QueryPurchasesParams queryProductDetailsParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(
                queryProductDetailsParams,
                new PurchasesResponseListener() {

                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                        // A non-OK result or a null list is dropped without notifying the
                        // listener.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                            for (Purchase purchase : purchaseList) {
                                // Only unacknowledged orders in the PURCHASED state are appended;
                                // PENDING ones are skipped.
                                if (!purchase.isAcknowledged()) {
                                    ZenteFenPurchase zenteFenPurchase = new ZenteFenPurchase(BillingClient.ProductType.INAPP, purchase);
                                    if (zenteFenPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // Appends to the existing list without clearing it, so
                                        // entries already added by onPurchasesUpdated remain.
                                        zentefenPurchaseList.add(zenteFenPurchase);
                                    }
                                }
                            }
                            // Fires whenever the list holds any entry, including entries from
                            // earlier calls; for example, with one earlier order and zero new ones
                            // it still fires.
                            if (zentefenPurchaseList.size() > 0) {
                                if (null != listener) {
                                    listener.onQueryInventoryFinished();
                                }
                            }
                        }
                    }
                }
        );

    }


    /**
     * 查詢商品資訊; when the client is not ready the listener is never called.
     */
    public void queryProductDetails(List<String> skuList, ProductDetailsResponseListener listener) {
        if (!billingClient.isReady()) {
            logDebug("ZenteFenIabHelper/queryProductDetails/BillingClient is not ready");
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        // Each SKU becomes an INAPP product entry; an empty skuList gives an empty product list,
        // which is passed to Play as it is.
        for (String sku : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(productList).build(), listener);
    }

    /**
     * Carries no data; after the callback the caller reads the orders through
     * getZenteFenPurchaseList.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished();
    }

    public void launchPurchaseFlow(String sku, final String gmPayload, OnIabPurchaseFinishedListener listener) {
        mPurchaseListener = listener;
        isPurchasing = true;

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {

                             public void onProductDetailsResponse(
                                     BillingResult billingResult,
                                     List<ProductDetails> productDetailsList) {
                                 int responseCode = billingResult.getResponseCode();
                                 //billingClient查詢 googleApi回傳的狀態碼
                                 if (responseCode == BillingClient.BillingResponseCode.OK) {
                                     // Only an exact single match launches the billing flow.
                                     if (productDetailsList.size() == 1) {
                                         if (billingClient.isReady()) {
                                             ProductDetails productDetails = productDetailsList.get(0);
                                             ImmutableList productDetailsParamsList =
                                                     ImmutableList.of(
                                                             BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                     .setProductDetails(productDetails)
                                                                     .build()
                                                     );
                                             BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                     .setProductDetailsParamsList(productDetailsParamsList)
                                                     .setObfuscatedAccountId(gmPayload)
                                                     .build();
                                             // The billing screen needs an Activity, so it is
                                             // taken from the shared game instance rather than
                                             // mContext, which holds only the application context.
                                             billingClient.launchBillingFlow(GSGameInstance.getSharedInstance().getActivity(), billingFlowParams);
                                             logDebug("ZenteFenIabHelper/onSkuDetailsResponse()/SkuDetails物件回傳的內容:" + productDetails.toString());
                                         }
                                     } else if (productDetailsList.size() == 0) {
                                         isPurchasing = false;
                                         // An empty details list is turned into a built
                                         // ITEM_UNAVAILABLE result, so the listener gets the same
                                         // form of failure as a Play error, with a null purchase.
                                         BillingResult.Builder builder = BillingResult.newBuilder();//客制成商品不可用
                                         builder.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                                         builder.setDebugMessage("can not find skuDetail");
                                         mPurchaseListener.onIabPurchaseFinished(builder.build(), null);
                                     }
                                 } else {
                                     // Any other lookup code, for example SERVICE_DISCONNECTED, is
                                     // passed to the listener unchanged.
                                     isPurchasing = false;
                                     mPurchaseListener.onIabPurchaseFinished(billingResult, null);
                                 }

                             }
                         }
        );
        // Runs right after the asynchronous query is queued, before the callback above.
        logDebug("ZenteFenIabHelper/launchPurchaseFlow()/儲值productID:" + sku);
    }

    /**
     * 購買結果更新時的callback
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        ZenteFenPurchase zentefenPurchase = null;
        int responseCode = billingResult.getResponseCode();
        boolean isPurchased = false;

        if (list != null && list.size() > 0) {
            // Only the first purchase in the update is examined.
            Purchase purchase = list.get(0);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                isPurchased = true;
            }

            logDebug("ZenteFenIabHelper/onPurchasesUpdated()/Purchase物件回傳的內容 getOriginalJson:" + purchase.getOriginalJson());
            logDebug("ZenteFenIabHelper/onPurchasesUpdated()/Purchase自訂的訊息 getObfuscatedProfileId:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());//回傳購買時賦予的自訂資訊代碼ID
            // Only OK plus PURCHASED adds an entry. Otherwise zentefenPurchase stays null.
            if (responseCode == BillingClient.BillingResponseCode.OK && isPurchased) {
                zentefenPurchase = new ZenteFenPurchase(BillingClient.ProductType.INAPP, purchase);
                zentefenPurchaseList.add(zentefenPurchase);
            }

            // zentefenPurchase can be null here while the list is non-empty; for example, a
            // PENDING order that arrives while an earlier order is still unconsumed reaches the
            // listener with a null purchase. isPurchasing is left unchanged on this branch.
            if (null != mPurchaseListener && zentefenPurchaseList.size() > 0) {
                mPurchaseListener.onIabPurchaseFinished(billingResult, zentefenPurchase);
            }
        } else {
            // A null or empty list, for example with USER_CANCELED, reaches the listener with a
            // null purchase.
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(billingResult, null);
            }
            isPurchasing = false;
        }
    }

    /**
     * purchase is null on every failure path; on success it is the entry just added to the shared
     * list.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult billingResult, ZenteFenPurchase purchase);
    }


    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult billingResult);
    }


    /**
     * 消耗指定sku的訂單，isAll為true時消耗全部訂單
     */
    public void consume(String sku, boolean isAll) {
        // Returns without any consume response, so isPurchasing is not cleared in this case.
        if (!billingClient.isReady()) {
            logDebug("ZenteFenIabHelper/consume/BillingClient is not ready");
            return;
        }
        // Consumes only the first recorded order whose SKU matches; other orders with the same SKU
        // stay until another call.
        if (!isAll) {
            for (ZenteFenPurchase zentefenPurchase : zentefenPurchaseList) {
                if (zentefenPurchase.getSku().equals(sku)) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(zentefenPurchase.getToken()).build();
                    billingClient.consumeAsync(consumeParams, this);
                    logDebug("ZenteFenIabHelper/consume/消耗訂單 consumeParams:" + consumeParams.getPurchaseToken());
                    return;
                }
            }
        } else {
            // Sends one asynchronous consume per entry; entries are removed later in
            // onConsumeResponse, not inside this loop.
            for (ZenteFenPurchase zentefenPurchase : zentefenPurchaseList) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(zentefenPurchase.getToken()).build();
                billingClient.consumeAsync(consumeParams, this);
                logDebug("ZenteFenIabHelper/consume/消耗訂單(isAll) consumeParams:" + consumeParams.getPurchaseToken());
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String token) {
        int responseCode = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Walks backward so that removing an element does not shift the indexes still to be
            // visited; every entry with the token is removed, duplicates included.
            for (int i = zentefenPurchaseList.size() - 1; i >= 0; i--) {
                ZenteFenPurchase zentefenPurchase = zentefenPurchaseList.get(i);
                if (zentefenPurchase.getToken().equals(token)) {
                    zentefenPurchaseList.remove(zentefenPurchase);
                }
            }
            logDebug("ZenteFenIabHelper/onConsumeResponse/Success");
        } else {
            logDebug("ZenteFenIabHelper/onConsumeResponse/fail response code:"+responseCode+",message:"+message);
        }
        // Cleared on success and on failure alike, once per response; if isAll consumes three
        // orders, the first of the three responses already clears it.
        isPurchasing = false;
    }

    /**
     * Has an empty body, so every log message built in this class is discarded.
     */
    private void logDebug(String msg) {
    }
}
