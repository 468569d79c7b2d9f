/*
 * Part of the billing stand-in (see IabHelper): the owned purchases and product details by sku;
 * the stand-in's inventories hold none.
 */
package com.cytalor.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    private final Map<String, String> skuDetails = new HashMap<String, String>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public String getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
