/*
 * Parses XML into a DOM held in the public doc field and answers XPath queries against it,
 * returning nodes, strings, numbers, dates or booleans, with defaults when nothing matches. Each
 * query compiles its expression with the XPath object made in init and evaluates it against doc,
 * mostly through queryToNodes. setText, substitute, addAttributeToChild and addChildElement change
 * doc in place, and toXml or writeToString turn the changed tree back into text. The static
 * helpers serialize any Node or Document without needing an instance.
 */
package garriza.util;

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
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class implements a (painfully verbose) convenience wrapper around the XPath classes. 
 */
public class XPathUtil {
	/**
	 * Set once by init and public, so callers may read or edit the tree directly, and every later
	 * query sees those edits.
	 */
	public Document doc;
	private XPath xpath;
	
	/**
	 * Initializes class from an xml string.
	 */
	public XPathUtil(String xml) throws XMLParseException, IOException {
		try {
			// The string is encoded as UTF-8 and goes through the same init path as the stream
			// constructor; UTF-8 is a required charset, so the catch below is not expected to run.
			InputStream is = new ByteArrayInputStream(xml.getBytes("utf-8"));
			init(is);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public XPathUtil(Node n) throws XMLParseException, IOException {
		// Serializes the node without an XML declaration and parses that text again, so the new
		// instance works on its own document built from a copy of the node.
		this(nodeToString(n)); 
	}
	
	public XPathUtil(InputStream is) throws XMLParseException, IOException {
		init(is);
	}
	
	/**
	 * Both doc and xpath are set here. Parser setup and parse errors become XMLParseException,
	 * while an IOException from reading the stream passes through unchanged.
	 */
	private void init(InputStream is) throws XMLParseException, IOException  {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With namespace awareness off, unprefixed names in queries match elements even when
			// the document declares a default namespace.
			factory.setNamespaceAware(false); // never forget this!
			factory.setExpandEntityReferences(true);
			factory.setValidating(false);
			factory.setIgnoringElementContentWhitespace(true);
			// keep external entities and DTDs from being resolved where the parser supports it
			trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
			
			XPathFactory xFactory = XPathFactory.newInstance();
			xpath = xFactory.newXPath();
		} catch (ParserConfigurationException e) {
			throw new XMLParseException(e);
			
		} catch (SAXException e) {
			throw new XMLParseException(e);
		}
	}
	
	/**
	 * Returns quietly when the parser rejects a feature, so init still works on parsers that lack
	 * it; the setting is then simply not applied.
	 */
	private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}
	
	public List<String> queryToStringList(String exp) throws XPathExpressionException {
		String[] strs = queryToStrings(exp);
		return Arrays.asList(strs);
	}
	
	/**
	 * The array keeps the NodeList's document order, one text value per matched node.
	 */
	public String[] queryToStrings(String exp) throws XPathExpressionException {
		NodeList nl = queryToNodes(exp);
		String[] ret = new String[nl.getLength()];
		for(int i=0; i<nl.getLength(); i++) {
			ret[i] = Util.getTextContent(nl.item(i));
		}
		return ret;
	}
	
	public int[] queryToIntegers(String exp) throws XPathExpressionException {
		NodeList nl = queryToNodes(exp);
		int[] ret = new int[nl.getLength()];
		for(int i=0; i<nl.getLength(); i++) {
			// Non-numeric text in any match throws NumberFormatException.
			ret[i] = Integer.parseInt(Util.getTextContent(nl.item(i)));
		}
		return ret;
	}
	
	
	/**
	 * The node list only tells whether anything matched. The second evaluation, as STRING, yields
	 * the string value of the first match in document order: for two matching a elements it
	 * returns the first one's text.
	 */
	public String queryToStringOr(String exp, String defaultVal) throws XPathExpressionException {
		NodeList nodes = queryToNodes(exp);
		if(nodes.getLength() == 0)
			return defaultVal;
		else {
			XPathExpression compiled = xpath.compile(exp);
			return (String) compiled.evaluate(doc, XPathConstants.STRING);
		}
	}
	
