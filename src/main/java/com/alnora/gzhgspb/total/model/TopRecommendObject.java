/*
 * Plain record of a top recommendation with description, type code, string id and image reference,
 * filled by direct field assignment.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

public class TopRecommendObject implements Serializable{
	
	private static final long serialVersionUID = 2560504826363104254L;
	public String desc;
	public int type;
	public String id;
	public String image;

}
