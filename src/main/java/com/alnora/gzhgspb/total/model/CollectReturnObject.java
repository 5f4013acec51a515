/*
 * Serializable holder for one collect record, filled once by its constructor and read back through
 * getters. No method here changes a field after construction. getThumb_file_md5 gives one
 * thumbnail key: the md5 when present, otherwise the thumbnail file id as text.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

/**
 * @ClassName: CollectReturnObject
 * @Description: 收藏返回数据
 */
public class CollectReturnObject implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from deserializing into this class.
     */
    private static final long serialVersionUID = 2437950833665586718L;
    private int collect_id, user_id, object_type_id, complex_id;
    /**
     * The constructor always overwrites this default, so passing null leaves name null.
     */
    private String name = "";
    // 缩略图文件 id，无 md5 时作为缩略图标识
    private int thumb_image_file_id = -1;
    private String thumb_file_md5 = "";

    public String getThumb_file_md5() {
        // Returns the md5 unless it is null or empty; then the file id is returned as a string,
        // e.g. id 42 gives "42", and id -1 gives "-1".
        return thumb_file_md5 != null && !thumb_file_md5.isEmpty() ? thumb_file_md5 : thumb_image_file_id + "";
    }

    /**
     * Thumbnail id comes before complex_id here, unlike the field declarations; swapping these two
     * ints still compiles but stores wrong values.
     */
    public CollectReturnObject(int collect_id, int user_id, int object_type_id,
                               String name, int thumb_image_file_id, int complex_id, String thumb_file_md5) {
        super();
        this.collect_id = collect_id;
        this.user_id = user_id;
        this.object_type_id = object_type_id;
        this.name = name;
        this.thumb_image_file_id = thumb_image_file_id;
        this.complex_id = complex_id;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getObject_type_id() {
        return object_type_id;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public String getName() {
        return name;
    }

    public int getThumb_image_file_id() {
        return thumb_image_file_id;
    }

}
