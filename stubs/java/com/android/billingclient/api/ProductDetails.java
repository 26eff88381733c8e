// Stand-in for Google Play Billing: the details of a product; the stand-in knows only its id.
package com.android.billingclient.api;

/**
 * Only the id, unlike the library's full details.
 */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
