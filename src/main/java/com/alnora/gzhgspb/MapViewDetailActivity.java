package com.alnora.gzhgspb;

import com.alnora.gzhgspb.total.DetailActivity;

/**
 * The detail page opened from the guide map (util/CommonActivity.gotoDetail): the same page as DetailActivity,
 * with the same extras.
 */
public class MapViewDetailActivity extends DetailActivity {
}
