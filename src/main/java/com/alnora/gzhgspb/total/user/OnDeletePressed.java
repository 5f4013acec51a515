/*
 * Callback reporting that delete was pressed at a given position.
 */
package com.alnora.gzhgspb.total.user;

interface OnDeletePressed {
    void onDeletePressed(int position);
}
