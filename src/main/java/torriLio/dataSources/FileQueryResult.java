/*
 * Turns a local directory into table rows. A background thread writes an XML listing of the folder
 * to a temporary file and parses it back. readItems then walks the directory elements depth-first,
 * inserting one row per directory with its own and its subtree totals. refreshOutput repeats the
 * walk on the document XMLTree already holds, without touching the disk. Both paths finish on the
 * Swing event thread, rebuilding outputGraphics from getAllRows when asked and then calling
 * refreshTree.
 */
package torriLio.dataSources;

import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.swing.SwingUtilities;

import torriLio.Settings;
import torriLio.Settings.typeCategory;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.abstractDataClasses.AbstractVisualization;
import torriLio.dataSources.xml.XMLTree;

import net.matthaynes.xml.dirlist.XmlDirectoryListing;

import org.jdom.Element;
import org.jdom.Namespace;

public class FileQueryResult extends AbstractQueryResult {
	
	public FileQueryResult(String resultType, AbstractVisualization output, ActionListener main) {
		super(resultType, output, main);
	}
	
	/**
	 * Adds one attribute per column that SourceSettings lists for resultType, keyed by column
	 * name; for the file source these are the column names readItems fills.
	 */
	protected void initAttributes() {
		super.initAttributes();
		Iterator<Entry<String, typeCategory>> i = SourceSettings.getTypes(resultType).entrySet().iterator();
		while (i.hasNext()) {
			Entry<String, typeCategory> entry = i.next();
			attributes.put(entry.getKey(), AbstractAttribute.getNewAttribute(entry.getValue(), entry.getKey()));
		}
	}
	
	/**
	 * Converts an epoch-millisecond timestamp into whole days before now, rounded to the nearest
	 * day and returned as text; null gives null. Example: a timestamp 36 hours old gives 1.5,
	 * which rounds to 2. The clock is read as a double, so the divisions keep fractions until the
	 * rounding.
	 */
	private String ms2d(Long ms) {
		if (ms == null) {
			return null;
		}
		double today = Calendar.getInstance().getTimeInMillis(); 
		long days = Math.round((today-ms)/1000/60/60/24);
		return ""+days;
	}
	
	/**
	 * Visits one directory element and, recursively, every child whose name Settings.elements
	 * lists for this result type; any other child counts as a file of this directory. Rows are
	 * inserted after all subdirectories are done, so a child's row precedes its parent's. Returns
	 * the subtree's file count, byte total, newest and oldest timestamp, which the caller folds
	 * into its own totals.
	 */
	protected long[] readItems(Element dir, int level, Integer parentID, int number, float path) {

		final HashMap<String, String> row = new HashMap<String, String>();

		int files = 0;
		int allFiles = 0;
		int children = 0;
		long allSize = 0;
		// Starting values for the max and min; they stay at these extremes when the subtree yields
		// no timestamp.
		long lastModifiedAll = Long.MIN_VALUE;
		long oldest = Long.MAX_VALUE;
		row.put(Settings.INDEX_COLUMN_NAME, dir.getAttributeValue(Settings.INDEX_COLUMN_NAME));
		// The directory's own size attribute seeds the direct size; the sizes of its direct files
		// are added below.
		long size = toInt(dir.getAttributeValue("size"));
		Long modified = toLong(dir.getAttributeValue("lastModified"));
		// Places each directory on a decimal scale: its sibling number, shifted by its level.
		// Example: the root (level 0, number 0) gives 0; its third subdirectory (number 2, level
		// 1) adds 2*1000/10 = 200; that one's fourth subdirectory (number 3, level 2) adds 30,
		// giving 230.
		path += number * 1000/Math.pow(10, level);

		Iterator<? super Element> i = dir.getChildren().iterator();
		while (i.hasNext()) {
			Element c = (Element) i.next();
			
			if (Settings.elements.get(getResultType()).contains(c.getName())) {
				// The child gets this directory's index value as its parent ID and the count of
				// subdirectories seen so far as its number, so numbering is zero-based among
				// subdirectories only.
				long[] sub = readItems(c, level+1, toInteger(dir.getAttributeValue(Settings.INDEX_COLUMN_NAME)), children, path);
				allFiles += sub[0];
				allSize += sub[1];
				lastModifiedAll = Math.max(lastModifiedAll, sub[2]);
				oldest = Math.min(oldest, sub[3]);
				children++;
			}
			else {
				size += toLong(c.getAttributeValue("size"));
				files++;
				Long m = toLong(c.getAttributeValue("lastModified"));
				if (m != null) {
					// The directory's own lastModified becomes the newest of itself and its direct
					// files, while the subtree bounds take in every file.
					modified = Math.max(modified, m);
					lastModifiedAll = Math.max(lastModifiedAll, m);
					oldest = Math.min(oldest, m);
				}
			}
		}
		// The totals returned by subdirectories already cover the descendants; adding the direct
		// counts makes them cover the whole subtree.
		allFiles += files;
		allSize += size;
		//convert bytes to kB
		float kB = (float)allSize/1024;
		if (modified != null) {
			// The directory's own timestamp joins the subtree bounds as well.
			lastModifiedAll = Math.max(lastModifiedAll, modified);
			oldest = Math.min(oldest, modified);	
		}
		row.put("Name", dir.getAttributeValue("name"));
		row.put("Level", ""+level);
		row.put("Number", ""+number);
		row.put("PathValue", ""+path);
		row.put("ParentID", ""+parentID);
		row.put("Children", ""+children);
		row.put("Path", dir.getAttributeValue("absolutePath"));
	
		row.put("lastModified", ms2d(modified));
		//the Size column holds an integer: a larger sum is left empty, SizeAll still counts it
		row.put("Size", size > Integer.MAX_VALUE ? null : ""+size);
		row.put("Files", ""+files);
		row.put("lastModifiedAll", ms2d(lastModifiedAll));
		row.put("oldestModifiedAll", ms2d(oldest));
		row.put("SizeAll", ""+kB);
		row.put("FilesAll", ""+allFiles);

		insertRow(row);
		
		// The totals stay in bytes and milliseconds; only the SizeAll column is converted to
		// kilobytes.
		return new long[] {allFiles, allSize, lastModifiedAll, oldest};
	}
	
