/*
 * Builds an SQL-style expression for a float attribute by wrapping a given expression string.
 * First it optionally clamps the value to a minimum and maximum through a CASE expression, then it
 * optionally applies ROUND to a number of decimal places. The options object holds these switches
 * and limits. Initialize turns every switch off, so getStatement returns its input unchanged until
 * the options are changed.
 */
package torriLio.assignment;

import java.io.Serializable;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

public class FloatAttribute extends AbstractAttribute {

  public static class AttributeOptions extends AbstractAttribute.AttributeOptions implements
	  Serializable {

	private static final long serialVersionUID = -2100170295701413992L;

	public boolean useMin;

	public boolean useMax;

	public boolean toDecimal;

	public Float floatMin;

	public Float floatMax;

	public Integer decPlaces;
  }
  
  private AttributeOptions options = new AttributeOptions();

  @Override
  public AttributeOptions getOptions() {
    return options;
  }

  @Override
  public void setOptions(AbstractAttribute.AttributeOptions options) {
    // The argument must be a FloatAttribute.AttributeOptions, or the cast throws
    // ClassCastException.
    this.options = (AttributeOptions) options;
  }
	
  public FloatAttribute() {
	Initialize();
  }

  public FloatAttribute(String name) {
	setName(name);
	Initialize();
  }

  private void Initialize() {
	setType(Settings.typeCategory.FLOAT);
	options.useMin = false;
	options.useMax = false;
	options.floatMin = Float.NEGATIVE_INFINITY;
	options.floatMax = Float.POSITIVE_INFINITY;
	options.toDecimal = false;
	options.decPlaces = 2;
  }

  private String addMinMax(String s) {
	String tmp = s;
	// A bound is applied only when its flag is on and its limit is non-null.
	boolean useMin = options.useMin && (options.floatMin != null);
	boolean useMax = options.useMax && (options.floatMax != null);
	if (useMin || useMax) {
	  tmp = "(CASE\n";
	  if (useMin) {
		// For example, s="x" with a minimum of 0 gives "(CASE\n  WHEN x < 0.0 THEN 0.0\n  ELSE
		// x\nEND)". The input expression appears once per branch.
		tmp += "  WHEN " + s + " < " + options.floatMin.toString() + " THEN " + options.floatMin + "\n";
	  }
	  if (useMax) {
		tmp += "  WHEN " + s + " > " + options.floatMax.toString() + " THEN " + options.floatMax + "\n";
	  }
	  tmp += "  ELSE " + s + "\nEND)";
	}
	return tmp;
  }

  private String addToDec(String s) {
	String tmp = s;
	// With decPlaces 2, "x" becomes "ROUND(x, 2)".
	if (options.toDecimal && (options.decPlaces != null)) {
	  tmp = "ROUND(" + tmp + ", " + options.decPlaces + ")";
	}
	return tmp;
  }

  @Override
  public String getStatement(String s) {
	// Clamping comes first and rounding wraps it, giving "ROUND((CASE ... END), 2)" when both are
	// enabled.
	s = addMinMax(s);
	s = addToDec(s);
	return s;
  }

  @Override
  public Class<?> getValueType() {
    return Float.class;
  }

}
