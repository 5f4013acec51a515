package com.alnora.gzhgspb.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AsyncTaskActivateVerify extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String verifykey;
	private String packname;
	private String hours;
	private String cachedMd5s;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;

	public AsyncTaskActivateVerify(Context context,String strVerifyKey,String strPackage,String strHours,String strCachedMd5s,
			ServerConnectionReturn serverConnectionReturn) {
		this.context=context;
		verifykey=strVerifyKey;
		packname=strPackage;
		hours=strHours;
		cachedMd5s=strCachedMd5s;
		this.serverConnectionReturn = serverConnectionReturn;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (!isCancelled()) {
			ioStatusObject=new ConnectServerObject().activateVerify(packname,verifykey,hours,cachedMd5s);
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
