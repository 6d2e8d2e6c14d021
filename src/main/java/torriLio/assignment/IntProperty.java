/*
 * Stores an integer property on a metaphor after checking it against restriction rules, which fall
 * into three groups by how many limits they take. initRestrictions fills the allowed sets and
 * empty stores. The addRestriction overloads check a rule against its group through
 * isValidRestriction and record it with its limits. setValue sends the incoming value through
 * applyRestrictions and writes the result under the property name. Rules run as parameterless ones
 * first, then one-limit ones, then two-limit ones, and the first rule that fires decides the
 * result.
 */
package torriLio.assignment;

import java.util.EnumMap;
import java.util.EnumSet;

import torriLio.Settings.restriction;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;

public class IntProperty extends AbstractProperty<Integer> {
	
	public IntProperty() {
		super("", Integer.class, "", null);
		initRestrictions();
	}
	
	public IntProperty(String name, String description, Integer defaultValue) {
		super(name, Integer.class, description, defaultValue);
		initRestrictions();
	}
	
	private void initRestrictions() {
		// The group sets are static, so each construction assigns them again for every instance;
		// allRestrictions is built below as their union.
		noParameter = EnumSet.of(restriction.NOT_ZERO, restriction.NOT_NEGATIVE);
		oneParameter = EnumSet.of(restriction.NOT_EQUAL, restriction.MIN_VALUE, restriction.MAX_VALUE);
		twoParameter = EnumSet.of(restriction.BETWEEN, restriction.NOT_BETWEEN);
		allRestrictions = EnumSet.copyOf(noParameter);
		allRestrictions.addAll(oneParameter);
		allRestrictions.addAll(twoParameter);
		simpleRestrictions = EnumSet.noneOf(restriction.class);
		singleRestrictions = new EnumMap<restriction, Integer>(restriction.class);
		doubleRestrictions = new EnumMap<restriction, Integer[]>(restriction.class);
	}

	@Override
	public String getTypeName() {
		return "Integer";
	}
	
	public static EnumSet<restriction> noParameter;
	public static EnumSet<restriction> oneParameter;
	public static EnumSet<restriction> twoParameter;
	
	protected EnumSet<restriction> simpleRestrictions;
	protected EnumMap<restriction, Integer> singleRestrictions;
	protected EnumMap<restriction, Integer[]> doubleRestrictions;

	@Override
	public boolean addRestriction(restriction r) {
		if (super.isValidRestriction(r, noParameter)) {
			simpleRestrictions.add(r);
			return true;
		}
		return false;
	}

	@Override
	public boolean addRestriction(restriction r, int limit) {
		if (super.isValidRestriction(r, oneParameter)) {
			// A second call with the same rule replaces the earlier limit, so each rule holds at
			// most one limit.
			singleRestrictions.put(r, limit);
			return true;
		}
		return false;
	}

	@Override
	public boolean addRestriction(restriction r, int lower_limit, int upper_limit) {
		if (super.isValidRestriction(r, twoParameter)) {
			// An inverted range is refused, e.g. BETWEEN 10 5 prints a message, returns false and
			// stores nothing.
			if (lower_limit > upper_limit) {
				System.out.println(name + ": lower limit > upper limit, restriction ignored: " + r.toString());
				return false;
			}
			doubleRestrictions.put(r, new Integer[]{lower_limit, upper_limit});
			return true;
		}
		return false;
	}

	@Override
	public String getRestrictionDescription() {
		// Each stored rule adds its formatRestriction text; the result starts with a newline, or
		// is "no" when no rule is stored.
		String s = ""; 
		for (restriction r : simpleRestrictions)
			s += formatRestriction(r.toString());
		for (restriction r : singleRestrictions.keySet()) {
			Integer limit = singleRestrictions.get(r);
			s += formatRestriction(r.toString() + " " + limit);
		}
		for (restriction r : doubleRestrictions.keySet()) {
			Integer[] limit = doubleRestrictions.get(r);
			s += formatRestriction(r.toString() + " " + limit[0] + " and " + limit[1]);
		}
		if (s != "")
			s = "\n" + s; 
		else
			s = "no";
		return s; 
	}

	/**
	 * Returns null to reject, a limit to clamp, or the value unchanged. With MIN_VALUE 5, a value
	 * of 3 becomes 5; with NOT_ZERO, 0 becomes null. A returned limit is not checked against the
	 * rules still to come.
	 */
	private Integer applyRestrictions(Integer value) {
		if (value == null) {
			return null;
		}
		for (restriction r : simpleRestrictions)
		{
			switch (r) {
			case NOT_ZERO:
				if (value == 0) 
					return null; 
				break;
			case NOT_NEGATIVE:
				if (value < 0) 
					return null; 
				break;
			default:
				System.out.println("Illegal restriction found: " + r + 
						"in simpleRestrictions of " + this.getClass().getSimpleName() + " " + name); 
				break;
			}
		}
		for (restriction r : singleRestrictions.keySet()) {
			Integer limit = singleRestrictions.get(r); 
			switch (r) {
			case MIN_VALUE:
				if (value < limit) 
					return limit; 
				break;
			case MAX_VALUE:
				if (value > limit) 
					return limit; 
				break;
			case NOT_EQUAL:
				// Both sides are unboxed here, so the numbers are compared rather than the Integer
				// objects.
				if (value.intValue() == limit) 
					return null; 
				break;
			default: 
				System.out.println("Illegal restriction found: " + r + 
					"in singleRestrictions of " + this.getClass().getSimpleName() + " " + name); 
				break;
			}
		}
		for (restriction r : doubleRestrictions.keySet()) {
			Integer[] limit = doubleRestrictions.get(r); 
			switch (r) {
			case BETWEEN:
				// With BETWEEN 1 10, -3 becomes 1, 12 becomes 10 and 7 passes.
				if (value < limit[0]) 
					return limit[0]; 
				else if (value > limit[1])
					return limit[1];
				break;
			case NOT_BETWEEN:
				// Both ends count as inside, so with NOT_BETWEEN 1 10 the value 10 is rejected.
				if (value >= limit[0] && value <= limit[1])
					return null; 
				break;
			default: 
				System.out.println("Illegal restriction found: " + r + 
					"in doubleRestrictions of " + this.getClass().getSimpleName() + " " + name); 
				break;
			}
		}
		return value;
	}

	@Override
	public void setValue(AbstractMetaphor metaphor, Object value) {
			// A value that is not an Integer makes the cast throw ClassCastException; null reaches
			// the metaphor as null.
			metaphor.setProperty(name, applyRestrictions((Integer) value));
	}
}
