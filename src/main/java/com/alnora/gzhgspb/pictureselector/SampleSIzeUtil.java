package com.alnora.gzhgspb.pictureselector;

import android.graphics.BitmapFactory;

import com.alnora.gzhgspb.newmodule.util.BitmapSizeCalcUtil;

/**
 * 计算图片解码的采样率，与 BitmapSizeCalcUtil 相同
 */
public class SampleSIzeUtil {

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        return BitmapSizeCalcUtil.computeSampleSize(options, minSideLength, maxNumOfPixels);
    }
}
