/*
 * Builds an SQL CASE expression that turns a column into a boolean. When the column equals the
 * configured value it yields the configured result, otherwise the opposite. INT and FLOAT sources
 * compare against a numeric literal (a blank value counts as 0). Other sources are cast to text
 * when needed and compared against a quoted string.
 */
package torriLio.assignment;

import java.io.Serializable;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

public class BitAttribute extends AbstractAttribute {
    @SuppressWarnings("javadoc")
    static public class AttributeOptions extends AbstractAttribute.AttributeOptions implements Serializable {
        private static final long serialVersionUID = -1402328570657266603L;

        public Settings.typeCategory sourceType;
        public String value;
        public String result;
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

    public BitAttribute() {
        Initialize();
    }

    public BitAttribute(String name) {
        this.setName(name);

        Initialize();
    }

    /**
     * Defaults: a text source, an empty compare value and TRUE on a match.
     */
    private void Initialize() {
        this.setType(Settings.typeCategory.BIT);
        this.setAutocast(false);

        options.sourceType = Settings.typeCategory.TEXT;
        options.value = "";
        options.result = "TRUE";
    }

    private String addTypeCast(String column) {
        // Adds a cast only when the source type's database type differs from the one for text.
        if (toDBType.get(options.sourceType) != toDBType.get(Settings.typeCategory.TEXT)) {
            column = "CAST(" + column + " as " + toDBType.get(Settings.typeCategory.TEXT) + ")";
        }

        return column;
    }

    /**
     * Doubles embedded single quotes, so it's becomes 'it''s'.
     */
    private static String quoteText(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * Leaves text that BigDecimal can parse unquoted ("1.5" stays 1.5); anything else becomes a
     * quoted string ('abc').
     */
    private static String numericLiteral(String text) {
        try {
            new java.math.BigDecimal(text);
            return text;
        } catch (NumberFormatException e) {
            return quoteText(text);
        }
    }

    private String addCase(String column) {
        // Any result other than exactly "TRUE" is treated as FALSE.
        String result = options.result.equals("TRUE") ? "TRUE" : "FALSE";
        String caseList = "";

        switch (options.sourceType) {
            case INT:
            case FLOAT:
                String value;

                value = options.value.trim();

                // A blank value compares with 0: an INT source with value "" gives WHEN col = 0
                // THEN TRUE ELSE FALSE END.
                if (value.equals("")) {
                    value = "0";
                }

                caseList = "CASE\n" + "  WHEN " + column + " = " + numericLiteral(value) + " THEN " + result + "\n";

                caseList += "  ELSE " + (options.result.equals("TRUE") ? "FALSE" : "TRUE") + "\n"
                        + "END";
                break;
            default:
                // Unlike the numeric branch, the value is not trimmed here before quoting.
                caseList = "CASE\n" + "  WHEN " + addTypeCast(column) + " = " + quoteText(options.value) + " THEN "
                        + result + "\n";

                caseList += "  ELSE " + (options.result.equals("TRUE") ? "FALSE" : "TRUE") + "\n"
                        + "END";
                break;
        }

        return caseList;
    }

    @Override
    public String getStatement(String column) {
        return addCase(column);
    }

    @Override
    public Class<?> getValueType() {
        return Boolean.class;
    }
}
