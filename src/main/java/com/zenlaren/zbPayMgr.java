/*
 * Runs store in-app purchases and subscriptions through the Play Billing client and reports each
 * outcome to native code through zbNativeHelper. startPayGame connects if needed, and payGame then
 * looks up the product, stores a pending record in zbPayInfoMgr and launches the billing flow.
 * onPurchasesUpdated fills that record with the store order id and token, then consumes one-time
 * products or acknowledges subscriptions. The consume or acknowledge callback finds the record by
 * token and sends its order info and state 1 to native code; failure paths send state 0. The
 * fields set by payGame are shared with the later callbacks, so they describe only the most recent
 * purchase.
 */
package com.zenlaren;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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

import java.util.ArrayList;
import java.util.List;

public class zbPayMgr  implements PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    private BillingClient mBillingClient = null;
    private Activity mActivity = null;
    private zbPayInfoMgr mPayInfoMgr = null;
    /**
     * mGoodsId, mGameOrderId and mPrice are set by payGame and read by its product-details
     * callback to build the pending record.
     */
    private String mGoodsId = "";
    private String mGameOrderId = "";
    private String mPrice = "";
    /**
     * Set by each payGame call to "inapp" or "subs"; onPurchasesUpdated uses it to choose between
     * consuming and acknowledging.
     */
    private String productType = "inapp";
    /**
     * Holds the token of the latest acknowledge request, because the acknowledge callback receives
     * no token and looks the record up by this value.
     */
    private String sub_purchaseToken = "";
    
    public zbPayMgr(Activity activity) {
        mActivity = activity;
        init();
    }

    public void init() {
        mPayInfoMgr = new zbPayInfoMgr(mActivity);

        // Registering this object as the listener routes every purchase update from
        // launchBillingFlow to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

    }

    /**
     * Must be called with the user id before purchases, so records are read from and saved to that
     * user's file.
     */
    public void initPayInfoMgr(String userId) {
        if (mPayInfoMgr != null) {
            mPayInfoMgr.setUserId(userId);
            mPayInfoMgr.readLocalPayInfos();
        }
    }

    public void deleteOrderByOrderId(String gameOrderId) {
        if (mPayInfoMgr != null) {
            mPayInfoMgr.deletePayInfoByGameOrderId(gameOrderId);
        }
    }

    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The token is stored before the request so that onAcknowledgePurchaseResponse can find
        // the matching record.
        sub_purchaseToken = purchaseToken;
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
    }

    /**
     * Consuming lets a one-time product be bought again; the result arrives in onConsumeResponse,
     * which reports to native code.
     */
    private void consumeInAppOwnedSku(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(consumeParams, this);
    }

    /**
     * Connects to the billing service first if it is not ready, then consumes or acknowledges
     * purchases the store still holds, such as after ITEM_ALREADY_OWNED.
     */
    public void startQueryPurchase() {
        if (mBillingClient == null) {
            return;
        }
        if (!mBillingClient.isReady()) {
            // A lost connection reports state 0; setup completion calls queryPurchase without
            // checking the setup result code.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    zbNativeHelper.SetPayOrderState(0);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    queryPurchase();
                }
            });
        } else {
            queryPurchase();
        }
    }

    public void queryPurchase() {
        if (mBillingClient == null) {
            return;
        }

        // In-app purchases that are still owned are consumed, and each consume reports its own
        // result through onConsumeResponse.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(list.size() > 0) {
                        for(Purchase purchase : list) {
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                consumeInAppOwnedSku(purchase.getPurchaseToken());
                            }
                        }
                    } else {
                        zbNativeHelper.SetPayOrderState(0);
                    }
                } else {
                    zbNativeHelper.SetPayOrderState(0);
                }
            }
        });

        // This second query runs alongside the first, so native code can get state 0 from one
        // query and a success from the other.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(list.size() > 0) {
                        for(Purchase purchase : list) {
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                acknowledgePurchase(purchase.getPurchaseToken());
                            }
                        }
                    } else {
                        zbNativeHelper.SetPayOrderState(0);
                    }

                } else {
                    zbNativeHelper.SetPayOrderState(0);
                }
            }
        });
    }

    /**
     * payType "2" starts a subscription and any other value starts a one-time product; orderInfo
     * is passed on unchanged to payGame.
     */
    public void startPayGame(String payType,String orderInfo) {
        if(mBillingClient == null) {
            return;
        }
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    zbNativeHelper.SetPayOrderState(0);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    payGame(payType, orderInfo);
                }
            });
        } else {
            payGame(payType, orderInfo);
        }
    }

    public void payGame(String payType,String orderInfo) {
        // 格式: 游戏订单号;价格;商品id
        String[] infos = orderInfo.split("\\;");
        // orderInfo must be "gameOrderId;price;productId", for example "G1;0.99;coins" gives G1,
        // 0.99 and coins; fewer than three fields makes infos[2] throw.
        mGameOrderId = infos[0];
        mPrice = infos[1];
        mGoodsId = infos[2];

        productType = "inapp";
        if(payType.equals("2")) {
            productType = "subs";
        }
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(mGoodsId).setProductType(productType).build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An empty product list means the store does not know this product id, so the
                    // payment fails with state 0.
                    if(list.size() == 0) {
                        zbNativeHelper.SetPayOrderState(0);
                    } else {
                        // The pending record is stored before the flow starts, with an empty store
                        // order id and the current time, so onPurchasesUpdated can match it by
                        // product id and time. It stays in memory only until savePayInfos runs.
                        if (mPayInfoMgr != null) {
                            zbPayInfo pi = new zbPayInfo();
                            pi.orderId = "";
                            pi.purchaseToken = "";
                            pi.gameOrderId = mGameOrderId;
                            pi.goodsId = mGoodsId;
                            pi.price = mPrice;
                            pi.purchaseTm = System.currentTimeMillis();

                            mPayInfoMgr.insertPayInfo(pi);
                        }

                        for (ProductDetails productDetails : list) {
                            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                            if (productType.equals("subs")) {
                                List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                                String offerToken = "";
                                // A subscription needs an offer token, so the first offer is used;
                                // with no offers an empty token is passed.
                                if (offerDetails != null && offerDetails.size() > 0) {
                                    offerToken = offerDetails.get(0).getOfferToken();
                                }

                                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
                            } else {
                                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                            }

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                            // The flow's result arrives asynchronously in onPurchasesUpdated, not
                            // here.
                            mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Consumes the already-owned item so the store can be settled and the game
                    // told the result.
                    startQueryPurchase();
                } else {
                    zbNativeHelper.SetPayOrderState(0);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only purchases in PURCHASED state are handled; other states are skipped with no report
        // to native code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for(Purchase purchase : list) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Only the first product of each purchase is used for matching.
                    String goodsId = purchase.getProducts().get(0);//得到商品id
                    String orderId = purchase.getOrderId();//得到订单id
                    long lPurchaseTime = purchase.getPurchaseTime();
                    if (mPayInfoMgr != null) {
                        // Links this store purchase to the pending record from payGame; if none is
                        // found, the consume or acknowledge still runs, but its callback will then
                        // report state 0.
                        zbPayInfo pi = mPayInfoMgr.getPayInfoByGoodIdAndOrderIdNul(goodsId, lPurchaseTime);
                        if(pi != null) {
                            pi.orderId = orderId;
                            pi.purchaseToken = purchase.getPurchaseToken();
                            pi.goodsId = goodsId;
                            mPayInfoMgr.savePayInfos();
                        }
                    }

                     // productType comes from the most recent payGame call, not from the purchase
                     // itself.
                     if(productType.equals("inapp")) {
                        consumeInAppOwnedSku(purchase.getPurchaseToken());
                     } else if(productType.equals("subs")) {
                         // Subscriptions already acknowledged send nothing further to native code
                         // from this path.
                         if (!purchase.isAcknowledged()) {
                             acknowledgePurchase(purchase.getPurchaseToken());
                         }
                     }
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Recovers by querying and consuming the owned purchases.
            startQueryPurchase();
        } else {
            zbNativeHelper.SetPayOrderState(0);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            if (mPayInfoMgr != null) {
                zbPayInfo pi = mPayInfoMgr.getPayInfoByToken(purchaseToken);
                if (pi != null) {
                    // The order info is pipe-separated with a trailing pipe:
                    // token|productId|storeOrderId|price|.
                    String orderInfo = pi.purchaseToken + "|"+ pi.goodsId + "|" + pi.orderId + "|" +pi.price + "|";
                    zbNativeHelper.SetPayOrderInfo(pi.gameOrderId, orderInfo);
                    zbNativeHelper.SetPayOrderState(1);
                } else {
                    zbNativeHelper.SetPayOrderState(0);
                }
            }

        }else {
            zbNativeHelper.SetPayOrderState(0);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (mPayInfoMgr != null) {
                // The lookup uses sub_purchaseToken, the token from the latest acknowledgePurchase
                // call.
                zbPayInfo pi = mPayInfoMgr.getPayInfoByToken(sub_purchaseToken);
                if (pi != null) {
                    String orderInfo = pi.purchaseToken + "|"+ pi.goodsId + "|" + pi.orderId + "|" +pi.price + "|";
                    zbNativeHelper.SetPayOrderInfo(pi.gameOrderId, orderInfo);
                    zbNativeHelper.SetPayOrderState(1);
                } else {
                    zbNativeHelper.SetPayOrderState(0);
                }
            }
        } else {
            zbNativeHelper.SetPayOrderState(0);
        }
    }
}
