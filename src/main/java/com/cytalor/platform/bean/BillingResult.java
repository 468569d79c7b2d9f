/*
 * Holds the product id, description, price and currency of a billing outcome. It can be written to
 * and rebuilt from a Parcel, or built from a server JSON object through fromJson.
 */
package com.cytalor.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

public class BillingResult implements Parcelable {
	public String product_id;
	public String product_desc;
	public String price;
	public String currency;
	
	/**
	 * Empty strings are the defaults, except price, which is "0", so a missing amount reads as
	 * zero rather than null.
	 */
	public BillingResult() {
		product_id = "";
		product_desc = "";
		price = "0";
		currency = "";
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.product_id);
		dest.writeString(this.product_desc);
		dest.writeString(this.price);
		dest.writeString(this.currency);
	}
	
	public static final Parcelable.Creator<BillingResult> CREATOR = new Parcelable.Creator<BillingResult>() {
		public BillingResult[] newArray(int size) {
			return new BillingResult[size];
		}
		
		// Fields must be read in exactly the order writeToParcel writes them. Reordering either
		// side silently swaps values between fields.
		public BillingResult createFromParcel(Parcel source) {
			BillingResult ret = new BillingResult();
			
			ret.product_id = source.readString();
			ret.product_desc = source.readString();
			ret.price = source.readString();
			ret.currency = source.readString();
			
			return ret;
		}
	};
	
	/**
	 * Maps the server keys pay_id, desc, amount and price_currency_code onto the fields. A key
	 * that is absent keeps the constructor default, and any exception returns the fields filled so
	 * far.
	 */
	public static BillingResult fromJson(JSONObject jsn) {
		Log.d("AndroidTest", "fromJson ----" + jsn.toString());
		BillingResult ret = new BillingResult();
		
		try {
			if (jsn.has("pay_id")) {
				ret.product_id = jsn.optString("pay_id");
			}
			
			if (jsn.has("desc")) {
				ret.product_desc = jsn.optString("desc");
			}
			
			if (jsn.has("amount")) {
				ret.price = jsn.optString("amount");
			}
			
			if (jsn.has("price_currency_code")) {
				ret.currency = jsn.optString("price_currency_code");
			}
		} catch (Exception e) {
		}
		
		return ret;
	}
}
