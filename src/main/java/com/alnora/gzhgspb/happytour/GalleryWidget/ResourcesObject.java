/*
 * Holds an image's large and small local paths and its download URL.
 */
package com.alnora.gzhgspb.happytour.GalleryWidget;

public class ResourcesObject {
    public String largeLocalPath;
    public String smallLocalPath;
    public String downUrl;
}
