package torriLio.abstractDataClasses;

import java.io.Serializable;
import java.util.Hashtable;

import torriLio.Settings;
import torriLio.assignment.BitAttribute;
import torriLio.assignment.ColorAttribute;
import torriLio.assignment.FloatAttribute;
import torriLio.assignment.IntAttribute;
import torriLio.assignment.LinkAttribute;
import torriLio.assignment.ListAttribute;
import torriLio.assignment.MultiAttribute;
import torriLio.assignment.TextAttribute;
import torriLio.assignment.UnknownAttribute;

/**
 * This abstract class describes all attributes that are part of elements. 
 * Attributes are objects of a certain type (e.g. Text, Int, Set, ...) and hold the actual value of an element's attribute.
 */
public abstract class AbstractAttribute {
	/**
	 * Every typeCategory needs an entry here, otherwise getCreateStatement appends the text "null"
	 * as the column type.
	 */
	protected static Hashtable<Settings.typeCategory, String> toDBType = new Hashtable<Settings.typeCategory, String>(); 
	static {
		toDBType.put( Settings.typeCategory.INT       , "INTEGER" ); 
		toDBType.put( Settings.typeCategory.FLOAT     , "FLOAT" ); 
		toDBType.put( Settings.typeCategory.LIST      , "LONGVARCHAR" );   //store list as text
		toDBType.put( Settings.typeCategory.COLOR     , "LONGVARCHAR" );   //store color as text
		toDBType.put( Settings.typeCategory.TEXT      , "LONGVARCHAR" ); 
		toDBType.put( Settings.typeCategory.BIT       , "BOOLEAN" ); 
		toDBType.put( Settings.typeCategory.URL       , "LONGVARCHAR" );   //store URLs as Text
		toDBType.put( Settings.typeCategory.MULTI     , "LONGVARCHAR" );   //store multi-selections as text
		toDBType.put( Settings.typeCategory.UNKNOWN   , "LONGVARCHAR" );   //unknown
	}
	
	//Mapping: Type category to class
	private static Hashtable<Settings.typeCategory, Class<? extends AbstractAttribute>> toClass 
		= new Hashtable<Settings.typeCategory, Class<? extends AbstractAttribute>>();
	static {
		// Each class needs an accessible no-argument constructor, because getNewAttribute creates
		// instances with newInstance().
		toClass.put( Settings.typeCategory.INT       , IntAttribute.class ); 
		toClass.put( Settings.typeCategory.FLOAT     , FloatAttribute.class ); 
		toClass.put( Settings.typeCategory.LIST      , ListAttribute.class ); 
		toClass.put( Settings.typeCategory.COLOR     , ColorAttribute.class ); 
		toClass.put( Settings.typeCategory.TEXT      , TextAttribute.class ); 
		toClass.put( Settings.typeCategory.BIT       , BitAttribute.class ); 
		toClass.put( Settings.typeCategory.URL       , LinkAttribute.class ); 
		toClass.put( Settings.typeCategory.MULTI     , MultiAttribute.class ); 
		toClass.put( Settings.typeCategory.UNKNOWN   , UnknownAttribute.class ); 
	}
	
	//Mapping: Type category to display text
	private static Hashtable<Settings.typeCategory, String> toText
		= new Hashtable<Settings.typeCategory, String>();
	static {
		// typeToName and getTypeName return null for a category without an entry.
		toText.put( Settings.typeCategory.INT       , "Integer" ); 
		toText.put( Settings.typeCategory.FLOAT     , "Floating Point" );
		toText.put( Settings.typeCategory.LIST      , "Set" ); 
		toText.put( Settings.typeCategory.COLOR     , "Color" ); 
		toText.put( Settings.typeCategory.TEXT      , "Text" ); 
		toText.put( Settings.typeCategory.BIT       , "Boolean" ); 
		toText.put( Settings.typeCategory.URL       , "Link" ); 
		toText.put( Settings.typeCategory.MULTI     , "Multi" ); 
		toText.put( Settings.typeCategory.UNKNOWN   , "Unknown" ); 
	}

	//the attribute's name
	private String name = null;
	//the value type of the attribute
	private Settings.typeCategory type = Settings.typeCategory.UNKNOWN; 
	//may SQL Engine automatically change the attribute type?
	private boolean autocast = true;

	//when changing an attribute class to another, the options are stored here
	private AttributeOptions options;

	/**
	 * An AttributeOptions object is used for backing-up options when the 
	 *  attribute is cast to another type.
	 */
	public static class AttributeOptions implements Serializable {}
	
