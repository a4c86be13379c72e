package garriza.kanjimaster.core.util;

import garriza.util.Util;
import garriza.util.XMLParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class for performing tasks suggested by XPath query
 *   
 * TODO: return null values if needed and not found
 * TODO: refactor doc to optional, and return node option
 * 
 */
public class XPathUtil {

	/**
	 * Only used by toXml(Document, GenerationType): DOCUMENT_FRAGMENT strips the XML declaration,
	 * WHOLE_DOCUMENT keeps it.
	 */
	public enum GenerationType {
		WHOLE_DOCUMENT,
		DOCUMENT_FRAGMENT;
	}

	/**
	 * Edited in place by setText, substitute and the add methods. The serializers output its
	 * current state.
	 */
	public Document doc;
	private XPath xpath;
		
	public XPathUtil(String xml) throws XMLParseException, IOException {
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to fire.
			init(new ByteArrayInputStream(xml.getBytes("utf-8")));
		} catch(UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public XPathUtil(Node n) throws XMLParseException, IOException {
		// The node is serialized and reparsed, so this instance holds a separate copy. Edits here
		// never reach the node's own document.
		this(nodeToString(n));
	}
	
	public XPathUtil(InputStream in) throws XMLParseException, IOException {
		init(in);
	}
	
	private void init(InputStream in) throws XMLParseException, IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace-unaware, so query names match raw tag names as written.
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(true);
			factory.setValidating(false);
			// This setting only removes whitespace when validating against a DTD. With validation
			// off, whitespace text nodes stay, which is why queries see whitespace literally.
			factory.setIgnoringElementContentWhitespace(true);
			// Refuse external entities and DTDs; internal entities are still expanded
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException unsupported) {
				// parser doesn't know these features; keep its defaults
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			this.doc = builder.parse(in);
			// XPath objects are not thread-safe, so one instance should not be queried from
			// several threads at once.
			this.xpath = XPathFactory.newInstance().newXPath();
		} catch (ParserConfigurationException e1) {
			throw new XMLParseException(e1);
		} catch (SAXException e1) {
			throw new XMLParseException(e1);
		}
	}

	public List<String> queryToStringList(String query) throws XPathExpressionException {
		// Arrays.asList is fixed-size: add and remove on the result throw.
		return Arrays.asList(queryToStrings(query));
	}
	
	public String[] queryToStrings(String query) throws XPathExpressionException {
		NodeList nodes = queryToNodes(query);

		String[] strings = new String[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			strings[i] = Util.getTextContent(nodes.item(i));
		}
		return strings;
	}
	
	public int[] queryToIntegers(String query) throws XPathExpressionException {
		NodeList nodes = queryToNodes(query);

		int[] ints = new int[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			// Text that isn't a plain integer, including surrounding whitespace, throws
			// NumberFormatException.
			ints[i] = Integer.parseInt(Util.getTextContent(nodes.item(i)));
		}
		return ints;
	}
	
	/** 
	 * Warning: does not work for nodenames with a colon
	 *  eg queryToStringOr("p:a", "FALSE"));
	 *  probably because javax.xml.xpath.XPath doesn't know to expand namespaces and is operating w/out a DTD.
	 *  
	 * Note whitespaces are taken literally - always use /text()[normalize-space() = '...'] when the content may have
	 *  extra spaces, newlines or pretty-print markup.
	 * 
	 * @param query
	 * @param defaultVal returned when nothing matches the query
	 * @throws XPathExpressionException
	 */
	public String queryToStringOr(String query, String defaultVal) throws XPathExpressionException {	
		NodeList nodes = queryToNodes(query);
		// Matches are counted first so a missing node yields the default. With several matches,
		// the STRING result is the text of the first in document order.
		if(nodes.getLength() == 0) return defaultVal;
		return (String)xpath.compile(query).evaluate(doc, XPathConstants.STRING);
	}
	
	/**
	 * Returns column contents or null if absent. Assumes valid format in date field.
	 * 
	 * @param field
	 * @throws XPathExpressionException
	 */
	public Date queryToDateOrNull(String field) throws XPathExpressionException {
		String current = queryToStringOr(field, null);
		// Text not in the form java.sql.Date.valueOf accepts throws IllegalArgumentException.
		if( current != null ) return Date.valueOf(current);
		return null;		
	}
	
	/** 
	 * Warning: does not work for nodenames with a colon
	 *
	 * Note whitespaces are taken literally - always use /text()[normalize-space() = '...'] when the content may have
	 *  extra spaces, newlines or pretty-print markup.
	 *  
	 */
	public Integer queryToIntegerOr(String field, Integer defaultVal) throws XPathExpressionException {
		String s = queryToStringOr(field, null);
		// Empty text also yields the default here. In queryToLongOr, empty text reaches
		// Long.valueOf and throws NumberFormatException.
		if( Util.isEmpty(s) ) return defaultVal;
		return Integer.parseInt( s );
	}
	
	public Long queryToLongOr(String field, Long defaultVal) throws XPathExpressionException {
		String s = queryToStringOr(field, null);
		return (s == null) ? defaultVal : Long.valueOf(s);
	}
	
	/** 
	 * Warning: does not work for nodenames with a colon
	 */
	public boolean queryToBooleanOrFalse(String field) throws XPathExpressionException {
		String s = queryToStringOr(field, null);
		// Only the exact text "true" is true; "TRUE" or " true" is false.
		return s == null ? false : s.equals("true");
	}
	
	/** 
	 * Warning: does not work for nodenames with a colon
	 */
	public boolean queryToBooleanOrTrue(String field) throws XPathExpressionException {
		String s = queryToStringOr(field, null);
		// Anything except the exact text "false" is true, including empty text.
		return s == null ? true : !s.equals("false");
	}

	/** 
	 * Returns a string containing XML. Accepts node or full document query.
	 */
	public String queryToXMLString(String query) throws XPathExpressionException {
		StringWriter out = new StringWriter();
		// One result is shared, so the matched nodes' XML is concatenated in document order. The
		// replaceAll below strips every declaration among them.
		StreamResult sr = new StreamResult(out);
		String ret;
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();		
			
			NodeList nl = (NodeList) xpath.compile(query).evaluate(doc, XPathConstants.NODESET);
			for(int x=0; x < nl.getLength(); x++) {
				Node thisn = nl.item(x);
				DOMSource source = new DOMSource(thisn);
				t.transform(source, sr);
			}
	
			ret = out.toString();
		} catch (XPathExpressionException e) {
			throw e;
		} catch(Exception e) {
			throw new RuntimeException(e);
		} 

		// Supress default header insertion
		return ret.replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>", "");
	}
	
	public NodeList queryToNodes(String query) throws XPathExpressionException {
		NodeList nodes = null;
		try {
			nodes = (NodeList) xpath.compile(query).evaluate(doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw e;
		}

		return nodes;
	}
	
	/**
	 * Set text of the node at xpath location "path" to "value"
	 * 
	 * @param path
	 * @param value
	 * @throws XPathExpressionException 
	 */
	public void setText(String path, String value) throws XPathExpressionException {
		
		NodeList roots = queryToNodes(path);
		
		int length = roots.getLength();
		// No match is reported as XPathExpressionException even when the expression itself is
		// valid.
		if( length == 0 ) throw new XPathExpressionException("Could not find match for: " + path);
		outer: for(int i=0; i < length; i++) {
			Node root = roots.item(i);
			if (Util.isEmpty(root)) continue outer;
			if( root.getNodeType() == Node.ELEMENT_NODE ) {
				NodeList subNodes = root.getChildNodes();
				for (int j = 0; j < subNodes.getLength(); j++) {
					// Only the first direct text child is replaced; later text children stay. An
					// element with no text child gets one appended at the end. Other node types
					// are left unchanged.
					if (subNodes.item(j).getNodeType() == Node.TEXT_NODE) {
						subNodes.item(j).setNodeValue(value);
						continue outer;
					}
				}
				root.appendChild(doc.createTextNode(value));
				
			} else if (root.getNodeType() == Node.ATTRIBUTE_NODE) {
				root.setNodeValue(value);
			}
		}
	}
	
	/**
	 * Find all nodes matching path, and set value to this string.
	 * 
	 * If nonEmptyOnly is set, only nodes whose value is already non-empty will be set.
	 *
	 * @param path
	 * @param value
	 * @param nonEmptyOnly
	 * @throws XPathExpressionException
	 */
	public void substitute(String path, String value, boolean nonEmptyOnly) throws XPathExpressionException {
		NodeList nl = queryToNodes(path);
		
		for(int i=0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Meant for attribute and text nodes. An element's nodeValue is null, and setting it
			// has no effect in DOM.
			if( !nonEmptyOnly || (nonEmptyOnly && !Util.isEmpty(n.getNodeValue())) ) {
				n.setNodeValue(value);
			}
		}
	}
	
	public Node queryToNode(String query) throws XPathExpressionException {
		NodeList nodes = queryToNodes(query);
		if(nodes == null) { return null; }
		// With no match, item(0) returns null, so this returns null; more than one match throws.
		if(nodes.getLength() > 1) { throw new XPathExpressionException("Matched multiple nodes."); }

		return nodes.item(0);
	}
	
	public boolean nodeExists(String query) throws XPathExpressionException {
		return queryToNodes(query).getLength() > 0;
	}
	
	public void addAttributeToChild(String parent, String att, String val) throws XPathExpressionException {
		// NODE evaluation returns the first match or null. No match gives a NullPointerException;
		// a non-element match fails the cast.
		Element p = (Element)xpath.compile(parent).evaluate(doc, XPathConstants.NODE);
	    p.setAttribute(att, val);
	}
	
	public void addChildElement(String parent, String child) throws XPathExpressionException {
		Element p = (Element)xpath.compile(parent).evaluate(doc, XPathConstants.NODE);
	    p.appendChild(doc.createElement(child));
	}
	
	public String toXmlFragment() {	return toXml(false); }
	
	public String toXml() {	return toXml(true); }
	
	private String toXml(boolean withXMLDeclaration) {
		try {
			StringWriter sw = new StringWriter();
			Source source = new DOMSource(doc);
			Result result = new StreamResult(sw);
			
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// toXmlFragment omits the declaration; toXml keeps it.
			if( !withXMLDeclaration ) t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(source, result);
		
			return sw.toString();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException("Error saving back to xml!", e);
		} catch (TransformerException e) {
			throw new RuntimeException("Error saving back to xml!", e);
		}
	}

	public static String toXml(Document d, GenerationType type) throws XMLParseException {
		try {
			Source source = new DOMSource(d);
			StringWriter sw = new StringWriter();
			Result result = new StreamResult(sw);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(source, result);
		
			String s = sw.toString();
			if( type == GenerationType.DOCUMENT_FRAGMENT ) {
				// Removes the declaration, whatever attributes the transformer wrote into it.
				return s.replaceFirst("^<\\?xml[^>]*\\?>", "");
			} else {
				return s;
			}
		} catch (TransformerConfigurationException e) {
			throw new XMLParseException(e);
		} catch (TransformerException e) {
			throw new XMLParseException(e);
		}
	}
	
	// TODO: can I replace this with a call to toXML() ?
	public String writeToString() {
		try {
			Source source = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			Result result = new StreamResult(sw);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Keeps the XML declaration, same as toXml().
			t.transform(source, result);
			return sw.toString();
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String nodeToString(Node n) throws XMLParseException {
		StringWriter writer = new StringWriter();
		try {
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			// Declaration omitted so the output can be embedded or reparsed by the String
			// constructor.
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		    serializer.transform(new DOMSource(n), new StreamResult(writer));
	    } catch (TransformerException ex) {
		    throw new XMLParseException(ex);
	    }	    
		return writer.toString();
    }

}
