/*
 * Pairs a TraceLine with a row kind so one list can mix title rows, empty placeholders and local
 * or network records. The kind is one of the ADAPTER_TYPE constants, or 0 when the no-argument
 * constructor is used and it is never set.
 */
package com.alnora.gzhgspb.trace;

public class TraceLineAdapterObject {

	public static final int ADAPTER_TYPE_EMPTY = 101;// 空记录
	public static final int ADAPTER_TYPE_LOCAL_DATA = 102;// 本地记录
	public static final int ADAPTER_TYPE_NETWORK_DATA = 103;// 网络记录
	public static final int ADAPTER_TYPE_TITLE = 99;// TItle条
	public static final int ADAPTER_TYPE_TITLE_2 = 100;//TItle条

	private TraceLine traceLine = null;
	private int adapterType = 0;
	
	public TraceLineAdapterObject()
	{
		
	}
	public TraceLineAdapterObject(TraceLine line,int type)
	{
		this.traceLine = line;
		this.adapterType = type;
	}
	public TraceLine getTraceLine() {
		return traceLine;
	}
	public void setTraceLine(TraceLine traceLine) {
		this.traceLine = traceLine;
	}
	public int getAdapterType() {
		return adapterType;
	}
	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}
	
	
	
}
