/*
 * Callback with one method for each of two route buttons, each receiving the View that was
 * pressed.
 */
package com.alnora.gzhgspb.total.model;

import android.view.View;

public interface OnLocalForeignRoutePressListener {
	
	void onLocalRoutePress(View v);
	
	void onForeignRoutePress(View v);

}
