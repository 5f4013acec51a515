/*
 * Serializable top-level record holding a name, two ids and a sub list of
 * CityOrCountryVoiceJSONObject trees.
 */
package com.alnora.gzhgspb.newmodule.objects;

import java.io.Serializable;
import java.util.List;

public class ContinentJSONObject implements Serializable {
	public int object_type_id;
	public String name;
	public int complex_id;
	public List<CityOrCountryVoiceJSONObject> sub;
	
}
