// Stand-in for the in-app billing helper's inventory: the stand-in store sells nothing, so it
// owns no purchase.
package com.GalnoLia.S9Camera.SlowMotionVideo.billing;

public class Inventory {
    /**
     * Always false here, whereas a real inventory reports owned products.
     */
    public boolean hasPurchase(String sku) {
        return false;
    }
}
