// Stand-in for Google Play billing's client (the billing service is not rebuilt). It sells from a
// small catalog: the in-app products gem_100 and gem_500 and the subscription vip_month. Every
// purchase flow answers unpaid (USER_CANCELED) unless a test has called setNextPurchasePaid();
// a paid purchase stays owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<ProductDetails> CATALOG = List.of(
            new ProductDetails("gem_100", ProductType.INAPP, null),
            new ProductDetails("gem_500", ProductType.INAPP, null),
            new ProductDetails("vip_month", ProductType.SUBS,
                    List.of(new ProductDetails.SubscriptionOfferDetails("vip_month-monthly"))));

    private static boolean sNextPurchasePaid = false;
    private static int sOrderCount = 0;

    private final PurchasesUpdatedListener mListener;
    private final List<Purchase> mOwned = new ArrayList<>();
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests only: the next purchase flow is paid instead of cancelled. */
    public static void setNextPurchasePaid() {
        sNextPurchasePaid = true;
    }

    /**
     * The context is ignored here; the library's builder uses it to reach the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the library needs this call to allow pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Here the connection always succeeds at once, calling the listener before returning. The
     * library instead connects to the Play Store in the background and can report a failure or a
     * later disconnection.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProducts) {
            for (ProductDetails details : CATALOG) {
                if (details.mProductId.equals(product.mProductId) && details.mProductType.equals(product.mProductType)) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /**
     * Here the listener hears the outcome before this method returns, and only the catalog and the
     * paid flag decide it. The library instead shows Google Play's purchase screen and reports to
     * the listener later, once the user has acted.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.mProductDetailsParams.get(0).mProductDetails;
        BillingResult result;
        List<Purchase> purchases = null;
        if (details.mProductType.equals(ProductType.INAPP)
                && findOwned(purchase -> purchase.getProducts().contains(details.mProductId)) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (sNextPurchasePaid) {
            sNextPurchasePaid = false;
            sOrderCount++;
            Purchase purchase = new Purchase(details.mProductType, details.mProductId, "GPA.order-" + sOrderCount,
                    UUID.randomUUID().toString(), System.currentTimeMillis());
            mOwned.add(purchase);
            purchases = Collections.singletonList(purchase);
            result = new BillingResult(BillingResponseCode.OK);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
        }
        mListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : mOwned) {
            if (purchase.mProductType.equals(params.mProductType)) {
                owned.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
    }

    /**
     * Like acknowledgePurchase, this answers synchronously, while the library answers
     * asynchronously.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase owned = findOwned(purchase -> purchase.getPurchaseToken().equals(params.mPurchaseToken));
        if (owned != null) {
            mOwned.remove(owned);
        }
        listener.onConsumeResponse(new BillingResult(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.mPurchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase owned = findOwned(purchase -> purchase.getPurchaseToken().equals(params.mPurchaseToken));
        if (owned != null) {
            owned.mAcknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    private Purchase findOwned(Predicate<Purchase> match) {
        for (Purchase purchase : mOwned) {
            if (match.test(purchase)) {
                return purchase;
            }
        }
        return null;
    }
}
