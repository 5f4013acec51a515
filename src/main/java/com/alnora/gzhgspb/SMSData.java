/*
 * Reads the SMS service app key and secret from string resources through the application context,
 * on every call.
 */
package com.alnora.gzhgspb;

public class SMSData {

	public static String getSMSAppKey() {
		String strKey = MyApp.getInstance().getApplicationContext()
				.getString(R.string.smskey);
		return strKey;
	}

	public static String getSMSAppSecrect() {
		String strKey_secret = MyApp.getInstance().getApplicationContext()
				.getString(R.string.smskey_secret);
		return strKey_secret;
	}

}
