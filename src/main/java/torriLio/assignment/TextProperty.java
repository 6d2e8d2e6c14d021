package torriLio.assignment;

import java.util.EnumMap;
import java.util.EnumSet;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;

/**
 * Represents string properties (text) which allow to define minimum
 * or maximum length or the exclusion of a specific string
 */
public class TextProperty extends AbstractProperty<String> {

	protected static EnumSet<Settings.restriction> singleParameter;
	protected static EnumSet<Settings.restriction> textParameter;

	protected EnumMap<Settings.restriction, Integer> singleRestrictions;
	protected EnumMap<Settings.restriction, String>  textRestrictions;
	
	/**
	 * Create empty property
	 */
	public TextProperty() {
		super("", String.class, "", "");
		singleParameter = EnumSet.of(Settings.restriction.MIN_LENGTH, Settings.restriction.MAX_LENGTH);
		textParameter   = EnumSet.of(Settings.restriction.NOT_EQUAL);
		allRestrictions = EnumSet.copyOf(singleParameter);
		allRestrictions.addAll(textParameter);
		singleRestrictions = new EnumMap<Settings.restriction, Integer>(Settings.restriction.class);
		textRestrictions   = new EnumMap<Settings.restriction, String>(Settings.restriction.class);
	}
	
	/**
	 * Initialize the property with a name, description and initial value
	 * @param name identifier of the property
	 * @param description additional information
	 * @param initValue first representation
	 */
	public TextProperty(String name, String description, String initValue) {
		super(name, String.class, description, initValue);
		singleParameter = EnumSet.of(Settings.restriction.MIN_LENGTH, Settings.restriction.MAX_LENGTH);
		textParameter   = EnumSet.of(Settings.restriction.NOT_EQUAL);
		allRestrictions = EnumSet.copyOf(singleParameter);
		allRestrictions.addAll(textParameter);
		singleRestrictions = new EnumMap<Settings.restriction, Integer>(Settings.restriction.class);
		textRestrictions   = new EnumMap<Settings.restriction, String>(Settings.restriction.class);
	}
	
	@Override
	public String getTypeName() {
		return "Text";
	}
	
	/**
	 * @param option type of restriction
	 * @param value given restriction paramater
	 * @return true if a string paramater is valid
	 */
	@Override
	public boolean addRestriction(Settings.restriction option, String value) {
		if(super.isValidRestriction(option, textParameter)) {
			this.textRestrictions.put(option, value);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @param option type of restriction
	 * @param limit
	 * @return true if an integer paramater is valid
	 */
	@Override
	public boolean addRestriction(Settings.restriction option, int limit) {
		if(super.isValidRestriction(option, singleParameter)) {
			this.singleRestrictions.put(option, limit);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return textual representation of restrictions
	 */
	@Override
	public String getRestrictionDescription() {
		String result = "";
		for(Settings.restriction option: singleRestrictions.keySet()) {
			Integer limit = singleRestrictions.get(option);
			result +=
				formatRestriction(option.toString() + " " + limit);
		}
		for(Settings.restriction option: textRestrictions.keySet()) {
			String limit = textRestrictions.get(option);
			result +=
				formatRestriction(option.toString() + " " + limit);
		}
		if(result != "") {
			result = "\n" + result;
		} else {
			result = "no";
		}
		return result;
	}
	
	/**
	 * Checks the values if some string restrictions are supplied
	 * @param value
	 * @return null if too short or excluded, the truncated value if too long,
	 * otherwise the parameter itself is returned
	 */
	private String applyRestrictions(String value) {
		if(value == null) {
			return null;
		}
		
		for(Settings.restriction option: singleRestrictions.keySet()) {
			Integer limit = singleRestrictions.get(option);

			switch(option) {

				case MIN_LENGTH:
					if(value.length() < limit) {
						return null;
					}
					break;
				case MAX_LENGTH:
					if(value.length() > limit) {
						value = value.substring(0, limit);
					}
					break;

				default:
					System.out.println("Illegal restriction found: " + option 
						+ "in singleRestrictions of" + this.getClass().getSimpleName() 
						+ " " + name);
					break;
			}
		}

		for(Settings.restriction option: textRestrictions.keySet()) {
			String limit = textRestrictions.get(option);

			switch(option) {
			
				case NOT_EQUAL:
					if(value.equals(limit)) {
						return null;
					}
					break;
					
				default:
					System.out.println("Illegal restriction found: " + option 
						+ "in textRestrictions of" + this.getClass().getSimpleName()
						+ " " + name);
					break;
			}
		}
		return value;
	}
	
	@Override
	/**
	 * The text is given in single quotes
	 */
	protected String getInitValueText() {
		return "'" + super.getInitValueText() + "'";
	}
	
	@Override
	public void setValue(AbstractMetaphor metaphor, Object value) {
		metaphor.setProperty(name, applyRestrictions((String) value));
	}
}
