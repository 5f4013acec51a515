/*
 * Maps tour objects and data kinds to local file paths, and keeps a small disk cache under the
 * image temp directory keyed by the MD5 of a URL. getDataDownPath picks a file name from the
 * object type and the data type, then appends it to the directory from getDataBasePath, which
 * creates that directory as a side effect. getUrlCache and saveUrlCache read and write text
 * entries that expire 20 hours after their last write. startDown downloads into the same temp
 * directory and moves the file to its target only when it decodes as an image.
 */
package com.alnora.gzhgspb.data;

import android.graphics.BitmapFactory;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class DataDownTool {
	/**
	 * Sentinel data type: when it is passed to getDataDownPath, no file name is added, so the
	 * result is just the object's base directory.
	 */
	public static int data_type_all_zip=99;
	
	
	/**
	 * Data type codes belong to one object kind and overlap across kinds (0 is the index file in
	 * every kind), so a code only has meaning together with its object type.
	 */
	public static int data_type_country_index=0;
	public static int data_type_country_guide=2;
	
	public static int data_type_city_index=0;
	public static int data_type_city_spot=1;
	public static int data_type_city_guide=2;
	
	public static int data_type_scene_index=0;
	public static int data_type_scene_spot=1;
	public static int data_type_scene_guide=2;
	public static int data_type_scene_route=3;
	
	public static int data_type_spot_index=0;
	public static int data_type_spot_desc=1;
	public static int data_type_spot_guide=2;
	public static int data_type_spot_tts=3;
	
	/**
	 * Object type 0 is city, 1 country, 2 scene, and any other value takes the spot file names,
	 * including 100 and 13, which still get their own directories from getDataBasePath. A data
	 * type the kind does not know leaves the file name empty. Example: id 5, object type 2, data
	 * type 3 gives the scene directory for 5 plus Route.txt.
	 */
	public static String getDataDownPath(int id,int dataObjectType,int dataType)
	{
		String des_path="";		
		String fileName="";
		if(dataType!=data_type_all_zip)
		{
			switch (dataObjectType) {
			case 0:
				if(dataType==data_type_city_index)
					fileName=dataType0FileName;
				else if(dataType==data_type_city_spot)
					fileName=dataType1CityAndSceneFileName;
				else if(dataType==data_type_city_guide)
					fileName=dataType2GuideFileName;
				break;
			case 1:
				if(dataType==data_type_country_index)
					fileName=dataType0FileName;
				else if(dataType==data_type_country_guide)
					fileName=dataType2GuideFileName;
				break;
			case 2:
				if(dataType==data_type_scene_index)
					fileName=dataType0FileName;
				else if(dataType==data_type_scene_spot)
					fileName=dataType1CityAndSceneFileName;
				else if(dataType==data_type_scene_guide)
					fileName=dataType2GuideFileName;
				else if(dataType==data_type_scene_route)
					fileName=dataType3SceneFileName;
				break;			
			default:
				if(dataType==data_type_spot_index)
					fileName=dataType0FileName;
				else if(dataType==data_type_spot_desc)
					fileName=dataType1SpotFileName;
				else if(dataType==data_type_spot_guide)
					fileName=dataType2GuideFileName;
				else if(dataType==data_type_spot_tts)
					fileName=dataType2SpotFileName;
				break;
			}
		}		
		des_path=getDataBasePath(id,dataObjectType)+fileName;					
		return des_path;
	}
	
	/**
	 * Object kind 0 is city, 1 country, 2 scene, 100 continent and 13 route; anything else is a
	 * spot, whose id is passed as text. mkdirs runs on every call, so callers can write into the
	 * returned path at once; if the directory cannot be created, nothing reports it.
	 */
	public static String getDataBasePath(int id,int dataObjectType)
	{
		String des_path="";	
		switch (dataObjectType) {
		case 0:
			des_path=DefinitionAdv.getCityPath(id);
			break;
		case 1:
			des_path=DefinitionAdv.getCountryPath(id);
			break;
		case 2:
			des_path=DefinitionAdv.getScenePath(id);
			break;
		case 100:
			des_path=DefinitionAdv.getContinentPath(id);
			break;
		case 13:
			des_path=DefinitionAdv.getRoutePath(id);
			break;
		default:
			des_path=DefinitionAdv.getSpotPath(""+id);
			break;
		}
		File tf=new File(des_path);
		 tf.mkdirs();
		return des_path;
	}
	
	/**
	 * File names inside an object's directory; the spot kind uses text files where city and scene
	 * use XML.
	 */
	private static String dataType0FileName="index.xml";
	private static String dataType1CityAndSceneFileName="spot.xml";
	private static String dataType1SpotFileName="1.txt";
	public static String dataType2GuideFileName="guide.xml";
	private static String dataType3SceneFileName="Route.txt";
	private static String dataType2SpotFileName="2.txt";	
	private static String dataTypeAllZipFileName="all.zip";
	
	
	
	/**
	 * Returns null when there is no entry or the file is 20 hours old or more. Otherwise it
	 * returns the whole file read as UTF-8, with every line, the last included, ending in CRLF. A
	 * read error returns whatever was read so far, possibly an empty string.
	 */
	public static String getUrlCache(String url)
	{
		String des_path=DefinitionAdv.getImageTempPath()+MD5Util.getStringMd5(url);
		
		File f=new File(des_path);
		if(!f.exists())
			return null;
		// Age is measured from the file's last modification, so each saveUrlCache for the same URL
		// restarts the 20-hour window.
		long createDiff=System.currentTimeMillis()-f.lastModified();
		if(createDiff>=ExpiredTimer)
			return null;
		StringBuffer sb = new StringBuffer("");
		FileInputStream fis =null;
		InputStreamReader isr=null;
	
		if (f.exists()) {
			try {
				fis=new FileInputStream(des_path);	
				isr = new InputStreamReader(fis, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String str = null;
				while ((str = br.readLine()) != null) {
					sb.append(str + "\r\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(isr!=null)
				{
					try {
						isr.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				if(fis!=null)
				{
					try {
						fis.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Replaces any existing entry for the URL with the text encoded as UTF-8. Errors are only
	 * printed, so the caller cannot tell whether the entry was written.
	 */
	public static void saveUrlCache(String url,String source)
	{
		String des_path=DefinitionAdv.getImageTempPath()+MD5Util.getStringMd5(url);
		
		File f=new File(des_path);
		if(f.exists())
			f.delete();
		
		FileOutputStream fos=null;
		try {
			fos=new FileOutputStream(des_path);
			
			OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
			osw.write(source);
			// The writer buffers its encoded output, so it must be flushed before the finally
			// block closes the underlying stream, or the text may never reach the file.
			osw.flush();			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			try {
				if(fos!=null)
					fos.close();
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	/**
	 * Cache lifetime in milliseconds: 1000 x 3600 x 20 = 72,000,000, which is 20 hours and still
	 * fits in an int before it is widened to long.
	 */
	static long ExpiredTimer=1000*3600*20;
	
	
	/**
	 * Returns true only when the download finished and the file decodes as an image with a
	 * positive width and height; in that case the temp file is renamed to local_path. Any
	 * exception, such as a bad URL or a network error, is logged and gives false.
	 */
	public static boolean startDown(String download_path,String local_path)
	{
		String tmp_path=DefinitionAdv.getImageTempPath()+MD5Util.getStringMd5(download_path);
		MyApp.saveLog(MyApp.getTimeShort()+"   开始图片下载  "+tmp_path, "Logzzy1.txt");
		File f=new File(tmp_path);
		boolean flag=false;
		InputStream is=null;
		try 
		{
			//下载拷贝到二级目录 可以防止中途停止造成的半空文件	
			if(f.exists())
				f.delete();						
			URL url = new URL(download_path);
			URLConnection con = url.openConnection();
			is = con.getInputStream();
			  // Copies in 1 KB chunks until read returns -1 at the end of the stream.
			  byte[] bs = new byte[1024];
			  int len;
			  OutputStream os = new FileOutputStream(f);
			  while ((len = is.read(bs)) != -1) {
			    os.write(bs, 0, len);
			  }
			  os.close();
			// Set only after the whole body was written, so an interrupted download stays false.
			flag=true;
		} catch (Exception e) {
			e.printStackTrace();	
			MyApp.saveLog(MyApp.getTimeShort()+"  图片下载错误：  "+e.getMessage(), "Logzzy1.txt");
		}finally
		{
			if(is!=null)
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		//判断图片是否有效
		if(flag)
		{
			boolean isBitmapValibale=false;
		    BitmapFactory.Options opts = new BitmapFactory.Options();  
			// Only the header is decoded: no pixel memory is allocated, but outWidth and outHeight
			// are filled when the data is a readable image.
			opts.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(tmp_path, opts);  
			if(opts.outWidth>0&&opts.outHeight>0)
				isBitmapValibale=true;
			if(isBitmapValibale)
			{
				MyApp.saveLog(MyApp.getTimeShort()+"  图片下载成功复制到目录 ：  "+local_path, "Logzzy1.txt");
				f.renameTo(new File(local_path));
			}else
			{
				// A file that is not an image stays at the temp path and the method reports
				// failure.
				flag=false;
			}
		}
		return flag;
	}
	
}
