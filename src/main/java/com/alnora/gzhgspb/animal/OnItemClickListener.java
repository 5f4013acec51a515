/*
 * Callback that receives the index of the item that was clicked.
 */
package com.alnora.gzhgspb.animal;

public interface OnItemClickListener {
    void onclick(int index);
}
