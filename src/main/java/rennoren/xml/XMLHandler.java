/*
 * Base SAX handler for the iTunes passes. It keeps a stack of the names of open elements and
 * collects the text of the current element. At each element end it calls the subclass's
 * processValue, while the ending element is still on top of the path, and then clears the text.
 */
package rennoren.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

abstract class XMLHandler extends DefaultHandler {

    protected Stack<String> path = new Stack<String>();
    protected String value = "";

	public void startElement(String namespace, String localname, String qname, Attributes atts) throws SAXException {
        path.add(qname);
        // Text before a child element belongs to its parent, not to the child's value
        value = "";
    }

    /**
     * processValue runs before the pop, so at "</key>" the path still ends in "key". For a
     * container element, value holds only the text that follows its last child.
     */
    public void endElement(String namespace, String localname, String qname) throws SAXException {
        processValue();
        value = "";
        path.pop();

    }

    /**
     * SAX may deliver one element's text in several chunks, so the chunks are appended rather than
     * assigned.
     */
    public void characters(char[] ch, int start, int len) {
        value += new String(ch, start, len);
    }

    abstract void processValue() throws SAXException;

}
