package xmlparser;

import java.io.StringReader;
import java.util.ArrayDeque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base of the XML parsers. Every element start is reported, a leaf element's text is reported
 * as a value of its parent element, and only the end of an element holding other elements is
 * reported, so a parser can close one record per container.
 */
public class BaseXmlHandler extends DefaultHandler {
	private final ArrayDeque<String> elements = new ArrayDeque<>();
	private final ArrayDeque<Boolean> hasChildren = new ArrayDeque<>();
	private final StringBuilder text = new StringBuilder();

	/**
	 * Parses the XML text. Malformed XML stops the parse; the values read before it stay.
	 */
	public void parseXml(String xml) {
		elements.clear();
		hasChildren.clear();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), this);
		} catch (Exception e) {
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (!hasChildren.isEmpty()) {
			hasChildren.pop();
			hasChildren.push(true);
		}
		String name = localName == null || localName.isEmpty() ? qName : localName;
		elements.push(name);
		hasChildren.push(false);
		text.setLength(0);
		handleStart(name);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elements.pop();
		if (hasChildren.pop()) {
			handleEnd(name);
		} else {
			handleValue(elements.isEmpty() ? "" : elements.peek(), name, text.toString().trim());
		}
		text.setLength(0);
	}

	protected void handleStart(String name) {
		onStartElement(name);
	}

	protected void handleValue(String elementName, String key, String value) {
		onValue(elementName, key, value);
	}

	protected void handleEnd(String name) {
		onEndElement(name);
	}

	protected void onStartElement(String name) {
	}

	protected void onValue(String elementName, String key, String value) {
	}

	protected void onEndElement(String name) {
	}
}
