/*
 * Fetches download info for an id and type from the server on a background thread, then hands the
 * resulting IOStatusObject to the ServerConnectionReturn callback on the UI thread.
 */
package com.alnora.gzhgspb.total.detail;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class CheckHaveDownloadPackageAsyncTask extends AsyncTask<Void ,Integer,Integer>{
	private int type;
	private int id;
	private ServerConnectionReturn  serverConnectionReturn;
	/**
	 * Carries the result from doInBackground to onPostExecute, because the task's own Integer
	 * result is always null.
	 */
	private IOStatusObject ioStatusObject;
	public CheckHaveDownloadPackageAsyncTask(int type,int id,ServerConnectionReturn  serverConnectionReturn ){
		this.type=type;
		this.id=id;
		this.serverConnectionReturn=serverConnectionReturn;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// If the task is already cancelled, the request is skipped and ioStatusObject stays null.
		if(!this.isCancelled()){
			ioStatusObject=new ConnectServerObject().downloadInfo(id, type);
		}
		return null;
	}
	@Override
	protected void onPostExecute(Integer status) {
		super.onPostExecute(status);
		if(!this.isCancelled()){
			// A null callback is allowed, and the result is then simply dropped.
			if(serverConnectionReturn!=null){
				serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
			}
		}
	}
	
	

}
