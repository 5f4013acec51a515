package com.alnora.gzhgspb.pulltorefresh;

import java.io.Serializable;

//一条摘要信息

public class Abstractinformation implements Serializable {

    private static final long serialVersionUID = 1L;
    private int md5;
    private String imageurl = "";
    private String title = "";
    private String context = "";
    private String intenturl = "";

    public void setMd5(int md5) {
        this.md5 = md5;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setIntenturl(String intenturl) {
        this.intenturl = intenturl;
    }
}
