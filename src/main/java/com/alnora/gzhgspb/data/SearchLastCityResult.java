/*
 * Search response holder. Coordinates default to 999, outside any valid range, and the hit list
 * stays null until it is filled.
 */
package com.alnora.gzhgspb.data;

import java.util.List;

public class SearchLastCityResult {
    public int status = 0;
    public double lat = 999;
    public double lng = 999;
    public int selectNum = 1;
    public List<SearchLastCity> info = null;
}
