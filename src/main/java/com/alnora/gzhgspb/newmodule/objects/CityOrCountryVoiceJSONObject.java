/*
 * Serializable data record with names, ids, a score and a sub list of the same type, so records
 * nest into a tree.
 */
package com.alnora.gzhgspb.newmodule.objects;

import java.io.Serializable;
import java.util.List;

public class CityOrCountryVoiceJSONObject implements Serializable {
	public String name;
	public int object_type_id;
	public int complex_id;
	public String name_en;
	public String thumb_md5;
	public int score_value;
	public List<CityOrCountryVoiceJSONObject> sub;
	
}
