/*
 * Mutable job record passed between the running and waiting sets of both marker tasks.
 */
package com.alnora.gzhgspb.runnable;

public class CreateMarkerObject {
	public int id = 0;
	public String imagePath = "";
	public String savePath = "";
	public int spotNum = 0;
	public int markerType = 0;
	public int complex_num = 0;
	public String title = "";
	public boolean isAudio = false;
}
