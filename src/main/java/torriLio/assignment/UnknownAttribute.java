package torriLio.assignment;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

/**
 * Initial class used when loading attributes which
 * cannot be assigned to a specific category
 */
public class UnknownAttribute extends AbstractAttribute {

	public UnknownAttribute() {
		super();
		Initialize();
	}

	/**
	 * Create an attribute with a name
	 * @param name of the attribute
	 */
	public UnknownAttribute(String name) {
		super();
		setName(name);
		Initialize();
	}

	private void Initialize() {
		setType(Settings.typeCategory.UNKNOWN);
	}

	/**
	 * @param value
	 * @return the value in varchar format
	 */
	@Override
	public String prepare(String value) {
		String q = Settings.ENCLOSE_VARCHAR;
		return q + value.replace(q, q + q) + q;
	}

	@Override
	public Class<?> getValueType() {
		return Object.class;
	}
}
