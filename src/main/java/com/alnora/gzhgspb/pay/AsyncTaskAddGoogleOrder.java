/*
 * Sends an order for strPackage with strVerifyKey to the server off the main thread and hands the
 * server's status object to a callback. doInBackground calls ConnectServerObject.addGoogleOrder
 * and keeps the result in a field, and onPostExecute, on the main thread, passes that field to
 * serverConnectionReturn.
 */
package com.alnora.gzhgspb.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskAddGoogleOrder extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String strPackage;
	private String strVerifyKey;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;

	public AsyncTaskAddGoogleOrder(Context context, String strVerifyKey,
			String strPackage,
			ServerConnectionReturn serverConnectionReturn) {
		this.context = context;
		this.strPackage = strPackage;
		this.strVerifyKey = strVerifyKey;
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
			ioStatusObject=new ConnectServerObject().addGoogleOrder(strPackage,strVerifyKey);
			if(ioStatusObject.getStatus()==111){
				
			}
		}
		// The Integer result is always null; callers get the outcome only through the callback.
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
