/*
 * Parses an XML string into a DOM document and reads values from the direct children of an
 * element, matching children by node name. The lookup helpers do not throw for a missing child.
 * Text lookups return "", numeric ones 0 and the boolean one false, so an absent element reads the
 * same as one holding an empty or zero value.
 */
package com.lorlezo.wordtris.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtil {
    //------------------------------------------------------------------------------
    public static Document parseDocument(String xml) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Refuse to resolve external entities where the parser supports it
        try {
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    //-------------------------------------------------------------------------------------
    public static Element findChild(String tagName, Element parent) {
        NodeList children = parent.getChildNodes();
        Element result = null;

        // Only direct children are examined, not deeper descendants; the first match in document
        // order wins, and null is returned if none matches.
        for (int loop = 0; loop < children.getLength(); loop++) {
            Node node = children.item(loop);

            if (node.getNodeName().equals(tagName)) {
                result = (Element) children.item(loop);
                break;
            }
        }

        return result;
    }

    //-------------------------------------------------------------------------------------
    public static List<Element> findChildren(String tagName, Element parent) {
        List<Element> result = new ArrayList<>();

        NodeList children = parent.getChildNodes();
        // Collects every direct child with the name in document order; the list is empty, not
        // null, when nothing matches.
        for (int loop = 0; loop < children.getLength(); loop++) {
            Node node = children.item(loop);

            if (node.getNodeName().equals(tagName)) {
                result.add((Element) children.item(loop));
            }
        }

        return result;
    }

    //-------------------------------------------------------------------------------------
    public static boolean getChildBoolean(String tag, Element parent) {
        String string = getChildText(tag, parent);

        boolean result;

        try {
            // parseBoolean yields true only for "true" in any letter case, so a missing child ("")
            // or any other text such as "yes" gives false.
            result = Boolean.parseBoolean(string);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    //------------------------------------------------------------------------------
    public static int getChildInt(String tag, Element parent) {
        String string = getChildText(tag, parent);

        int result;

        try {
            // parseInt does not trim, so "<level>12</level>" gives 12 but " 12 " or a missing
            // child ("") throws and yields 0; values beyond int range also give 0.
            result = Integer.parseInt(string);
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    //------------------------------------------------------------------------------
    public static long getChildLong(String tag, Element parent) {
        String string = getChildText(tag, parent);

        long result;

        try {
            // Same rules as getChildInt, but within long range.
            result = Long.parseLong(string);
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    //------------------------------------------------------------------------------
    public static String getChildText(String tag, Element parent) {
        NodeList children = parent.getChildNodes();

        if (children.getLength() == 0) {
            return "";
        }

        String result = null;

        for (int loop = 0; loop < children.getLength(); loop++) {
            Node node = children.item(loop);

            if (node.getNodeName().equals(tag)) {
                // getTextContent joins the text of all descendants, so for a child holding nested
                // elements the result is their concatenated text.
                result = (((Element) children.item(loop)).getTextContent());
                break;
            }
        }

        if (result != null) {
            return result;
        } else {
            return "";
        }
    }
}
