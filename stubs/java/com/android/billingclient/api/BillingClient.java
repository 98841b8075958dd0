// Stand-in for Play Billing 2.x's BillingClient: an in-memory store that answers "unpaid" unless a test sets it up.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike Play Billing's builder, which throws IllegalArgumentException when no listener is
         * set or pending purchases are not enabled, this build accepts both missing, and the
         * context is ignored.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // The shared store, one per JVM; guarded by STORE.
    private static final Object STORE = new Object();
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean purchaseAllowed;
    private static int orderCounter;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ready at once and always OK here. The real client binds to the Play Store service and can
     * report failure or disconnection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (STORE) {
            for (SkuDetails details : products) {
                if (params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * No purchase screen in this stub: the activity is ignored, and the purchase completes or is
     * cancelled at once, depending on setStandInPurchaseAllowed.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (STORE) {
            if (purchaseAllowed) {
                orderCounter++;
                try {
                    JSONObject json = new JSONObject()
                            .put("orderId", "GPA.STANDIN-" + orderCounter)
                            .put("productId", params.getSku())
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                            .put("purchaseTime", System.currentTimeMillis());
                    purchase = new Purchase(json.toString(), "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.add(purchase);
            }
        }
        if (purchase == null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought));
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored here, so all owned purchases come back even for SUBS, while the real call
     * returns only the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (STORE) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (STORE) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).getPurchaseToken().equals(token)) {
                    owned.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        BillingResult answer = result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> responseListener.onConsumeResponse(answer, token));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    // Test-only: products that querySkuDetailsAsync can return.
    public static void setStandInProducts(List<SkuDetails> list) {
        synchronized (STORE) {
            products.clear();
            products.addAll(list);
        }
    }

    // Test-only: while true, launchBillingFlow buys the item instead of the user cancelling.
    public static void setStandInPurchaseAllowed(boolean allowed) {
        synchronized (STORE) {
            purchaseAllowed = allowed;
        }
    }

    // Test-only: an owned, unconsumed purchase.
    public static void addStandInPurchase(Purchase purchase) {
        synchronized (STORE) {
            owned.add(purchase);
        }
    }

    // Test-only: back to unpaid (no products, no purchases, purchases not allowed).
    public static void resetStandIn() {
        synchronized (STORE) {
            products.clear();
            owned.clear();
            purchaseAllowed = false;
            orderCounter = 0;
        }
    }
}
