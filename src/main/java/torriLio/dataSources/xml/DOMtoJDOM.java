/*
 * Converts a W3C DOM document to JDOM once, in the constructor; if conversion fails, getDoc
 * returns null.
 */
package torriLio.dataSources.xml;

import org.jdom.Document;
import org.jdom.input.DOMBuilder;

public class DOMtoJDOM {
	Document doc;

	public DOMtoJDOM(org.w3c.dom.Document docIn) {
		super();
		try {
			DOMBuilder builder = new DOMBuilder();
			doc = builder.build(docIn);
		} catch (Exception ex) {
		}
	}

	public Document getDoc() {
		return doc;
	}

}
