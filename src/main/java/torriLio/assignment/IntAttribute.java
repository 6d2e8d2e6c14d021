/*
 * Builds an SQL-style expression for an integer attribute by optionally wrapping the given
 * expression in a CASE that clamps it to a minimum and maximum. The options object holds the
 * switches and limits. Initialize turns both switches off, so getStatement returns its input
 * unchanged until the options are changed.
 */
package torriLio.assignment;

import java.io.Serializable;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

public class IntAttribute extends AbstractAttribute {

  public static class AttributeOptions extends AbstractAttribute.AttributeOptions implements
	  Serializable {

	private static final long serialVersionUID = 7301082693868168450L;

	public boolean useMin;

	public boolean useMax;

	public Integer intMin;

	public Integer intMax;
  }

  private AttributeOptions options = new AttributeOptions();

  @Override
  public AttributeOptions getOptions() {
    return options;
  }

  @Override
  public void setOptions(AbstractAttribute.AttributeOptions options) {
    // The argument must be an IntAttribute.AttributeOptions, or the cast throws
    // ClassCastException.
    this.options = (AttributeOptions) options;
  }

  public IntAttribute() {
	super();
	Initialize();
  }

  public IntAttribute(String name) {
	super();
	setName(name);
	Initialize();
  }

  private void Initialize() {
	setType(Settings.typeCategory.INT);
	options.useMin = false;
	options.useMax = false;
	options.intMin = Integer.MIN_VALUE;
	options.intMax = Integer.MAX_VALUE;
  }

  private String addMinMax(String s) {
	String tmp = s;
	// A bound is used only when its flag is on and its limit is non-null.
	boolean useMin = options.useMin && (options.intMin != null);
	boolean useMax = options.useMax && (options.intMax != null);
	if (useMin || useMax) {
	  tmp = "(CASE\n";
	  if (useMin) {
		// For example, s="n" with a minimum of 1 gives "(CASE\n  WHEN n < 1 THEN 1\n  ELSE
		// n\nEND)".
		tmp += "  WHEN " + s + " < " + options.intMin.toString() + " THEN " + options.intMin + "\n";
	  }
	  if (useMax) {
		tmp += "  WHEN " + s + " > " + options.intMax.toString() + " THEN " + options.intMax + "\n";
	  }
	  tmp += "  ELSE " + s + "\nEND)";
	}
	return tmp;
  }

  @Override
  public String getStatement(String s) {
	return addMinMax(s);
  }

  @Override
  public Class<?> getValueType() {
    return Integer.class;
  }

}
