/*
 * The outcomes a third-party payment reports to the game's listener.
 */
package com.cytalor.platform.billing;

public enum BillingStatus {
	SUCCESS, FAIL, CANCEL, WAIT
}
