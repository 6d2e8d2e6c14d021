package torriLio.abstractDataClasses;

import java.awt.Color;
import java.net.URL;
import java.util.EnumSet;

import torriLio.Settings;

/**
 * Represents a module's property that can be set by the user, e.g. in a visualization module 
 * declare an IntProperty in the field list for the property "cube edge length". 
 * The user can assign a property to any attribute or global search option 
 * in the assignment module.
 */
public abstract class AbstractProperty<T> {
	protected String name = null;
	protected String description = null;
	protected EnumSet<Settings.restriction> restrictions = null;
	protected T initValue = null;
	protected Class<T> valueType;
	
	/**
	 * This must be set before isValidRestriction runs, because contains() is called on it.
	 */
	protected static EnumSet<Settings.restriction> allRestrictions;
	
	//add one or more restrictions
    public boolean addRestriction(Settings.restriction r) {
		// Every overload in this class rejects the restriction by returning false. Subclasses
		// override the forms they accept.
		return false;
	}
    public boolean addRestriction(Settings.restriction r, String text) {
		return false;
	}
    public boolean addRestriction(Settings.restriction r, Color color) {
		return false;
	}
    public boolean addRestriction(Settings.restriction r, Color[] grad) {
		return false;
	}
    public boolean addRestriction(Settings.restriction r, int limit) {
		return false;
	}
    public boolean addRestriction(Settings.restriction r, float limit) {
		return false;
	}
    public boolean addRestriction(Settings.restriction r, URL link) {
		return false;
	}
	//should not be used, implement only for abstract purpose
	public boolean addRestriction(Settings.restriction r, Object parameter) {
		return false;
	}
    public boolean addRestriction(Settings.restriction r, int lower_bound, int upper_bound) {
		return false;
	}
    public boolean addRestriction(Settings.restriction r, float lower_bound, float upper_bound) {
		return false;
	}
    protected String getRestrictionDescription() {
    	// Shown after "Restrictions: " in getDescription when no subclass supplies a text.
    	return "no";
    }
    
	/**
	 * Constructs an AbstractProperty<T> with given parameters
	 * @param name the name of the property
	 * @param type the value type
	 * @param description a description of what the property does
	 * @param initValue the initialization value
	 */
	public AbstractProperty(String name, Class<T> type, String description, T initValue) {
		this.valueType = type;
		this.name = name;
		this.description = description;
		this.initValue = initValue;
	}
	
	/**
	 * Returns a short description of the property, e.g. for a tool tip
	 * @return a short String describing the property
	 */
	public String getDescription() {
		// Layout: description, blank line, type line, init value line, blank line, then the
		// restrictions.
		return description + "\n\n"
			+ "Property Type: " + getTypeName() + "\n"
			+ "Init Value: " + getInitValueText() + "\n\n"
			+ "Restrictions: " + getRestrictionDescription();
	}
	
	/**
	 * Returns the name of the property type, e.g. for the assignment window
	 * @return the name of the property type
	 */
	public abstract String getTypeName();
	
	/**
	 * Checks if a restriction needs any parameters and raises
	 * the correct error messages
	 * 
	 * @param r the restriction that needs to be validated
	 * @param validRestrictions the valid restrictions for this instance
	 * @return true, if r is a valid restriction for this property, false otherwise
	 */
	protected boolean isValidRestriction(Settings.restriction r, EnumSet<Settings.restriction> validRestrictions) {
		if (!validRestrictions.contains(r)) {
			// The "not allowed" message appears only for a restriction outside allRestrictions.
			// The parameter message below is printed for every rejected restriction.
			if (!allRestrictions.contains(r))
				System.out.println( "Not allowed for property type " + valueType.toString() + ", restriction ignored: " + r.toString() );
			
			System.out.println( "Wrong number of parameter, restriction ignored: " + r.toString() );
			return false;
		}
		
		return true;
	}
	
	protected String formatRestriction(String restrictionText) {
		// Indents each restriction by two spaces and ends it with a newline, so several can be
		// joined in one list.
		return "  " + restrictionText + "\n";
	}
	
	/**
	 * Sets a property value for a certain metaphor
	 * @param metaphor the metaphor this property is set for
	 * @param value the new value of the property
	 */
	public abstract void setValue(AbstractMetaphor metaphor, Object value);

	/**
	 * return the value class of this object 
	 * @return Class<T> the value class of this property.
	 */
	public Class<T> getType(){
		return this.valueType;
	}
	
	/**
	 * @return the initialization value in printable form
	 */
	protected String getInitValueText() {
		// A null init value is shown as NULL.
		if (getInitValue() == null) return "NULL";
		return getInitValue().toString();
	}

	/**
	 * @return the init value
	 */
	public Object getInitValue() {
		return initValue;
	}
}
