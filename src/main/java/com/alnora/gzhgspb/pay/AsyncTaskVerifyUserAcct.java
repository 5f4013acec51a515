/*
 * Verifies a user account with the server off the main thread, sending phone, zone, key, code,
 * package and a password value, then delivers the returned IOStatusObject to the callback on the
 * main thread. The constructor stores the strings, doInBackground calls
 * ConnectServerObject.verifyUserAcct, and onPostExecute forwards the stored result.
 */
package com.alnora.gzhgspb.pay;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskVerifyUserAcct extends AsyncTask<Void, Integer, Integer> {
	private String phone;
	private String zone;
	private String key;
	private String code;
	private String packname;
	private String pwmd5;

	private IOStatusObject ioStatusObject;

	private ServerConnectionReturn serverConnectionReturn;

	public AsyncTaskVerifyUserAcct(String strPhone,
	         String strZone, String strKey, String strCode, String strPackName,
			String strPW,
			ServerConnectionReturn serverConnectionReturn) {

		phone = strPhone;
		zone = strZone;
		key = strKey;
		code = strCode;
		packname = strPackName;
		// strPW is stored as pwmd5 and sent unchanged; this class does no hashing itself.
		pwmd5 = strPW;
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
			ioStatusObject = new ConnectServerObject().verifyUserAcct(phone,
					zone, key, code, packname, pwmd5);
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
