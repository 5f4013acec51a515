/*
 * Holds one shared, ordered list of SaveDetailed entries plus a save name, reached through a
 * lazily created singleton. Entries are appended, read by bounds-checked index, removed by
 * position, cleared and counted. getlastDetails creates an entry when the list is empty.
 */
package com.alnora.gzhgspb.pulltorefresh;

import java.io.Serializable;
import java.util.ArrayList;

public class Havasaveded implements Serializable {
    public final static String cfgName = "jsoninfo";
    private String savename;
    public ArrayList<SaveDetailed> mSaveDetailed = new ArrayList<SaveDetailed>();
    private static Havasaveded instance;
    private static final long serialVersionUID = -327075211482285895L;

    /**
     * Creation is synchronized on the class, so concurrent first calls share one instance.
     */
    public static Havasaveded getInstance() {
        synchronized (Havasaveded.class) {
            if (instance == null)
                instance = new Havasaveded();

            return instance;
        }
    }

    public String getSavename() {
        return savename;
    }

    public void setSavename(String savename) {
        this.savename = savename;
    }

    /**
     * Gives -1 for an empty list, which getlastDetails avoids by checking the size first.
     */
    public int getSaveDetailedCurrentIndex() {
        return mSaveDetailed.size() - 1;
    }

    public SaveDetailed addSaveDetailed() {
        SaveDetailed mSaveDetaileds = new SaveDetailed();
        mSaveDetailed.add(mSaveDetaileds);
        return mSaveDetaileds;
    }

    public void deleteSaveDetail(int pos) {
        // The size check only covers the empty list; a pos outside 0..size-1 on a non-empty list
        // still throws from ArrayList.remove.
        if (mSaveDetailed.size()>=1) {
            mSaveDetailed.remove(pos);
        }
    }

    /**
     * Never returns null: on an empty list a fresh entry is appended and returned, so the list
     * then has size 1.
     */
    public SaveDetailed getlastDetails() {
        SaveDetailed mSaveDetaileds;
        if (mSaveDetailed.size() == 0) {
            mSaveDetaileds = new SaveDetailed();
            mSaveDetailed.add(mSaveDetaileds);
        } else {
            mSaveDetaileds = mSaveDetailed
                    .get(getSaveDetailedCurrentIndex());
        }
        return mSaveDetaileds;
    }

    /**
     * Indexes outside the list return null rather than throwing.
     */
    public SaveDetailed getSaveDetailed(int index) {
        if (index >= 0 && index < mSaveDetailed.size()) {
            return mSaveDetailed.get(index);
        } else
            return null;
    }

    //清空数据
    public void cleardata() {
        this.mSaveDetailed.clear();
    }

    //获取动态定义数组的大小
    public int getmSaveDetailedSize() {
        return this.mSaveDetailed.size();
    }
}
