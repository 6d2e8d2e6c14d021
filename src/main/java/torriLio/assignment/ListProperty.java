package torriLio.assignment;

import java.util.ArrayList;

import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;

/**
 * Represents list properties which allow one representation
 * out of a predefined list of enumerated constants
 */
public class ListProperty extends AbstractProperty<Enum<?>> {
	
	/** initial value (no null pointer allowed) */
	private Enum<?> initValue;
	
	/**
	 * Create the property with an enum class (for restrictions)
	 * and an initial value
	 * @param name name of the property
	 * @param description information
	 * @param type enumeration type
	 * @param initVal initial setting
	 */
	public ListProperty(String name, String description, Class<Enum<?>> type, Enum<?> initVal) {
		super(name, type, description, initVal == null ? type.getEnumConstants()[0] : initVal);
		if(initVal == null) {
			System.out.println("NULL not allowed as initValue for " 
					+ this.getClass().getSimpleName()
					+": setting initValue for " + this.name + " to \"" 
					+ this.getInitValue().toString() + "\"");
		}
		this.initValue = (Enum<?>)this.getInitValue();
	}
	
	@Override
	public String getTypeName() {
		return "Set";
	}
	
	/**
	 * @return a list of possible values for the property
	 */
	@Override
	public String getRestrictionDescription() {
		String result = "";
		for(Enum<?> value: getType().getEnumConstants()) {
			result += formatRestriction(value.toString());
		}
		if(result != "") {
			result = "list of allowed values\n" + result;
		} else {
			result = "no allowed values defined";
		}
		return result;
	}
	
	/**
	 * @return access to the enum values
	 */
	public String[] getListValues() {
		ArrayList<String> result = new ArrayList<String>();
		for(Enum<?> value: getType().getEnumConstants()) {
			result.add(value.toString());
		}
		return result.toArray(new String[0]);
	}

	/**
	 * Checks the values if some property is supplied
	 * @param value an enum value
	 * @return initValue if illegal or nothing is given,
	 * otherwise the parameter itself is returned
	 */
	private Enum<?> applyRestrictions(String value) {
		if(initValue == null) {
			return null;
		}
		Enum<?> result = null;
		try {
			result = Enum.valueOf(initValue.getClass(), value);
		} catch (IllegalArgumentException e) {
			System.out.println("Illegal value found: \"" + value + "\" in "
				+ getClass().getSimpleName() + " " + name + ", using \"" + initValue + "\" instead");
			result = initValue;
		} catch (NullPointerException e) {
			System.out.println("Illegal value found: NULL in "
					+ getClass().getSimpleName() + " " + name + ", using \"" + initValue + "\" instead");
			result = initValue;
		}
		return result;
	}
	
	@Override
	public void setValue(AbstractMetaphor metaphor, Object value) {
		metaphor.setProperty(name, applyRestrictions((String) value));
	}
}
