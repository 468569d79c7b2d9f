/*
 * Extracts PurchaseId and VerifyUrl from multi-line "key: value" text. startJson must be called
 * before the fields are read, or both stay null.
 */
package com.cytalor.platform.bean;

public class SansungBean {
	public String PurchaseId;
	public String VerifyUrl;

	String value;

	public SansungBean(String value) {
		this.value = value;
	}

	public void startJson() {
		String[] strings = value.split("\n");

		// Input with no newline is ignored entirely.
		if (strings.length > 1) {

			for (int i = 0; i < strings.length; i++) {
				String value = strings[i].trim();

				if (value.contains("PurchaseId")) {
					// A limit of 2 keeps any further colons in the value, so a URL with a scheme
					// stays whole.
					String[] vv = value.split(":", 2);
					PurchaseId = vv[1].trim();
				}
				if (value.contains("VerifyUrl")) {
					String[] va = value.split(":", 2);
					VerifyUrl = va[1].trim();
				}
			}
		}
	}

}
