package com.brimevo.browser.utils;

import com.calvotor.common_lib.utils.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads server XML answers. Values are the text of a named child element.
 */
public class XmlUtils {

    /**
     * The root element of the document, or null when the text is empty or not XML.
     */
    public static Element string2Element(String xml) {
        if (Utils.isStringEmpty(xml)) return null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return null;
    }

    /**
     * Trimmed text of the first direct child element with that name; "" when there is none.
     */
    public static String element2string(Element element, String name) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && Utils.isStringsEquals(node.getNodeName(), name)) {
                return node.getTextContent().trim();
            }
        }
        return "";
    }

    /** 0 when the child is missing or not a number. */
    public static int element2int(Element element, String name) {
        return Utils.obj2int(element2string(element, name));
    }

    /** 0 when the child is missing or not a number. */
    public static double element2double(Element element, String name) {
        try {
            return Double.parseDouble(element2string(element, name));
        } catch (Exception e) {
            return 0;
        }
    }
}
