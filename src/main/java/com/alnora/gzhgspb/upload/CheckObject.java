package com.alnora.gzhgspb.upload;

/**
 * 上传前检查的返回项：服务器上已存在的文件名（json：[{"name":"..."}]）
 */
public class CheckObject
{
	private String name;

	public String getName()
	{
		return name;
	}
}
