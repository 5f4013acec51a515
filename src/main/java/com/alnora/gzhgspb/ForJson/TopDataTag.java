package com.alnora.gzhgspb.ForJson;

/*
 * 顶部栏的资源索引项，与 DataTag 相同
 */
public class TopDataTag extends DataTag {

	private static final long serialVersionUID = 1L;
}
