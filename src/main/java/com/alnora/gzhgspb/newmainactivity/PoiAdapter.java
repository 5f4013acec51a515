/*
 * Feeds a list of home point-of-interest cells, each backed by a map from a type id to a count,
 * showing an icon for the type and the count as text. The icon file name comes from
 * SpotIndexForAllTypeSeriable for that type and is loaded from the home_poi_icon folder under
 * DefinitionAdv's resource folder. Tapping an icon sends the Handler given at construction an
 * empty message whose what value is the type.
 */
package com.alnora.gzhgspb.newmainactivity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.gzhgspb.ForJson.SpotIndexForAllTypeSeriable;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PoiAdapter extends BaseAdapter {
	/**
	 * Receives one empty message per icon tap, with the type as its what value.
	 */
	Handler handler = null;

	public PoiAdapter(List<Map<Integer, Integer>> pois, Handler handler) {
		this.pois = pois;
		this.handler = handler;
	}

	/**
	 * Each map is read by iterating its keys and keeping the last entry, so it is meant to hold
	 * one type and its count; an empty map yields type 0 and count 0.
	 */
	private List<Map<Integer, Integer>> pois;

	@Override
	public int getCount() {
		return pois.size();
	}

	@Override
	public Object getItem(int position) {
		return pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int i = position;
		Map<Integer, Integer> poiMap = pois.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			if(poiMap!=null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_homepoi, null);

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("imageviewtest", "i = " + i);
						int type = 0;
						int count = 0;
						@SuppressWarnings("unchecked")
						Map<Integer, Integer> poiMapCur = (Map<Integer, Integer>) v.getTag();
						for(Integer type1 : poiMapCur.keySet()){
							type = type1;
							count = poiMapCur.get(type1);
						}

						handler.sendEmptyMessage(type);
						Log.v("imageviewtest", "type = " + type);
						Log.v("imageviewtest", "count = " + count);
					}
				});
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-tagged on every call because the click listener is attached only when the row is
		// first inflated.
		holder.imageView.setTag(poiMap);
		int type = 0;
		int count = 0;
		for(Integer type1 : poiMap.keySet()){
			type = type1;
			count = poiMap.get(type1);
		}
		String imageName = SpotIndexForAllTypeSeriable.getInstance().getSpotTypeHomeIcon(type);
		String path = DefinitionAdv.getResourcefolder()+ "/" + "home_poi_icon/" + imageName;
		File file = new File(path);
		// The bitmap is set only when the file exists and decodes; otherwise the image view keeps
		// whatever it showed before.
		if(file.exists()&&file.isFile()){
			Bitmap bitmap = ImageUtil.getBitmapFromFile(path);
			if(bitmap!=null) {
				holder.imageView.setImageBitmap(bitmap);
			}
		}
		// Concatenation turns the count into text, since setText with a bare int would treat it as
		// a string resource id.
		holder.textView.setText(count+"");
		return convertView;
	}

	public class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
