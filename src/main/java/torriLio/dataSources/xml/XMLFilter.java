package torriLio.dataSources.xml;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import torriLio.Settings;

/**
 * File filter for the file chooser: shows folders and XML result files
 */
public class XMLFilter extends FileFilter {

	public boolean accept(File f) {
		// Only the name is lowercased, so the extension constant must be lowercase to match.
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + Settings.XML_FILE_EXT);
	}

	public String getDescription() {
		return "XML Result Files (*." + Settings.XML_FILE_EXT + ")";
	}
}
