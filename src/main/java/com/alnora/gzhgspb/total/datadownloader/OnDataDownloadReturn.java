/*
 * Callback for download results, in which a failure carries a status code such as STATUS_NODATA
 * (100) or STATUS_ERROR (200).
 */
package com.alnora.gzhgspb.total.datadownloader;

public interface OnDataDownloadReturn {
    public static final int STATUS_NODATA=100;
    public static final int STATUS_ERROR=200;
    public void OnDataDownloadSuccess();
    public void OnDataDownloadFailed(int status);

}
