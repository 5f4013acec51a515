/*
 * Contract for map-specific footprint lines: init with a map, add points, draw, show or hide, and
 * clear.
 */
package com.alnora.gzhgspb.map;

public interface IMapTraceLine {
	int LINE_WIDTH =8; //轨迹宽度
	int Dotted_LINE_WIDTH = 10;
	int maxGroupPoints=50;//每次最大的点数
	
	void init(Object obj);
	boolean addTracePoint(Object obj);
	void show();
	void hide();
	void draw();
	void clear();
}
