/*
 * Uploads one or more local files in the background while a progress dialog is shown. onPreExecute
 * builds the dialog on the UI thread. doInBackground first posts the file names to the server's
 * check endpoint and drops every file the server already lists, deleting the local copy when
 * isDelete is true. It then sends the rest through ShareClientNew.uploadFile. Progress reaches the
 * dialog through the handler rather than publishProgress, and onPostExecute dismisses the dialog
 * and broadcasts Upload_Broadcast whatever the outcome.
 */
package com.alnora.gzhgspb.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.forshare.ShareClientNew;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.widget.DialogPlusProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpMultipartPost extends AsyncTask<String, Integer, String>
{
	private Context context;
	private long totalSize = 0;
	private long uploadSize = 0;
	boolean isDelete = true;
	private List<String> uploadFileList = new ArrayList<String>();
	private String strMessage = "Uploading....";
	private DialogPlusProgressBar dialogPlusProgressBar = null;

	/**
	 * Receives a percent in msg.what from the upload call and shows it as text and bar value; for
	 * example, 42 becomes "42%" at 42 of 100. It relies on initDialog having run in onPreExecute
	 * before any message arrives.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			int iPct = (int) msg.what;

			Log.e("HttpMultipartPost", "handler msg what " + msg.what);
			dialogPlusProgressBar.setProgressBarValue(iPct + "%", iPct);
		}
	};

	public HttpMultipartPost(Context contexti, String filePath)
	{
		context = contexti;
		uploadFileList.add(filePath);
	}

	public HttpMultipartPost(Context contexti, String filePath, boolean isDeletei)
	{
		context = contexti;
		uploadFileList.add(filePath);
		isDelete = isDeletei;
	}

	/**
	 * A null list is ignored, leaving the task with nothing to upload; isDelete stays true.
	 */
	public HttpMultipartPost(Context contexti, List<String> fileList)
	{
		context = contexti;
		if (fileList != null)
		{
			uploadFileList.addAll(fileList);
		}
	}

	public HttpMultipartPost(Context contexti, List<String> fileList, boolean isDeletei)
	{
		context = contexti;
		if (fileList != null)
		{
			uploadFileList.addAll(fileList);
		}
		isDelete = isDeletei;
	}

	public void setMessage(String strMessagei)
	{
		strMessage = strMessagei;
	}

	private void initDialog()
	{
		dialogPlusProgressBar = new DialogPlusProgressBar(context);
		dialogPlusProgressBar.setCanceledOnTouchOutside(false);
		String strTitle = context.getString(R.string.txt_data_uploading);
		dialogPlusProgressBar.setTitleText(strTitle);
		dialogPlusProgressBar.setProgressBar(true, 100);
		dialogPlusProgressBar.setProgressBarValue("", 0);
		dialogPlusProgressBar.setEditTextVisible(false, "");
		dialogPlusProgressBar.setClose(false);
		dialogPlusProgressBar.show();
	}

	@Override
	protected void onPreExecute()
	{
		Log.e("HttpMultipartPost", " onPreExecute() called");
		initDialog();
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Never reassigned, so the task always hands null to onPostExecute.
		String serverResponse = null;
		// 检查文件是否已经存在
		uploadFileCheck();
		MyApp.saveLogAbsolute("HttpMultipartPost start...", "atask.log");
		Log.e("HttpMultipartPost", " doInBackground() called uploadFileList.size()=" + uploadFileList.size());
		if (uploadFileList.size() > 0)
		{
			uploadFile();
		}
		MyApp.saveLogAbsolute("HttpMultipartPost stop...", "atask.log");
		return serverResponse;
	}

	private void uploadFileCheck()
	{
		String json = getJson();
		String strUrl = NetWorkTools.getTourUploadUrl() + "check";
		Log.e("HttpMultipartPost", " doInBackground() called json=" + json);
		String result = ShareClientNew.CallHttpPost(strUrl, json);
		Log.e("HttpMultipartPost", " doInBackground() called result=" + result);
		try
		{
			Gson gson = new Gson();
			// If the response is null or not a JSON array of names, the exception is caught and
			// the list is left unchanged, so every file is uploaded.
			List<CheckObject> ps = gson.fromJson(result, new TypeToken<List<CheckObject>>()
			{
			}.getType());
			Log.e("test", "ps " + ps.size());
			// Walks backward so that removing index i does not shift entries still to be visited.
			// Matching uses the file name only, ignoring the directory and case, and the inner
			// break stops at the first match.
			for (int i = uploadFileList.size() - 1; i >= 0; i--)
			{
				File file = new File(uploadFileList.get(i));
				for (int j = 0; j < ps.size(); j++)
				{
					if (ps.get(j).getName().equalsIgnoreCase(file.getName()))
					{
						Log.e("test", "服务器已存在文件： " + file.getName());
						if (isDelete)
						{
							FileUtil.delFile_Return(uploadFileList.get(i));
						}
						uploadFileList.remove(i);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.e("HttpMultipartPost", " doInBackground() called uploadFileList.size()=" + uploadFileList.size());
	}

	private String getJson()
	{
		String json = "";
		for (int i = 0; i < uploadFileList.size(); i++)
		{
			File file = new File(uploadFileList.get(i));
			// For /a/x.jpg and /b/y.png this builds ,{"name":"x.jpg"},{"name":"y.png"}; the
			// leading comma is cut below, giving [{"name":"x.jpg"},{"name":"y.png"}], and an empty
			// list gives [].
			json += ",{\"name\":\"" + file.getName() + "\"}";
		}
		if (json.length() > 2)
			json = json.substring(1);
		Log.e("test", "json " + json);
		return "[" + json + "]";
	}

	private String uploadFile()
	{
		String serverResponse = null;
		String id = MyApp.getInstance().getPackageName();
		// The upload URL carries the app's package name as id. The value returned by
		// ShareClientNew.uploadFile is not kept, so this method returns null.
		String strUrl = NetWorkTools.getTourUploadUrl() + "upload?id=" + id;
		Log.e("Uploadjson", "uploadFile called url=" + strUrl);
		ShareClientNew.uploadFile(strUrl, uploadFileList, handler);
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
	}

	@Override
	protected void onPostExecute(String result)
	{
		Log.e("test", "result: " + result);
		if (dialogPlusProgressBar != null)
		{
			dialogPlusProgressBar.dismiss();
		}
		Intent mIntent = new Intent("Upload_Broadcast");
		// Listeners of Upload_Broadcast receive event type 0x103 even when the check or upload
		// failed, since no result is passed on.
		mIntent.putExtra("Upload_Event_Type", 0x103);
		MyApp.getInstance().sendBroadcast(mIntent);
	}

	@Override
	protected void onCancelled()
	{

	}
}
