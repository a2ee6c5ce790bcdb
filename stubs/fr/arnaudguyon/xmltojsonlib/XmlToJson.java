// Stand-in for the XmlToJson library (not served by Maven Central): converts an XML text to an
// org.json object with the DOM parser. Attributes become string keys, an element holding only text
// becomes a string, text next to attributes or children is kept under "content", repeated children
// become arrays, and the paths given to forceList are always arrays.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlToJson {

    private static final String CONTENT = "content";

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    /** The converted object, or null when the text is not well-formed XML. */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json == null ? null : json.toString();
    }

    /**
     * Offers only forceList; the public Builder also has options such as skipTag and
     * setContentName, while here the text key is always "content".
     */
    public static class Builder {
        private final String xml;
        private final Set<String> forcedLists = new HashSet<>();

        public Builder(String xmlString) {
            this.xml = xmlString;
        }

        public Builder forceList(String path) {
            forcedLists.add(path);
            return this;
        }

        public XmlToJson build() {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
                Element root = doc.getDocumentElement();
                JSONObject top = new JSONObject();
                String path = "/" + root.getTagName();
                Object value = convert(root, path);
                top.put(root.getTagName(), forcedLists.contains(path) ? new JSONArray().put(value) : value);
                return new XmlToJson(top);
            } catch (Exception e) {
                return new XmlToJson(null);
            }
        }

        private Object convert(Element element, String path) throws JSONException {
            Map<String, List<Element>> children = new LinkedHashMap<>();
            StringBuilder text = new StringBuilder();
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) node;
                    List<Element> list = children.get(child.getTagName());
                    if (list == null) {
                        list = new ArrayList<>();
                        children.put(child.getTagName(), list);
                    }
                    list.add(child);
                } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(node.getNodeValue());
                }
            }
            String content = text.toString().trim();
            NamedNodeMap attributes = element.getAttributes();
            if (attributes.getLength() == 0 && children.isEmpty()) {
                return content;
            }
            JSONObject object = new JSONObject();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                object.put(attribute.getNodeName(), attribute.getNodeValue());
            }
            if (!content.isEmpty()) {
                object.put(CONTENT, content);
            }
            for (Map.Entry<String, List<Element>> entry : children.entrySet()) {
                String childPath = path + "/" + entry.getKey();
                List<Element> list = entry.getValue();
                if (list.size() > 1 || forcedLists.contains(childPath)) {
                    JSONArray array = new JSONArray();
                    for (Element child : list) {
                        array.put(convert(child, childPath));
                    }
                    object.put(entry.getKey(), array);
                } else {
                    object.put(entry.getKey(), convert(list.get(0), childPath));
                }
            }
            return object;
        }
    }
}
