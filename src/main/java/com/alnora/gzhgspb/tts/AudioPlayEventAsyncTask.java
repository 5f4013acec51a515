/*
 * Background task that records a play event for the audio identified by strMd5 through
 * AudioPlayUtil.updateAudioPlayEvent, then calls the callback. Its IOStatusObject is never filled
 * in, so the callback only learns that the task finished.
 */
package com.alnora.gzhgspb.tts;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class AudioPlayEventAsyncTask extends AsyncTask<Void, Integer, Integer>{

	private String strMd5 = "";
	private IOStatusObject ioStatusObject = new IOStatusObject();
	private ServerConnectionReturn serverConnectionReturn = null;
	private Context context = null;
	
	public AudioPlayEventAsyncTask(Context context, String strMd5,String strFrom,ServerConnectionReturn serverConnectionReturn)
	{
		this.serverConnectionReturn = serverConnectionReturn;
		// strFrom is used only for this log line.
		MyApp.saveLog("AudioPlayEventAsyncTask strFrom ="+strFrom,"logtts.txt");
		this.strMd5 = strMd5;
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... params)//对应的线程里执行
	{
		// A task cancelled before it starts skips the update.
		if(!isCancelled())
		{	
			AudioPlayUtil audioPlayUtil = new AudioPlayUtil();
			audioPlayUtil.updateAudioPlayEvent(context,strMd5,"AudioPlayEventAsyncTask");
		}

		return null;
	}
	
	@Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        Log.e("AudioPlayAsyncTask", "onPostExecute called ");
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }

}
