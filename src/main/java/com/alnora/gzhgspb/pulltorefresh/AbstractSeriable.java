/*
 * Keeps one process-wide, ordered list of Abstractinformation entries. Callers append new entries,
 * drop the last one, read entries by index with bounds checking, clear the list and count it. Only
 * creation of the instance is synchronized; the list methods are not.
 */
package com.alnora.gzhgspb.pulltorefresh;

import java.io.Serializable;
import java.util.ArrayList;

//摘要

public class AbstractSeriable implements Serializable {

    private static AbstractSeriable instance;
    private static final long serialVersionUID = -4390352040074431617L;
    public ArrayList<Abstractinformation> mAbstractinformation = new ArrayList<Abstractinformation>();


    /**
     * Locking on the class means that concurrent first calls still create just one instance.
     */
    public static AbstractSeriable getInstance() {
        synchronized (AbstractSeriable.class) {
            if (instance == null)
                instance = new AbstractSeriable();

            return instance;
        }
    }

    /**
     * Returns -1 when the list is empty.
     */
    public int getAbstractinformationCurrentIndex() {
        return mAbstractinformation.size() - 1;
    }

    public Abstractinformation addAbstractinformation() {
        Abstractinformation mAbstractinformations = new Abstractinformation();
        mAbstractinformation.add(mAbstractinformations);
        return mAbstractinformations;
    }

    public void removelastAbstractinformation() {
        if (mAbstractinformation.size() > 0)
            mAbstractinformation.remove(mAbstractinformation.size() - 1);
    }

    /**
     * An out-of-range index, negative or not, yields null instead of throwing.
     */
    public Abstractinformation getAbstractinformation(int index) {
        if (index >= 0 && index < mAbstractinformation.size()) {
            return mAbstractinformation.get(index);
        } else
            return null;
    }
    //清空数据
    public void mAbstractinformationClear() {
        this.mAbstractinformation.clear();
    }
    //获取动态定义数组的大小
    public int getmAbstractinformationSize() {
        return this.mAbstractinformation.size();
    }
}
