/*
 * Runs NewImageUtil.createImageFile off the main thread and passes its success flag on as the task
 * result.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.os.AsyncTask;

import com.alnora.gzhgspb.image.NewImageUtil;

class ImgProcessTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object[] arrParams) { // 第一个参数为原图地址，第二个参数为拷贝后存放的目录
		// Params must be a String source path, a String target path and an Integer size in that
		// order, or the casts throw.
		String strImgOriginal = (String) arrParams[0];
		String strSaveImgPath = (String) arrParams[1];
		int iSize = (Integer) arrParams[2];

		boolean bRet = NewImageUtil.createImageFile(
				strImgOriginal, strSaveImgPath,
				iSize);
			if (!bRet) {
				return false;
			} else {
			return true;
		}
	}
}
