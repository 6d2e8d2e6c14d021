package torriLio.assignment;

import java.io.Serializable;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractProperty;
import torriLio.gui.assignmentGUI.Assignment;

/**
 * Represents attributes which do not exist in the original data.
 * They can specify information distributed in several columns or
 * are placeholders for the merge of two or more assignments.
 */
public class VirtualAttribute extends AbstractAttribute {
	
	/** information for virtual columns */
	public static class AttributeOptions extends AbstractAttribute.AttributeOptions implements Serializable {
		private static final long serialVersionUID = 137120068522728111L;
		/** use the user-defined statement instead of the generated one */
		public boolean useUserStatement;
		/** convert attribute type */
		public boolean changeType;
		/** user-defined statement */
		public String  userStatement;
	}
	private AttributeOptions options = new AttributeOptions();
	
	/** source attribute */
	private AbstractAttribute sourceAttribute = null;
	/** output attribute */
	private AbstractAttribute targetAttribute = null;
	
	/** assignment used to resolve referenced virtual columns */
	private Assignment assignment = null;
	
	/** Setup values */
	public VirtualAttribute(AbstractAttribute sourceAttribute, Assignment assignment) {
		this.sourceAttribute = sourceAttribute;
		this.assignment = assignment;
		Initialize();
	}
	
	/** default value for virtual parameters (no cast, no replacement) */
	private void Initialize() {
		options.changeType = false;
		options.useUserStatement = false;
		options.userStatement = "";
	}
	
	@Override
	public AttributeOptions getOptions() {
		return options;
	}

	public void setOptions(AbstractAttribute.AttributeOptions options) {
		this.options = (AttributeOptions) options;
	}
	
	/**
	 * @param value some code statement
	 * @return the queries which is hidden behind the virtual attribute
	 */
	private String replaceVirtual(String value) {
		String[] parts = value.concat(" ").split("\"");
		if(parts.length >= 3 && parts.length%2 != 0) {
			int i = 0;
			value = "";
			/* manually replace all found virtual column
			 * with queries from the assignment */
			for(String part: parts) {
				if(i%2 == 0) {
					value += part;
				} else {
					if(!part.equals(getName())) {
						value += assignment.getVirtualStatement(part);
					} else {
						value += "\"" + part + "\"";
					}
				}
				i++;
			}
			return value;
		}
		return value.trim();
	}
	
	/**
	 * @return statement for given type or automatic select query
	 */
	@Override
	public String getSelectedStatement() {
		if(options.useUserStatement) {
			return replaceVirtual(options.userStatement);
		}
		else {
			return replaceVirtual(getStatement());
		}
	}
	
	/**
	 * @return statement for target type or source name if not available
	 */
	@Override
	public String getStatement() {
		if(sourceAttribute == null) {
			return "";
		} else {
			String sourceStatement = "\"" + sourceAttribute.getName() + "\"";
			if(targetAttribute != null && targetAttribute != sourceAttribute) {
				return targetAttribute.getStatement(addTypeCast(sourceStatement));
			} else {
				return sourceStatement;
			}
		}
	}
	
	/**
	 * @return cast as a view column
	 */
	public String getViewStatement() {
		return "CAST("+getSelectedStatement()
				+" as "+toDBType.get(getTargetType())
				+") as \"" + this.getName() +"\"";
	}
	
	/**
	 * @return type of target attribute
	 */
	@Override
	public Settings.typeCategory getType() {
		return getTargetType();
	}
	
	/**
	 * @return autocast setting of the target attribute, or of the source if no target is given
	 */
	@Override
	public boolean isAutocast() {
		if(targetAttribute == null) {
			if(sourceAttribute == null) {
				return true;
			}
			return sourceAttribute.isAutocast();
		}
		return targetAttribute.isAutocast();
	}
	
	/**
	 * @param value normal string to query
	 * @return if applicable: the string with a cast function around it 
	 */
	protected String addTypeCast(String value) {
		if(isAutocast()) {
			if(!toDBType.get(getTargetType()).equals(
			   toDBType.get(getSourceType()))) {																//type has changed
				if(getSourceType() == Settings.typeCategory.FLOAT &&
				   getTargetType() == Settings.typeCategory.INT) {
					value = "ROUND(" + value + ", 0)";
				}
				value = "CAST(" + value + " as "
						+ toDBType.get(getTargetType()) + ")";
			}
		}
		return value;
	}
	
	/**
	 * @return data type of the source attribute
	 */
	public Settings.typeCategory getSourceType() {
		if(sourceAttribute == null) {
			return Settings.typeCategory.UNKNOWN;
		} else {
			return sourceAttribute.getType();
		}
	}
	
	/**
	 * @return data type of the target attribute
	 */
	public Settings.typeCategory getTargetType() {
		if(targetAttribute == null) {
			return getSourceType();
		} else {
			return targetAttribute.getType();
		}
	}
	
	/**
	 * @return letter category
	 */
	public String getSourceTypeName() {
		return typeToName(getSourceType());
	}
	
	/**
	 * @return letter category
	 */
	public String getTargetTypeName() {
		return typeToName(getTargetType());
	}
	
	/**
	 * @return original attribute
	 */
	public AbstractAttribute getSourceAttribute() {
		return sourceAttribute;
	}
	
	/**
	 * Change the source attribute
	 * @param sourceAttribute new fixed value
	 */
	public void setSourceAttribute(AbstractAttribute sourceAttribute) {
		this.sourceAttribute = sourceAttribute;
	}
	
	/**
	 * @param assignment new containing view pointer
	 */
	public void setAssignment(Assignment assignment) {
		this.assignment = assignment;
	}
	
	/**
	 * @return converted attribute
	 */
	public AbstractAttribute getTargetAttribute() {
		return targetAttribute;
	}
	
	/**
	 * Change converted value
	 * @param targetAttribute new anchor point
	 */
	public void setTargetAttribute(AbstractAttribute targetAttribute) {
		this.targetAttribute = targetAttribute;
		this.setType(targetAttribute.getType());
	}
	
	/** The main reference point of this class */
	private AbstractAttribute getTarget() {
		if(targetAttribute == null) {
			return sourceAttribute;
		} else {
			return targetAttribute;
		}
	}

	/**
	 * Set restrictions to the target (or source) attribute
	 */
	@Override
	public void setRestrictions(AbstractProperty<?> modification) {
		getTarget().setRestrictions(modification);
	}
	
	@Override
	public Class<?> getValueType() {
		return getTarget().getValueType();
	}
}
