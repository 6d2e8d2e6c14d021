/*
 * Stores a URL property that supports only the NOT_EQUAL rule. setValue parses the incoming string
 * into a URL. When parsing fails it prints a message and uses null. It then drops a link equal to
 * the stored excluded one and writes the result to the metaphor under the property name.
 */
package torriLio.assignment;

import java.net.URL;
import java.util.EnumMap;
import java.util.EnumSet;

import torriLio.Settings.restriction;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;

public class LinkProperty extends AbstractProperty<URL> {
	
	public LinkProperty() {
		super("", URL.class, "", null);
		initRestrictions();
	}
	
	public LinkProperty(String name, String description, URL defaultValue) {
		super(name, URL.class, description, defaultValue);
		initRestrictions();
	}
	
	private void initRestrictions() {
		singleParameter = EnumSet.of(restriction.NOT_EQUAL);
		allRestrictions = EnumSet.copyOf(singleParameter);
		singleRestrictions = new EnumMap<restriction, URL>(restriction.class);
	}

	@Override
	public String getTypeName() {
		return "Link";
	}
	
	protected static EnumSet<restriction> singleParameter;
	
	protected EnumMap<restriction, URL> singleRestrictions;

	@Override
	public boolean addRestriction(restriction r, URL link) {
		if (super.isValidRestriction(r, singleParameter)) {
			// Only one excluded link is kept; a later call replaces the earlier one.
			singleRestrictions.put(r, link);
			return true;
		}
		return false;
	}

	@Override
	public String getRestrictionDescription() {
		String s = ""; 
		// Each stored rule adds its formatRestriction text; with no rule the result is "no".
		for (restriction r : singleRestrictions.keySet()) {
			URL limit = singleRestrictions.get(r);
			s += formatRestriction(r.toString() + " " + limit);
		}
		if (s != "")
			s = "\n" + s; 
		else
			s = "no";
		return s; 
	}

	private URL applyRestrictions(URL link) {
		if (link == null)
			return null;
		for (restriction r : singleRestrictions.keySet()) {
			URL exclude = singleRestrictions.get(r); 
			switch (r) {
			case NOT_EQUAL:
				// URL.equals compares hosts by resolving their names, so two spellings of one host
				// can count as equal.
				if(link.equals(exclude))
					return null; 
				break;
			default: 
				System.out.println("Illegal restriction found: " + r + 
					"in singleRestrictions of" + this.getClass().getSimpleName() + " " + name); 
				break;
			}
		}
		return link;
	}

	@Override
	public void setValue(AbstractMetaphor metaphor, Object link) {
		URL linkURL;
		if (link == null)
			linkURL = null;
		else {
			try {
				// A value that is not a String throws ClassCastException inside the try, so it is
				// caught and reported the same way as a malformed URL.
				linkURL = new URL((String) link);
			} catch (Exception e) {
				linkURL = null;
				System.out.println("Malformed URL string in: " + this.getClass().getSimpleName() + " " + name + "\nString: " + link);
			}
		}
		metaphor.setProperty(name, applyRestrictions(linkURL));
	}
}
