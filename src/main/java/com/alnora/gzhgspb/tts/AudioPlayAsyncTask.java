/*
 * Background task that makes sure a tour item's narration audio is on local storage before
 * playback, then reports the outcome. The constructor takes the tour item and the extra voice
 * units out of the VoiceDataReturn. doInBackground reloads the full tour record and downloads its
 * main audio, plus a second scene audio for type-2 items. It stores 111 or 222 in the
 * IOStatusObject, then fetches each voice unit that has a URL. onPostExecute hands that
 * IOStatusObject to the ServerConnectionReturn callback, and files already on disk are not
 * downloaded again.
 */
package com.alnora.gzhgspb.tts;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import java.io.File;
import java.util.List;

public class AudioPlayAsyncTask extends AsyncTask<Void, Integer, Integer>{

	/**
	 * Each download() call overwrites strDir and strName with the directory and file name of its
	 * save path.
	 */
	private String strDir = "";
	private String strName = "";
	private String strUrl = "";
	ITourData itDataIn = null;
	List<VoiceUnit> mplayerList =  null;
	
	/**
	 * Carries the VoiceDataReturn, the status and the download-failed flag back to the callback in
	 * onPostExecute.
	 */
	private IOStatusObject ioStatusObject = new IOStatusObject();
	private ServerConnectionReturn serverConnectionReturn = null;
	
	public AudioPlayAsyncTask(VoiceDataReturn vDataReturn,ServerConnectionReturn serverConnectionReturn)
	{
		Log.e("AudioPlayAsyncTask", "AudioPlayAsyncTask called 1");
		MyApp.saveLog("AudioPlayAsyncTask called 1","logtts.txt");
		this.serverConnectionReturn = serverConnectionReturn;
		ioStatusObject.setVoiceDataReturn(vDataReturn);
		MyApp.saveLog("AudioPlayAsyncTask called 2","logtts.txt");
		itDataIn = vDataReturn.getITourData();
		if(null != itDataIn){
			Log.e("AudioPlayAsyncTask", "AudioPlayAsyncTask called"+itDataIn.getTourName());
		}
		MyApp.saveLog("AudioPlayAsyncTask called 3","logtts.txt");
		// Voice units whose files are fetched at the end of doInBackground, after the main audio.
		mplayerList = vDataReturn.getTrueVoiceAll();
	}

	@Override
	protected Integer doInBackground(Void... params)//对应的线程里执行
	{
		MyApp.saveLogAbsolute("AudioPlayAsyncTask  start...", "atask.log");
		if(!isCancelled())
		{
			int iReturn = -1;
			// The status starts at 111. Any early exit below replaces it with 222; otherwise the
			// download result replaces it.
			ioStatusObject.setStatus(111);
			// These early returns also skip the voice-unit loop at the end.
			if(!OtherAppUtil.isAudioPlayable()) {
				ioStatusObject.setStatus(222);
				return null;
			}
			if(null == itDataIn) {
				ioStatusObject.setStatus(222);
				return null;
			}
			MyApp.saveLog("doInBackground called", "logtts.txt");
			{
				// The item is looked up again by id, and every audio field below is read from this
				// record rather than from itDataIn.
				ITourData itData = TourDataTool.getCompleteTourDataForId(itDataIn.getTourId());
				if(null == itData)
					MyApp.saveLog("itdata is null", "logtts.txt");
				else
					MyApp.saveLog(" itData.isAudioFlag()" + itData.isAudioFlag(), "logtts.txt");
				if(null != itData && itData.isAudioFlag())
				{
					//景点，图文的情况
					String strFilePath = itData.getAudioPath_only();
					String strUrl = "";
					strUrl = itData.getAudioUrl();
					MyApp.saveLog("AudioPlayAsyncTask strUrl="+strUrl,"logtts.txt");
					iReturn = download(strUrl,strFilePath);		
					
					Log.e("AudioPlayAsyncTask", "doInBackground iReturn="+iReturn);
					MyApp.saveLog("AudioPlayAsyncTask strUrl="+strUrl,"logtts.txt");
					MyApp.saveLog("AudioPlayAsyncTask strFilePath="+strFilePath,"logtts.txt");
					// Type 2 items are cast to SceneObject to reach their separate scene audio.
					if(itData.getTourType()==2)
					{
						//全景景点另有一个全景语音
						SceneObject so = (SceneObject)itData;
						String strSceneUrl = so.getSceneAudioUrl();
						if(null != strSceneUrl && !strSceneUrl.equals(""))
						{
							String strSceneFilePath = so.getAudioPath_Scene_only();
							int iSceneReturn = download(strSceneUrl,strSceneFilePath);
							// The scene result replaces the main one when the main audio is
							// present (111) or has no URL. For example, an empty main URL gives
							// 222 from download(); a scene download returning 111 then becomes the
							// reported status and path. A failed main download with a URL keeps
							// its 222.
							if(iReturn == 111 || null == strUrl || strUrl.equals(""))
							{
								strFilePath = strSceneFilePath;
								iReturn = iSceneReturn;
							}
						}
					}
					// Only a failure is broadcast, and the local path goes in the "audiourl"
					// extra.
					if(iReturn == 222) {//下载失败
						ioStatusObject.setDownloadFailed(true);
						Intent mIntent = new Intent("audio_download_failed");
						mIntent.putExtra("audiourl", strFilePath);
						MyApp.getInstance().sendBroadcast(mIntent);
					}
					ioStatusObject.setStatus(iReturn);
				}
				else
				{
					ioStatusObject.setStatus(222);
				}
			}

			MyApp.saveLog("AudioPlayAsyncTask ioStatusObject.getStatus()=" + ioStatusObject.getStatus(),"logtts.txt");
		}
		// This loop runs even when the task was cancelled, and its results do not change the
		// reported status.
		for(int i = 0;i < mplayerList.size();i ++)
		{
			VoiceUnit vUnit = mplayerList.get(i);
			String strAudioPath = vUnit.getPath();
			String strAudioUrl = vUnit.getPathUrl();
			if(!strAudioUrl.equals(""))
			{
				download(strAudioUrl,strAudioPath);
			}
		}
		MyApp.saveLogAbsolute("AudioPlayAsyncTask  stop...", "atask.log");
		return null;
	}
	/**
	 * Returns 111 when the file already exists or down2sd returns a positive value. Returns 222
	 * for an empty URL or a non-positive result.
	 */
	private int download(String strUrl,String strSavePath)
	{
		File file = null;
		int iSize = -1;

		int iReturn = 222;

		if(null == strUrl || strUrl.equals("") || strUrl.equals(""))
		{			
			return 222;
		}
		file = new File(strSavePath);
		// The directory is everything before the last separator of the absolute path, so
		// /a/b/c.mp3 gives /a/b with name c.mp3.
		strDir = file.getAbsolutePath().substring(0, 
				file.getAbsolutePath().lastIndexOf(File.separator));
		strName = file.getName();
		// An existing file counts as done; its length is only logged.
		if(file.exists())
		{		
			MyApp.saveLog("AudioPlayAsyncTask file.length()="+file.length(),"logtts.txt");
			return 111;
		}
		DownloadFile downloader = new DownloadFile(strUrl);
		iSize = downloader.down2sd(strDir, strName);
		MyApp.saveLog("AudioPlayAsyncTask iSize="+iSize,"logtts.txt");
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
        Log.e("AudioPlayAsyncTask", "onPostExecute called ");
        // The callback gets the IOStatusObject whether the download succeeded or failed.
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }

}
