/*
 * Filters each Float value through restrictions before storing it on a metaphor. The
 * addRestriction overloads sort restrictions by parameter count into a set and two maps. Each
 * overload is gated by isValidRestriction against its matching static group. setValue runs
 * applyRestrictions, which returns the value unchanged, clamps it to a limit, or returns null to
 * reject it, and then stores the result through metaphor.setProperty under the property name.
 */
package torriLio.assignment;

import java.util.EnumMap;
import java.util.EnumSet;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;

public class FloatProperty extends AbstractProperty<Float> {

	// restrictions grouped by the number of their parameters,
	// e.g. not zero: no parameters; min value: one parameter; between: two parameters
	public static EnumSet<Settings.restriction> noParameter;
	/**
	 * Both constructors reassign these static groups, so all instances share them.
	 */
	public static EnumSet<Settings.restriction> oneParameter;
	public static EnumSet<Settings.restriction> twoParameter;
	// the restrictions are put into different structures (sets or maps respectively according to the number of their parameters
	protected EnumSet<Settings.restriction> simpleRestrictions;
	/**
	 * Maps keep one limit per restriction, so adding the same restriction again replaces its
	 * limit.
	 */
	protected EnumMap<Settings.restriction, Float> singleRestrictions;
	protected EnumMap<Settings.restriction, Float[]> doubleRestrictions;
	
	public FloatProperty() {
		// The no-argument constructor leaves the init value null.
		super("", Float.class, "", null);
		noParameter = EnumSet.of(
				Settings.restriction.NOT_ZERO,
				Settings.restriction.NOT_NEGATIVE);
		oneParameter = EnumSet.of(
				Settings.restriction.NOT_EQUAL,
				Settings.restriction.MIN_VALUE,
				Settings.restriction.MAX_VALUE);
		twoParameter = EnumSet.of(
				Settings.restriction.BETWEEN,
				Settings.restriction.NOT_BETWEEN);
		// allRestrictions is the union of all three groups, seven kinds in total.
		allRestrictions = EnumSet.copyOf(noParameter);
		allRestrictions.addAll(oneParameter);
		allRestrictions.addAll(twoParameter);
		simpleRestrictions = EnumSet.noneOf(Settings.restriction.class);
		singleRestrictions = new EnumMap<Settings.restriction, Float>(Settings.restriction.class);
		doubleRestrictions = new EnumMap<Settings.restriction, Float[]>(Settings.restriction.class);
	}
	
	public FloatProperty(String name, String description, Float initValue) {
		super(name, Float.class, description, initValue);
		noParameter = EnumSet.of(
				Settings.restriction.NOT_ZERO,
				Settings.restriction.NOT_NEGATIVE);
		oneParameter = EnumSet.of(
				Settings.restriction.NOT_EQUAL,
				Settings.restriction.MIN_VALUE,
				Settings.restriction.MAX_VALUE);
		twoParameter = EnumSet.of(
				Settings.restriction.BETWEEN,
				Settings.restriction.NOT_BETWEEN);
		allRestrictions = EnumSet.copyOf(noParameter);
		allRestrictions.addAll(oneParameter);
		allRestrictions.addAll(twoParameter);
		simpleRestrictions = EnumSet.noneOf(Settings.restriction.class);
		singleRestrictions = new EnumMap<Settings.restriction, Float>(Settings.restriction.class);
		doubleRestrictions = new EnumMap<Settings.restriction, Float[]>(Settings.restriction.class);
	}

	@Override
	public String getTypeName() {
		return "Floatint Point";
	}

	@Override
	public boolean addRestriction(Settings.restriction r) {
		if (super.isValidRestriction(r, noParameter)) {
			simpleRestrictions.add(r);
			return true;
		} else {
			return false;
		}		
	}

	@Override
	public boolean addRestriction(Settings.restriction r, float limit) {
		if (super.isValidRestriction(r, oneParameter)) {
			singleRestrictions.put(r, limit);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean addRestriction(Settings.restriction r, float lower_limit, float upper_limit) {
		if (super.isValidRestriction(r, twoParameter)) {
			// Reversed limits such as 10 and 1 are rejected. Equal limits such as 5 and 5 are
			// accepted.
			if (lower_limit > upper_limit) {
				System.out.println(name+": lower limit > upper limit, restriction ignored: "+r.toString());
				return false;
			} else {
				doubleRestrictions.put(r, new Float[] {lower_limit, upper_limit});
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public String getRestrictionDescription() {
		String s = "";
		for (Settings.restriction r : simpleRestrictions) {
			s += formatRestriction(r.toString());
		}
		Float limit;
		for (Settings.restriction r : singleRestrictions.keySet()) {
			limit = singleRestrictions.get(r);
			s += formatRestriction(r.toString() + " " + limit);
		}
		Float[] limit2;
		for (Settings.restriction r : doubleRestrictions.keySet()) {
			limit2 = doubleRestrictions.get(r);
			s += formatRestriction(r.toString() + " " + limit2[0] + " and " + limit2[1]);
		}
		// With no restrictions the result is "no". Otherwise the list starts on a new line.
		if (s != "") {
			s = "\n" + s;
		} else {
			s = "no";
		}
		return s;
	}

	/**
	 * Checks run in group order: parameterless, then one-limit, then two-limit, with EnumSet and
	 * EnumMap iterating in enum ordinal order. The first check that fires returns at once, so a
	 * clamped value is never tested against later restrictions.
	 */
	private Float applyRestrictions(Float value) {
		if (value == null) {
			return null;
		};
		for (Settings.restriction r : simpleRestrictions) {
			switch (r) {
				case NOT_ZERO:
					// The Float is unboxed, so -0.0 also counts as zero.
					if (value == 0)
						return null;
					break;
				case NOT_NEGATIVE:
					if (value < 0)
						return null;
					break;
				default:
					System.out.println("Illegal restriction found: "+r+"in simpleRestrictions of "+this.getClass().getSimpleName()+" "+name);
			}
		}
		Float limit;
		for (Settings.restriction r : singleRestrictions.keySet()) {
			limit = singleRestrictions.get(r);
			switch (r) {
				case MIN_VALUE:
					// With MIN_VALUE 0, a value of -2 returns 0.
					if (value < limit)
						return limit;
					break;
				case MAX_VALUE:
					if (value > limit)
						return limit;
					break;
				case NOT_EQUAL:
					// NOT_EQUAL rejects only an exact float match, returning null.
					if (value.floatValue() == limit)
						return null;
					break;
				default:
					System.out.println("Illegal restriction found: "+r+"in singleRestrictions of "+this.getClass().getSimpleName()+" "+name);
			}
		}
		Float[] limit2;
		for (Settings.restriction r : doubleRestrictions.keySet()) {
			limit2 = doubleRestrictions.get(r);
			switch (r) {
				// For BETWEEN [1, 10], 12 becomes 10 and -3 becomes 1.
				case BETWEEN:
					if (value < limit2[0])
						return limit2[0];
					if (value > limit2[1])
						return limit2[1];
					break;
				case NOT_BETWEEN:
					// Both ends are inclusive: with [1, 10], the values 1, 5 and 10 are all
					// rejected.
					if (value >= limit2[0] && value <= limit2[1])
						return null;
					break;
				default:
					System.out.println("Illegal restriction found: "+r+"in doubleRestrictions of "+this.getClass().getSimpleName()+" "+name);
			}
		}
		return value;
	}

	@Override
	public void setValue(AbstractMetaphor metaphor, Object value) {
		// The value must be a Float or null. A null passes through as null.
		metaphor.setProperty(name, applyRestrictions((Float) value));
	}
	
}