	/**
	 * @return the options
	 */
	public AttributeOptions getOptions() {
		return options;
	}

	/**
	 * @param options the options to set
	 */
	public void setOptions(AttributeOptions options) {
		this.options = options;
	}

	/**
	 * Default constructor: used to create attributes reflectively (see getNewAttribute(Settings.typeCategory, String))
	 *  
	 */
	protected AbstractAttribute() {
	}
	
	/**
	 * Creates a new Attribute object
	 * @param type the attribute's value type
	 * @param name the attribute's name
	 * @return AbstractAttribute, or null if it cannot be created
	 */
	public static AbstractAttribute getNewAttribute(Settings.typeCategory type, String name) {
		AbstractAttribute attribute;
		

		try {
			// A missing mapping throws NullPointerException, and a missing default constructor
			// also fails. Both are caught, so callers must check for null.
			attribute = toClass.get( type ).newInstance();
		}
		catch (Exception e) {
			System.out.println("Error creating attribute: " + e);
			return null;
		}
		
		// Type and name are set only after construction, so subclass constructors see a null name
		// and type UNKNOWN.
		attribute.setType( type );
		attribute.setName( name );
		
		return attribute;
	}
	
	/**
	 * Returns the statement a value of this type (e.g. IntAttribute) has
	 * within a row result query in long search
	 * @return a statement that can be used as column reference 
	 */
	public String getStatement() {
		// The name is wrapped in double quotes as an SQL identifier, so case and special
		// characters are kept: Price becomes "Price".
		return "\"" + name + "\"";
	}
	
	/**
	 * Returns the selected statement for a value of this type (e.g. IntAttribute),
	 * this is usually the name, only enclosed is special characters
	 * @return the statement (reference) for this attribute
	 */
	public String getSelectedStatement() {
		return getStatement();
	}

	/**
	 * Encapsulates a sourceStatement (e.g. MIN(int1)) with the attribute's specific
	 * statement, e.g. if int1 is a float attribute, encapsulate it in ROUND(MIN(int1)).
	 * 
	 * @param sourceStatement simple statement that needs to be modified
	 * @return encapsulated sourceStatement
	 */
	public String getStatement( String sourceStatement ) {
		// The default returns the statement unchanged; subclasses may wrap it, e.g. in ROUND().
		return sourceStatement;
	}
	
	/**
	 * @return the SQL create statement for this AbstractAttribute
	 */
	protected String getCreateStatement() {
		// An INT attribute named count gives "count" INTEGER.
		return "\"" + name + "\" " + toDBType.get( type );
	}

	/**
	 * Prepares the select statement pattern for a certain value type (e.g. Text
	 * can be enclosed or lowercased)
	 * @param statement the SQL statement pattern
	 * @return the prepared statement (still pattern)
	 */
	protected String prepare( String statement ) {
		return statement;
	}
	
	/**
	 * @param value the value that is inserted e.g. ~1
	 * @return value ready to insert, e.g. also encapsulated in a pair of parentheses 
	 * or not at all, e.g. if value is an Integer
	 */
	protected String getInsertStatement(String value) {
		// A null value becomes the SQL literal null and is never passed to prepare.
		if (value == null) {
			return "null";
		}
		
		return prepare(value);
	}
	
	/**
	 * @return the attribute's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the new name for this attribute
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the attribute's type category
	 */
	public Settings.typeCategory getType() {
		return type;
	}
	
	/**
	 * @return the name of the attribute's type category
	 */
	public String getTypeName() {
		return toText.get(getType());
	}

	/**
	 * Get the display name for a type
	 * @param type the type whose display name is requested
	 * @return the display name of type
	 */
	public static String typeToName(Settings.typeCategory type) {
		return toText.get(type);
	}

	
	/**
	 * @param type the type category of the attribute value
	 */
	protected void setType(Settings.typeCategory type) {
		this.type = type;
	}

	/**
	 * return the value class of this object 
	 * @return the value class of this attribute
	 */
	public abstract Class<?> getValueType();

	/**
	 * Sets the attribute's restrictions from the assigned property
	 * @param property the AbstractProperty this attribute is based on
	 *  (e.g. IntAttribute based on IntProperty with "min-value" restriction)
	 */
	public void setRestrictions(AbstractProperty<?> property) {
		
	}

	/**
	 * @return the autocast
	 */
	public boolean isAutocast() {
		return autocast;
	}

	/**
	 * @param autocast the autocast to set
	 */

	protected void setAutocast(boolean autocast) {
		this.autocast = autocast;
	}
}
