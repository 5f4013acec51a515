package com.alnora.gzhgspb.data;

import android.graphics.Point;

/**
 * Overlap tests for axis-aligned squares given by top-left corner and side length. The eight edge
 * tests miss a square lying wholly inside the other, so the last two containment checks are
 * required.
 */
public class Algorithm {
	/**
	 * 
	 * 描述： <br>
	 * p1:位置1的左上点
	 * len1 位置1的边长， 默认是个正方形
	 * p2:位置2的左上点
	 * len2 位置2的边长， 默认是个正方形
	 */
	public static boolean checkIsCross(Point p1, int len1, Point p2, int len2){
		return checkIsCross(p1.x,p1.y,len1,p2.x,p2.y,len2);
	}

	/**
	 * 
	 * 描述： <br>
	 * x1,y1:位置1的左上点
	 * len1 位置1的边长， 默认是个正方形
	 * x2,y2:位置2的左上点
	 * len2 位置2的边长， 默认是个正方形
	 */
	public static boolean checkIsCross(int x1, int y1, int len1, int x2, int y2, int len2) {
		//矩形1的四个点为： A(x1, y1), B(x1+len1, y1), C(x1, y1+len1), D(x1+len1, y1+len1)
		//矩形2的四个点为： a(x2, y2), b(x2+len2, y2), c(x2, y2+len2), d(x2+len2, y2+len2)
		
		return check(x1, y1, (x1+len1), y1, x2, y2, x2, (y2+len2))   //AB在ac之间
				|| check(x1, y1, (x1+len1), y1, (x2+len2), y2, (x2+len2), (y2+len2))   //在bd之间
				|| check(x1, (y1+len1), (x1+len1),(y1+len1), x2, y2, x2, (y2+len2))   //CD在ac之间
				|| check(x1, (y1+len1), (x1+len1),(y1+len1), (x2+len2), y2, (x2+len2), (y2+len2))   //在bd之间
				|| check(x2, y2, (x2+len2), y2, x1, y1, x1, (y1+len1) )  //ab 在 AC之间
				|| check(x2, y2, (x2+len2), y2, (x1+len1), y1, (x1+len1), (y1+len1) )  //在 BD之间
				|| check(x2, (y2+len2), (x2+len2), (y2+len2), x1, y1, x1, (y1+len1) )  //cd 在 AC之间
				|| check(x2, (y2+len2), (x2+len2), (y2+len2), (x1+len1), y1, (x1+len1), (y1+len1) )  //在 BD之间
				|| (x2 >= x1 && x2+len2 <= x1+len1 && y2 >= y1 && y2+len2 <= y1+len1)  //位置2在位置1之内
				|| (x1 >= x2 && x1+len1 <= x2+len2 && y1 >= y2 && y1+len1 <= y2+len2);  //位置1在位置2之内
	}

	/**
	 * True when horizontal edge A-B meets vertical edge C-D. Expects ax <= bx and cy <= dy, that
	 * is, non-negative side lengths. Bounds are inclusive, so squares that only share an edge or
	 * corner also count as crossing.
	 */
	public static boolean check(int ax, int ay, int bx, int by, 
			int cx, int cy, int dx, int dy) {
		if (cx >= ax && cx <= bx // 相交的点需要在交点x的范围之内。 
				&& by >= cy && by <= dy) { // 相交点P也需要在交点Y的范围之内
			return true;
		}
		return false;
	}
}
