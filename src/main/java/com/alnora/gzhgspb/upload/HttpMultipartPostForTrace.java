/*
 * Uploads a list of local files to a server as a background task, then asks the server to create a
 * result from them and hands that response to a listener. onPreExecute shows a progress dialog on
 * the UI thread. doInBackground sends the file names to a check URL, drops the files the server
 * lists, uploads the rest, and then calls the create URL. onPostExecute closes the dialog and
 * passes on the create response. The same md5 value is sent as a query parameter on all three
 * requests.
 */
package com.alnora.gzhgspb.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.forshare.ShareClientNew;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.widget.DialogPlusProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpMultipartPostForTrace extends AsyncTask<String, Integer, String>
{
	private long totalSize;
	private String md5 = "";
	private String strMessage = "";
	private Context context;
	private List<String> uploadFileList = new ArrayList<String>();
	private DialogPlusProgressBar dialogPlusProgressBar = null;
	private String strUploaded = "";
	/**
	 * Reads msg.what as a whole percent. It relies on initDialog having already set the dialog and
	 * the strUploaded prefix, which onPreExecute does before the upload starts.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			int iPct = (int) msg.what;

			Log.e("HttpMultipartPost", "handler msg what " + msg.what);
			dialogPlusProgressBar.setProgressBarValue(strUploaded + iPct + "%", iPct);
		}
	};

	OnHttpMultipartPostForTraceListener listener = null;

	public interface OnHttpMultipartPostForTraceListener
	{
		public void onFinish(String result);

		public void onCancle();
	}

	public HttpMultipartPostForTrace(Context contexti, List<String> fileList, String md5i,
			OnHttpMultipartPostForTraceListener listeneri)
	{
		context = contexti;
		listener = listeneri;
		md5 = md5i;
		// With a null list, onCancle fires at once from the constructor. If the task is still
		// executed, the list stays empty, so the check sends "[]", the upload is skipped, and the
		// create request still runs.
		if (fileList != null)
		{
			uploadFileList.addAll(fileList);
		}
		else
		{
			if (listener != null)
				listener.onCancle();
		}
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
		strUploaded = context.getString(R.string.txt_data_uploaded);
	}

	@Override
	protected void onPreExecute()
	{
		initDialog();
	}

	@Override
	protected String doInBackground(String... params)
	{
		MyApp.saveLogAbsolute("HttpMultipartPostForTrace start...", "atask.log");
		String result = null;
		Log.e("ShowFootListV2", " 开始检查数据文件...");
		uploadFileCheck();
		Log.e("ShowFootListV2", "startShare() called 3");
		// When the server already holds every file, nothing is uploaded, but createYouJi is still
		// called.
		if (uploadFileList.size() > 0)
		{
			Log.e("ShowFootListV2", " 开始上传数据文件..." + uploadFileList.size());
			uploadFile();
			Log.e("ShowFootListV2", " 开始上传数据文件...2 " + uploadFileList.size());
		}
		result = createYouJi();
		Log.e("ShowFootListV2", " 开始生成游记模板..." + result);
		MyApp.saveLogAbsolute("HttpMultipartPostForTrace stop...", "atask.log");
		return result;
	}

	public String createYouJi()
	{
		String strUrl = NetWorkTools.getTraceLineServerCreate() + "?md5=" + md5;
		// The create request carries an empty body; md5 in the URL is its only input.
		String result = ShareClientNew.Uploadjson(strUrl, "");
		MyApp.saveLog("HttpMultipartPostForTrace  " + strUrl + "  result " + result, "trace.txt");
		return result;
	}

	private void uploadFileCheck()
	{
		String json = getJson();
		String strUrl = NetWorkTools.getTourTraceLineServerCheckUrl() + "?md5=" + md5;
		MyApp.saveLog("uploadFileCheck    uploadUrl " + strUrl, "trace.txt");
		String result = ShareClientNew.Uploadjson(strUrl, json);
		Log.e("ShowFootListV2", "uploadFileCheck result=" + result);
		Log.e("ShowFootListV2", "uploadFileCheck json=" + json);
		Log.e("ShowFootListV2", "uploadFileCheck uploadFileList.size()=" + uploadFileList.size());
		MyApp.saveLog("uploadFileCheck    json " + json, "ShowFootListV2.txt");
		try
		{
			Gson gson = new Gson();
			// Expects a JSON array of objects with a name. Any parse or null failure is caught
			// below, which leaves the list unchanged, so every file is uploaded.
			List<CheckObject> ps = gson.fromJson(result, new TypeToken<List<CheckObject>>()
			{
			}.getType());
			Log.e("test", "ps " + ps.size());
			// Walks backwards so that remove(i) never shifts an index that is still to be visited.
			// Only the file name is compared, ignoring case, so "/x/IMG.jpg" is dropped if the
			// server lists "img.jpg".
			for (int i = uploadFileList.size() - 1; i >= 0; i--)
			{
				File file = new File(uploadFileList.get(i));
				for (int j = 0; j < ps.size(); j++)
				{
					if (ps.get(j).getName().equalsIgnoreCase(file.getName()))
					{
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
	}

	private String getJson()
	{
		String json = "";
		// Each entry gets a leading comma and the first one is stripped, so a.gpx and b.jpg give
		// [{"name":"a.gpx"},{"name":"b.jpg"}]. An empty list gives [].
		for (int i = 0; i < uploadFileList.size(); i++)
		{
			File file = new File(uploadFileList.get(i));
			json += ",{\"name\":\"" + file.getName() + "\"}";
		}
		if (json.length() > 2)
			json = json.substring(1);
		Log.e("test", "json " + json);
		return "[" + json + "]";
	}

	private String uploadFile()
	{
		String result = null;
		String strUrl = NetWorkTools.getTraceLineServerUploadUrl() + "?md5=" + md5;
		// Progress arrives through the handler rather than onProgressUpdate. The server response
		// is only logged by the caller.
		result = ShareClientNew.uploadFile(strUrl, uploadFileList, handler);
		Log.e("ShowFootListV2", "uploadFile serverResponse=" + result);
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
	}

	@Override
	protected void onPostExecute(String result)
	{
		Log.e("ShowFootListV2", "uuuuuuuuuuuuuuuuuuuu result: " + result);
		if (dialogPlusProgressBar != null)
		{
			dialogPlusProgressBar.dismiss();
		}
		// The listener gets the create response, not the upload response.
		if (listener != null)
		{
			Log.e("ShowFootListV2", "uuuuuuuuuuuuuuuuuuuu listener.onFinish called result: " + result);
			listener.onFinish(result);
		}
	}

	@Override
	protected void onCancelled()
	{
		Log.e("test", "cancle");
	}
}