	/**
	 * Returns at once; the scan runs on the thread stored in the inherited thread field.
	 */
	public void showResult(final String searchString, final boolean showGraphics) {		
		super.showResult(searchString, showGraphics);
		//start thread
		thread = new Thread() {
			public void run() {
				//generating tree
				File folder = null;
				BufferedOutputStream out = null;
				BufferedReader in = null;
				Element root = null;
				
				//open directory or file to list
				try {
					folder = new File(searchString);
					if (!folder.isDirectory()) {
						Settings.log.error("No valid directory: \"" + searchString + "\"");
						System.out.println("Hallo!");
						return;
					}
				}
				catch (Exception e) {
					Settings.log.error("Incorrect file or folder \"" + searchString + "\": " + e);
					return;
				}
		
				// Asks XMLTree for a new tree for this result type and folder before the listing
				// is added.
				XMLTree.getNewTree(getResultType(), searchString);
				//temporary file for result
				File f = new File(".", SourceSettings.TMP_FILE_XML);
				//overwrite old file
				if (f.exists()) {
					f.delete();
				}
				
				//read files
				try {
					// The listing goes to a fixed file name in the working directory and is read
					// back. An IOException here leaves in as null, which the check below turns
					// into an early return.
					f.createNewFile();
					out = new BufferedOutputStream(new FileOutputStream(f));
					new XmlDirectoryListing().generateXmlDirectoryListing(folder, out);
					out.close();
					//read file back into reader
					in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				}
				catch(IOException e) {
					Settings.log.error("Error using file: " + f.getPath() + " " + e);
				}
								
				Settings.log.info("adding document...");
				if (in != null) root = addXMLDocument(in).getRootElement();
				if (root == null) {
					refreshTree();
					Settings.log.error("no root found: " + getClass().getCanonicalName());
					return;
				}
				Settings.log.info("reading attributes...");
				// Starts the walk at level 0 with no parent, number 0 and path value 0.
				long[] info = readItems(root, 0, null, 0, 0);
				Settings.log.info( 
						"allFiles:"+info[0] + 
						" allSize(MB):"+(info[1] / 1024) + 
						" lastModifiedAll:"+ms2d(info[2]) +
						" oldest:"+ms2d(info[3])
				);
				
				// Visualization and tree updates are handed to the Swing event thread, since Swing
				// components should be touched only there.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							outputGraphics.init();
							if (showGraphics) {
								Settings.log.info("building visualization...");
								outputGraphics.addElements(getAllRows());
								outputGraphics.finishGraphics();
							}
							refreshTree();
						}
						catch (Exception e) {
							Settings.log.error("Error reading DB: ");
							e.printStackTrace();
						}
					}
				});
			}
		};
		thread.start();
	}
	
	/**
	 * Rebuilds the rows from the document XMLTree already holds, instead of listing the disk
	 * again.
	 */
	public void refreshOutput(final boolean showGraphics) {
		super.refreshOutput(showGraphics);
		thread = new Thread() {
			public void run() {
				Settings.log.info("refreshing output...");
				Element root = XMLTree.getDocument().getRootElement();
				if (root == null) {
					refreshTree();
					return;
				}
				Namespace ns = root.getNamespace();
				// getContentSize counts every content node of the root, text included. The walk
				// therefore runs only when the root holds exactly one node, and it starts from the
				// "directory" child in the root's namespace.
				if (root.getContentSize() < 1) {
					Settings.log.info("root has no children");
					refreshTree();
					return;
				}
				if (root.getContentSize() > 1) {
					Settings.log.error("only one directory awaited as root: " + getClass().getCanonicalName());
					refreshTree();
					return;
				}
				root = root.getChild("directory", ns);
				if (root == null) {
					Settings.log.error("no directory found: " + getClass().getCanonicalName());
					refreshTree();
					return;
				}
				Settings.log.info("reading attributes...");
				long[] info = readItems(root, 0, null, 0, 0);
				Settings.log.info(
						"allFiles:"+info[0] + 
						" allSize(MB):"+(info[1] / 1024) + 
						" lastModifiedAll:"+ms2d(info[2]) + 
						" oldest:"+ms2d(info[3])
				);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							outputGraphics.init();
							if (showGraphics) {
								Settings.log.info("building visualization...");
								outputGraphics.addElements(getAllRows());
								outputGraphics.finishGraphics();
							}
							refreshTree();
						}
						catch (Exception e) {
							Settings.log.error("Error reading DB: ");
							e.printStackTrace();
						}
					}
				});
			}
		};	
		thread.start();
	}
}
