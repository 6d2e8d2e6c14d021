/*
 * Turns incoming text into a Color, checks it against registered restrictions and stores the
 * result on a metaphor. The addRestriction overloads file each restriction into one of two maps,
 * split by parameter kind: a single color to exclude, or a gradient array. setValue calls
 * applyRestrictions, which reads both maps, and passes the result to metaphor.setProperty under
 * the property name. getRestrictionDescription reports only the single-color entries.
 */
package torriLio.assignment;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Objects;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;

public class ColorProperty extends AbstractProperty<Color> {
	
	/**
	 * These are the restriction kinds accepted by each addRestriction overload. Both constructors
	 * assign them, and because they are static, all instances see the same sets.
	 */
	protected static EnumSet<Settings.restriction> colorParameter;
	protected static EnumSet<Settings.restriction> gradientParameter;
	/**
	 * Only NOT_EQUAL passes the check in addRestriction, so this map holds at most that one entry,
	 * and a repeated add replaces the earlier color.
	 */
	protected EnumMap<Settings.restriction, Color> colorRestrictions;
	/**
	 * Only the GRADIENT entry is read, by applyRestrictions, which indexes into the array with the
	 * incoming text.
	 */
	protected EnumMap<Settings.restriction, Color[]> gradientRestrictions;
	
	public ColorProperty() {
		super("", Color.class, "", Color.white);
		colorParameter = EnumSet.of(Settings.restriction.NOT_EQUAL);
		gradientParameter = EnumSet.of(Settings.restriction.GRADIENT);
		// allRestrictions, inherited from the superclass, is the union of both groups: NOT_EQUAL
		// and GRADIENT.
		allRestrictions = EnumSet.copyOf(colorParameter);
		allRestrictions.addAll(gradientParameter);
		colorRestrictions = new EnumMap<Settings.restriction, Color>(Settings.restriction.class);
		gradientRestrictions = new EnumMap<Settings.restriction, Color[]>(Settings.restriction.class);
	}

	public ColorProperty(String name, String description, Class<Color> type, Color initValue) {
		super(name, type, description, initValue);
		colorParameter = EnumSet.of(Settings.restriction.NOT_EQUAL);
		gradientParameter = EnumSet.of(Settings.restriction.GRADIENT);
		allRestrictions = EnumSet.copyOf(colorParameter);
		allRestrictions.addAll(gradientParameter);
		colorRestrictions = new EnumMap<Settings.restriction, Color>(Settings.restriction.class);
		gradientRestrictions = new EnumMap<Settings.restriction, Color[]>(Settings.restriction.class);
	}

	@Override
	public String getTypeName() {
		return "Color";
	}

	@Override
	public boolean addRestriction(Settings.restriction r, Color color) {
		if (super.isValidRestriction(r, colorParameter)) {
			colorRestrictions.put(r, color);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean addRestriction(Settings.restriction r, Color[] grad) {
		if (super.isValidRestriction(r, gradientParameter)) {
			gradientRestrictions.put(r, grad);
			return true;
		} else {
			return false;
		}
	}

	private String colorText(Color c) {
		return "[red="+c.getRed()+" green="+c.getGreen()+" blue="+c.getBlue()+"]";
	}
	@Override
	public String getRestrictionDescription() {
		String s = "";
		// Gradient entries are not listed here, only excluded colors.
		for (Settings.restriction r : colorRestrictions.keySet()) {
			Color c = colorRestrictions.get(r);
			s += formatRestriction(r.toString() + " " + colorText(c));
		}
		// With no single-color restrictions the result is "no". Otherwise the list starts on a new
		// line.
		if (s != "") {
			s = "\n" + s;
		} else {
			s = "no";
		}
		return s;
	}

	// text is a gradient index if a gradient is set, otherwise a Color field name or a decodable color string
	private Color applyRestrictions(String text) {
		Color c = null;
		Color[] grad = null;
		if (text == null)
			return initValue;
		// When a gradient is set, the text must be an integer index. For example, "2" with a
		// three-color array gives the third color. Non-numeric text throws NumberFormatException,
		// and an index out of range throws ArrayIndexOutOfBoundsException.
		if ((grad = gradientRestrictions.get(Settings.restriction.GRADIENT)) != null ) {
			c = grad[Integer.parseInt(text)];
		} else {
			try {
				// "red" becomes "RED" and resolves to the public static field Color.RED. Any
				// exception, such as no matching field, falls back to decode.
				Field f = Color.class.getField(text.toUpperCase());
				c = (Color) f.get(null);
			} catch (Exception e) {
				try {
					// Color.decode accepts numeric forms such as "#FF0000" or "0xFF0000". If that
					// also fails, the init value is used.
					c = Color.decode(text);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not get color from \""+text+"\", using init color: "+initValue);
					c = initValue;
				}
			}
		}
		// The check runs on gradient colors and parsed colors alike. A color equal in RGBA to an
		// excluded one is replaced by the init value.
		for (Settings.restriction r : colorRestrictions.keySet()) {
			Color exclude = colorRestrictions.get(r);
			switch (r) {
				case NOT_EQUAL:
					if (Objects.equals(c, exclude))
						return initValue;
					break;
				default:
					System.out.println("Illegal restriction found: "+r+"in colorRestrictions of"+this.getClass().getSimpleName()+" "+name);
			}
		}
		return c;
	}

	@Override
	protected String getInitValueText() {		
		return colorText((Color) getInitValue());
	}

	@Override
	public void setValue(AbstractMetaphor metaphor, Object text) {
		// The text is cast to String, so a non-String argument throws ClassCastException.
		metaphor.setProperty(name, applyRestrictions((String) text));
	}	
}
