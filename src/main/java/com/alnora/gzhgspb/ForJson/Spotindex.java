/*
 * Plain data holder for one spot entry: an integer id, a display name, a home icon string, three
 * web icon strings and a checked flag. Each value is read and written through its own
 * getter/setter pair, with no validation, defaults beyond Java's, or derived values.
 */
package com.alnora.gzhgspb.ForJson;

public class Spotindex {
    private int id;
    private String name;
    private String home_icon;
    /**
     * Starts false and changes only through setChecked; nothing in this class flips it on its own.
     */
    private boolean checked;
    private String spot_icon_web;
    private String spot_icon_web_select;
    private String spot_marker_icon_web;

    public String getSpot_marker_icon_web() {
        return spot_marker_icon_web;
    }

    public void setSpot_marker_icon_web(String spot_marker_icon_web) {
        this.spot_marker_icon_web = spot_marker_icon_web;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSpot_icon_web() {
        return spot_icon_web;
    }

    public void setSpot_icon_web(String spot_icon_web) {
        this.spot_icon_web = spot_icon_web;
    }

    public String getSpot_icon_web_select() {
        return spot_icon_web_select;
    }

    public void setSpot_icon_web_select(String spot_icon_web_select) {
        this.spot_icon_web_select = spot_icon_web_select;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHome_icon() {
        return home_icon;
    }

    public void setHome_icon(String home_icon) {
        this.home_icon = home_icon;
    }
}
