/*
 * Fetches order information for a package and code from the server on a background thread and
 * hands the resulting IOStatusObject to the callback on the main thread. doInBackground stores the
 * ConnectServerObject.getOrderInfo result in a field that onPostExecute then forwards.
 */
package com.alnora.gzhgspb.pay;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskGetOrderInfo extends AsyncTask<Void, Integer, Integer> {
	private String packname;
	private String code;

	private IOStatusObject ioStatusObject;

	private ServerConnectionReturn serverConnectionReturn;

	public AsyncTaskGetOrderInfo(String strPackName,
	         String strCode, ServerConnectionReturn serverConnectionReturn) {

		packname = strPackName;
		code = strCode;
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
			ioStatusObject = new ConnectServerObject().getOrderInfo(
					packname, code);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The callback is not invoked for a cancelled task, so callers should not wait on it after
		// cancel.
		if (!isCancelled()) {
			serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
		}
	}

}
