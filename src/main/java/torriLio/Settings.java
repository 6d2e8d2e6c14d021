package torriLio;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import torriLio.dataSources.SourceSettings;

import org.apache.log4j.Logger;

/**
 * Contains various global settings and parameter defaults
 */
public class Settings {
	//range of property restrictions
	public static enum restriction {
		NOT_ZERO,
		NOT_NEGATIVE,
		MIN_VALUE,
		MAX_VALUE,
		BETWEEN,
		NOT_BETWEEN,
		NOT_EQUAL,
		COLOR,
		MIN_LENGTH,
		MAX_LENGTH,
		PICTURE,
		AUDIO,
		VIDEO,
		LINK,
		ELEMENT_OF,
		NOT_ELEMENT_OF,
		GRADIENT
	}

	//range of attribute type categories
	public static enum typeCategory {INT, FLOAT, LIST, COLOR, TEXT, BIT, URL, MULTI, UNKNOWN}
	
	//the logger
	public static Logger log = Logger.getRootLogger();

	//name of Proxy server
	public static String defaultProxy = "";
	//port of Proxy server
	public static String defaultPort = "8080";
	//the name of the file that contains Amazon access keys
	public static String KEY_FILE = "keys.txt";
	//standard extension for data files
	public static String DATA_FILE_EXT="mva";
	//standard extension for option files
	public static String OPTIONS_FILE_EXT="mvo";
	//standard extension for XML result files
	public static String XML_FILE_EXT="xml";
	
	/**
	 * Returns the extension of a filename
	 * @param f filename
	 * @return extension of f or "" if f does not have an extension 
	 */
	private static String getExtension(String f) {
		String ext = "";
		//cut off extension
		int i = f.lastIndexOf('.');
		// The dot must be neither the first nor the last character: ".profile" and "name." give
		// "". "data.MVA" gives "mva".
		if (i > 0 &&  i < f.length() - 1)
			ext = f.substring(i + 1).toLowerCase();
		return ext;
	}
	
	/**
	 * Returns the main filename without extension
	 * @param f filename
	 * @return f without extension, or "" if f does not have an extension
	 */
	private static String getFilename(String f) {
		String name = "";
		//cut off extension
		int i = f.lastIndexOf('.');
		// Returns "" rather than f when there is no extension. "a.b.xml" gives "a.b".
		if (i > 0 &&  i < f.length() - 1)
			name = f.substring(0, i);
		return name;		
	}
	
	/**
	 * Replaces illegal characters in <b>name</b> with underscores
	 * @param name string
	 * @return name with illegal characters replaced
	 */
	public static String toValidFilename(String name) {
		// Each of : \ / * ? | < > becomes one underscore, e.g. "a/b:c" gives "a_b_c".
		return name.replaceAll("[:\\\\/*?|<>]", "_");
	}
	
	/**
	 * Returns a file with the given file name and extension
	 * @param fileName file name
	 * @param extension extension without leading dot, e.g. "xml"
	 * @return File
	 */
	public static File getFile(String fileName, String extension) {
		String ext = getExtension(fileName);

		// Only the three known extensions are stripped, compared in lower case. "res.MVA" with
		// "xml" gives "res.xml", but "notes.txt" gives "notes.txt.xml".
		if (ext.equals(DATA_FILE_EXT) || ext.equals(OPTIONS_FILE_EXT) || ext.equals(XML_FILE_EXT)) {
			fileName = getFilename(fileName);

		}

		fileName += "." + extension;
		
		try {
			// Relative names resolve against the working directory. Callers must handle null when
			// the canonical path fails.
			return new File(new File(fileName).getCanonicalPath());
		} catch (IOException e) {
			System.out.println("Cannot get canonical path for " + fileName + ": " + e);
			return null;
		}
	}

    //Map that contains attribute values of elements
	public static HashMap<String, Vector<String>> elements = new HashMap<String, Vector<String>>();

	//DB: use a database server
	public static boolean dbServer = false;
	//DB: name of the database
	public static String dbName = "torriLioDB";
	//DB: the prefix for all attribute tables
	public static String attributesTablePrefix = "Attributes_";
	//DB: the prefix for all views
	public static String viewPrefix = "V_";
	
	//Visualization: half of the main frames width
	public static double initVisible = 1.0;
	//Visualization: the width of the overview
	public static int overviewWidth = 200;
	//Visualization: the maximum height of the overview
	public static int overviewHeight = 200;
	//Visualization: zoom direction for mouse wheel (-1 => up, 1 => down)
	public static int zoomDirection = -1;
	//Visualization: zoom factor
	public static double zoomFactor = 1.1;

	//the name of the default root for tree based grouping
	public static String DEFAULT_ROOT = SourceSettings.SOURCE_UNKNOWN;
	//node for user request substring
	public static String REQUEST_NODE = "Request";
	
	//output to Bookshelf
	public static String OUTPUT_BOOK = "Bookshelf";
	//output to Solar system
	public static String OUTPUT_SOL = "Solar System";
	//unknown or undefined output
	public static String OUTPUT_UNKNOWN = "Unknown Output";
	
	//all outputs
	public static Vector<String> outputs = new Vector<String>();
	static {
		// Order of insertion is the order of the outputs vector.
		outputs.add(OUTPUT_BOOK);
		outputs.add(OUTPUT_SOL);
		outputs.add(OUTPUT_UNKNOWN);
	}
	
	//the default output for new assignments and visualization sections
	public static String defaultOutput = OUTPUT_BOOK;

	/* Various settings for table normalization */
	public static String ENCLOSE_VARCHAR = "'";
	public static String LIST_DELIMITER = " | ";
	
	public static String INDEX_COLUMN_NAME = "_INDEX_";
	public static String MARK_VIRTUAL = "_D_";
	public static String NUMBER_TOKEN = "~";
	public static String SOURCE_NAME_TAG = "SourceName";
	public static String SEARCH_STRING_TAG = "SearchString";

	public static String INDEX_PROPERTY_NAME = "_treeIndex_";	

    //the AIM sign
    public static String MARK_ASSIGNED = " <- ";
	
	//mapping of AIM properties to property types
	public static HashMap<String, typeCategory> aimTypes = new HashMap<String, typeCategory>();
	static{
		// Keys are lower case and HashMap lookup is case sensitive, so callers must use the same
		// case.
		aimTypes.put("titel", typeCategory.TEXT);
		aimTypes.put("urheber",typeCategory.TEXT);
		aimTypes.put("datum"  ,typeCategory.TEXT);
		aimTypes.put("kurzbeschreibung",typeCategory.TEXT);
		aimTypes.put("verleger",typeCategory.TEXT);
		aimTypes.put("copyrights",typeCategory.TEXT);
		aimTypes.put("format" ,typeCategory.TEXT);
		aimTypes.put("link"   ,typeCategory.URL);
		aimTypes.put("thema"  ,typeCategory.MULTI);
	}
}
