/*
 * Click callback that receives the item position and any number of extra values.
 */
package com.alnora.gzhgspb.total.model;

public interface OnRecyclerOnClickListener {
	void onRecyclerOnClick(int position, Object... values);
}
