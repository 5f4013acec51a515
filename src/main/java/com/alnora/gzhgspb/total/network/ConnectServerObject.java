package com.alnora.gzhgspb.total.network;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.happytour.utils.DebugTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ConnectServerObject {
	/**
	 * Read once when the class loads, so a base URL changed later in NetWorkTools is not seen by
	 * this class.
	 */
	public static final String BASE_URL = NetWorkTools.getBaseUrl();
	/**
	 * Connect and read timeouts are each 20 s, so one request can wait about 40 s before failing
	 * with status 222.
	 */
	public static final int ConnectTimeout = 20000;
	public static final int ReadTimeout = 20000;

	/**
	 * 获取分享
	 * @param id
	 * @param type
	 * @return
	 */
	public static String getShareURL(int id,int type)
	{
		// Builds the link only; no request is made.
		return BASE_URL+"tour/share?id="+id+"&type="+type;
	}
	
	// read the whole stream into a String
	public static String readInputStream(InputStream inStream) throws Exception {
		// Reads until end of stream and then closes both streams; an empty stream gives "". Bytes
		// are decoded with the platform default charset.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		outStream.close();
		inStream.close();

		byte[] data = outStream.toByteArray();
		return new String(data);
	}
	
	/**
	 * Always prefixes BASE_URL to the given path.
	 */
	public IOStatusObject common(String paramaters, boolean useCache) {
		return this.common(paramaters, true, useCache);
	}

	/**
	 * Status codes: 111 for a body from the cache or an HTTP 200, 333 for any other HTTP status,
	 * 222 for any exception. No exception escapes, and raw is set only when the status is 111.
	 */
	public IOStatusObject common(String paramaters,boolean useBaseUrl, boolean useCache) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		HttpURLConnection httpURLConnection = null;

		DebugTool.setStartTime("IOStatusObject common start");
		try {
			// With useBaseUrl the argument is a path relative to BASE_URL; without it the argument
			// must already be a full URL. The cache key is the resulting full URL. The log masks
			// each pw value up to the next ampersand, so "name=a&pw=123&x=1" is logged as
			// "name=a&pw=***&x=1".
			if(useBaseUrl)
				ioStatusObject.url	= BASE_URL + paramaters;
			else
				ioStatusObject.url	= paramaters;
			
			// password values are masked before the url is written to the log file
			MyApp.saveLog("****rmHome ioStatusObject.url=" +ioStatusObject.url.replaceAll("pw=[^&]*", "pw=***")  , "FenceTool.log");
			// 读取缓存
			String strRetFromCache = DataDownTool.getUrlCache(ioStatusObject.url);
			// The cache is read even when useCache is false; only a hit with useCache true skips
			// the network. A hit reports status 111, the same as a fresh download, so callers
			// cannot tell the two apart. On a hit no connection is opened, so the finally block
			// has nothing to disconnect.
			if (strRetFromCache != null && useCache)
			{
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(strRetFromCache);
				return ioStatusObject;
			}

			URL url = new URL(ioStatusObject.url);

			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();

			int responseCode = httpURLConnection.getResponseCode();
			DebugTool.setStartTime("IOStatusObject common httpURLConnection.getResponseCode() called");
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				inputStream.close();

				// Every 200 response is written to the URL cache, including calls made with
				// useCache false, so a later cached call for the same full URL gets the latest
				// body.
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);

				// 存入缓存
				DataDownTool.saveUrlCache(ioStatusObject.url, raw);
					
				MyApp.saveLog("****从网络读取：raw = " +raw  , "FenceTool.log");
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return ioStatusObject;
	}
	
	final private static String BOUNDARY = "1817Zx2asxYalYwS29nFSULO85Nq-PfSCSl";//边界标识

	

	/**
	 * Sends the file as a single multipart part named "data", with the file name URL-encoded as
	 * UTF-8.
	 */
	private IOStatusObject commonFilePost(String paramaters, File file) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		HttpURLConnection httpURLConnection = null;

		try {
			URL url = new URL(BASE_URL + paramaters);
			Log.e("test", url.toString());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			
			httpURLConnection.setUseCaches(false); 
			httpURLConnection.setDoInput(true);  
            httpURLConnection.setDoOutput(true); 
            
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	        
            OutputStream outputStream = httpURLConnection.getOutputStream();
            
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            
            StringBuilder stringBuilder = new StringBuilder();
            
            // Part layout: boundary line, headers, a blank line, the file bytes, CRLF, then the
            // closing boundary ending in "--". The boundary text must not occur inside the file
            // bytes, or the server will split the body there.
            stringBuilder.append("--").append(BOUNDARY).append("\r\n");
            stringBuilder.append("Content-Disposition: form-data; name=\"data\"; filename=\"")
                         .append(URLEncoder.encode(file.getName(), "UTF-8")).append("\"\r\n");
            // The part is always labelled image/jpeg, whatever the file holds.
            stringBuilder.append("Content-Type: image/jpeg");
            stringBuilder.append("\r\n").append("\r\n");

            dataOutputStream.writeBytes(stringBuilder.toString());
            // The whole file is loaded into memory before it is written; an empty file gives an
            // empty part.
            dataOutputStream.write(getBytes(file));
            dataOutputStream.writeBytes("\r\n");
            stringBuilder = new StringBuilder();
            stringBuilder.append("--").append(BOUNDARY).append("--\r\n");
            stringBuilder.append("\r\n");
            dataOutputStream.writeBytes(stringBuilder.toString());
            
			// Asking for the response code sends the written body; getOutputStream has already
			// opened the connection.
			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", "" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				Log.e("test", "" + raw);
				inputStream.close();

				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return ioStatusObject;
	}

	private IOStatusObject commonPost(String paramURL, String paramaters) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		HttpURLConnection httpURLConnection = null;

		try {
			URL url = new URL(BASE_URL + paramURL);
			Log.e("test", url.toString());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			
			OutputStream outputStream = httpURLConnection.getOutputStream();
			// The body is encoded with the platform default charset and sent exactly as built by
			// the caller; no Content-Type is set here.
			outputStream.write(paramaters.getBytes());
			
			httpURLConnection.connect();
			
			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", "" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				Log.e("test", "" + raw);
				inputStream.close();
				
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		
		return ioStatusObject;
	}

	/**
	 * Reads the whole file into memory and throws if the file cannot be opened.
	 */
	private byte[] getBytes(File f) throws Exception {  
        FileInputStream in = new FileInputStream(f);  
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        byte[] b = new byte[1024];  
        int n;  
        while ((n = in.read(b)) != -1) {  
            out.write(b, 0, n);  
        }  
        in.close();  
        return out.toByteArray();  
    }  
	
	/**
	 * 方法名：downloadInfo
	 * 方法说明：获取下载信息
	 * 输入参数： @param id
	 * 输入参数： @param type
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject downloadInfo(int id, int type) {
		// The server URL template is a full URL taking id then type, so the base URL is not
		// prefixed and the cache is bypassed.
		String strDURL = String.format(NetWorkTools.getDownloadServerUrl(), id,type);
		Log.e("zhouxi", "test:" + strDURL);
		return common(strDURL,false,false);
	}

	public IOStatusObject rmHome(int mouth, String name, String lat, String lng,boolean useCache )
	{
		String _name = "";
		String _lat = "";
		String _lng = "";
		if(name!=null) _name = name;
		if(lat!=null) _lat = lat;
		if(lng!=null) _lng = lng;
		// A latitude shift beyond 0.01 replaces all three caller values with the configured city
		// and shifted coordinates, even when the caller passed them.
		if(Math.abs(DefinitionAdv.getLocationShiftLat()) > 0.01){
			_name = DefinitionAdv.getCityString();
			_lat = ""+ DefinitionAdv.getDShiftLat();
			_lng = ""+ DefinitionAdv.getDShiftLng();
		}
		String params = "tour/RmHome?month=%d&name=%s&lat=%s&lng=%s";
		// Only the name is URL-encoded; lat and lng are inserted as given. Null inputs were
		// already turned into empty values above.
		params = String.format(params, mouth, URLEncoder.encode(_name),_lat,_lng);
		Log.e("FenceTool","****rmHome "+params);
		MyApp.saveLog("****rmHome "+params, "FenceTool.log");
		return common(params,useCache);
	}
	

	/**
	 * 方法名：destination
	 * 方法说明：
	 * 输入参数： @param id
	 * 输入参数： @param page
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject destination(int id, int page) {
		String params = "tour/destination?id=%d&page=%d";
		
		params = String.format(params, id,page);

		return common(params,true);
	}
	/**
	 * 方法名：commentList
	 * 方法说明：获取评论列表
	 * 输入参数： @param id
	 * 输入参数： @param type
	 * 输入参数： @param page
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject commentList(int id, int type,int page) {
		
		String params = "tour/commentlist?&id=%d&type=%d&page=%d";
		
		params = String.format(params, id,type,page);

		return common(params,false);
	}

	/**
	 * 增加评论
	 * @param id
	 * @param o_type
	 * @param u_type
	 * @param userName
	 * @param userPW
	 * @param content
	 * @return
	 */
	public IOStatusObject comment(int id, int o_type, int u_type, String userName, String userPW,String content)
	{
		// Only the comment text is URL-encoded; name and pw go into the body as given.
		content = URLEncoder.encode(content);
		String params = "id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&comment=%s";
		
		params = String.format(params, id,o_type,u_type,userName,userPW,content);

		String url = "tour/comment";
		return commonPost(url, params);
	}
	
	/**
	 * 方法名：resetPw
	 * 方法说明：
	 * 输入参数： @param phone
	 * 输入参数： @param zone
	 * 输入参数： @param pw
	 * 输入参数： @param code
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject resetPw(String phone, String zone, String pw,String code)
	{
		String params = "tour/reset_pw?phone=%s&zone=%s&pw=%s&code=%s";
		
		params = String.format(params, phone,zone,pw,code);

		return common(params,false);
	}
	
	/**
	 * 方法名：smsVervify
	 * 方法说明：
	 * 输入参数： @param phone
	 * 输入参数： @param zone
	 * 输入参数： @param key
	 * 输入参数： @param code
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject smsVervify(String phone, String zone,String key,String code)
	{
		String params = "tour/sms_vervify?phone=%s&zone=%s&key=%s&code=%s";
		
		params = String.format(params, phone,zone,key,code);

		return common(params,false);
	}
	
	/**
	 * 方法名：getOrderInfo
	 * 方法说明：
	 * 输入参数： @param packagename
	 * 输入参数： @param strCode
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getOrderInfo(String packagename,String strCode)
	{
		String params_nocode = "tour/getOrderInfo?packagename=%s";
		String params = "tour/getOrderInfo?packagename=%s&code=%s";
		// With no code the template has one %s, and String.format ignores the extra strCode
		// argument, so no code parameter is sent at all.
		if(strCode==null||strCode.trim().equals(""))
			params = params_nocode;
		
		params = String.format(params, packagename,strCode);
		Log.e("getOrderInfo","getOrderInfo params="+params);

		return common(params,false);
	}
	
	/**
	 * 方法名：getOrderInfoGroup
	 * 方法说明：
	 * 输入参数： @param group
	 * 输入参数： @param strCode
	 * 输入参数： @param umengcode
	 * 输入参数： @param strPhone
	 * 输入参数： @param strPackname
	 * 输入参数： @param verifyKey
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getOrderInfoGroup(String group,String strCode,String umengcode,String strPhone,String strPackname,String verifyKey)
	{
		String params = "tour/getOrderInfoGroup?group=%s&code=%s&umengcode=%s&phone=%s&packname=%s&verifykey=%s";

		// A null or blank code is sent as an empty "code=" value; any other null argument is
		// formatted as the text "null".
		params = String.format(params, group,
				strCode==null||strCode.trim().equals("")?"":strCode,umengcode,strPhone,strPackname,verifyKey);
		Log.e("getOrderInfo","getOrderInfoGroup params="+params);

		return common(params,false);
	}
	
	/**
	 * 方法名：verifyUserAcct
	 * 方法说明：
	 * 输入参数： @param phone
	 * 输入参数： @param zone
	 * 输入参数： @param key
	 * 输入参数： @param code
	 * 输入参数： @param packname
	 * 输入参数： @param pw
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject verifyUserAcct(String phone,String zone,String key,String code,String packname,String pw)
	{
		String params = "tour/userLoginByCodeV2?phone=%s&zone=%s&key=%s&code=%s&packagename=%s&pw=%s";

		params = String.format(params, phone,zone,key,code,packname,pw);
		Log.e("getOrderInfo","getOrderInfo params="+params.replaceAll("pw=[^&]*", "pw=***"));

		return common(params,false);
	}
	
	/**
	 * 方法名：discountInfo
	 * 方法说明：
	 * 输入参数： @param code
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject discountInfo(String code)
	{
		String params = "tour/discountInfo?code=%s";

		params = String.format(params, code);
		Log.e("getOrderInfo","discountInfo params="+params);

		return common(params,false);
	}
	
	/**
	 * 方法名：getOrderVerify
	 * 方法说明：
	 * 输入参数： @param phone
	 * 输入参数： @param productname
	 * 输入参数： @param packname 
	 * 输入参数： @param orderstring
	 * 输入参数： @param verifykey 
	 * 输入参数： @param activateonce 为空时使用 "yes"
	 * 输入参数： @param strDiscountCode
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getOrderVerify(String phone,String productname,String packname,String orderstring,String verifykey,String activateonce,String strDiscountCode)
	{
		// activateonce and strDiscountCode must not be null, since equals is called on both. An
		// empty activateonce is sent as "yes".
		if(activateonce.equals("")) activateonce = "yes";
		MyApp.saveLog("getOrderVerify productname="+productname, "getOrderInfo.log");
		String params = "tour/orderVerifyV2?phone=%s&productname=%s&packname=%s&orderstring=%s&verifykey=%s&activateonce=%s";
		// An empty discount code leaves the parameter out entirely; otherwise it is appended last,
		// so the seventh argument fills the added %s.
		if(strDiscountCode.equals(""))
			params = String.format(params, phone,productname,packname,orderstring,verifykey,activateonce);
		else
		{
			params += "&discountcode=%s";
			params = String.format(params, phone,productname,packname,orderstring,verifykey,activateonce,strDiscountCode);
		}
		MyApp.saveLog("getOrderVerify params="+params, "getOrderInfo.log");
		Log.e("getOrderInfo","getOrderVerify params="+params);

		return common(params,false);
	}
	/**
	 * 方法名：getCodeVerify
	 * 方法说明：
	 * 输入参数： @param strCode
	 * 输入参数： @param strPackage
	 * 输入参数： @param strVerifyKey
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getCodeVerify(String strCode,String strPackage,String strVerifyKey)
	{
		String params = "tour/codeVerifyV2?code=%s&packname=%s&verifykey=%s";

		params = String.format(params, strCode,strPackage,strVerifyKey);
		Log.e("getOrderInfo","getCodeVerify params="+params);

		return common(params,false);
	}
	/**
	 * 方法名：updateAudioPlayEvent
	 * 方法说明：
	 * 输入参数： @param strPackage
	 * 输入参数： @param strVerifyKey
	 * 输入参数： @param strCachedmd5s
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject updateAudioPlayEvent(String strPackage,String strVerifyKey,String strCachedmd5s)
	{
		String params = "tour/audioPlayEvent?packname=%s&verifykey=%s&cachedmd5s=%s";

		params = String.format(params,strPackage,strVerifyKey,strCachedmd5s);
		Log.e("getOrderInfo","updateAudioPlayEvent params="+params);

		return common(params,false);
	}
	
	
	/**
	 * 方法名：getUserCode
	 * 方法说明：
	 * 输入参数： @param strPhone
	 * 输入参数： @param strPackage
	 * 输入参数： @param strPW
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getUserCode(String strPhone,String strPackage,String strPW)
	{
		String params = "tour/getUserCodeV2?phone=%s&packname=%s&pw=%s";

		params = String.format(params, strPhone,strPackage,strPW);
		Log.e("getOrderInfo","getUserCode params="+params.replaceAll("pw=[^&]*", "pw=***"));

		return common(params,false);
	}
	
	/**
	 * 方法名：activateVerify
	 * 方法说明：
	 * 输入参数： @param strPackage
	 * 输入参数： @param strVerifyKey
	 * 输入参数： @param strHours period
	 * 输入参数： @param strCachedMd5s
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject activateVerify(String strPackage,String strVerifyKey,String strHours,String strCachedMd5s)
	{
		String params = "tour/activateVerifyV2?verifykey=%s&packname=%s&period=%s";

		// strCachedMd5s must not be null. When it is empty, cachedmd5s is left out; otherwise it
		// is appended after period.
		if(strCachedMd5s.equals(""))
			params = String.format(params, strVerifyKey,strPackage,strHours);
		else
		{
			params += "&cachedmd5s=%s";
			params = String.format(params, strVerifyKey,strPackage,strHours,strCachedMd5s);
		}
		MyApp.Loge("getOrderInfo","activateVerify params="+params);

		return common(params,false);
	}

	/**
	 * 方法名：addGoogleOrder
	 * 方法说明：
	 * 输入参数： @param strPackage
	 * 输入参数： @param strVerifyKey
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject addGoogleOrder(String strPackage,String strVerifyKey)
	{
		String params = "tour/addGoogleOrder?verifykey=%s&packname=%s";

		params = String.format(params, strVerifyKey,strPackage);
		MyApp.Loge("getOrderInfo","addGoogleOrder params="+params);

		return common(params,false);
	}

	/**
	 * 方法名：testReset
	 * 方法说明：
	 * 输入参数： @param verifykey
	 * 输入参数： @param phone
	 * 输入参数： @param type
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject testReset(String strVerifyKey,String strPhone,String strType)
	{
		String params = "tour/testReset?verifykey=%s&phone=%s&type=%s";

		params = String.format(params, strVerifyKey,strPhone,strType);
		Log.e("getOrderInfo","testReset params="+params);

		return common(params,false);
	}
	
	/**
	 * 方法名：collectRouteLine
	 * 方法说明：收藏路线
	 * 输入参数： @param id
	 * 输入参数： @param userType
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject collectRouteLine(int id, int userType, String userName, String userPW)
	{
		// 7：路线
		int o_type = 7;
		return addCollect(id, o_type,userType,userName,userPW);
	}
	
	/**
	 * 方法名：removeCollectRouteLine
	 * 方法说明：取消收藏路线
	 * 输入参数： @param id
	 * 输入参数： @param userType
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject removeCollectRouteLine(int id, int userType, String userName, String userPW)
	{
		// 7：路线
		int o_type = 7;
		return removeCollect(id, o_type,userType,userName,userPW);
	}
	
	
	/**
	 * action 1 adds a favourite and 0 removes it; addCollect and removeCollect pass these values.
	 */
	private IOStatusObject collect(int id, int o_type, int u_type, String name,String pw ,int action) {
		String param_ = "tour/collect?id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&action=%d";
		// Logs the template before formatting, so no name or password values reach collect.log.
		MyApp.saveLog("collect param="+param_, "collect.log");
		String param = String.format(param_, id,o_type,u_type,name,pw,action);

		return common(param,false);
	}
	/**
	 * 
	 * 方法名：addCollect
	 * 方法说明：添加收藏
	 * 输入参数： @param id
	 * 输入参数： @param o_type
	 * 输入参数： @param u_type
	 * 输入参数： @param name
	 * 输入参数： @param pw
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject addCollect(int id, int o_type, int u_type, String name,String pw) {
		return collect( id,  o_type,  u_type,  name, pw , 1);
	}
	/**
	 * 
	 * 方法名：removeCollect
	 * 方法说明：取消收藏
	 * 输入参数： @param id
	 * 输入参数： @param o_type
	 * 输入参数： @param u_type
	 * 输入参数： @param name
	 * 输入参数： @param pw
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject removeCollect(int id, int o_type, int u_type, String name,String pw) {
		return collect( id,  o_type,  u_type,  name, pw , 0);
	}
	
	/**
	 * 
	 * 方法名：head_upload
	 * 方法说明：上传头像
	 * 输入参数： @param type
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @param file
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject head_upload(int type,String userName,String userPW,File file) {
		String param = "tour/head_upload?u_type=%d&name=%s&pw=%s";
		param = String.format(param, type,userName,userPW);
		return commonFilePost(param, file);
	}
	
	/**
	 * 方法名：getCollectList
	 * 方法说明：获取收藏列表
	 * 输入参数： @param type
	 * 输入参数： @param userName
	 * 输入参数： @param userPW 密码
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getCollectList(int type,String userName,String userPW) {
		String param = "tour/collectlist?u_type=%d&name=%s&pw=%s";
		param = String.format(param, type,userName,userPW);

		return common(param,false);
	}
	
	/**
	 * 方法名：modifyAlias
	 * 方法说明：修改昵称
	 * 输入参数： @param type
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @param alias
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject modifyAlias(int type,String userName,String userPW,String alias) {
		// UTF-8 is a charset every Java platform supports, so this catch does not run in practice.
		try {
			alias = URLEncoder.encode(alias, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return modifyUserInfo(type, userName, userPW, null, alias, null, null, null);
	}
	
	
	/**
	 * 方法名：modifyUserInfo
	 * 方法说明：modifyAlias or address
	 * 输入参数： @param type
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @param deviceId
	 * 输入参数： @param alias
	 * 输入参数： @param address
	 * 输入参数： @param email
	 * 输入参数： @param head
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject modifyUserInfo(int type,String userName,String userPW,String deviceId,String alias,
			String address,String email,String head) {

		IOStatusObject param = null;
		// Unless both userName and userPW are present, no request is made and null is returned, so
		// callers must check for null before reading the status.
		if (userName != null && userPW != null) {
			StringBuilder builder = new StringBuilder("tour/user?");

			builder.append("type=" + type);

			builder.append("&name=" + userName);

			builder.append("&pw=" + userPW);
			if (deviceId != null) {
				builder.append("&device=" + deviceId);
			}
			// Optional values are appended only when non-null and are not encoded here. Callers
			// pass them already encoded, as modifyAlias does for alias.
			if (alias!=null) {
				builder.append("&alias="+alias);
			}
			if (address!=null) {
				builder.append("&address="+address);
			}
			if (email!=null) {
				builder.append("&email="+email);
			}
			if (head!=null) {
				builder.append("&head="+head);
			}
			
			
			param = common(builder.toString(),false);
		} 
		return param;
	}


	/**
	 * 方法名：useMobileLogout
	 * 方法说明：logout
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @param deviceId 用户设备编号
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject useMobileLogout(String userName, String userPW,String deviceId)
	{
		return logout(1,  userName,  userPW, deviceId);
	}
	
	/**
	 * 方法名：logout
	 * 方法说明：logout
	 * 输入参数： @param type
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @param deviceId 用户设备编号
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject logout(int type,String userName, String userPW,String deviceId) {
		// Same endpoint as login; status=0 marks a logout and status=1 a login.
		String param = "tour/login?type=%d&name=%s&pw=%s&device=%s&status=0";
		param = String.format(param, type, userName, userPW, deviceId);

		return common(param,false);
	}

	/**
	 * 方法名：serverCheck
	 * 方法说明：检查当前服务器连接信息
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject serverCheck()
	{
		String param = "tour/verifyDb";

		return common(param,false);
	}
	
	
	/**
	 * 方法名：useMobileLogin
	 * 方法说明：使用手机号码登录
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @param deviceId
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject useMobileLogin(String userName, String userPW,String deviceId)
	{
		return login(1,  userName,  userPW, deviceId);
	}

	/**
	 * 方法名：login
	 * 方法说明：
	 * 输入参数： @param type
	 * 输入参数： @param userName
	 * 输入参数： @param userPW
	 * 输入参数： @param deviceId
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject login(int type,String userName, String userPW,String deviceId) {
		String param = "tour/login?type=%d&name=%s&pw=%s&device=%s&status=1";
		param = String.format(param, type, userName, userPW, deviceId);

		return common(param,false);
	}

	
	/**
	 * 方法名：verifyPhone
	 * 方法说明： 注册前先要获取验证码
	 * 输入参数： @param locateCode
	 * 输入参数： @param phoneNumber
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject verifyPhone(String locateCode, String phoneNumber) {
		String param = "tour/verify?zone=%s&phone=%s";
		param = String.format(param, locateCode, phoneNumber);

		return common(param,false);
	}

	/**
	 * 方法名：register
	 * 方法说明： 注册。用户输入验证码，如果验证码无误，则成功
	 * 输入参数： @param phone
	 * 输入参数： @param zone
	 * 输入参数： @param pw
	 * 输入参数： @param device 设备编号
	 * 输入参数： @param key
	 * 输入参数： @param code 验证码
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject register(String phone, String zone, String pw,String device,String key,String code) {
		String param = "tour/register?phone=%s&zone=%s&pw=%s&device=%s&key=%s&code=%s";
		param = String.format(param, phone, zone, pw,device,key,code);
		
		return common(param,false);
	}

	/**
	 * 方法名：getIndexRecommendCitys
	 * 方法说明：获取首页推荐城市信息
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getIndexRecommendCitys() {
		return common("tour/city",true);
	}

	/**
	 * 方法名：getIndexRecommendScenes
	 * 方法说明：获取首页推荐场景信息
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getIndexRecommendScenes() {
		return common("tour/scene",true);
	}

	/**
	 * 方法名：getIndexRecommendScenesWithPage
	 * 方法说明：根据页码，获取首页推荐场景信息
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getIndexRecommendScenesWithPage(int page) {
		return common("tour/scene?page="+page,false);
	}
	
	/**
	 * 方法名：getIndexRecommendScenes
	 * 方法说明：获取首页推荐场景列表中的某景点信息
	 * 输入参数： @param id 景点/场景id
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getIndexRecommendScenes(int id) {
		return common("tour/scene?id="+id,false);
	}

	/**
	 * 方法名：getIndexRecommendThemes
	 * 方法说明：获取首页推荐主题信息
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getIndexRecommendThemes() {
		
		return common("tour/rm_subject_list",false);
	}

	/**
	 * 方法名：getRecommendMonthCitys
	 * 方法说明：获取季节推荐信息
	 * 输入参数： @param page
	 * 输入参数： @param month
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getRecommendMonthCitys(int page,int month) {
		
		return common("tour/rm_month_city?page="+page+"&month="+month,false);
	}

	/**
	 * 方法名：getTopPictures
	 * 方法说明：获取首页推荐图片信息
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getTopPictures() {
		// Same request flow and status codes as common, but it never reads or writes the URL cache
		// and writes nothing to the log file.
		IOStatusObject ioStatusObject = new IOStatusObject();
		HttpURLConnection httpURLConnection = null;

		try {
			URL url = new URL(BASE_URL + "tour/home");
			Log.e("test", url.toString());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();

			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", "" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				inputStream.close();

				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		
		return ioStatusObject;
	}

	/**
	 * 方法名：getMoreInfo
	 * 方法说明：获取额外参数
	 * 返回类型： String    
	 */
	public String getMoreInfo(){
		// Only app type 1 adds the main scene id and type. The result starts with "&", so it must
		// follow an existing query string. For every other type it is empty.
		String str = "";
		if(GlobalParam.getCurrentAppType()==1){
			str = "&p_id="+GlobalParam.getInstance().getAppMainSceneId()+"&p_type="+GlobalParam.getInstance().getAppMainSceneType();
		}
		return str;
	}
	
	/**
	 * 方法名：search
	 * 方法说明：根据关键词搜索相关内容
	 * 输入参数： @param searchText 搜索内容关键词
	 * 输入参数： @param num
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject search(String searchText, Integer num) {
		// The search result is served from the cache when present. num is added only when it is
		// not null.
		String params = "tour/search?name="+URLEncoder.encode(searchText)+getMoreInfo();
		if(num!=null)
		{
			params +="&num="+num;
		}
		Log.e("searchurl", "params="+params);
		return common(params,true);
	}

	/**
	 * 方法名：search
	 * 方法说明：根据关键词搜索相关内容
	 * 输入参数： @param searchText 搜索内容关键词
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject search(String searchText) {
		return this.search(searchText,null);
	}
	
	
	public IOStatusObject getRouteLine(int page) {
		return this.getRouteLine(page,null);
	}
	
	public IOStatusObject getRouteLineUseId(int id) {
		
		String params = "tour/RouteLine?id="+id;
		return common(params,false);
	}
	
	/**
	 * 方法名：getRouteLine
	 * 方法说明：获取路线信息
	 * 输入参数： @param page 页码
	 * 输入参数： @param place 所在城市
	 * 输入参数： @return
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getRouteLine(int page,Integer place) {
		String params = "tour/RouteLine?page="+page;
		if(place!=null)
			params +="&place="+place;
		return common(params,true);
	}

	/**
	 * 方法名：getRouteLineUsePID
	 * 方法说明：获取路线信息
	 * 输入参数： @param pid 所在城市ID
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getRouteLineUsePID(int pid) {
		return common("tour/RouteLine?pid="+pid,true);
	}
	
	public IOStatusObject getLineParam(String id) {
		return common("tour/LineParam?id="+id,true);
	}

	/**
	 * 方法名：getCity
	 * 方法说明：获取城市
	 * 输入参数： @param place
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getCity(int place) {
		// Defaults to the first page.
		return this.getCity(place, 1);
	}

	/**
	 * 
	 * 方法名：getCity
	 * 方法说明：获取城市
	 * 输入参数： @param place
	 * 输入参数： @param page
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getCity(int place,int page) {
		String params = "tour/city?place="+place+"&page="+page;

		return common(params,true);
	}

	
	public IOStatusObject getRecommendCityUseThemeID(int type,int page) {
		String params = "tour/rm_subject_city?page="+page+"&type="+type;

		return common(params,true);
	}
	
	
	/**
	 * 
	 * 方法名：getCityInfoUseID
	 * 方法说明：获取城市详细信息
	 * 输入参数： @param id 城市ID
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getCityInfoUseID(int id) {
		String params = "tour/city_info?id="+id;

		return common(params,true);
	}
	
	/**
	 * 
	 * 方法名：getSceneInfoUseID
	 * 方法说明：获取景点信息
	 * 输入参数： @param id 景点id
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject getSceneInfoUseID(int id) {
		// This lookup sends the scene id as s_id, while getIndexRecommendScenes(int) sends it as
		// id.
		String params = "tour/scene?s_id="+id;

		return common(params,false);
	}
	
	
	/**
	 * 
	 * 方法名：addBeen
	 * 方法说明：到过
	 * 输入参数： @param id 景点ID
	 * 输入参数： @param type
	 * 输入参数： @return 
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject addBeen(int id,int type) {
		String params = "tour/addBeen?id=%d&type=%d";
		params = String.format(params, id, type);

		return common(params,false);
	}
	
	
	/**
	 * 方法名：audiodowninfo
	 * 方法说明：获取音频下载信息
	 * 输入参数： @param usecache
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject audiodowninfo(boolean usecache) {
		String params = "";
		
		int currentAppType = GlobalParam.getCurrentAppType();
		// App type 2 requests the list without id and type. For other types, missing main tour
		// data leaves params empty, and common then requests BASE_URL itself.
		if(currentAppType !=2)
		{
			ITourData td = MyApp.getInstance().getMainTourData("audiodowninfo");

			if(td!=null)
			{
				// %1$d and %2$d are positional, taking id first and tour type second.
				params = String.format("tour/audiodowninfo?id=%1$d&type=%2$d", td.getId(),td.getTourType());
			}
			
			Log.e("zhouxi","what:"+"what:"+params);
		}
		else
			params="tour/audiodowninfo";
		return common(params,usecache);
	}
	
	/**
	 * 
	 * 方法名：GetCityTrueVoice
	 * 方法说明：获取真人配音信息
	 * 输入参数： @param id
	 * 输入参数： @param type
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject GetCityTrueVoice(int id,int type)
	{
		String url = "tour/viocedowninfo?id=%1$d&type=%2$d";
		url = String.format(url, id,type);
		// Voice data is served from the cache when present.
		return common(url,true,true);
	}
	
	
	/**
	 * 
	 * 方法名：GetVoiceList
	 * 方法说明：获取真人配音列表
	 * 输入参数： @return    
	 * 返回类型： IOStatusObject    
	 */
	public IOStatusObject GetVoiceList()
	{
		String url = "tour/voicelist";
		return common(url,true,true);
	}
}
