/*
 * Holds one image request; getUrl adds type and md5 to the service image URL, and the image
 * runnable hashes that string to get its task key.
 */
package com.alnora.gzhgspb.runnable;

import com.alnora.gzhgspb.service.NetWorkTools;

public class DownImageObject {
	public int id;
	public int type;
	public String md5;
    public String savePath;
    public String downUrl;
    
    public   DownImageObject() {
    	id=0;type=0;md5="";savePath="";downUrl="";
	}
    
    public String getUrl(){
    	return NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + md5;
    }
}
