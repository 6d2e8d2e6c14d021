/*
 * Boolean property that stores values on a metaphor under its own name. setValue casts the
 * incoming object to Boolean, so a column value of another type throws ClassCastException. The
 * restriction description offers TRUE and FALSE through formatRestriction.
 */
package torriLio.assignment;

import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;

public class BitProperty extends AbstractProperty<Boolean> {

	public BitProperty() {
		super("", Boolean.class, "", true);
	}

	public BitProperty(String name, String description, Boolean initValue) {
		super(name, Boolean.class, description, initValue);
	}

	@Override
	public String getTypeName() {
		return "Boolean";
	}

	@Override
	public String getRestrictionDescription() {
		String result = "";

		result += formatRestriction(Boolean.TRUE.toString());
		result += formatRestriction(Boolean.FALSE.toString());

		if (!result.equals(""))
			result = "list of allowed values\n" + result;
		else
			result = "no allowed values defined";

		return result;
	}

	private Boolean applyRestrictions(Boolean text) {
		if (text == null)
			return null;

		return text;
	}

	@Override
	public void setValue(AbstractMetaphor metaphor, Object text) {
		metaphor.setProperty(name, applyRestrictions((Boolean) text));
	}
}
