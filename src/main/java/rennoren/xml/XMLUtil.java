/*
 * Hands out a new namespace-unaware SAX XMLReader on each call, all built from one shared factory.
 * Each reader has external general entities turned off and sends entity lookups to
 * AppleEntityResolver.
 */
package rennoren.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import rennoren.AppleEntityResolver;

public final class XMLUtil {

	/**
	 * One factory is shared by every call, and each call gets its own new parser and reader from
	 * it.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

    public static XMLReader getParser() throws SAXException, ParserConfigurationException {
        SAXParser saxParser = factory.newSAXParser();
        XMLReader parser = saxParser.getXMLReader();
        // don't expand external general entities from the parsed document
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setEntityResolver(new AppleEntityResolver());
        return parser;
    }
}
