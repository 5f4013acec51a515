package com.alnora.gzhgspb.total.model;

import java.io.Serializable;

/**
 * 登录用户信息（缓存在文件 "u" 中）
 */
public class UserObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String user_name, user_address, user_email, user_phone, head, pw;
    private int country_code, user_id;
    // 用户类型，1 为手机号用户
    private int u_type = 1;

    public UserObject(String user_name, String user_address, String user_email, int country_code,
                      String user_phone, String head, int user_id, String pw) {
        super();
        this.user_name = user_name;
        this.user_address = user_address;
        this.user_email = user_email;
        this.country_code = country_code;
        this.user_phone = user_phone;
        this.head = head;
        this.user_id = user_id;
        this.pw = pw;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getPw() {
        return pw;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }
}
