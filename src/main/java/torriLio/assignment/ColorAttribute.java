/*
 * Produces an SQL expression that maps a column to a color value and, when a color set is
 * configured, attaches a gradient restriction to the property. INT sources become the column
 * itself, or the column modulo maxColor when a set exists. FLOAT, BIT and text sources become CASE
 * expressions that give 'black' or 'white'. prepare encloses values in Settings.ENCLOSE_VARCHAR.
 */
package torriLio.assignment;

import java.awt.Color;
import java.io.Serializable;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractProperty;

import org.generation5.util.Gradient;

public class ColorAttribute extends AbstractAttribute {
	@SuppressWarnings("javadoc")
	static public class AttributeOptions extends AbstractAttribute.AttributeOptions implements Serializable {
		private static final long serialVersionUID = -7555462437439498951L;

		public Settings.typeCategory sourceType;

		public boolean setZero;
		public java.awt.Color zeroColor;
		public int maxColor;
		public java.awt.Color[] colorSet;
	}

	private AttributeOptions options = new AttributeOptions();

	@Override
	public AttributeOptions getOptions() {
		return options;
	}

	@Override
	public void setOptions(AbstractAttribute.AttributeOptions options) {
		this.options = (AttributeOptions) options;
	}

	public ColorAttribute() {
		Initialize();
	}

	public ColorAttribute(String name) {
		this.setName(name);

		Initialize();
	}

	private void Initialize() {
		this.setType(Settings.typeCategory.COLOR);
		this.setAutocast(false);

		options.sourceType = Settings.typeCategory.TEXT;
		options.zeroColor = java.awt.Color.BLACK;
		options.setZero = false;
		options.maxColor = 1;
		options.colorSet = null;
	}

	private String addTypeCast(String column) {
		// Casts to the database type of this attribute's own type, not to text.
		if (toDBType.get(options.sourceType) != toDBType.get(getType())) {
			column = "CAST(" + column + " as " + toDBType.get(getType()) + ")";
		}

		return column;
	}

	@Override
	public void setRestrictions(AbstractProperty<?> property) {
		// without a color set the statement gives color names, which the property reads itself
		if (property != null && options.colorSet != null) {
			// The gradient has maxColor + 1 entries, so maxColor 4 gives 5 colors. With setZero,
			// entry 0 is replaced by zeroColor.
			property.addRestriction(Settings.restriction.GRADIENT, getGradient(options.colorSet, options.maxColor + 1, options.setZero ? options.zeroColor : null));
		}
	}

	private Color[] getGradient(Color[] colorSet, int colors, Color zeroColor) {
		Gradient grad = new Gradient();

		for (java.awt.Color c : colorSet) {
			grad.addPoint(c);
		}

		grad.createGradient(colors);

		Color[] gradientColors = grad.getGradient();

		if (zeroColor != null) {
			gradientColors[0] = zeroColor;
		}

		// trailing entries left empty by the gradient get the last color of the set
		for (int i = colors; --i > 0;) {
			if (gradientColors[i] != null) {
				break;
			}

			gradientColors[i] = colorSet[colorSet.length - 1];
		}

		return gradientColors;
	}

	private String addCase(String column) {
		String caseList = "";

		switch (options.sourceType) {
			case INT:
				if (options.colorSet == null) {
					caseList = column;
				} else {
					// Wraps the integer into the palette: with maxColor 4, a value of 10 gives 2.
					caseList = "MOD(" + column + ", " + options.maxColor + ")";
				}
				break;

			case FLOAT:
				// BETWEEN 0 AND 0 matches exactly zero, which becomes black; any other value
				// becomes white.
				caseList = "CASE\n" + "  WHEN " + column + " BETWEEN 0 AND 0 THEN 'black'\n";

				caseList += "  ELSE 'white'\n" + "END";
				break;

			case BIT:
				caseList = "CASE\n" + "  WHEN " + column + " THEN 'black'\n";

				caseList += "  ELSE 'white'\n" + "END";
				break;

			default:
				column = addTypeCast(column);

				caseList = "CASE\n" + "  WHEN " + column + " in ('', '') THEN 'black'\n";

				caseList += "  ELSE 'white'\n" + "END";
				break;
		}

		return caseList;
	}

	@Override
	public String getStatement(String column) {
		return addCase(column);
	}

	@Override
	public String prepare(String value) {
		// Doubles each occurrence of the enclosing string inside the value, then wraps the whole
		// value in it.
		String q = Settings.ENCLOSE_VARCHAR;

		return q
				+ value.replace(q, "" + q + q)
				+ q;
	}

	@Override
	public Class<?> getValueType() {
		return java.awt.Color.class;
	}
}
