/*
 * Shows a fixed list of four error categories for one tour item and opens the report screen that
 * matches the tapped row. onCreate reads "spotId", takes the item's name only when the item is a
 * SpotPlace, and then builds the action bar, so the title uses the name already resolved. It then
 * sets the layout and fills the list. The list is sized to the total height of its rows, and each
 * tap forwards the item id under the key "itourid".
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.ui.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

public class SpotRectificationActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private ListView lv_item;

	int spotId = -1;
	SpotPlace sp;
	/**
	 * Stays empty when the id is not found or the item is not a SpotPlace, so the title is then
	 * blank.
	 */
	String strSpotName = "";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			spotId = bundle.getInt("spotId");
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotId);
			if (td != null) {
				if (td instanceof SpotPlace) {
					sp = (SpotPlace) td;
					strSpotName = sp.getTourName();
				}
			}
			
			initActionBar();
			setContentView(R.layout.layout_spotrectification);
			initView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are matched by comparing the item's text with the same string resources
		// initSelectItem adds, so both places must use the same resources.
		ListAdapter adapter = (ListAdapter) parent.getAdapter();
		Object o = adapter.getItem(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The int is boxed to an Integer and stored under "itourid", which is the key the target
		// screens receive.
		bundle.putSerializable("itourid", spotId);
		intent.putExtras(bundle);
		if (o.equals(getString(R.string.txt_location_wrong))) {
			Log.e("test", "1");
			intent.setClass(this, SpotLocationErrorActivity.class);
		} else if (o.equals(getString(R.string.txt_range_scope_wrong))) {
			Log.e("test", "2");
			intent.setClass(this, SpotRangeErrorActivity.class);
		} else if (o.equals(getString(R.string.txt_picture_wrong))) {
			intent.setClass(this, SpotImageErrorActivity.class);
		} else if (o.equals(getString(R.string.txt_other_wrong))) {
			Log.e("test", "4");
			intent.setClass(this, SpotOtherErrorActivity.class);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The order of these adds is the row order on screen.
	 */
	private List<String> initSelectItem() {
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.txt_location_wrong));
		items.add(getString(R.string.txt_range_scope_wrong));
		items.add(getString(R.string.txt_picture_wrong));
		items.add(getString(R.string.txt_other_wrong));
		return items;
	}

	private void initView() {
		lv_item = (ListView) findViewById(R.id.lv_item);
		SpotRectificationItemAdapter adapter = new SpotRectificationItemAdapter(initSelectItem());
		lv_item.setAdapter(adapter);
		// Must follow setAdapter, because the height is computed from the adapter's rows.
		setListViewHeight(lv_item);
		lv_item.setOnItemClickListener(this);
	}

	/**
	 * Measures every row and sets the list height to their sum plus the dividers between rows, so
	 * the list shows all its rows at once.
	 */
	private void setListViewHeight(ListView listView) {
		if (listView == null)
			return;
		// 按全部子项的高度设置列表高度
		ListAdapter listAdapter = listView.getAdapter();
		int allHeight = 0;
		int listViewCount = listAdapter.getCount();
		for (int i = 0; i < listViewCount; i++) {
			View aView = listAdapter.getView(i, null, listView);
			aView.measure(0, 9);
			allHeight += aView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// There is one divider fewer than rows; for example, four rows of 120 px with a 2 px
		// divider give 480 + 2 × 3 = 486 px.
		layoutParams.height = allHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(layoutParams);
	}

	private TextView title;

	private void initActionBar() {

		StatusBarTint.tintActivity(this);
		// 显示自定义ActionBar
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);

		title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		title.setText(strSpotName);

		// 点击返回
		ImageButton menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpotRectificationActivity.this.onBackPressed();
			}
		});
	}
}
