/*
 * Holds one guide source (a title, a source type code, a url and its list of guide sections) and
 * renders it as HTML fragments for a tabbed page. getToTabHtml builds the tab header and getToHtml
 * the matching content block, both keyed by the same tab index, and index 0 is drawn as the
 * selected tab. Templates are filled by plain text replacement of the #*# placeholders.
 */
package com.alnora.gzhgspb.total.model;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class GuideInfoObject implements Serializable{
	private static final long serialVersionUID = -5816539671785123528L;
	private String title;
	private int type_id;
	private String url;
	private List<GuideObject> guide;


	/**
	 * Template for an unselected tab; #*#TabNum becomes the index passed to setTab and #*#tabName
	 * the source label.
	 */
	private final String modeTab = "<li onClick='setTab(1,#*#TabNum)'><img src='" +
			"../../images/icon10a.png'>#*#tabName</li> ";

	/**
	 * Selected-tab variant, used only for index 0.
	 */
	private final String modeTab_0 = "<li onClick='setTab(1,#*#TabNum)' class='hover' " +
			"style='border:none'><img src='../../images/icon10a.png'>#*#tabName</li> ";

	private final String modeSub = "<h1 class='icon14 mt10'>#*#SubTitle</h1> <p class='ti2 tj'>#*#SubContext</p>";
	/**
	 * Opens a section: #*#Title takes the section name and #*#style either shows the section body
	 * or leaves a blank attribute.
	 */
	private final String modeHeader = "<dl><dt><span class='icon12a'>#*#Title</span><span class='icon11 icon11b'></span></dt><dd #*#style><div class='mpxxb'><span class='mtr'></span><span class='mbl'></span><span class='mbr'></span>";


	public GuideInfoObject(String title, int type_id, String url, List<GuideObject> guide) {
		Log.e("GuideInfoObject", "title" +title);
		Log.e("GuideInfoObject", "url" +url);
		this.title = title;
		this.type_id = type_id;
		this.url = url;
		this.guide = guide;
	}
	
	public String getTitle() {
		return title;
	}
	public int getType_id() {
		return type_id;
	}
	public String getUrl() {
		return url;
	}
	public List<GuideObject> getGuide() {
		return guide;
	}
	
	/**
	 * Codes 1 to 7 map to fixed labels; any other code, including 0 and negatives, keeps the
	 * default, which is the same label as code 1.
	 */
	public static String getTypeName(int type) {
		String result = "听游小编";
		Log.e("GuideInfoObject", "type" +type);
		switch (type) {
		case 1:
			result = "听游小编";
			break;
		case 2:
			result = "穷游"; 
			break;
		case 3:
			result = "蚂蜂窝";
			break;
		case 4:
			result = "维基百科"; 
			break;
		case 5:
			result = "百度百科";
			break;
		case 6:
			result = "百度";
			break;
		case 7:
			result = "携程"; 
			break;
			
		default:
			break;
		}
		return result;
	}
	
	public static int getTypeFinal(int type)
	{
		int result = type;
		Log.e("GuideInfoObject", "type" +type);
		// Codes above 7 collapse to 1; all others, including 0 and negatives, are returned
		// unchanged.
		if(type>7)
		{
			result = 1;
		}
		
		return result; 
	}
	
	public String getToTabHtml(int num)
	{
		// Starts from the selected template for tab 0 and from the plain one otherwise, e.g. num 2
		// with type_id 3 gives a tab calling setTab(1,2) labelled with the code-3 label.
		String href = new String(modeTab);
		if (num==0)
		{
			href = new String(modeTab_0);
		}
		
		href = href.replace("#*#TabNum", num+"");	
		href = href.replace("#*#tabicon", getTypeFinal(type_id)+"");
		href = href.replace("#*#tabName", getTypeName(type_id));
		String tabstyle = "class='hover' style='border:none'";
		if(num!=0)
		{
			tabstyle = "";
		}
		href = href.replace("#*#tabstyle", tabstyle);
		Log.e("getGuideHtmlMode", "getToTabHtml  " +href);
		return href;
	}
	
	public String getToHtml(int num) {
		StringBuffer sb = new StringBuffer();
		if(guide != null)
		{
			// The first content block gets class 'block' so it lines up with the selected tab from
			// getToTabHtml.
			if(num == 0) {
				sb.append(" <blockquote class='block'><div class='mpxx'>");
			}else {
				sb.append(" <blockquote><div class='mpxx'>");
			}
			for (int i = 0; i < guide.size(); i++) {
				GuideObject go = guide.get(i);
				 String style = " ";
				 // Only the first section's body gets display:block; later sections get a blank
				 // style.
				 if(i==0){style = " style='display:block'"; }
				 
				String content = new String(modeHeader);
				content = content.replace("#*#Title", go.getName()).replace("#*#style", style);
				sb.append(content);
				List<Sub> subList = go.getSub();
				if (subList != null) {
					for (int j = 0; j < subList.size(); j++) {
						 content = new String(modeSub);
						 // Windows line breaks in each description become <br>, and one more <br>
						 // closes every paragraph.
						 content = content.replace("#*#SubTitle", subList.get(j).getTitle()).replace("#*#SubContext", subList.get(j).getDesc().replace("\r\n", "<br>")+"<br>");
						 	sb.append(content);
					}
				}
				sb.append("</dl>");
			}
		}
		// Appended even when guide is null, so a null list yields just the closing tags.
		sb.append("</div></blockquote>");
		return sb.toString();
	}
	

}
