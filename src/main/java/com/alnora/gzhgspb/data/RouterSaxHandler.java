/*
 * A SAX handler that builds Route objects. startDocument creates the result list and each route
 * element creates a Route from its attributes. Each spot element adds its type attribute, and its
 * text, buffered by characters, is parsed into a spot id when the element ends. Each closing route
 * appends the Route. Read getRouterNew only after parsing.
 */
package com.alnora.gzhgspb.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RouterSaxHandler extends DefaultHandler {
    @SuppressWarnings("unused")
    private static final String TAG = "RouterSaxHandler";
    /**
     * Null until startDocument runs.
     */
    private List<Route> rList;
    private Route rRoute;
    private String preTag;
    private List<Integer> place;
    /**
     * The parser may deliver one text node in several characters calls, so the pieces are
     * collected here.
     */
    private StringBuilder spotText = new StringBuilder();

    public List<Route> getRouterNew() {
        return rList;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text is kept only while the most recently opened element is spot. preTag is cleared at
        // every end tag, so text after a closing tag is ignored.
        if (preTag != null) {
            String data = new String(ch, start, length);
            if ("spot".equals(preTag)) {
                spotText.append(data);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("route".equals(localName)) {
            place = new ArrayList<Integer>();
            rRoute = new Route();
            for (int i = 0; i < attributes.getLength(); i++) {
                // Each attribute has its own try, so a non-numeric seq or time skips only that
                // field and leaves its -1 default.
                try {
                    if (attributes.getLocalName(i).equalsIgnoreCase("title")) {
                        rRoute.setName(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).equalsIgnoreCase("seq")) {
                        rRoute.setSortId(Integer.valueOf(attributes.getValue(i)));
                    } else if (attributes.getLocalName(i).equalsIgnoreCase("note")) {
                        String str = DataLoad.stringFilter(attributes.getValue(i));
                        rRoute.setNote(str);
                    } else if (attributes.getLocalName(i).equalsIgnoreCase("md5")) {
                        rRoute.setThumbmd5(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).equalsIgnoreCase("time")) {
                        rRoute.setTimer(Integer.valueOf(attributes.getValue(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A spot without a type attribute adds an id but no type. The parallel lists then differ
        // in length, and getTourIdList returns nothing.
        if ("spot".equalsIgnoreCase(localName)) {
            for (int i = 0; i < attributes.getLength(); i++) {
                try {
                    if (attributes.getLocalName(i).equalsIgnoreCase("type")) {
                        try {
                            rRoute.addTypeList(Integer.valueOf(attributes.getValue(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Resetting the buffer at every start tag discards any text that came before a child
        // element.
        spotText.setLength(0);
        preTag = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The text is not trimmed, so for "42" addList(42) runs, but surrounding whitespace makes
        // Integer.valueOf throw, and the id is skipped after the stack trace prints.
        if ("spot".equals(preTag) && spotText.length() > 0) {
            try {
                rRoute.addList(Integer.valueOf(spotText.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        spotText.setLength(0);
        // Hands the finished Route to the list and clears it, so the next route element starts
        // fresh.
        if ("route".equals(localName)) {
            place = null;
            rList.add(rRoute);
            rRoute = null;
        }
        preTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        rList = new ArrayList<Route>();
    }
}
