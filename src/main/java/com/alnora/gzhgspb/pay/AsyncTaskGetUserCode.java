/*
 * Asks the server for a user code for a phone, package and password string in the background, and
 * returns the resulting IOStatusObject to the callback on the main thread.
 */
package com.alnora.gzhgspb.pay;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskGetUserCode extends AsyncTask<Void, Integer, Integer> {
	private String strPhone;
	private String strPW;
	private String strPackage;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;

	/**
	 * The constructor takes the package before the password, and getUserCode receives phone,
	 * package, password; since all are Strings, keep these orders in step when editing.
	 */
	public AsyncTaskGetUserCode(String strPhone, String strPackage,
			String strPW,
			ServerConnectionReturn serverConnectionReturn) {
		this.strPhone = strPhone;
		this.strPackage = strPackage;
		this.strPW = strPW;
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
			ioStatusObject=new ConnectServerObject().getUserCode(strPhone,strPackage,strPW);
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
