/*
 * Helpers for audio clips: measuring an audio file's length in whole seconds with MediaPlayer,
 * formatting a second count as mm:ss, and checking the assets root for audio.zip.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class AudioUtil {
   
    
	/**
	 * Returns 0 for a null path, a missing file or any error while preparing the player.
	 */
	public static int getAudioDuration(String strMP3File) {
		int iDuration = 0;
		
		MediaPlayer mMediaPlayer = null;
		if (null != strMP3File) {
			try {  
				if (new File(strMP3File).exists()) {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(strMP3File);
					mMediaPlayer.prepare();
					iDuration = mMediaPlayer.getDuration();			
					mMediaPlayer.reset();
					// Milliseconds are truncated to whole seconds, so 125900 ms gives 125.
					iDuration = iDuration / 1000;
				}
			} 
			catch (Exception e)
			{				
				e.printStackTrace();
			}
			finally
			{
				if(null != mMediaPlayer)	
				{
					mMediaPlayer = null;
				}	
			}
		}
		return iDuration;
	}
	
	public static String getDurationFormat(int iDuration) {
		String strReturn = "";
		// Zero and negative durations both show as "00:00".
		if(iDuration < 1)
			return "00:00";
		try {
			String str = "";
			// Minutes are not capped at 59 or at two digits: 125 gives "02:05", 6000 gives
			// "100:00".
			int m = iDuration / 60;
			if(m > 9)
				str = m+":";
			else
				str = "0"+m+":";
			
			int s = iDuration%60;
			if(s > 9)
				str += s+"";
			else
				str += "0"+s;
			strReturn = str;
		} 
		catch (Exception e){				
			e.printStackTrace();
		}
		
		return strReturn;
	}
	
	public static boolean checkAudio_zipExist(Context context) {
		AssetManager assetManager = context.getAssets();
		String[] names;
		boolean isExistAudio = false;
		try {
			names = assetManager.list("");
			for(int i = 0;i<names.length;i++) {
				String name = names[i];
				// Exact, case-sensitive match against root asset names only; every name is also
				// printed to standard output.
				if(name.equals("audio.zip"))
					isExistAudio = true;
				System.out.println(name);
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		return isExistAudio;
	}
}
