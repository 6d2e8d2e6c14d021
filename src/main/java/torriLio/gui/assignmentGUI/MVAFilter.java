package torriLio.gui.assignmentGUI;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import torriLio.Settings;

/**
 * File filter for the file chooser: shows folders and assignment data files
 */
public class MVAFilter extends FileFilter {

	public boolean accept(File f) {
		// Only the name is lowercased, so the extension constant must be lowercase to match
		// anything.
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + Settings.DATA_FILE_EXT);
	}

	public String getDescription() {
		return "Assignment Data Files (*." + Settings.DATA_FILE_EXT + ")";
	}
}
