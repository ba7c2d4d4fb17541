/*
 * Holds owned purchases keyed by SKU; a repeated SKU replaces the earlier entry, and an unknown
 * SKU gives null.
 */
package com.dalritor.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 在庫問い合わせで得た所有商品。
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
