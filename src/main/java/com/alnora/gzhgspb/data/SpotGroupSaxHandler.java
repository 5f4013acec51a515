/*
 * A SAX handler that builds one AlikeMarkerObject per group element. It reads lat and lng from the
 * group attributes and parses the text of each child spot into a spot id. The finished object is
 * appended to the list when the group closes. The current object is created lazily by
 * getAlikeMarkerObject, so every step works even before any attribute is seen.
 */
package com.alnora.gzhgspb.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotGroupSaxHandler extends DefaultHandler {
    private List<AlikeMarkerObject> rList;
    private AlikeMarkerObject mAlikeMarkerObject;
    private String preTag;
    private StringBuilder mSpotText = new StringBuilder();

    public List<AlikeMarkerObject> getAlikeMarkerObjectList() {
        return rList;
    }

    /**
     * Creates the current object on demand. A spot appearing outside any group therefore creates
     * an object that the next group closing will append.
     */
    public AlikeMarkerObject getAlikeMarkerObject() {
        if (mAlikeMarkerObject == null) {
            mAlikeMarkerObject = new AlikeMarkerObject();
        }
        return mAlikeMarkerObject;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (preTag != null) {
            String data = new String(ch, start, length);
            if ("spot".equalsIgnoreCase(preTag)) {
                mSpotText.append(data);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("group".equalsIgnoreCase(localName)) {
            for (int i = 0; i < attributes.getLength(); i++) {
                try {
                    if (attributes.getLocalName(i).equalsIgnoreCase("lat")) {
                        getAlikeMarkerObject().latitude = Double.valueOf(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).equalsIgnoreCase("lng")) {
                        getAlikeMarkerObject().longitude = Double.valueOf(attributes.getValue(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing the buffer at every start tag keeps only the text inside the innermost element
        // that opened most recently.
        mSpotText.setLength(0);
        preTag = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("spot".equalsIgnoreCase(localName)) {
            // Trimming lets whitespace around the number parse. Empty text adds no id, and
            // non-numeric text is logged and skipped.
            String data = mSpotText.toString().trim();
            if (data.length() > 0) {
                try {
                    getAlikeMarkerObject().getSpotIdList().add(Integer.valueOf(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mSpotText.setLength(0);
        }
        // A group with no attributes or spots still appends an empty object, because the getter
        // creates one. Resetting to null makes the next group start new.
        if ("group".equalsIgnoreCase(localName)) {
            rList.add(getAlikeMarkerObject());
            mAlikeMarkerObject = null;
        }
        preTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        // Creates a new list for each parse, so reusing the handler does not mix results from
        // earlier documents.
        rList = new ArrayList<AlikeMarkerObject>();
    }
}
