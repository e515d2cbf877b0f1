/*
 * Pulls the XMP packet out of raw file bytes and flattens every element attribute in it into one
 * name-to-value map. The text between the xmpmeta markers is cut out, parsed with a DOM parser,
 * and each element's attributes are added recursively. Keys are attribute names with their
 * prefixes, such as GCamera:MotionPhoto. A repeated name keeps the last value written, so the map
 * holds one value per name. Any failure is rethrown as a RuntimeException.
 */
package com.luck.picture.lib.utils.motion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMPExtractor {

    /**
     * Adds this element's attributes and then recurses into child elements, so the whole subtree
     * is flattened into the same map.
     */
    private static void addAttribute(Map<String, Object> map, Element xmpElement) {
        if (xmpElement != null) {
            NamedNodeMap attributes = xmpElement.getAttributes();
            for (int index = 0; index < attributes.getLength(); index++) {
                Attr node = (Attr) attributes.item(index);
                // Skip XML namespace declarations and xml: attributes
                if (node.getName().contains("xmlns:") || node.getName().contains("xml:")) {
                    continue;
                }
                String variableName = node.getName();
                Object variableValue = node.getValue();
                // Keys are trimmed names; values stay as attribute strings, which callers convert
                // themselves.
                map.put(variableName.trim(), variableValue);
            }

            NodeList children = xmpElement.getChildNodes();
            for (int index = 0; index < children.getLength(); index++) {
                Node childNode = children.item(index);
                if (childNode instanceof Element) {
                    // extract also visits every element directly, so nested elements are walked
                    // more than once; since the same name and value are written again, the result
                    // is unchanged.
                    addAttribute(map, (Element) childNode);
                }
            }
        }
    }

    public static Map<String, Object> extract(byte[] buffer) {
        try {
            Map<String, Object> values = new HashMap<>();
            // Get the string data inside the XMP header
            String buffString = new String(buffer, StandardCharsets.ISO_8859_1);
            int start = buffString.indexOf(MotionPhotoConstants.markerBegin);
            // Takes the first closing marker; if it comes before the opening one, substring throws
            // and the failure is rethrown below.
            int end = buffString.indexOf(MotionPhotoConstants.markerEnd);
            if (start == -1 || end == -1) {
                throw new Exception("No Metadata Found");
            }
            // The end index is extended by the marker's length so the closing tag is included and
            // the XML is well-formed.
            String metadata = buffString.substring(start, end + MotionPhotoConstants.markerEnd.length());
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Block DOCTYPE and external entities where the parser supports it
            try {
                // Each setFeature sits in its own try block so a parser lacking one feature still
                // builds; unsupported features are skipped.
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            try {
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(metadata.getBytes(StandardCharsets.UTF_8));
            Document parsed = docBuilder.parse(is);
            // The "*" wildcard returns every element in document order, starting with the root.
            NodeList nodeList = parsed.getElementsByTagName("*");
            for (int index = 0; index < nodeList.getLength(); index++) {
                Node node = nodeList.item(index);
                if (node instanceof Element) {
                    addAttribute(values, (Element) node);
                }
            }
            return values;
        } catch (Exception e) {
            // Wraps every failure, including the "No Metadata Found" case, so callers see one
            // unchecked exception type.
            throw new RuntimeException(e);
        }
    }
}
