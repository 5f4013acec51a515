/*
 * Serializable comment record whose constructor decodes the comment text and stores the other
 * values unchanged for the getters.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

/**
 * @ClassName: CommentObject
 * @Description: 评论对象
 */
public class CommentObject implements Serializable {

    private static final long serialVersionUID = 4857796654944419884L;
    private int comment_id, user_id;
    private String comment_desc, image, user_phone, user_name;
    private long time;

    /**
     * A null comment_desc throws NullPointerException here because replace is called on it.
     */
    public CommentObject(int comment_id, int user_id, String comment_desc,
                         long time, String image, String user_phone, String user_name) {
        super();
        this.comment_id = comment_id;
        this.user_id = user_id;
        // "#*" 和 "#7" 分别还原为回车和换行
        this.comment_desc = comment_desc.replace("#*", "\r").replace("#7", "\n");
        this.time = time;
        this.image = image;
        this.user_phone = user_phone;
        this.user_name = user_name;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getComment_desc() {
        return comment_desc;
    }

    public long getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

}
