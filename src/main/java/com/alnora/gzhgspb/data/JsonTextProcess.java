/*
 * Maps eight characters that break JSON or line-based text to placeholder tokens and back:
 * brackets, braces, double quote, CR, LF and backslash. Each token is #*# followed by one digit.
 * specialCharFilter encodes a string for storage, and specialCharParse turns the tokens back into
 * characters.
 */
package com.alnora.gzhgspb.data;

//此算法就是让 已经洗刷干净的string 做反操作 回到 xml 直接支持的格式。

public class JsonTextProcess 
{
	public static final String S1="[";
	public static final String S2="]";
	public static final String S3="{";
	public static final String S4="}";
	public static final String S5="\"";
	public static final String S6="\r";
	public static final String S7="\n";
	public static final String S8="\\";
	
	public static final String ES1="#*#1";
	public static final String ES2="#*#2";
	public static final String ES3="#*#3";
	public static final String ES4="#*#4";
	public static final String ES5="#*#5";
	public static final String ES6="#*#6";
	public static final String ES7="#*#7";
	public static final String ES8="#*#8";	
	
	/**
	 * Replacements run in a fixed order. The tokens contain none of the eight characters, so a
	 * later step never alters a token an earlier step added. Null input throws
	 * NullPointerException at the first indexOf.
	 */
	public static String specialCharFilter(String source)
	{
		String target=source;
		if (target.indexOf(S1) != -1) {
			target = target.replace(S1, ES1);
		}
		if (target.indexOf(S2) != -1) {
			target = target.replace(S2, ES2);
		}
		if (target.indexOf(S3) != -1) {
			target = target.replace(S3, ES3);
		}
		if (target.indexOf(S4) != -1) {
			target = target.replace(S4, ES4);
		}
		if (target.indexOf(S5) != -1) {
			target = target.replace(S5, ES5);
		}
		if (target.indexOf(S6) != -1) {
			target = target.replace(S6, ES6);
		}
		if (target.indexOf(S7) != -1) {
			target = target.replace(S7, ES7);
		}
		if (target.indexOf(S8) != -1) {
			target = target.replace(S8, ES8);
		}
		return target;
	}
	
	/**
	 * Any literal #*#1 to #*#8 already present in the source is decoded as well. The quote token
	 * becomes a backtick, not a double quote, so a filtered quote does not come back unchanged.
	 */
	public static String specialCharParse(String source)
	{
		String target=source;
		if (target.indexOf(ES1) != -1) {
			target = target.replace(ES1, S1);
		}
		if (target.indexOf(ES2) != -1) {
			target = target.replace(ES2, S2);
		}
		if (target.indexOf(ES3) != -1) {
			target = target.replace(ES3, S3);
		}
		if (target.indexOf(ES4) != -1) {
			target = target.replace(ES4, S4);
		}
		if (target.indexOf(ES5) != -1) {
			target = target.replace(ES5, "`");
		}
		if (target.indexOf(ES6) != -1) {
			target = target.replace(ES6, S6);
		}
		if (target.indexOf(ES7) != -1) {
			target = target.replace(ES7, S7);
		}
		if (target.indexOf(ES8) != -1) {
			target = target.replace(ES8, S8);
		}
		return target;
	}
	
	
}
