/*
 * Requests order verification from the server for a phone, product, package, order string, verify
 * key, activateonce value and discount code, then returns the server status to a callback. The
 * constructor copies the seven strings and logs the product name. doInBackground calls
 * ConnectServerObject.getOrderVerify on a worker thread, and onPostExecute delivers the stored
 * IOStatusObject on the main thread.
 */
package com.alnora.gzhgspb.pay;

import android.os.AsyncTask;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DebugTool;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskGetOrderCode extends AsyncTask<Void, Integer, Integer> {
	private String phone;
	private String productname;
	private String packname;
	private String orderstring;
	private String verifykey;
	private String activateonce;
	private String discountcode;
	private IOStatusObject ioStatusObject;

	private ServerConnectionReturn serverConnectionReturn;

	public AsyncTaskGetOrderCode(String strPhone, String strProduct,
			String strPackName, String strOrderString, String strVerifyKey,
			String strActivateonce, String strDiscountCode, ServerConnectionReturn serverConnectionReturn) {

		phone = strPhone;
		productname = strProduct;
		// This log call sits in the constructor, so it runs on the thread that creates the task,
		// before execute is called.
		MyApp.saveLog("GetOrderCodeAsyncTask productname="+productname, "getOrderInfo.log");
		packname = strPackName;
		orderstring = strOrderString;
		verifykey = strVerifyKey;
		activateonce = strActivateonce;
		discountcode = strDiscountCode;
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
			// Passes a label naming this step to DebugTool just before the network call.
			DebugTool.setStartTime("GetOrderCodeAsyncTask doInBackground");
			ioStatusObject = new ConnectServerObject().getOrderVerify(
					phone, productname, packname, orderstring, verifykey,activateonce,discountcode);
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
