/*
 * Builds local file paths by joining a DefinitionAdv base directory with names chosen by a numeric
 * type code. In the audio, label and icon builders, an unhandled type code yields an empty string.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageTools;

import java.io.File;

public class PathTools {
    /**
     * Types 0, 1, 2 and 13 prefix the id with c_, a_, s_ and r_, and type 3 uses the bare id, all
     * followed by the same suffix. For example, type 1 and id 7 give the audio path + "a_7" +
     * suffix.
     */
    public static String getLocalAudioPath(int id, int type) {
        String path = "";
        if (type == 0) {
            path = DefinitionAdv.getAudioPath() + "c_" + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        } else if (type == 1) {
            path = DefinitionAdv.getAudioPath() + "a_" + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        } else if (type == 2) {
            path = DefinitionAdv.getAudioPath() + "s_" + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        } else if (type == 3) {
            path = DefinitionAdv.getAudioPath() + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        } else if (type == 13) {
            path = DefinitionAdv.getAudioPath() + "r_" + id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        }
        return path;
    }

    /**
     * Each of types 0–3 and 100 selects its own text-icon directory, and the id is appended as the
     * file name.
     */
    public static String getLocalLabelPath(int id, int type) {
        String path = "";
        if (type == 0) {
            path = DefinitionAdv.getCityMapTextIconPath()
                    + id;
        } else if (type == 1) {
            path = DefinitionAdv.getCountryMapTextIconPath()
                    + id;
        } else if (type == 2) {
            path = DefinitionAdv.getSceneMapTextIconPath()
                    + id;
        } else if (type == 3) {
            path = DefinitionAdv.getSpotMapTextIconPath()
                    + id;
        } else if (type == 100) {
            path = DefinitionAdv.getContinentMapTextIconPath()
                    + id;
        }
        return path;
    }

    /**
     * Types 0–2 select a per-id directory, and the file name is the md5 joined to the id, so id 5
     * with md5 "ab" ends in "ab_5".
     */
    public static String getIconPath(int id, int type, String md5) {
        String path = "";
        if (type == 0) {
            path = DefinitionAdv.getCityPath(id)
                    + md5 + "_" + id;
        } else if (type == 1) {
            path = DefinitionAdv.getCountryPath(id)
                    + md5 + "_" + id;
        } else if (type == 2) {
            path = DefinitionAdv.getScenePath(id)
                    + md5 + "_" + id;
        }
        return path;
    }

    /**
     * Builds exactly the same string as getIconPath for the same arguments.
     */
    public static String getSelectIconPath(int id, int type, String md5) {
        String path = "";
        if (type == 0) {
            path = DefinitionAdv.getCityPath(id)
                    + md5 + "_" + id;
        } else if (type == 1) {
            path = DefinitionAdv.getCountryPath(id)
                    + md5 + "_" + id;
        } else if (type == 2) {
            path = DefinitionAdv.getScenePath(id)
                    + md5 + "_" + id;
        }
        return path;
    }

    /**
     * The file name comes from ImageTools for the member count. It has an EG_ prefix by default,
     * or GP_ for type 101, which is the type MarkerGroupObject passes.
     */
    public static String getGroupMarkerPath(int num, int type) {
        String title = ImageTools.getMarkerGroupImagePath(num);
        String savePath = DefinitionAdv.getPoiImagePath("/number")
                + File.separator + "EG_" + title;
        if (type == 101) {
            savePath = DefinitionAdv.getPoiImagePath("/number")
                    + File.separator + "GP_" + title;
        }
        return savePath;
    }
}
