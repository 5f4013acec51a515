/*
 * Keeps one shared, in-memory list of SaveDetailed entries and writes the whole list to a file as
 * a JSON array. Callers get the single instance through getInstance, add or fetch entries, and
 * treat the last entry as the current one. saveObject persists every entry to the path built from
 * DefinitionAdv constants. The list field is public, so other code can also change it directly.
 */
package com.alnora.gzhgspb.pulltorefresh;

import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;

import java.util.ArrayList;

public class SaveInformation {

    private String savename;
    public ArrayList<SaveDetailed> mSaveDetailed = new ArrayList<SaveDetailed>();
    private static SaveInformation instance;

    /**
     * The check and the creation both happen inside the class lock, so concurrent first calls
     * still get one instance.
     */
    public static SaveInformation getInstance() {
        synchronized (SaveInformation.class) {
            if (instance == null)
                instance = new SaveInformation();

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
     * Returns -1 when the list is empty.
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
        if (mSaveDetailed.size() >= 1) {
            mSaveDetailed.remove(pos);
        }
    }

    /**
     * Never returns null: on an empty list it creates an entry, stores it and returns it.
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
     * Builds a new list holding only the entries whose isFav is true, in their original order.
     */
    public ArrayList<SaveDetailed> getSaveDetailedList() {
        ArrayList<SaveDetailed> saveDetailedfav = new ArrayList<SaveDetailed>();
        for (int i = 0; i < mSaveDetailed.size(); i++) {
            if (mSaveDetailed.get(i).isFav()) {
                saveDetailedfav.add(mSaveDetailed.get(i));
            }
        }
        return saveDetailedfav;
    }

    /**
     * Returns null for any index outside 0 to size-1.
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


    public void saveObject() {
        //转化JSON格式。
        String savepath = DefinitionAdv.WEIXINABATRACTSAVE_PATH + DefinitionAdv.WEIXINABATRACTSAVE_Name;
        String jsonobj = "";

        for (int i = 0; i < this.getmSaveDetailedSize(); i++) {
            SaveDetailed mmSaveDetailed = this.getSaveDetailed(i);

            // Each entry is prefixed with a comma. The text fields go through escapeJson, but Id
            // does not, and isFav is written as the quoted string "true" or "false".
            jsonobj += ",{\"Id\":\"" + mmSaveDetailed.getId() + "\",\"imageurl\":\""
                    + SpotPlace.escapeJson(mmSaveDetailed.getImageurl()) + "\",\"title\":\""
                    + SpotPlace.escapeJson(mmSaveDetailed.getTitle()) + "\",\"context\":\"" + SpotPlace.escapeJson(mmSaveDetailed.getContext()) + "\",\"intenturl\":\"" + SpotPlace.escapeJson(mmSaveDetailed.getIntenturl()) + "\",\"isFav\":\"" + mmSaveDetailed.isFav() + "\"}";
        }

        if (jsonobj.length() > 1) {
            // The string starts with a comma, so the first comma is the leading one: ",{a},{b}"
            // becomes "{a},{b}".
            jsonobj = jsonobj.replaceFirst(",", "");


        }
        // With no entries this writes "[]".
        jsonobj = "[" + jsonobj + "]";

        try {
            FileUtil.createFile(savepath, jsonobj, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
