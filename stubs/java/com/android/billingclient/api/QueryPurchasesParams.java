// Stand-in for Google Play billing's purchase query (the billing service is not rebuilt).
package com.android.billingclient.api;

public class QueryPurchasesParams {

    String mProductType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        mProductType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
