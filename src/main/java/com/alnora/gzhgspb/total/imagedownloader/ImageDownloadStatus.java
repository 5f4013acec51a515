/*
 * Holds the outcome of one image download: a status code, which starts as STATUS_NOT_INIT until
 * the downloader sets it, and the local file, which stays null unless a success sets it.
 */
package com.alnora.gzhgspb.total.imagedownloader;

import java.io.File;
import java.io.Serializable;

public class ImageDownloadStatus implements Serializable {

	private static final long serialVersionUID = 704480340863907520L;

	public final static int STATUS_OK = 10001;

	public final static int STATUS_ERROR = 1000;

	public final static int STATUS_NOT_INIT = 10002;

	private int status = STATUS_NOT_INIT;

	private File file = null;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

}
