/*
 * Plain record of a theme entry with name, thumbnail md5, count and type code, filled by direct
 * field assignment.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

public class ThemePlayObject implements Serializable {
	private static final long serialVersionUID = 3124532780504604178L;
	public String name;
	public String thumb_file_md5;
	public int num;
	public int type;
}
