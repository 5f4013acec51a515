/*
 * Thin wrapper over one private SharedPreferences file, named at construction, that reads int and
 * String values with caller defaults and writes them one key at a time.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil
{
	String strPrefName = "default";
	SharedPreferences preferences;
	public SharedPrefUtil(Context context,String strCommonPref)
	{
		strPrefName = strCommonPref;
		preferences = context.getSharedPreferences(strPrefName,
				Context.MODE_PRIVATE);		
		
	}
	
	public int getInt(String strKey,int iDefault)
	{
		return preferences.getInt(strKey, iDefault); // 读取共享属性信息
	}
	public void setInt(String strKey,int iValue)
	{		
		 SharedPreferences.Editor edit = preferences.edit(); // 获取编辑器
		    edit.putInt(strKey,iValue);		
		    // commit() writes to disk before returning, so this blocks the calling thread; its
		    // success result is ignored.
		    edit.commit();
	}
	
	public String getString(String strKey,String strDefault)
	{
		return preferences.getString(strKey, strDefault); // 读取共享属性信息
	}
	public void setString(String strKey,String strValue)
	{		
		 SharedPreferences.Editor edit = preferences.edit(); // 获取编辑器
		    edit.putString(strKey,strValue);		
		    edit.commit();
	}
}
