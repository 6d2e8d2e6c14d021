package torriLio.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.net.URL;

import org.junit.Test;

import torriLio.Settings;
import torriLio.Settings.restriction;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractProperty;
import torriLio.gui.shelfGUI.BookShelf;

/**
 * The restrictions the properties apply to the values of the rows: inside, outside, null and illegal cases.
 */
public class PropertyRestrictionsTest {

	/**
	 * One shelf, with a new book for each value, so no value carries over between checks.
	 */
	private final BookShelf shelf = new BookShelf(Settings.OUTPUT_BOOK);

	// the value a new book keeps (a rejected value leaves the property unset)
	private Object set(AbstractProperty<?> property, Object value) {
		AbstractMetaphor book = shelf.getNewMetaphor();
		property.setValue(book, value);
		return book.getProperties().get("p");
	}

	enum Size { SMALL, LARGE }

	@Test
	public void intProperty() {
		IntProperty between = new IntProperty("p", "", 0);
		assertTrue(between.addRestriction(restriction.BETWEEN, 14, 150));
		assertEquals(20, set(between, 20));
		// BETWEEN clamps values: 2 becomes 14 and 5000 becomes 150.
		assertEquals(14, set(between, 2));
		assertEquals(150, set(between, 5000));
		// null leaves the property unset.
		assertNull(set(between, null));
		IntProperty other = new IntProperty("p", "", 0);
		assertTrue(other.addRestriction(restriction.NOT_NEGATIVE));
		assertTrue(other.addRestriction(restriction.MAX_VALUE, 9));
		assertTrue(other.addRestriction(restriction.NOT_BETWEEN, 3, 5));
		assertTrue(other.addRestriction(restriction.NOT_EQUAL, 7));
		// NOT_EQUAL, NOT_NEGATIVE and NOT_BETWEEN reject a value (it stays unset). MAX_VALUE
		// clamps it: 12 becomes 9.
		assertNull(set(other, 7));
		assertNull(set(other, -1));
		assertEquals(9, set(other, 12));
		assertNull(set(other, 4));
		assertEquals(6, set(other, 6));
		// A restriction that does not fit the type, or has the wrong number of arguments, is
		// refused with false.
		assertFalse(other.addRestriction(restriction.MAX_LENGTH, 3));
		assertFalse(other.addRestriction(restriction.BETWEEN, 3));
	}

	@Test
	public void floatProperty() {
		FloatProperty p = new FloatProperty("p", "", 0f);
		assertTrue(p.addRestriction(restriction.NOT_ZERO));
		assertTrue(p.addRestriction(restriction.MIN_VALUE, 1.5f));
		assertTrue(p.addRestriction(restriction.BETWEEN, 0f, 10f));
		assertTrue(p.addRestriction(restriction.NOT_EQUAL, 5f));
		assertNull(set(p, 5f));
		assertEquals(2.5f, set(p, 2.5f));
		// NOT_ZERO rejects 0, MIN_VALUE clamps 1 to 1.5, and BETWEEN clamps 11 to 10.
		assertNull(set(p, 0f));
		assertEquals(1.5f, set(p, 1f));
		assertEquals(10f, set(p, 11f));
		assertNull(set(p, null));
		assertFalse(p.addRestriction(restriction.COLOR));
	}

	@Test
	public void textProperty() {
		TextProperty p = new TextProperty("p", "", "");
		assertTrue(p.addRestriction(restriction.MAX_LENGTH, 3));
		assertTrue(p.addRestriction(restriction.MIN_LENGTH, 2));
		assertTrue(p.addRestriction(restriction.NOT_EQUAL, "no"));
		assertEquals("abc", set(p, "abc"));
		// MAX_LENGTH cuts the text to 3 characters. MIN_LENGTH rejects shorter text.
		assertEquals("abc", set(p, "abcdef"));
		assertNull(set(p, "a"));
		assertNull(set(p, "no"));
		assertNull(set(p, null));
		assertFalse(p.addRestriction(restriction.BETWEEN, 1, 2));
	}

	@Test
	public void linkProperty() throws Exception {
		LinkProperty p = new LinkProperty("p", "", null);
		assertTrue(p.addRestriction(restriction.NOT_EQUAL, new URL("http://example.org/no")));
		// The string is parsed into a URL. A string that does not parse is rejected.
		assertEquals(new URL("http://example.org/yes"), set(p, "http://example.org/yes"));
		assertNull(set(p, "http://example.org/no"));
		assertNull(set(p, "not a link"));
		assertNull(set(p, null));
		assertFalse(p.addRestriction(restriction.MAX_LENGTH, 3));
	}

	@Test
	public void colorProperty() {
		ColorProperty p = new ColorProperty("p", "", Color.class, Color.gray);
		assertTrue(p.addRestriction(restriction.NOT_EQUAL, Color.black));
		assertEquals(Color.red, set(p, "red"));
		assertEquals(Color.green, set(p, "#00ff00"));
		// Unlike the others, an unknown, excluded or null color gives the default gray instead of
		// leaving the property unset.
		assertEquals(Color.gray, set(p, "no color"));
		assertEquals(Color.gray, set(p, "black"));
		assertEquals(Color.gray, set(p, null));
		assertTrue(p.addRestriction(restriction.GRADIENT, new Color[] { Color.red, Color.blue }));
		// With the gradient set, "1" gives blue, its last color.
		assertEquals(Color.blue, set(p, "1"));
		assertFalse(p.addRestriction(restriction.MAX_LENGTH, 3));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void listProperty() {
		ListProperty p = new ListProperty("p", "", (Class) Size.class, Size.SMALL);
		assertEquals(Size.LARGE, set(p, "LARGE"));
		// An unknown constant or null gives the default, SMALL.
		assertEquals(Size.SMALL, set(p, "HUGE"));
		assertEquals(Size.SMALL, set(p, null));
	}
}
