/*
 * Parses a spot XML document with SAX into a list of SpotPlace objects. startDocument creates the
 * list, and startElement creates a new place at each Spot element and records the name of every
 * element as it opens. characters copies that element's text into the matching field of the
 * current place, and endElement adds the place to the list when its Spot element closes. preTag is
 * cleared at every closing tag, so text between elements is ignored. getSpotPlaces returns the
 * list built by the most recent parse.
 */
package com.alnora.gzhgspb.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotSaxHandler extends DefaultHandler {

	private final static String TAG = "SpotSaxHandler";
	private List<SpotPlace> places;
	private SpotPlace place;
	private String preTag;// 作用是记录解析时的上一个节点名称
	/**
	 * Tag and accumulated text of the previous characters call. Together they rejoin text that the
	 * parser hands over in several calls for the same element.
	 */
	private String lastTag = "";
	private String lastData = "";

	public List<SpotPlace> getSpotPlaces() {
		return places;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (preTag != null) {
			String data = new String(ch, start, length);
			// Example: longitude text delivered as "12" and then "3.5" becomes "123.5" on the
			// second call, which overwrites the field with the full value.
			if (lastTag.equals(preTag)) {
				data = lastData + data;
			}
			lastData = data;
			lastTag = preTag;
			if ("name".equals(preTag)) {// 判断是否解析到了name节点
				place.name = data;
			} else if ("debug".equals(preTag)) {
				place.setDebugName(data);
			} else if ("folder".equals(preTag)) {
				// A folder value that is not an integer is printed, and complex_id keeps its
				// previous value. The is_play and minZoom branches below work the same way.
				try {
					place.complex_id=Integer.valueOf(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("longitude".equals(preTag)) {
				if (data.length() > 0) {
					place.longitude = new Double(data);
				} else {
					place.longitude = (double) 0;
				}

			} else if ("latitude".equals(preTag)) {
				if (data.length() > 0) {
					place.latitude = new Double(data);
				} else {
					place.latitude = (double) 0;
				}
			} else if ("radius".equals(preTag)) {
				if (data.length() > 0) {
					place.setTourRadius(Double.parseDouble(data));
				} else {
					place.setTourRadius((double) 0);
				}
			} else if ("grade".equals(preTag)) {
			} else if ("type".equals(preTag)) {
				place.tour_data_type = DataLoad.getIntVal(data);
			} else if ("text".equals(preTag)) {
				place.setWithtext(data);
			} else if ("audio".equals(preTag)) {
				place.is_audio = DataLoad.getIntVal(data);
			} else if ("userspot".equals(preTag)) {
				// Only the exact text "1" marks the place as a user spot; any other text clears
				// the flag.
				if (data.equals("1")) {
					place.setUserspot(true);
				} else {
					place.setUserspot(false);
				}
			} else if ("scroe".equals(preTag)) {
				place.score_value = DataLoad.getIntVal(data);
			} else if ("thumb".equals(preTag)) {
				place.thumb_md5 = data;
			} else if ("is_play".equals(preTag)) {
				try {
					place.is_play = Integer.valueOf(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("minZoom".equals(preTag)) {
				try {
					place.setMinZoom(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 判断当前解析到的节点是不是Spot节点
		if ("Spot".equals(localName)) {
			// 实例化出place对象
			place = new SpotPlace();

		}
		this.preTag = localName;// 解析每个节点时都记录节点名称
	}

	@Override
	public void startDocument() throws SAXException {
		places = new ArrayList<SpotPlace>();// 实例化集合
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("Spot".equals(localName)) {
			place.getTourLng();
			place.getTourLat();
			places.add(place);
		}
		this.preTag = null;// 节点结束，preTag恢复成默认值null
	}

}
