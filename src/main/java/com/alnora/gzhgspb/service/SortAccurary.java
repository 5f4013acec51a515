package com.alnora.gzhgspb.service;

import java.util.Comparator;

/**
 * 定位精度从小到大排序
 */
public class SortAccurary implements Comparator<Integer> {

	@Override
	public int compare(Integer lhs, Integer rhs) {
		return lhs.compareTo(rhs);
	}
}
