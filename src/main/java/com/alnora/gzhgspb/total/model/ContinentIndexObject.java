package com.alnora.gzhgspb.total.model;

/**
 * 目的地页左侧的大洲列表项（assets/continents.json）
 */
public class ContinentIndexObject {

    private String name;
    private int id;

    public ContinentIndexObject(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
