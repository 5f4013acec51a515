/*
 * Serializable continent record, set once by its constructor and read through getters.
 * getThumb_file_md5 falls back to the thumbnail file id when no md5 is stored.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

/**
 * @ClassName: ContinentObject
 * @Description: 大洲数据
 */
public class ContinentObject implements Serializable {

    private static final long serialVersionUID = 785061629785469029L;
    private String name, country_name_en;
    private int id, score, collect_num, thumb_file_id;
    /**
     * Unlike CollectReturnObject this has no "" default, so a null argument stays null and the
     * getter then uses the id.
     */
    private String thumb_file_md5;

    public String getThumb_file_md5() {
        // A null or empty md5 with thumb_file_id 7 returns "7"; any non-empty md5 is returned as
        // is.
        return thumb_file_md5 != null && !thumb_file_md5.isEmpty() ? thumb_file_md5 : thumb_file_id + "";
    }

    /**
     * Argument order must match callers exactly: the four ints id, score, collect_num and
     * thumb_file_id are positional and a swap compiles silently.
     */
    public ContinentObject(String name, String country_name_en, int id,
                           int score, int collect_num, int thumb_file_id, String thumb_file_md5) {
        super();
        this.name = name;
        this.country_name_en = country_name_en;
        this.id = id;
        this.score = score;
        this.collect_num = collect_num;
        this.thumb_file_id = thumb_file_id;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public String getName() {
        return name;
    }

    public String getCountry_name_en() {
        return country_name_en;
    }

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

}
