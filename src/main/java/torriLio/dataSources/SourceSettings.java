/*
 * Holds static settings for each data source: the source names, their hosts and request paths, the
 * XML element names that count as items, and the column-to-type maps that query results turn into
 * attributes. Static blocks run in textual order. amazonTypes stores references to the two
 * category maps while they are still empty, and the last block fills those same maps. The item
 * element names are written into Settings.elements, which FileQueryResult.readItems reads to tell
 * directories from files.
 */
package torriLio.dataSources;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import torriLio.Settings;
import torriLio.Settings.typeCategory;

public class SourceSettings {
	//constants
	public static String SOURCE_AMAZON = "Amazon";
	public static String SOURCE_FILE = "File System";
	public static String SOURCE_LIBSERVER = "libServer";
	public static String SOURCE_UNKNOWN = "Unknown Source";

	/**
	 * Category column maps keyed by column name; both start empty and receive the common columns
	 * plus their own in the last static block.
	 */
	private static HashMap<String,typeCategory> amazonBooksTypes = new HashMap<String,typeCategory>(); 	//additional: Author, Pages, ReleaseDate, PublicationDate
	private static HashMap<String,typeCategory> amazonElectronicsTypes = new HashMap<String,typeCategory>(); //additional: Brand, Color, Connectivity, Label, CPUSpeed, CPUSpeedUnits, CPUManufacturer, ProcessorCount, SystemMemorySize, SystemMemoryUnits, SystemMemoryType
	/**
	 * Maps a search index such as "Books" to its column types; its keys also produce the category
	 * source names below.
	 */
	private static HashMap<String,HashMap<String,typeCategory>> amazonTypes = new HashMap<String,HashMap<String,typeCategory>>(); 
	static {
		amazonTypes.put("Books", amazonBooksTypes);
		amazonTypes.put("Electronics", amazonElectronicsTypes);
	}
	/**
	 * Column types of the rows FileQueryResult.readItems writes. The modified columns hold day
	 * counts from ms2d, and SizeAll holds kilobytes. Size is INT, which is why readItems leaves
	 * sizes above Integer.MAX_VALUE empty.
	 */
	private static HashMap<String,typeCategory> fileSystemTypes;
	static {
		fileSystemTypes = new HashMap<String,typeCategory>();
		fileSystemTypes.put("Name", typeCategory.TEXT);
		fileSystemTypes.put("Level", typeCategory.INT);
		fileSystemTypes.put("Number", typeCategory.INT);
		fileSystemTypes.put("PathValue", typeCategory.FLOAT);
		fileSystemTypes.put("ParentID", typeCategory.INT);
		fileSystemTypes.put("Children", typeCategory.INT);
		fileSystemTypes.put("Path", typeCategory.TEXT);
		fileSystemTypes.put("Size", typeCategory.INT);
		fileSystemTypes.put("Files", typeCategory.INT);
		fileSystemTypes.put("SizeAll", typeCategory.FLOAT);
		fileSystemTypes.put("FilesAll", typeCategory.INT);
		fileSystemTypes.put("lastModified", typeCategory.INT);
		fileSystemTypes.put("lastModifiedAll", typeCategory.INT);
		fileSystemTypes.put("oldestModifiedAll", typeCategory.INT);
	}
	public static Vector<String> amazonSources;
	public static Vector<String> sources;
	public static String defaultSource;
	public static HashMap<String,String> hosts;
	public static HashMap<String,String> paths;
	public static int libServerPort;
	public static int libServerIntervalSize;
	public static String TMP_FILE_XML;
	public static String PUBLIC_KEY;
	public static String SECRET_KEY;
	public static String AMAZON_CHARSET;
	public static int MAX_PAGES;
	//only amazon
	private static HashMap<String,String> amazonParams;
	private static HashMap<String,typeCategory> amazonCommonTypes;
	static {
		amazonSources = new Vector<String>();
		// Each source name is SOURCE_AMAZON, a space and the index, e.g. "Amazon Books"; HashMap
		// key order decides their order.
		for (String index: amazonTypes.keySet()) {
			amazonSources.add(SOURCE_AMAZON + " " + index);
		}
		
		sources = new Vector<String>();
		sources.addAll(amazonSources); 
		sources.add(SOURCE_FILE);
		sources.add(SOURCE_UNKNOWN);

		// sources starts with the category sources, so the default is one of them; which one
		// depends on that key order.
		defaultSource = sources.firstElement();

		hosts = new HashMap<String,String>();
		for (String source: amazonSources) {
			hosts.put(source, "ecs.amazonaws.de");
		}
		// SOURCE_LIBSERVER gets host, path and element settings but is not added to sources.
		hosts.put(SOURCE_LIBSERVER, "localhost");

		paths = new HashMap<String,String>();
		for (String source: amazonSources) {
			paths.put(source,"/onca/xml");
		}
		paths.put(SOURCE_LIBSERVER, "");

		// Each source maps to the element names treated as items. For SOURCE_FILE only "directory"
		// elements recurse in readItems; all other children count as files.
		for (String source: amazonSources) {
			Settings.elements.put(source, new Vector<String>(Arrays.asList(new String[] { "Item" })));
		}
		Settings.elements.put(SOURCE_FILE, new Vector<String>(Arrays.asList(new String[] { "directory" })));
		Settings.elements.put(SOURCE_LIBSERVER, new Vector<String>(Arrays.asList(new String[] { "item" })));
		Settings.elements.put(SOURCE_UNKNOWN, new Vector<String>(Arrays.asList(new String[] { "Element" })));

		libServerPort = 8000;
		libServerIntervalSize = 5;
		TMP_FILE_XML = "tmp_file.xml";
		PUBLIC_KEY = "";
		SECRET_KEY = "";
		AMAZON_CHARSET = "UTF-8";
		MAX_PAGES = 10;

		//parameter without SearchIndex
		amazonParams = new HashMap<String,String>();
		amazonParams.put("AssociateTag","TestOnly");
		amazonParams.put("Service","AWSECommerceService");
		amazonParams.put("Version","2011-08-01");
		amazonParams.put("Operation","ItemSearch");
		amazonParams.put("Validate","False");
		amazonParams.put("Condition","All");
		amazonParams.put("ResponseGroup","Small,ItemAttributes,SalesRank,BrowseNodes,Images");
		amazonCommonTypes = new HashMap<String,typeCategory>();
		amazonCommonTypes.put("Title", typeCategory.TEXT);
		amazonCommonTypes.put("Binding", typeCategory.TEXT);
		amazonCommonTypes.put("Manufacturer", typeCategory.TEXT);
		amazonCommonTypes.put("Publisher", typeCategory.TEXT);
		amazonCommonTypes.put("Details", typeCategory.URL);
		amazonCommonTypes.put("Price", typeCategory.FLOAT);
		amazonCommonTypes.put("Currency", typeCategory.TEXT);
		amazonCommonTypes.put("FormattedPrice", typeCategory.TEXT);
		amazonCommonTypes.put("SalesRank", typeCategory.INT);
		amazonCommonTypes.put("ImageSmall", typeCategory.URL);
		amazonCommonTypes.put("ImageMedium", typeCategory.URL);
		amazonCommonTypes.put("ImageLarge", typeCategory.URL);
		amazonCommonTypes.put("Height", typeCategory.INT);
		amazonCommonTypes.put("Width", typeCategory.INT);
		amazonCommonTypes.put("Length", typeCategory.INT);
		amazonCommonTypes.put("Weight", typeCategory.INT);

		//books
		amazonBooksTypes.putAll(amazonCommonTypes);
		amazonBooksTypes.put("Author", typeCategory.TEXT);
		amazonBooksTypes.put("Pages", typeCategory.INT);
		amazonBooksTypes.put("ReleaseDate", typeCategory.TEXT);
		amazonBooksTypes.put("PublicationDate", typeCategory.TEXT);

		//electronics
		amazonElectronicsTypes.putAll(amazonCommonTypes);
		amazonElectronicsTypes.put("Brand", typeCategory.TEXT);
		amazonElectronicsTypes.put("Color", typeCategory.TEXT);
		amazonElectronicsTypes.put("Connectivity", typeCategory.TEXT);
		amazonElectronicsTypes.put("Label", typeCategory.TEXT);
		amazonElectronicsTypes.put("CPUSpeed", typeCategory.FLOAT);
		amazonElectronicsTypes.put("CPUSpeedUnits", typeCategory.TEXT);
		amazonElectronicsTypes.put("CPUManufacturer", typeCategory.TEXT);
		amazonElectronicsTypes.put("ProcessorCount", typeCategory.INT);
		amazonElectronicsTypes.put("SystemMemorySize", typeCategory.INT);
		amazonElectronicsTypes.put("SystemMemoryUnits", typeCategory.TEXT);
		amazonElectronicsTypes.put("SystemMemoryType", typeCategory.TEXT);
	}

	/**
	 * Returns the column types for a source name: a category source gets its map via its search
	 * index, and the file source gets fileSystemTypes. Any other name gets null, including
	 * SOURCE_LIBSERVER, SOURCE_UNKNOWN and a category name without a map.
	 */
	public static HashMap<String,typeCategory> getTypes(String source) {
		if (source.startsWith(SOURCE_AMAZON)) {
			return amazonTypes.get(getSearchIndex(source));
		}
		if (source.equals(SOURCE_FILE)) {
			return fileSystemTypes;
		}
		return null;
	}
	

	/**
	 * Strips every occurrence of SOURCE_AMAZON and the surrounding spaces: "Amazon Books" gives
	 * "Books", and a bare "Books" comes back unchanged.
	 */
	public static String getSearchIndex(String source) {
		return source.replace(SOURCE_AMAZON, "").trim();
	}

	/**
	 * Puts SearchIndex into the one shared map and returns that map itself, so each call
	 * overwrites the previous index for every holder of the map. The argument may be a full source
	 * name or a bare index.
	 */
	public static HashMap<String, String> getAmazonParams(String searchIndex) {
		amazonParams.put("SearchIndex", getSearchIndex(searchIndex));
		return amazonParams;
	}
}
