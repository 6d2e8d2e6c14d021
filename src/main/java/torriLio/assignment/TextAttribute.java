package torriLio.assignment;

import java.io.Serializable;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

/**
 * Represents a String/CLOB data type in the database
 */
public class TextAttribute extends AbstractAttribute {
	
	/** options for string manipulation */
	public static class AttributeOptions extends AbstractAttribute.AttributeOptions implements Serializable {
		private static final long serialVersionUID = 6667544665731981884L;
		/** trim left? */
		public boolean lTrim;
		/** trim right? */
		public boolean rTrim;
		/** lowercase? uppercase? */
		public String  transform;
		/** substring mode (left, right, sub) */
		public String  substr;
		/** search pattern */
		public String  search;
		/** replacement */
		public String  replace;
		/** keep leftmost characters */
		public Integer left;
		/** keep rightmost characters */
		public Integer right;
		/** remove characters before a position */
		public Integer start;
		/** keep a number of characters */
		public Integer length;
	}
	private AttributeOptions options = new AttributeOptions();

	public TextAttribute() {
		super();
		Initialize();
	}

	/**
	 * Create an attribute with name
	 * @param name of the attribute
	 */
	public TextAttribute(String name) {
		super();
		setName(name);
		Initialize();
	}

	/** Setup type, default options */
	private void Initialize() {
		setType(Settings.typeCategory.TEXT);
		options.lTrim = false;
		options.rTrim = false;
		options.transform = "";
		options.substr = "";
		options.search = "";
		options.replace = "";
		options.left = null;
		options.right = null;
		options.start = null;
		options.length = null;
	}

	/**
	 * Adds statements for white space removal
	 * @param value original value (string or column)
	 * @return statement with white space removing function
	 */
	private String addTrim(String value) {
		if (options.lTrim && options.rTrim) {
			value = "TRIM(FROM " + value + ")";
		} else if (options.lTrim) {
			value = "LTRIM(" + value + ")";
		} else if (options.rTrim) {
			value = "RTRIM(" + value + ")";
		}
		return value;
	}

	/**
	 * Adds statement for upper or lower case
	 * @param value original value
	 * @return statement with case conversion
	 */
	private String addTransform(String value) {
		if (options.transform.equals("Lowercase")) {
			value = "LCASE(" + value + ")";
		} else if (options.transform.equals("Uppercase")) {
			value = "UCASE(" + value + ")";
		}
		return value;
	}

	/**
	 * Adds statement for string replacement
	 * @param value original value
	 * @return value with function call for replace()
	 */
	private String addReplace(String value) {
		if(!options.search.isEmpty()) {
			// quotes inside the literals are doubled to keep them literal
			String replacement = options.replace == null ? null : options.replace.replace("'", "''");
			value = "REPLACE(" + value
				+ ", '" + options.search.replace("'", "''") + "', '" + replacement + "')";
		}
		return value;
	}

	/**
	 * Add substring options (left, right, sub)
	 * @param value
	 * @return for all other options the unchanged value
	 */
	private String addSubstring(String value) {
		if(options.substr != null) {
			String which = options.substr;
			if (which.equals("right") && options.right != null) {
				value = "RIGHT(" + value + ", " + options.right + ")";
			} else if (which.equals("left") && options.left != null) {
				value = "LEFT(" + value + ", " + options.left + ")";
			} else if (which.equals("sub") && options.start != null) {
				if(options.length != null) {
					value = "SUBSTR(" + value + ", " + options.start + ", " + options.length + ")";
				} else {
					value = "SUBSTR(" + value + ", " + options.start + ")";
				}
			}
		}
		return value;
	}
	
	/**
	 * @param value original code statement
	 * @return add modifications of string attribute
	 */
	@Override
	public String getStatement(String value) {
		value = addTrim(value);
		value = addTransform(value);
		value = addReplace(value);
		value = addSubstring(value);
		return value;
	}
	
	/**
	 * @param value original value
	 * @return string value with quotes
	 */
	@Override
	public String prepare(String value) {
		String q = Settings.ENCLOSE_VARCHAR;
		return q + value.replace(q, q + q) + q;
	}

	@Override
	public Class<?> getValueType() {
		return String.class;
	}

	@Override
	public TextAttribute.AttributeOptions getOptions() {
		return options;
	}

	@Override
	public void setOptions(AbstractAttribute.AttributeOptions options) {
		this.options = (TextAttribute.AttributeOptions) options;
	}
}
