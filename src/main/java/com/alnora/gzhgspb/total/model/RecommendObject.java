/*
 * Plain record of a recommended item, filled by direct field assignment; unlike the other models,
 * score and thumb_file_id are held as strings here.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

public class RecommendObject implements Serializable{

	private static final long serialVersionUID = 2106318789226782834L;
	public int id;
	public String name;
	public int collect_num;
	public int to_num;
	public String score;
	public String thumb_file_id;
	public String thumb_file_md5;
	public int type;
	
	
}
