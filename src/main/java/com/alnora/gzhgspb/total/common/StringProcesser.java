/*
 * Formats a byte count as a size string: under 1024 it is whole bytes with "B", otherwise one
 * decimal in KB or, from 1024 KB up, MB.
 */
package com.alnora.gzhgspb.total.common;

import java.text.DecimalFormat;

public class StringProcesser {
	public static String processByte(Long bytesize) {
		String finish;
		if (bytesize < 1024) {
			finish = bytesize + "B";
		} else {
			double tmpsize = bytesize / 1024.0;
			//保留一位小数
			DecimalFormat df = new DecimalFormat("0.0");
			
			if (tmpsize < 1024) {
				finish = df.format(tmpsize) + "KB";
			} else {
				// Example: 1572864 bytes is 1536.0 KB, which is not below 1024, so this branch
				// gives "1.5MB".
				tmpsize = bytesize / (1024.0 * 1024);
				finish = df.format(tmpsize) + "MB";
			}
		}
		return finish;
	}
}
