package torriLio.abstractDataClasses;

import javax.swing.JPanel;

import torriLio.Settings;

/**
 * This is the abstract class for all attribute editors.
 */
public abstract class AbstractEditAttribute extends JPanel {
	protected AbstractAttribute attribute = null;
	
	/**
	 * default constructor
	 */
	public AbstractEditAttribute() {
	}
	
	/**
	 * @return the attribute value being edited
	 */
	public abstract AbstractAttribute getAttribute();
	
	/**
	 * Returns the type of this AbstractEditAttribute
	 * @return the type category of this attribute editor
	 */
	public abstract Settings.typeCategory getAttributeType();
	
	/**
	 * Writes the preset options from the editing components into the 
	 * attribute's AttributeOptions.
	 */
	public abstract void writeAttributeOptions();
	
	/**
	 * Loads the attribute's AttributeOptions and restores the values
	 * within the attribute settings components.
	 */
	public abstract void loadAttributeOptions();
	
	/**
	 * Parses a string to an integer
	 *
	 * @param s the string to parse
	 * @return the parsed integer value or null in case of an format exception
	 */
	public Integer getInt(String s) {
		try {
			// Surrounding spaces are allowed, so " 42 " gives 42. s must not be null, because only
			// NumberFormatException is caught.
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException nfe) {
			return null;
		}
	}
	
	/**
	 * Parses a string to a float
	 *
	 * @param s the string to parse
	 * @return the parsed float value or null in case of an format exception
	 */
	public Float getFloat(String s) {
		try {
			// Float syntax is accepted, so "1e3" gives 1000.0. A null s is not caught here either.
			return Float.parseFloat(s.trim());
		}
		catch (NumberFormatException nfe) {
			return null;
		}
	}
	
	/**
	 * @param attribute the attribute whose value is edited in this editor
	 */
	public void setAttribute( AbstractAttribute attribute ) {
		// A rejected argument leaves the previously set attribute unchanged.
		if( attribute == null ) {
			System.out.println( "Cannot set attribute to NULL in " + this.getClass().getSimpleName() );
			return;
		}
		// The attribute's type must equal this editor's type category.
		if( attribute.getType() != this.getAttributeType() ) {
			System.out.println( "Attribute type \"" + attribute.getTypeName() 
				+ "\" wrong for " + this.getClass().getSimpleName()
				+ " of type \"" + AbstractAttribute.typeToName( this.getAttributeType() ) + "\"" );
			return;
		}
		this.attribute = attribute;
	}
}
