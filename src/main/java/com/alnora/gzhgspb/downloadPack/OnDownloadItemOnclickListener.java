/*
 * Callback receiving a clicked row's position, scene object and holder.
 */
package com.alnora.gzhgspb.downloadPack;

public interface OnDownloadItemOnclickListener {
    void onDownloadItemClick(int position, DownloadSceneObject downloadSceneObject, DownloadAdapter.ViewHolder viewHolder);
}
