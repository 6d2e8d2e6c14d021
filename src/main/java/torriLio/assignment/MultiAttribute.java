package torriLio.assignment;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

/**
 * Used to give header values which are allowed to have
 * different data types
 */
public class MultiAttribute extends AbstractAttribute {

	public MultiAttribute() {
		super();
		Initialize();
	}

	/**
	 * Create an attribute with name
	 * @param name of the attribute
	 */
	public MultiAttribute(String name) {
		super();
		setName(name);
		Initialize();
	}

	private void Initialize() {
		setType(Settings.typeCategory.MULTI);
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
