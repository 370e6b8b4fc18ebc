// Stand-in for the in-app billing helper's purchase: the product it is for.
package com.GalnoLia.S9Camera.SlowMotionVideo.billing;

public class Purchase {
    private final String sku;

    /**
     * Built from a product id alone here, whereas the real Purchase parses the store's JSON.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
