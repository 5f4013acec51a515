/*
 * Buffers footprint coordinates that pass a time-or-distance check and renders them on a GoogleMap
 * as plain red polylines, each group holding at most 50 points. draw uses the map set by init,
 * while show and hide only change the visibility of groups already drawn. clear removes all
 * overlays and empties the buffers. draw can be called again as points arrive, since it rebuilds
 * only the groups that are not full.
 */
package com.alnora.gzhgspb.map;

import android.graphics.Color;
import android.util.Log;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.trace.TracePoint;
import com.alnora.gzhgspb.util.GuideManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleTraceLine implements IMapTraceLine {

	public long lastTimer = -1;// 最后一次点时间
	public List<GeoCoordinate> footCoordList = new ArrayList();
	public Marker startMarker = null;
	public Marker stopMarker = null;
	public Polyline traceLine = null;
	GoogleMap map = null;
	/**
	 * Holds one polyline per group, at the same index as the group computed in draw.
	 */
	List<Polyline> footPolylineList = new ArrayList();

	@Override
	public void init(Object obj) {
		if (obj instanceof GoogleMap)
			map = (GoogleMap) obj;
	}

	@Override
	public boolean addTracePoint(Object obj) {
		if (obj != null) {
			long timer = 0;
			GeoCoordinate curCoord = null;
			if (obj instanceof TracePoint) {
				TracePoint traPoint = (TracePoint) obj;
				timer = traPoint.getTimeStamp();
				curCoord = GeoCoordinate.autoConvertCoord(
						traPoint.getLatitude(), traPoint.getLongitude());
			} else if (obj instanceof TraceAction) {
				TraceAction traction = (TraceAction) obj;
				timer = traction.getTimeStamp();
				curCoord = GeoCoordinate.autoConvertCoord(traction.getLat(),
						traction.getLng());
				// Coordinates from a TraceAction are tagged with the action; TracePoint
				// coordinates are not.
				curCoord.setTag(traction);
			}
			if (lastTimer == -1) {
				lastTimer = timer;
				footCoordList.add(curCoord);
				return true;
			}

			long compTimer = timer - lastTimer;
			// A gap under 5 minutes (300000 ms) since the last accepted point keeps the point. A
			// longer gap keeps it only if it is at most 100, by compDist, from the last stored
			// coordinate. A rejected point leaves lastTimer unchanged.
			if (compTimer < 5 * 60 * 1000) {
				lastTimer = timer;
				footCoordList.add(curCoord);
				return true;
			}

			if (footCoordList.size() > 0) {
				GeoCoordinate endCoord = footCoordList
						.get(footCoordList.size() - 1);
				double dist = LocalLocationService.compDist(
						endCoord.getLatitude(), endCoord.getLongitude(),
						curCoord.getLatitude(), curCoord.getLongitude());
				if (dist <= 100) {
					lastTimer = timer;
					footCoordList.add(curCoord);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void show() {
		this.polylineChange(true);
	}

	@Override
	public void hide() {
		this.polylineChange(false);
	}

	public void polylineChange(boolean isShow) {
		for (int j = 0; j < this.footPolylineList.size(); j++) {
			Polyline mPolyline = footPolylineList.get(j);
			mPolyline.setVisible(isShow);
		}
	}

	// 画折线
	@Override
	public void draw() {
		Log.e("GMap", "draw。。");
		if (DefinitionAdv.isDrawFootLine()) {
			int maxGroupPoints = 50;// 每次最大的点数
			Log.e("GMap", "draw。。maxGroupPoints=" + maxGroupPoints);
			Log.e("GMap", "draw。。footCoordList.size()=" + footCoordList.size());
			// The group count is size / 49, rounded up: 98 points give exactly 2 groups, and 99
			// points give 3.
			int cout = footCoordList.size() / (maxGroupPoints - 1);
			Log.e("GMap", "draw。。cout=" + cout);
			if (footCoordList.size() % (maxGroupPoints - 1) > 0)
				cout = cout + 1;
			for (int j = 0; j < cout; j++) {
				boolean isDraw = true;
				Polyline mPolyline = null;
				// Start and stop are computed from j*50, then start steps back one so that
				// consecutive groups share a joint point. With 98 points, group 1 spans 49..97
				// after stop is clamped to the last index.
				int start = (j * maxGroupPoints);
				int stop = start + maxGroupPoints - 1;
				if (start > 0)
					start = start - 1;
				if (stop >= footCoordList.size())
					stop = footCoordList.size() - 1;
				if (j < this.footPolylineList.size()) {// 在原有的组更新
					mPolyline = footPolylineList.get(j);
					// Only a stored group whose point count is exactly 50 is skipped; any other
					// group is redrawn from the current list.
					int maxcout = mPolyline.getPoints().size();
					if (maxcout == maxGroupPoints)
						isDraw = false;
				}
				if (isDraw) {
					int width = ImageTools.dp2Px(8);
					PolylineOptions options = new PolylineOptions().width(width)
							.color(Color.argb(80, 233, 19, 19));

					for (int k = start; k <= stop; k++) {
						GeoCoordinate coord = this.footCoordList.get(k);
						LatLng latlng = new LatLng(coord.getLatitude(),
								coord.getLongitude());
						options.add(latlng);
					}
					mPolyline = map.addPolyline(options);
					mPolyline.setVisible(GuideManager.getInstance()
							.getShowFootLine());
					// The old polyline at j is dropped from the list and from the map only after
					// its replacement exists, and the new one is inserted back at j. Any exception
					// from setPoints(null) is printed and drawing continues.
					if (j < this.footPolylineList.size()) {// 在原有的组更新
						Polyline mTmpPolyline = footPolylineList.get(j);
						this.footPolylineList.remove(j);
						mTmpPolyline.remove();
						try {
							mTmpPolyline.setPoints(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					footPolylineList.add(j, mPolyline);
				} // end is draw
			} // end for
		}
	}

	@Override
	public void clear() {
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}
		if (stopMarker != null) {
			stopMarker.remove();
			stopMarker = null;
		}
		if (traceLine != null) {
			traceLine.remove();
			traceLine = null;
		}
		for (int j = 0; j < this.footPolylineList.size(); j++) {
			Polyline mPolyline = footPolylineList.get(j);
			mPolyline.remove();
		}
		footPolylineList.clear();
		footCoordList.clear();
		lastTimer = -1;
	}

}
