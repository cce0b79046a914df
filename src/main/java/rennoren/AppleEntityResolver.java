package rennoren;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AppleEntityResolver implements EntityResolver {

	private String dtdFileName;

	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {

		// Only this one system id is served from the bundled copy; returning null for any other id
		// leaves the parser to resolve it itself.
		if (systemId != null
				&& systemId.equals("http://www.apple.com/DTDs/PropertyList-1.0.dtd")) {
			
			// The path is relative to this class's package, so the DTD must ship inside the
			// rennoren resources folder.
			InputStream dtdFileStream = this.getClass().getResourceAsStream("resources/PropertyList-1.0.dtd");
			return new InputSource(new InputStreamReader(dtdFileStream));

		} else {
			return null;
		}
	}

}
