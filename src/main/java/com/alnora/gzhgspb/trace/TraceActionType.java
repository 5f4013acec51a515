/*
 * Integer codes for the kinds of trace action that TraceAction's type field holds.
 */
package com.alnora.gzhgspb.trace;

public class TraceActionType {
	public static final int TraceImage = 0;//image
	public static final int TraceAudio = 1;//audio
	public static final int TraceNote = 2;//note
	public static final int TraceVideo = 3;//video
}
