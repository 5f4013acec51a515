/*
 * Carries a status code plus any number of result objects, which the constructor appends to a new
 * list in the order they are given.
 */
package com.alnora.gzhgspb.total.fragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivityDataReturn {
    public static int STATUS_OK = 0;
    public static int STATUS_FAIL = 1;

    private int status = -1;
    List<Object> lists;

    public MainActivityDataReturn(int status, Object... objects) {
        this.status = status;
        lists = new ArrayList<>();
        for (Object object : objects)
            lists.add(object);
    }

    public List<Object> getLists() {
        return lists;
    }

    public int getStatus() {
        return status;
    }
}
