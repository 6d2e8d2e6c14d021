/*
 * Each attribute class's getStatement wraps a column expression in SQL according to its options.
 * The tests set those options and compare the exact text, including the line breaks and two-space
 * indents of the CASE forms.
 */
package torriLio.assignment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;

/**
 * The SQL that the attribute classes build around a column.
 */
public class AttributeStatementTest {

	/**
	 * The column name is already double-quoted and is passed in as the expression to wrap.
	 */
	private static final String X = "\"x\"";

	@Test
	public void numbersAreClampedAndRounded() {
		IntAttribute i = new IntAttribute("x");
		// With no options set, the statement is the column unchanged.
		assertEquals(X, i.getStatement(X));
		i.getOptions().useMin = true;
		i.getOptions().intMin = 1;
		i.getOptions().useMax = true;
		i.getOptions().intMax = 9;
		// The minimum WHEN comes before the maximum WHEN; each active bound adds one branch.
		assertEquals("(CASE\n  WHEN \"x\" < 1 THEN 1\n  WHEN \"x\" > 9 THEN 9\n  ELSE \"x\"\nEND)", i.getStatement(X));

		FloatAttribute f = new FloatAttribute("x");
		f.getOptions().useMax = true;
		f.getOptions().floatMax = 2.5f;
		f.getOptions().toDecimal = true;
		f.getOptions().decPlaces = 1;
		// Rounding wraps the clamp from outside, and the float bound prints as 2.5.
		assertEquals("ROUND((CASE\n  WHEN \"x\" > 2.5 THEN 2.5\n  ELSE \"x\"\nEND), 1)", f.getStatement(X));
	}

	@Test
	public void textIsTrimmedCasedReplacedAndCut() {
		TextAttribute t = new TextAttribute("x");
		t.getOptions().lTrim = true;
		assertEquals("LTRIM(\"x\")", t.getStatement(X));
		t.getOptions().rTrim = true;
		t.getOptions().transform = "Lowercase";
		t.getOptions().search = "it's";
		t.getOptions().replace = "a'b";
		t.getOptions().substr = "sub";
		t.getOptions().start = 2;
		// The wrappers nest from inner to outer as trim, case, replace, substring; with both trims
		// set, the trim becomes TRIM(FROM ...), and apostrophes in literals are doubled.
		assertEquals("SUBSTR(REPLACE(LCASE(TRIM(FROM \"x\")), 'it''s', 'a''b'), 2)", t.getStatement(X));
		t.getOptions().length = 3;
		// A length adds a third argument to SUBSTR.
		assertEquals("SUBSTR(REPLACE(LCASE(TRIM(FROM \"x\")), 'it''s', 'a''b'), 2, 3)", t.getStatement(X));
		t.getOptions().substr = "right";
		t.getOptions().right = 4;
		t.getOptions().lTrim = t.getOptions().rTrim = false;
		t.getOptions().transform = "Uppercase";
		t.getOptions().search = "";
		// With no trims, an empty search string and substr "right", only the case function and
		// RIGHT remain.
		assertEquals("RIGHT(UCASE(\"x\"), 4)", t.getStatement(X));
		// prepare quotes a literal and doubles the apostrophes inside it.
		assertEquals("'O''Neil'", t.prepare("O'Neil"));
	}

	@Test
	public void booleanComparesNumbersAndQuotesText() {
		BitAttribute b = new BitAttribute("x");
		b.getOptions().sourceType = Settings.typeCategory.INT;
		b.getOptions().value = "5";
		assertEquals("CASE\n  WHEN \"x\" = 5 THEN TRUE\n  ELSE FALSE\nEND", b.getStatement(X));
		// A value that is not a plain number is compared as quoted text even when the source type
		// is INT.
		b.getOptions().value = "5 or 1=1";
		assertEquals("CASE\n  WHEN \"x\" = '5 or 1=1' THEN TRUE\n  ELSE FALSE\nEND", b.getStatement(X));
		b.getOptions().sourceType = Settings.typeCategory.URL;
		b.getOptions().value = "it's";
		b.getOptions().result = "FALSE";
		// A result of FALSE swaps the branches, giving THEN FALSE and ELSE TRUE.
		assertEquals("CASE\n  WHEN \"x\" = 'it''s' THEN FALSE\n  ELSE TRUE\nEND", b.getStatement(X));
	}

	@Test
	public void setMapsToItsEntriesOrTheDefault() {
		ListAttribute l = new ListAttribute("x");
		l.getOptions().propertyList = new String[0];
		// An empty property list leaves the column unchanged.
		assertEquals(X, l.getStatement(X));
		l.getOptions().propertyList = new String[] { "A", "it's", "DEF" };
		l.getOptions().defaultValue = "DEF";
		// Each entry other than the default gets its own WHEN, and the default becomes the ELSE
		// branch.
		assertEquals("CASE\n  WHEN \"x\" in ('', '') THEN 'A'\n  WHEN \"x\" in ('', '') THEN 'it''s'\n  ELSE 'DEF'\nEND",
				l.getStatement(X));
	}

	@Test
	public void derivedAttributeCastsToItsTargetType() {
		VirtualAttribute v = new VirtualAttribute(new FloatAttribute("x"), null);
		v.setName("_D_v");
		v.setTargetAttribute(AbstractAttribute.getNewAttribute(Settings.typeCategory.INT, ""));
		// An INT target rounds to 0 places before the cast, while a TEXT target is a plain cast to
		// LONGVARCHAR.
		assertEquals("CAST(ROUND(\"x\", 0) as INTEGER)", v.getStatement());
		v.setTargetAttribute(AbstractAttribute.getNewAttribute(Settings.typeCategory.TEXT, ""));
		assertEquals("CAST(\"x\" as LONGVARCHAR)", v.getStatement());
	}
}
