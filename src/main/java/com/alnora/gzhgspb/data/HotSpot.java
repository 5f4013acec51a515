/*
 * Serializable summary of a tour object whose public fields hold -1 or an empty string until
 * assigned. getTourId derives the tour id from object_type_id and complex_id through TourDataTool.
 */
package com.alnora.gzhgspb.data;

import java.io.Serializable;

public class HotSpot implements Serializable {
	
	private static final long serialVersionUID = 4508967326196170109L;
	
	public String name = "";
	public int complex_id = -1;
	public int object_type_id = -1;
	public int collect_num = -1;
	public int score_value = -1;
	public int thumb_image_file_id = -1;
	public String thumb_image_file_md5 = "";
	
	public int getTourId(){
		return TourDataTool.getTourDataId(object_type_id, complex_id);
	}

}
