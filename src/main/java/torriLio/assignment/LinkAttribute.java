/*
 * Holds an attribute whose values are URLs; prepare wraps the text in the configured quote and
 * doubles each quote inside it, so with quote q the text aqb becomes qaqqbq.
 */
package torriLio.assignment;

import java.net.URL;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

public class LinkAttribute extends AbstractAttribute {
	
	public LinkAttribute() {
		Initialize();
	}
	
	public LinkAttribute(String name) {
		this.setName(name);
		Initialize();
	}

	private void Initialize() 
	{
		this.setType(Settings.typeCategory.URL);
	}
	
	@Override
	public String prepare(String value_in) {
		String q = torriLio.Settings.ENCLOSE_VARCHAR;  
		return q + value_in.replace(q, q + q) + q;
	}
	
	@Override
	public Class<?> getValueType() {
		return URL.class;
	}

}
