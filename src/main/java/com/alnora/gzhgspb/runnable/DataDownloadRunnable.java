/*
 * Downloads one tour's data file on a pooled thread into a temp file. For the all-zip data type it
 * then unzips the file beside its save path; for other types it renames the file into place. It
 * then reloads the data and reports the outcome. The static start methods check the network and
 * hand a new runnable to the data pool. run() must first win one of three running slots in a
 * shared table keyed by tour id, and tasks turned away for lack of room wait in a second table.
 * When a task ends, deleteTask frees its slot and launches one waiting task, so waiting work moves
 * only when a running task finishes.
 */
package com.alnora.gzhgspb.runnable;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.model.GuideInfoObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataDownloadRunnable implements Runnable{
	/**
	 * Chunk size in bytes used when copying each zip entry in unZipFile.
	 */
	public static final int BUFFER = 1048;
    private final int tourId;
    private final int tourType;
    private final int tourDataType;
    private final String downUrl;
    private final String savePath;
    
	/**
	 * Action and extra keys of the broadcast sent at the end of a task that has no listener,
	 * whether it succeeded or failed.
	 */
	public static final String DataDownAction = "DataDownAction";
	public static final String DataDownActionId = "DataDownActionId";
	public static final String DataDownActionType = "DataDownActionType";
	public static final String DataDownActionDataType = "DataDownActionDataType";
    

	/**
	 * When a listener is given, it receives the result and the DataDownAction broadcast is not
	 * sent.
	 */
	public interface OnDownloadListener {
		public void onDownloadFinish(final int id,final int tourType);
		public void onDownloadError(final int id,final int tourType);
	}
    
    private OnDownloadListener listener = null;
	
    /**
     * The URL comes from formatting the service's data URL template with id, type and data type,
     * in that order; the save path comes from the same three values.
     */
    public DataDownloadRunnable(final int id,final int type,final int datatype,final OnDownloadListener l) {
    	this.tourId = id;
    	this.tourType = type;
    	this.tourDataType = datatype;
		this.downUrl = String.format(NetWorkTools.getDataUrl(), id, type, datatype);
		this.savePath = DataDownTool.getDataDownPath(id, type, datatype);
		listener = l;
		MyApp.saveLog("DataDownloadRunnable  downUrl "+downUrl+" savePath "+savePath, "aDown.log") ;

    }
    
    /*放入下载线程中，下载数据*/
    public static void startDownTask(final int ids,final int type,final int datatype) {
    	// A network status of zero drops the request silently, with no callback or broadcast.
    	if(MyApp.checkNetworkStatus()==0) {
        	return;
        }
    	MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(ids,type,datatype,null));
	}
    

    public static void startDownTask(final int ids,final int type,final int datatype,final OnDownloadListener lisstener) {
    	if(MyApp.checkNetworkStatus()==0) return;
    	 MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(ids,type,datatype,lisstener));
	}

	/**
	 * Both tables are keyed by tour id alone. A second task for an id that is already running is
	 * refused outright, and a second task for an id that is already waiting is not queued again,
	 * even if its type or data type differs.
	 */
	public static final int maxDownTask = 3;						//同时进行 最大任务数
	private static SparseArray<DataDownObject> currentTask = new SparseArray<DataDownObject>();
	private static SparseArray<DataDownObject> inDownTask = new SparseArray<DataDownObject>();

	/*移除任务，并启动等待中的下一个任务*/
	public static synchronized void deleteTask( DataDownObject url){
    	// A null argument skips the removal but still promotes a waiting task.
    	if (url != null) {
    		currentTask.remove(url.getTourId());
    		inDownTask.remove(url.getTourId());
		}
		// Only one waiting task is started per finished task. Because SparseArray keeps its keys
		// sorted, valueAt(0) is the waiting task with the smallest tour id, not the oldest one.
		if (inDownTask.size() >= 1) {
			DataDownObject tmp = inDownTask.valueAt(0);
			inDownTask.removeAt(0);
			 MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(tmp.id,tmp.type,tmp.datatype,tmp.listener));
		}
    }
    
	/*放入正在下载任务中*/
	public static synchronized boolean addcurrentTask(DataDownObject url) {
    	// Returns true only when the task got a running slot. With three tasks running, a fourth
    	// goes to the waiting table and gets false, so its run() does nothing for now. With two
    	// running and the same id among them, it also gets false and is neither run nor queued.
    	boolean ack = false;
    	if(url != null){
    		if(currentTask.size()< maxDownTask) {
    			if (currentTask.get(url.getTourId()) == null) {
    				Log.e("FenceTool", "添加任务:"+url.getTourId());
    				currentTask.put(url.getTourId(), url);
    				ack = true;
				}
    		}else{
    			addinDownTask(url);
    		}
    	}
    	return ack;
    }
	
    /*放入等待任务中*/
    public static synchronized boolean addinDownTask(DataDownObject url) {
    	boolean ack =false;
    	if(url != null){
    		if (inDownTask.get(url.getTourId()) == null) {
    			inDownTask.put(url.getTourId(), url);
    			ack = true;
			}
    	}
    	return ack;
    }
    
    
	/**
	 * A refused task skips the whole block below, so it sends no callback and no broadcast.
	 */
	public void run() {
		DataDownObject mtmp=new DataDownObject();
    	mtmp.id=tourId;mtmp.type=tourType;mtmp.datatype=tourDataType;
    	mtmp.listener=listener;
    	
    	if(addcurrentTask(mtmp)){

    	// The temp name is the MD5 of the URL. The old file is deleted first so that a leftover
    	// from an earlier run can't pass the exists() check after a failed connection.
    	String tmpPath=DefinitionAdv.getImageTempPath()+MD5Util.getStringMd5(downUrl);
    	File filtmp =new File(tmpPath);
    	boolean ack=false;
        InputStream in=null;
		try {
			if(filtmp.exists()) filtmp.delete();
		    URL url = new URL(downUrl);
			URLConnection con = url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(false);
			con.setReadTimeout(20000);
			con.setConnectTimeout(20000);
			in = con.getInputStream();
			byte[] bytes = new byte[1024];
			int len;
			long fileLenght = 0; 
			OutputStream out=new FileOutputStream(filtmp);

			while ((len = in.read(bytes)) != -1) {
				fileLenght += len;
				out.write(bytes, 0, len);
			}
			out.close();
		}catch (Exception e) {
			e.printStackTrace();
			if(filtmp.exists()) filtmp.delete();
		}finally {
			try {
				if (in != null)in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Success is judged only by whether the temp file exists.
		if(filtmp.exists()){
			ack=true;
			// The archive is unpacked into the parent of savePath after savePath itself is created
			// as a folder. Guide info is then reloaded and its full HTML built. An exception in
			// any of these steps turns the result into failure.
			if(tourDataType==DataDownTool.data_type_all_zip){
				  File mFile=new File(savePath);
				  mFile.mkdirs();
				  String cPath=new File(savePath).getParent();
				  try {
					  unZipFile(cPath,tmpPath);
					  filtmp.delete();
					  
					  
					  List<GuideInfoObject> llist = DataLoad.getGuideInfoObject(tourType, tourId);
					  DataLoad.getFullGuideHtmlMode(llist, tourId, tourType);
	                    
					  
				} catch (Exception e) {
					e.printStackTrace();
					ack=false;
				}
				}else{
					// Other data types are moved from the temp path to savePath.
					filtmp.renameTo(new File(savePath));
				}
   		     	// On success the data is loaded and a "downloadfinish" broadcast is sent, whether
   		     	// or not a listener exists.
   		     	if(ack){
   		     	DataLoad.startDataLoad(tourId,tourType,tourDataType);
   		     	Intent mIntent = new Intent("downloadfinish");
				MyApp.getInstance().sendBroadcast(mIntent);
   		     	}
		}
		// A listener gets either a finish or an error call; without one, a single DataDownAction
		// broadcast covers both outcomes.
		if (listener != null) {
			if (ack) {
				listener.onDownloadFinish(tourId, tourType);
			} else
				listener.onDownloadError(tourId, tourType);

		} else {
			Intent mIntent = new Intent(DataDownAction);
			mIntent.putExtra(DataDownActionId, tourId);
			mIntent.putExtra(DataDownActionType, tourType);
			mIntent.putExtra(DataDownActionDataType, tourDataType);
			MyApp.getInstance().sendBroadcast(mIntent);
		}
		// The slot is released last, so no more than three tasks hold slots during their
		// downloads, and freeing it promotes one waiting task.
		deleteTask(mtmp);
	  }
    }

	
    /**
     * Joins each entry name to saveFilepath with "/". Entries whose canonical path lies outside
     * the canonical base folder are logged and skipped. A failure to create a folder for a
     * directory entry is only printed. File entries are written straight to their path, so their
     * folder must already exist, for example from an earlier directory entry. Any other exception
     * is logged and rethrown after all streams are closed.
     */
    public static void unZipFile (final String saveFilepath,final String zipFilepath) throws Exception  {
        ZipInputStream inputZip = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
		FileInputStream inputStream = null;
        try {
        	File baseDir = new File(saveFilepath).getCanonicalFile();
        	inputStream = new FileInputStream(zipFilepath);
            bis = new BufferedInputStream(inputStream);
            inputZip=new ZipInputStream(bis);
            ZipEntry zipEntry = null;
            byte[] data = new byte[BUFFER];
            while ((zipEntry = inputZip.getNextEntry()) != null) {
                String szName = zipEntry.getName();
                String cszName=saveFilepath+"/"+szName;
                if (!isInsideFolder(baseDir, new File(cszName))) {
                    Log.e("FenceTool", "错误："+szName);
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    try {
                    	FileUtil.createFolders(cszName);
					} catch (Exception e) {
						e.printStackTrace();
					}
                } else {
                    int count;
                    File file = new File(cszName);
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    while ((count = inputZip.read(data, 0, BUFFER)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                    bos.close();
                    // Setting bos to null stops the finally block from closing it a second time;
                    // only a stream left open by a failed write is closed there.
                    bos = null;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
			Log.e("FenceTool", "错误："+e.getMessage());
			throw e;
        } finally {
      	   if( inputZip != null)
			try {
				inputZip.close();
			} catch (Exception e) {
				Log.e("FenceTool", "错误："+e.getMessage());
			}
       	   if( bis != null)
			try {
				bis.close();
			} catch (Exception e) {
				Log.e("FenceTool", "错误："+e.getMessage());
			}
       	   if( inputStream != null)
			try {
				inputStream.close();
			} catch (Exception e) {
				Log.e("FenceTool", "错误："+e.getMessage());
			}

        	if( bos != null)
			try {
			bos.close();
			} catch (Exception e) {
				Log.e("FenceTool", "错误："+e.getMessage());
			}
		
        }
    }

    /**
     * Both paths are canonical, so ".." segments and links are resolved before the comparison. The
     * separator-ended prefix keeps sibling folders with a shared name prefix out: with base
     * /data/t, the path /data/t/a matches "/data/t/", but /data/t2/a does not.
     */
    private static boolean isInsideFolder(final File baseDir, final File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