	public Date queryToDateOrNull(String exp) throws XPathExpressionException {
		String retval = queryToStringOr(exp, null);
		if(retval != null)
			return Date.valueOf(retval);
		return null;
	}
	
	public Integer queryToIntegerOr(String exp, Integer defaultVal) throws XPathExpressionException {
		String str = queryToStringOr(exp, null);
		// A missing match and an empty string both give defaultVal; other non-numeric text throws
		// NumberFormatException.
		return Util.isEmpty(str) ? defaultVal : Integer.parseInt(str);

	}

	public Long queryToLongOr(String expression, Long defaultVal) throws XPathExpressionException {
		String str = queryToStringOr(expression, null);
		// Only a missing match gives defaultVal; an empty or non-numeric match reaches
		// Long.valueOf and throws NumberFormatException.
		return str == null ? defaultVal : Long.valueOf(str);
	}


	/**
	 * Helper method. Will return TRUE only if the given path is TRUE. False, or non-existent retrieve FALSE.
	 */
	public boolean queryToBooleanOrFalse(String exp) throws XPathExpressionException {
		String retval = queryToStringOr(exp, null);
		// Only the exact lowercase text "true" counts, so "True" or "1" give false.
		return retval != null && retval.equals("true");
	}
	
	/**
	 * Helper method. Will return TRUE if the element path is non-existent or TRUE. False only returns FALSE.
	 */
	public boolean queryToBooleanOrTrue(String exp) throws XPathExpressionException {
		String retval = queryToStringOr(exp, null);
		// Any value other than the exact text "false" gives true, for example "FALSE" or "0".
		return retval == null || !retval.equals("false");
	}
	
