/*
 * Reads and copies files bundled in the APK assets through the application-wide AssetManager from
 * MyApp. Text assets are read line by line into a list, optionally through a decrypting stream, or
 * joined into one string. Copies go to a target path only when no file is there yet, and
 * checkAssetFileCopy uses this for six marker images. Existence checks list the asset folder and
 * match names case-insensitively, and isExistZip reports which of data.zip and audio.zip sit in
 * the assets root as a sum of flag constants.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtil {
	/**
	 * Flags summed by isExistZip: 1 for data.zip and 2 for audio.zip, so 3 means both are present.
	 */
	public static int DATA_ZIP_EXIST = 1;
	public static int AUDIO_ZIP_EXIST = 2;
    public static void copyAssetFile(String strFileName, String strTargetPath) {
		File fileTarget = new File(strTargetPath);
        // An existing target is never overwritten, so a stale copy stays until it is deleted.
        if(!fileTarget.exists()) {
			InputStream ins = null;
	        try {
	        	ins = MyApp.getInstance().getAssets().open(strFileName);					 
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If opening the asset failed, the exception was only printed; nothing is written and
			// no target file is created.
			if (ins != null) {
	        	try {
					OutputStream outputStream = new FileOutputStream(new File(strTargetPath));
					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1 KB chunks until read returns no more bytes.
					while ((length = ins.read(buffer)) > 0)
						outputStream.write(buffer, 0, length);
					outputStream.flush();
					outputStream.close();

					if (ins != null) {
						ins.close();
						ins = null;
					}
					
				} catch (Exception e) {

					e.printStackTrace();
				}	   			        		
	        }			        
		} 
    }
    
    public static List<String> readTxtArray(String strFileName, boolean bEncrypt) {
        List<String> strList = new ArrayList<String>();

        // A missing asset yields an empty list without opening anything; read errors are printed
        // and also give an empty list.
        if(isAssetFileExist(strFileName)) {
	        try {
	    	    InputStream in = MyApp.getInstance().getAssets().open(strFileName);
	    	    // The decrypting wrapper replaces the raw stream, and the list reader closes
	    	    // whichever stream it is given.
	    	    if(bEncrypt)
	    	    	in = XMEnDecrypt.XMDecrypt(in);
	    	    strList = AssetsUtil.readTxtArray(in);


			} catch (Exception e) {
				e.printStackTrace();  
			} 
        }

        return strList;
    }
    
    public static List<String> readTxtArray(String strFileName) {


        return readTxtArray(strFileName, false);
    }
    
    
    public static List<String> readTxtArray(InputStream in) {
        List<String> strList = new ArrayList<String>();
        if (in != null) {
         	 try {
     	        // Uses the platform default charset; the stream passed in is consumed and closed
     	        // here, so callers must not reuse it.
     	        InputStreamReader inputReader = new InputStreamReader(in); 
     	        BufferedReader bufReader = new BufferedReader(inputReader); 		
     	        String line = "";
     	        while(true) {
     	        	if(bufReader != null)
     	        		line = bufReader.readLine();
     	        	else 
     	        		break;

     	        	if(line == null)
     	        		break;
     	        	
        	    	// Lines are stored without their terminators; if an exception occurs midway,
        	    	// the lines read so far are still returned.
        	    	strList.add(line);
        	    	
     	        }
     	        if(bufReader != null) {
     	        	bufReader.close();
     	        	bufReader = null;
     	        }    		       
     	        if(inputReader != null) {
     	        	inputReader.close();
     	        	inputReader = null;
     	        }		        
     	        if(in != null) {
         	        in.close(); 
        	        in = null;
     	        }
     	        		
     	        return strList;
 			} catch (Exception e) {
 				e.printStackTrace(); 
 			} 
        }
      
	    return strList;
    }    
    
    public static String getFromAssets(String fileName){ 
    	try { 
        	InputStream in = MyApp.getInstance().getAssets().open(fileName);
 		    if (in != null) {
     	        InputStreamReader inputReader = new InputStreamReader(in); 
     	        BufferedReader bufReader = new BufferedReader(inputReader); 		
     	        String line = "";
     	        String result = "";
     	        while(true) {
     	        	if(bufReader != null)
     	        		line = bufReader.readLine();
     	        	else 
     	        		break;

     	        	if(line == null)
     	        		break;       	        	
     	        	
        	    	// Lines are joined with no separator, so an asset holding "ab" and "cd" on two
        	    	// lines returns "abcd".
        	    	result += line;
        	    	
     	        }
     	        if(bufReader != null) {
     	        	bufReader.close();
     	        	bufReader = null;
     	        }    		       
     	        if(inputReader != null) {
     	        	inputReader.close();
     	        	inputReader = null;
     	        }		        
     	        if(in != null) {
         	        in.close(); 
        	        in = null;
     	        }
     	        		
     	        return result; 
 		    }	
        } catch (Exception e) { 
            e.printStackTrace(); 
        }
 		// Reached when the asset cannot be opened or reading fails.
 		return "";
	}     
    
    public static void checkAssetFileCopy() {
    	String strSpotCoodTag;
    	String strPath;
		// Each tag names both the asset under img/ and, through getSpotCoodDefPath, the target
		// path of its copy; copying happens only when that target is absent.
		strSpotCoodTag= "spot_good";
		strPath = DefinitionAdv.getSpotCoodDefPath(strSpotCoodTag);
	    if(!new File(strPath).exists()) {
	    	copyAssetFile("img/"+strSpotCoodTag, strPath);
	    }

		strSpotCoodTag= "spot_good_select";
		strPath = DefinitionAdv.getSpotCoodDefPath(strSpotCoodTag);
	    if(!new File(strPath).exists()) {
	    	copyAssetFile("img/"+strSpotCoodTag, strPath);
	    }	    

		strSpotCoodTag= "scene";
		strPath = DefinitionAdv.getSpotCoodDefPath(strSpotCoodTag);
	    if(!new File(strPath).exists()) {
	    	copyAssetFile("img/"+strSpotCoodTag, strPath);
	    }

		strSpotCoodTag= "scene_select";
		strPath = DefinitionAdv.getSpotCoodDefPath(strSpotCoodTag);
	    if(!new File(strPath).exists()) {
	    	copyAssetFile("img/"+strSpotCoodTag, strPath);
	    }	    

		strSpotCoodTag= "markerGroup";
		strPath = DefinitionAdv.getSpotCoodDefPath(strSpotCoodTag);
	    if(!new File(strPath).exists()) {
	    	copyAssetFile("img/"+strSpotCoodTag, strPath);
	    }

		strSpotCoodTag= "exploreMarker";
		strPath = DefinitionAdv.getSpotCoodDefPath(strSpotCoodTag);
	    if(!new File(strPath).exists()) {
	    	copyAssetFile("img/"+strSpotCoodTag, strPath);
	    }	    	
    }

    
    public static boolean isAssetFileExist(String strAssetFilePath) {
        boolean bResult = false;
        String strFileName;
        String strAssetFolder = "";
        String strAssetFileName = "";
        // Splits at the last slash: "img/scene" lists folder "img" and looks for "scene". A slash
        // only at index 0 is not treated as a separator, so the whole string is searched for in
        // the root.
        int iLastIndex = strAssetFilePath.lastIndexOf("/");
        
        AssetManager assetManager = MyApp.getInstance().getAssets();
        if(iLastIndex > 0) {
	        strAssetFolder = strAssetFilePath.substring(0, iLastIndex);
	        strAssetFileName = strAssetFilePath.substring(iLastIndex + 1);
        }
        else {
        	strAssetFileName = strAssetFilePath;
        }
	    try {  
	        String[] listStrings = assetManager.list(strAssetFolder);  
	        for (int i=0; i<listStrings.length; i++) {
	        	strFileName = listStrings[i];
	        	// Case-insensitive match, so "Scene" counts as present when the asset is named
	        	// "scene".
	        	if(strFileName.equalsIgnoreCase(strAssetFileName)) {
	    	        bResult = true;  
	    	        break;
	        	}
	        }        
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  	    	    

        return bResult;    	
    }

    
    /**
     * Logs every entry of the given asset folder and always returns false.
     */
    public static boolean testall(String strPath) {
    	Log.e("AssetsUtil", "strPath=" + strPath);
        boolean bResult = false;
        String strFileName = "";
        
        AssetManager assetManager = MyApp.getInstance().getAssets();

	    try {  
	        String[] listStrings = assetManager.list(strPath);  
	        for (int i=0; i<listStrings.length; i++) {
	        	strFileName = listStrings[i];
	        	Log.e("AssetsUtil", "fileName=" + strFileName);
	        }        
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  	    	    

        return bResult;    	
    }
    
    public static int isExistZip() {
    	int retZip = 0;
    	boolean isExistData = false;
    	boolean isExistAudio = false;
    	AssetManager assetManager = MyApp.getInstance().getAssets();
    	try {
			// Lists only the root of the assets, so zips placed in subfolders are not seen.
			String[] names = assetManager.list("");
			boolean isExist = true;
			int i = 0;
			while(isExist) {
				if(names[i].equals("data.zip")) {
					isExistData = true;
				}

				if(names[i].equals("audio.zip")) {
					isExistAudio = true;
				}

				i ++;
				if(i == names.length)
					isExist = false;
			}

			if(isExistData&&isExistAudio) {
				// Both present gives 1 + 2 = 3; none present leaves 0, which is also what a
				// listing failure returns.
				retZip = DATA_ZIP_EXIST + AUDIO_ZIP_EXIST;
			}
			else if(isExistData) {
				retZip = DATA_ZIP_EXIST;
			}
			else if(isExistAudio) {
				retZip = AUDIO_ZIP_EXIST;
			}


		} catch (IOException e) {e.printStackTrace();}

    	return retZip;
    }


    
}
