package com.alnora.gzhgspb.downloadPack;

/**
 * 下载列表中点击的景区（OnDownloadItemOnclickListener 的参数类型，没有使用任何成员）
 */
public class DownloadSceneObject {
}