	public String queryToXMLString(String expression) throws XPathExpressionException {
		StringWriter sw = new StringWriter();
	    StreamResult xmlOutput = new StreamResult(sw);
		try {
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			NodeList nodes = (NodeList) xpath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			// Every matched node is written into the same writer, so the result joins them in
			// document order.
			for(int i=0; i<nodes.getLength(); i++) {
				Node n = nodes.item(i);
				xformer.transform(new DOMSource(n), xmlOutput);
			}
			// Every occurrence of that exact declaration text is removed from the joined output.
			return sw.toString().replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>", "");
		} catch (XPathExpressionException e) {
			// Expression errors keep their checked type, while transformer failures are wrapped in
			// RuntimeException.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public NodeList queryToNodes(String exp) throws XPathExpressionException {
		try {
			XPathExpression compiled = xpath.compile(exp);
			// An expression that matches nothing yields an empty list, not null.
			return (NodeList) compiled.evaluate(doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw e;
		}
	}
	
	/**
	 * Sets the text value of all nodes matched by a given XPath expression. 
	 */
	public void setText(String path, String value) throws XPathExpressionException {
		NodeList nl = queryToNodes(path);
		int numFound = nl.getLength();
		// Throws when nothing matches, whereas substitute does nothing in that case.
		if(numFound == 0)
			throw new XPathExpressionException("Could not find match for: " + path);
		
		outer:
		for(int i = 0; i<numFound; i++) {
			Node n = nl.item(i);
			// Nodes that Util.isEmpty reports as empty are left unchanged.
			if(Util.isEmpty(n))
				continue;
			else if(n.getNodeType() == Node.ELEMENT_NODE) {
				// Only the first direct text child is overwritten; later text children and child
				// elements keep their content.
				NodeList nodes = n.getChildNodes();
				for(int j=0; j<nodes.getLength(); j++) {
					if(nodes.item(j).getNodeType() == Node.TEXT_NODE) {
						nodes.item(j).setNodeValue(value);
						// Jumping to the next match here skips the append below once a text child
						// has been set.
						continue outer;
					}
				}
				// With no text child, a new text node is added after the existing children.
				n.appendChild(doc.createTextNode(value));
			} else if(n.getNodeType() == Node.ATTRIBUTE_NODE) {
				n.setNodeValue(value);
			}
		}
	}
	
	public void substitute(String path, String value, boolean nonEmptyOnly) throws XPathExpressionException {
		NodeList nl = queryToNodes(path);
		for(int i = 0; i<nl.getLength(); i++) {
			Node n = nl.item(i);
			// With nonEmptyOnly false every match is set; with it true, only nodes whose current
			// value Util.isEmpty does not report as empty. The DOM ignores setNodeValue on
			// elements, whose node value is null, so only attributes and text-like nodes change.
			if(!nonEmptyOnly || (nonEmptyOnly && !Util.isEmpty(n.getNodeValue())) ) {
				n.setNodeValue(value);
			}
		}
	}

	public Node queryToNode(String path) throws XPathExpressionException {
		NodeList nl = queryToNodes(path);
		// With zero matches the code reaches item(0) on an empty list, which returns null; two or
		// more matches throw.
		if(nl == null)
			return null;
		else if(nl.getLength() > 1) {
			throw new XPathExpressionException("Matched multiple nodes.");
		} else
			return nl.item(0);
	}
	
	public boolean nodeExists(String path) throws XPathExpressionException {
		NodeList nl = queryToNodes(path);
		return nl.getLength() > 0;
	}
	
	/**
	 * Adds an attribute to the first node matched by the expression
	 */
	public void addAttributeToChild(String path, String attr, String value) throws XPathExpressionException {
		XPathExpression xp = xpath.compile(path);
		// Evaluating as NODE picks the first match in document order. With no match the result is
		// null and setAttribute throws NullPointerException, and a match that is not an element
		// fails the cast.
		Element e = (Element) xp.evaluate(doc, XPathConstants.NODE);
		e.setAttribute(attr, value);
	}
	
	public void addChildElement(String path, String child) throws XPathExpressionException {
		// The new empty element goes after the existing children of the first match.
		Element el = (Element) xpath.compile(path).evaluate(doc, XPathConstants.NODE);
		el.appendChild( doc.createElement(child) );
	}
	
	/**
	 * Serializes the whole document, including the transformer's XML declaration, and wraps
	 * failures in RuntimeException, unlike the static toXml, which throws XMLParseException.
	 */
	public String toXml() {
		try {
			StringWriter sw = new StringWriter();
			DOMSource domSource = new DOMSource(doc);
			StreamResult result = new StreamResult(sw);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(domSource, result);
			return sw.toString();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException("Error saving back to xml!", e);
		} catch (TransformerException e) {
			throw new RuntimeException("Error saving back to xml!", e);
		}
	}
	
	public static enum GenerationType { WHOLE_DOCUMENT, DOCUMENT_FRAGMENT };

	public static String toXml(Document doc, GenerationType generationType) throws XMLParseException {
		try {
			StringWriter sw = new StringWriter();
			DOMSource domSource = new DOMSource(doc);
			StreamResult result = new StreamResult(sw);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(domSource, result);
			String xmlDoc = sw.toString();
		
			// WHOLE_DOCUMENT keeps the declaration; the anchored pattern removes only a
			// declaration at the very start.
			if(generationType == GenerationType.DOCUMENT_FRAGMENT) {
				// Removes the declaration, whatever attributes the transformer wrote into it.
				xmlDoc = xmlDoc.replaceFirst("^<\\?xml[^>]*\\?>", "");
			}
			return xmlDoc;
		} catch (TransformerConfigurationException e) {
			throw new XMLParseException(e);
		} catch (TransformerException e) {
			throw new XMLParseException(e);
		}
	}
	
	/**
	 * Produces the same serialization as toXml(), including the declaration.
	 */
	public String writeToString() {
		try {
			DOMSource d = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			StreamResult sr = new StreamResult(sw);
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer trans = transFactory.newTransformer();
			trans.transform(d, sr);
			return sw.toString();
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public static String nodeToString(Node node) throws XMLParseException {
		StringWriter sw = new StringWriter();
		
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Leaving out the declaration lets the text be embedded in other XML or passed to the
			// string constructor.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te) {
			throw new XMLParseException(te);
		} 
		
		return sw.toString();
	}
}
