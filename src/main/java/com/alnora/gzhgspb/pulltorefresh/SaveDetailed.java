package com.alnora.gzhgspb.pulltorefresh;

import java.io.Serializable;

//收藏的一条摘要（json：Id, imageurl, title, context, intenturl, isFav）

public class SaveDetailed implements Serializable {

    private static final long serialVersionUID = 1L;
    private int Id;
    private String imageurl = "";
    private String title = "";
    private String context = "";
    private String intenturl = "";
    private boolean isFav;

    public int getId() {
        return Id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getTitle() {
        return title;
    }

    public String getContext() {
        return context;
    }

    public String getIntenturl() {
        return intenturl;
    }

    public boolean isFav() {
        return isFav;
    }
}
