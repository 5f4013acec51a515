/*
 * Downloads one file from a URL to a local path on a background thread and reports the outcome to
 * a ServerConnectionReturn callback. doInBackground runs download, which skips the transfer when
 * the target already exists, and stores the status code, URL and save path in the shared
 * ioStatusObject. onPostExecute hides the optional progress bar and passes that object to the
 * callback.
 */
package com.alnora.gzhgspb.tts;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import java.io.File;

public class DownloadAsyncTask extends AsyncTask<Void, Integer, Integer>{

	private String strDir = "";
	private String strName = "";
	private String strUrlIn = "";
	private String strSavePathIn = "";
	ITourData itDataIn = null;
	
	private ProgressBar progressBar = null;
	private IOStatusObject ioStatusObject = new IOStatusObject();
	private ServerConnectionReturn serverConnectionReturn = null;
	
	public DownloadAsyncTask(String strUrl,String strSavePath,ProgressBar progressBar,ServerConnectionReturn serverConnectionReturn)
	{
		MyApp.saveLog("downloadAsyncTask strUrl="+strUrl,"logtts.txt");
		MyApp.saveLog("downloadAsyncTask strSavePath="+strSavePath,"logtts.txt");
		this.serverConnectionReturn = serverConnectionReturn;
		this.progressBar = progressBar;
		strSavePathIn = strSavePath;
		strUrlIn = strUrl;
	}

	@Override
	protected Integer doInBackground(Void... params)//对应的线程里执行
	{
		if(!isCancelled())
		{		
			MyApp.saveLog("doInBackground called","logtts.txt");
			
			int iReturn = -1;
			if(!strUrlIn.equals("") && !strSavePathIn.equals(""))
			{					
				iReturn = download(strUrlIn, strSavePathIn);	
				MyApp.saveLog("downloadAsyncTask strUrlIn="+strUrlIn,"logtts.txt");
				// Even when download returns 111, a file missing afterward turns the status into
				// 222.
				if(!FileUtil.fileExist(strSavePathIn)){
					iReturn = 222;
				}
				ioStatusObject.setStatus(iReturn);		
				ioStatusObject.url = strUrlIn;
				ioStatusObject.savePath = strSavePathIn;
			}else{
				// Here url and savePath stay unset on the status object.
				ioStatusObject.setStatus(222);
			}
	
			MyApp.saveLog("downloadAsyncTask ioStatusObject.getStatus()="+ioStatusObject.getStatus(),"logtts.txt");

		}
		// The outcome travels through ioStatusObject rather than the return value, so
		// onPostExecute always receives null.
		return null;
	}
	/*
	 * strUrl：下载地址；strSavePath：保存路径（带文件名）
	 * 返回值 111 表示文件已存在或下载成功，222 表示下载失败
	 * */
	private int download(String strUrl,String strSavePath)
	{
		File file = null;
		int iSize = -1;

		int iReturn = -1;

		if(strUrl == null || strUrl.equals("") )
		{	
			return 222;
		}
		file = new File(strSavePath);
		// For /sdcard/a/b.mp3 this gives strDir /sdcard/a and strName b.mp3.
		strDir = file.getAbsolutePath().substring(0, 
				file.getAbsolutePath().lastIndexOf(File.separator));
		strName = file.getName();
		if(file.exists())
		{		
			return 111;
		}
		if(progressBar != null)
		{
			// This method runs on the background thread, so post moves the visibility change onto
			// the UI thread.
			progressBar.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
				}
			});
		}
		
		DownloadFile downloader = new DownloadFile(strUrl);
		iSize = downloader.down2sd(strDir, strName);
		MyApp.saveLog("AudioPlayAsyncTask iSize="+iSize,"logtts.txt");
		// A size of zero or less from down2sd counts as failure.
		if(iSize <= 0)
		{			
			return 222;
		}
		iReturn = 111;
		
		return iReturn;
	}
	
	@Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(!isCancelled())
        {
	        Log.e("AudioPlayAsyncTask", "onPostExecute called ");
	        if(progressBar != null)
	        {
	        	progressBar.setVisibility(View.GONE);
	        }
			// A cancelled task never reaches this line, so its caller gets no status.
			serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }

}
