/*
 * Fetches a voice list off the UI thread and reports the outcome back on it. doInBackground calls
 * ConnectServerObject.GetVoiceList, parses the raw response as a JSON array and decodes it into
 * ContinentJSONObject items, recording any failure in isFailed. onPostExecute then reads isFailed
 * and list and calls exactly one listener method, unless the task was cancelled or no listener was
 * given.
 */
package com.alnora.gzhgspb.newmodule.util;

import android.os.AsyncTask;

import com.alnora.gzhgspb.newmodule.objects.ContinentJSONObject;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 获取语音列表
 */
public class GetVoiceListAsyncTask extends AsyncTask<Void, Integer, Integer> {
	private boolean isFailed;
	private List<ContinentJSONObject> list;
	private OnGetVoiceListInterface onGetVoiceListInterface;
	public GetVoiceListAsyncTask(OnGetVoiceListInterface onGetVoiceListInterface){
		this.onGetVoiceListInterface = onGetVoiceListInterface;
	}
		
	@Override
	protected Integer doInBackground(Void... params) {
		if (!isCancelled()) {
			ConnectServerObject connectServerObject = new ConnectServerObject();
			IOStatusObject ioStatusObject = connectServerObject.GetVoiceList();
			//判断成功没
			if(ioStatusObject.getStatus() == 111){
				//如果成功了
				//判断raw是否是有效json
				String responseData = ioStatusObject.getRaw();
				try {
					JSONArray jsonArray = new JSONArray(responseData);
					list = DecodeJSONObject.decodeContinentJSONObjects(jsonArray);
					if(list == null){
						//如果list为空代表数据格式错误
						isFailed = true;
					}
				} catch (JSONException e) {
					//json错误的话，也意味着是失败
					isFailed = true;
				}
			}else{
				// Any status other than 111 ends here as a failure, and the raw response is never
				// parsed.
				isFailed = true;
			}
		}
			
		// The result is always null; the outcome travels through the isFailed and list fields
		// instead.
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			if(onGetVoiceListInterface != null){
				if(isFailed){
					onGetVoiceListInterface.onGetVoiceListFailed();
				}else{
					onGetVoiceListInterface.onGetVoiceListSuccess(list);
				}
			}
		}
	}
	
	/*
	 * 获取语音列表 成功/失败 接口
	 */
	public interface OnGetVoiceListInterface{
		/**
		 * Receives the decoded List<ContinentJSONObject> typed as Object, so implementers must
		 * cast it.
		 */
		void onGetVoiceListSuccess(Object object);
		void onGetVoiceListFailed();
	}
}
