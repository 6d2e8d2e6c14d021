/*
 * Turns a database field into one of a fixed list of labels through an SQL expression. The options
 * hold the source type, the labels, the default label and the value type; Initialize starts with
 * TEXT as the source, no labels and an empty default. getStatement passes the field to addCase.
 * prepare collapses and trims whitespace with JDOM's Text.normalizeString and then quotes the
 * result like other text values.
 */
package torriLio.assignment;

import java.io.Serializable;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

import org.jdom.Text;

public class ListAttribute extends AbstractAttribute {

	private AttributeOptions options = new AttributeOptions();
	
	@Override
	public AttributeOptions getOptions() {
		return options; 
	}
	
	@Override
	public void setOptions(AbstractAttribute.AttributeOptions options_in) {
		// Options of any other subclass make this cast throw ClassCastException.
		this.options = (AttributeOptions) options_in; 
	}
	
	public static class AttributeOptions extends AbstractAttribute.AttributeOptions implements Serializable {
		private static final long serialVersionUID = 4681651282321016315L;
		public Settings.typeCategory sourceType;
		public String[] propertyList;
		public String property; 
		public String defaultValue;
		public Class<?> valueType;
	}
	
	public ListAttribute() {
		Initialize();
	}
	
	public ListAttribute(String name) {
		this.setName(name);
		Initialize();
	}

	private void Initialize() 
	{
		this.setType(Settings.typeCategory.LIST);
		this.setAutocast(false);
		options.sourceType = Settings.typeCategory.TEXT; 
		options.propertyList = null; 
		options.property = null; 
		options.defaultValue = ""; 
		options.valueType = Enum.class;
	}
	
	private String addTypeCast(String table) {
		// A CAST is wrapped around the field only when the database type found for the source type
		// differs from the one for this attribute's type; the two are compared as references.
		if (toDBType.get(options.sourceType) != toDBType.get(getType()))  
			table = "CAST(" + table + " as " + toDBType.get(getType()) + ")";
		return table;
	}
	
	// Builds a SQL CASE expression mapping the field to the list entries
	private String addCase(String table) {
		String caseList = ""; 
		for (String l : options.propertyList) {
			if (!l.equals(options.defaultValue)) {
				// Single quotes are doubled so the label fits inside an SQL string literal, e.g.
				// O'Neil becomes O''Neil.
				String label = l.replace("'", "''");
				// The WHEN test depends on the source type: numbers use a BETWEEN range, BIT uses
				// the field itself as the condition, and other types compare the cast field with
				// an IN list.
				switch (options.sourceType) {
			    case INT: case FLOAT:
					caseList += "  WHEN " + table + " BETWEEN 0 AND 0 THEN '" + label + "'\n";
					break;
				case BIT:
					caseList += "  WHEN " + table + " THEN '" + label + "'\n";
					break;
				default:
					caseList += "  WHEN " + addTypeCast(table) + " in ('', '') THEN '" + label + "'\n";
					break;
				}
			}
		}
		// When every label equals the default, no CASE is built and only the field, cast if
		// needed, is returned.
		if (caseList.equals(""))
			caseList = addTypeCast(table);
		else
			caseList = "CASE\n" + caseList + "  ELSE '" + options.defaultValue.replace("'", "''") + "'\nEND";
		return caseList; 
	}
	
	@Override
	public String getStatement(String DBField) {
		return addCase(DBField);
	}
	
	@Override
	public String prepare(String value_in) {
		String q = torriLio.Settings.ENCLOSE_VARCHAR;  
		return q + Text.normalizeString(value_in).replace(q, q + q) + q;
	}
	
	@Override
	public Class<?> getValueType() {
		return options.valueType;
	}

}
