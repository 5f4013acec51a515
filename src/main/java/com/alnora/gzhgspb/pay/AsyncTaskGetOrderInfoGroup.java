/*
 * Fetches order information for a product group from the server in the background, sending along
 * two codes, a phone, a package and a verify key, and passes the returned IOStatusObject to the
 * callback on the main thread. The constructor only stores the six strings; doInBackground calls
 * ConnectServerObject.getOrderInfoGroup and onPostExecute forwards its result.
 */
package com.alnora.gzhgspb.pay;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskGetOrderInfoGroup extends AsyncTask<Void, Integer, Integer> {
	private String productgroup;
	private String code;
	private String umengcode;
	private String phone;
	private String packname;
	private String verifykey;

	private IOStatusObject ioStatusObject;

	private ServerConnectionReturn serverConnectionReturn;

	public AsyncTaskGetOrderInfoGroup(String strProductGroup,
	         String strCode, String strUmengCode, String strPhone, String strPackName,
			 String strVerifyKey,
			ServerConnectionReturn serverConnectionReturn) {

		productgroup = strProductGroup;
		code = strCode;
		umengcode= strUmengCode;
		phone = strPhone;
		packname = strPackName;
		verifykey = strVerifyKey;
		this.serverConnectionReturn = serverConnectionReturn;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isCancelled()) {

		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (!isCancelled()) {
			// The argument order must match the parameter order of getOrderInfoGroup; all six are
			// Strings, so a swap would still compile.
			ioStatusObject = new ConnectServerObject().getOrderInfoGroup(
					productgroup, code, umengcode, phone, packname, verifykey);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
		}
	}

}
