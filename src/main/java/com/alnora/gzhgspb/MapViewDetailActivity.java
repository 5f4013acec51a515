package com.alnora.gzhgspb;

import com.alnora.gzhgspb.total.DetailActivity;

/**
 * 导览地图打开的详情页（util/CommonActivity.gotoDetail），与 DetailActivity 相同，参数也相同
 */
public class MapViewDetailActivity extends DetailActivity {
}
