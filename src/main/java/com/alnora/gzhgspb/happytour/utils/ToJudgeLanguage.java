/*
 * Checks whether the locale's country is mainland China or Taiwan, and picks a typeface by numeric
 * tag: the default for tag 1 or an asset font for tags 2 and 3.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.graphics.Typeface;

public class ToJudgeLanguage {
	
	
	public static boolean ToJudge(Context con){
		
		// Only the country code is checked, so zh_HK or en_CN give false and true respectively.
		if ((con.getResources().getConfiguration().locale.getCountry().equals("CN"))
				|| (con.getResources().getConfiguration().locale.getCountry().equals("TW"))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Tag 1 and any unlisted tag return null, which leaves the default typeface; each call builds
	 * a new Typeface from the asset.
	 */
	public static Typeface gettypeface(Context con ,int tag)
	{
		Typeface type = null;	
		if (tag == 1) {
			type = null;
		}
		else if (tag == 2) 
		{
			 type = Typeface.createFromAsset(con.getAssets(), "fonts/caviar dreams.ttf");
		}
		else if (tag == 3) 
		{
			 type = Typeface.createFromAsset(con.getAssets(), "fonts/mtcorsva.ttf");
		}
		
		return type;
		
	}
	

}
