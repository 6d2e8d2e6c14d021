/*
 * Stand-in for net.matthaynes.xml.dirlist.XmlDirectoryListing (Matt Haynes' XML directory
 * listing, served by no registry): a small working replacement written from torriLio's callers.
 */
package net.matthaynes.xml.dirlist;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Writes a folder's tree as XML: a "directory" element per folder, nested as on disk,
 * and a "file" element per file, with name, absolutePath, size (files, in bytes) and
 * lastModified (in ms).
 */
public class XmlDirectoryListing {

	public void generateXmlDirectoryListing(File folder, OutputStream out) throws IOException {
		new XMLOutputter().output(new Document(listing(folder)), out);
		out.flush();
	}

	private Element listing(File f) {
		Element e = new Element(f.isDirectory() ? "directory" : "file");
		e.setAttribute("name", f.getName());
		e.setAttribute("absolutePath", f.getAbsolutePath());
		if (!f.isDirectory())
			e.setAttribute("size", "" + f.length());
		e.setAttribute("lastModified", "" + f.lastModified());
		File[] children = f.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File c : children)
				e.addContent(listing(c));
		}
		return e;
	}
}
