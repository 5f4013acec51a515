/*
 * Asks the server to check a code for a package and verify key in the background, then delivers
 * the returned IOStatusObject to the callback on the main thread. The constructor only stores the
 * three strings; doInBackground runs ConnectServerObject.getCodeVerify and onPostExecute forwards
 * its result.
 */
package com.alnora.gzhgspb.pay;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskGetCodeVerify extends AsyncTask<Void, Integer, Integer> {
	private String code;
	private String packname;
	private String verifykey;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;

	public AsyncTaskGetCodeVerify(String strCode,String strPackage,String strVerifyKey,
			ServerConnectionReturn serverConnectionReturn) {
		code=strCode;
		packname=strPackage;
		verifykey=strVerifyKey;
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
			// The result goes into a field because the return value of doInBackground is not used.
			ioStatusObject=new ConnectServerObject().getCodeVerify(code,packname,verifykey);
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
