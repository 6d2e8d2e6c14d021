/*
 * Runs the Assignment window of a MainFrame against a File System search over the temporary tree
 * from TestSupport.makeTree, and every test reads that search's four result rows by index. Before
 * each test the search runs through TestSupport.awaitFinished and the window is taken from the
 * frame; after each test the frame is disposed. Derived attributes are built by derive on the
 * event thread and read back as SQL columns through column. Assigned attributes go in through
 * setAssignedAttributes, and refreshOutput runs before the books' properties are checked. The last
 * two tests save an assignment with the Save button, close the window and load the file back.
 */
package torriLio.gui.assignmentGUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torriLio.Settings;
import torriLio.TestSupport;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.assignment.BitAttribute;
import torriLio.assignment.ColorAttribute;
import torriLio.assignment.IntAttribute;
import torriLio.assignment.ListAttribute;
import torriLio.assignment.ListProperty;
import torriLio.assignment.TextAttribute;
import torriLio.assignment.VirtualAttribute;
import torriLio.dataSources.SourceSettings;
import torriLio.dataSources.xml.XMLTree;
import torriLio.gui.mainGUI.MainFrame;

/**
 * The Assignment window on the results of a File System search.
 * Rows in index order: b, a, LONG_NAME, root.
 */
public class AssignmentTest {

	/**
	 * A fresh directory tree for each test; its path is what the search runs on, and its name is
	 * the Name of the fourth row.
	 */
	private File root;
	private MainFrame frame;
	private AbstractQueryResult result;
	/**
	 * Taken from the frame only after the search; saveAssignment closes this window, so the
	 * loading tests ask the frame for the window again.
	 */
	private Assignment assignment;

	@Before
	public void search() throws Exception {
		root = TestSupport.makeTree();
		frame = new MainFrame();
		frame.changeActualSource(SourceSettings.SOURCE_FILE);
		result = frame.getResult();
		// showResult runs inside TestSupport.awaitFinished for this result, and only after that
		// call returns is the window taken, so attributes such as FilesAll and Name can be looked
		// up on it.
		TestSupport.awaitFinished(result, () -> result.showResult(root.getPath(), true));
		assignment = frame.getAssignmentWindow();
	}

	@After
	public void close() {
		frame.dispose();
	}

	// a derived attribute as VirtualAttributeGUI builds it when the type is changed
	private void derive(String name, String source, Settings.typeCategory type, Consumer<AbstractAttribute> options)
			throws Exception {
		// A null statement leaves useUserStatement and userStatement as VirtualAttribute sets
		// them.
		derive(name, source, type, options, null);
	}

	// the same with "use statement instead", where a statement is given
	private void derive(String name, String source, Settings.typeCategory type, Consumer<AbstractAttribute> options,
			String statement) throws Exception {
		// invokeAndWait builds the attribute on the Swing event thread and blocks until it is
		// done, so the next column or getAttribute call already sees the new attribute.
		SwingUtilities.invokeAndWait(() -> {
			// The source is looked up by its shown name, which may itself be a derived one such as
			// _D_first.
			VirtualAttribute virtual = new VirtualAttribute(assignment.getAttribute(source), assignment);
			// An empty-named attribute of the wanted type family; options runs on it before it is
			// attached as the target, so the target is already configured when it is attached.
			AbstractAttribute target = AbstractAttribute.getNewAttribute(type, "");
			options.accept(target);
			virtual.getOptions().changeType = true;
			if (statement != null) {
				virtual.getOptions().useUserStatement = true;
				virtual.getOptions().userStatement = statement;
			}
			virtual.setTargetAttribute(target);
			// Registered under Settings.MARK_VIRTUAL plus the name; the tests then address the
			// result as _D_ plus that name, as in _D_int.
			assignment.addVirtualAttribute(virtual, Settings.MARK_VIRTUAL + name);
		});
	}

	private List<String> column(String name) throws Exception {
		List<String> values = new ArrayList<String>();
		// The name is wrapped in double quotes so it is passed as one quoted SQL identifier;
		// values are read with getString(1) in row order, so numbers and bits come back as text,
		// as in the expected "3" and "true".
		ResultSet rs = result.getAttributeResults("\"" + name + "\"");
		while (rs.next()) values.add(rs.getString(1));
		return values;
	}

	/**
	 * A COLOR gradient over the integer column Files with red and blue. Its column keeps the
	 * source integers 1, 1, 0, 1, and the tests expect books with red for 0 and (128, 0, 128) for
	 * 1, which is halfway between red (255, 0, 0) and blue (0, 0, 255).
	 */
	private void gradientFromFiles() throws Exception {
		derive("gradient", "Files", Settings.typeCategory.COLOR, a -> {
			ColorAttribute.AttributeOptions o = ((ColorAttribute) a).getOptions();
			o.sourceType = Settings.typeCategory.INT;
			o.maxColor = 2;
			o.colorSet = new Color[] { Color.red, Color.blue };
		});
	}

	/**
	 * Depth-first walk of the component tree that returns the first JList whose model holds an
	 * element equal to item, or null if none does; the tests find each list by a value known to be
	 * in it, such as _INDEX_ for the attribute list.
	 */
	private static JList<?> listHolding(java.awt.Container c, Object item) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JList) {
				JList<?> l = (JList<?>) k;
				for (int i = 0; i < l.getModel().getSize(); i++)
					if (item.equals(l.getModel().getElementAt(i))) return l;
			}
			// A JList is also a Container, so its children are searched as well, after its model
			// has been checked.
			if (k instanceof java.awt.Container) {
				JList<?> l = listHolding((java.awt.Container) k, item);
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void statisticsAndExamplesOfAColumn() throws Exception {
		// With the flag true, FilesAll's statistics are compared as one row of five integers; Name
		// is queried below with the flag false.
		ResultSet rs = result.getAttributeStats(assignment.getAttribute("FilesAll").getSelectedStatement(), true);
		rs.next();
		assertArrayEquals(new int[] { 4, 4, 0, 0, 3 },
				new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5) });
		rs = result.getAttributeStats("\"Name\"", false);
		rs.next();
		// For Name, column 4 is expected to be 1, the length of b and a, and column 5 the length
		// of LONG_NAME, the longest name.
		assertEquals(1, rs.getInt(4));
		assertEquals(TestSupport.LONG_NAME.length(), rs.getInt(5));

		String[] examples = assignment.getResultList("\"Name\"");
		assertArrayEquals(new String[] { "b", "a", TestSupport.LONG_NAME, root.getName() }, examples);
		// selecting an attribute shows its examples, selecting an example selects its node
		SwingUtilities.invokeAndWait(() -> listHolding(assignment, "_INDEX_").setSelectedValue("Name", false));
		// The example list is looked up only after Name is selected, by its first example b,
		// because it holds Name's values only from then on.
		JList<?> exampleList = listHolding(assignment, "b");
		// Index 1 is row a, so the tree's selection is expected to be on a's directory node.
		SwingUtilities.invokeAndWait(() -> exampleList.setSelectedIndex(1));
		assertTrue(XMLTree.getTree().getSelectionPath().getLastPathComponent().toString().startsWith("directory_2 name=a"));
	}

	@Test
	public void assignedAttributesReachTheBooksWithTheirRestrictions() throws Exception {
		gradientFromFiles();
		// The current assignments are copied and only the copy is changed, so
		// setAssignedAttributes receives the whole map with four entries replaced.
		HashMap<String, String> assigned = new HashMap<String, String>(assignment.getOutput().getAssignedProperties());
		assigned.put("bookThickness", "Size");		// BETWEEN 14 and 150
		assigned.put("bookZPos", "Level");			// BETWEEN -100 and 100
		assigned.put("headerFront", "Name");		// MAX_LENGTH 50
		assigned.put("spineColor", "_D_gradient");	// gradient red .. blue
		SwingUtilities.invokeAndWait(() -> assignment.setAssignedAttributes(assigned));
		// This runs through awaitFinished like the search, so the books read below are those of
		// the refreshed output.
		TestSupport.awaitFinished(result, () -> result.refreshOutput(true));

		// The range is 14 to 150: a is expected at the upper bound and the other three rows at the
		// lower bound.
		int[] thickness = { 14, 150, 14, 14 };
		// Every Level lies inside -100 to 100, so it passes unchanged: root 0, a and LONG_NAME 1,
		// b 2.
		int[] zPos = { 2, 1, 1, 0 };
		Color mid = new Color(128, 0, 128);
		Color[] spine = { mid, mid, Color.red, mid };
		// Only LONG_NAME is cut, to its first 50 characters; the other names are expected whole.
		String[] header = { "b", "a", TestSupport.LONG_NAME.substring(0, 50), root.getName() };
		for (int i = 0; i < 4; i++) {
			// getMetaphor(i) is the book of row i, in the same index order as the columns.
			AbstractMetaphor book = frame.getOutputGraphics().getMetaphor(i);
			assertEquals(thickness[i], book.getProperties().get("bookThickness"));
			assertEquals(zPos[i], book.getProperties().get("bookZPos"));
			assertEquals(header[i], book.getProperties().get("headerFront"));
			assertEquals(spine[i], book.getProperties().get("spineColor"));
		}
	}

	@Test
	public void plainColorAttributeColorsTheBooksByItsStatement() throws Exception {
		// The user statement gives each row the color name red or green by SizeAll, and the empty
		// options lambda leaves the target's color options as created.
		derive("color", "SizeAll", Settings.typeCategory.COLOR, a -> {},
				"CASE WHEN \"SizeAll\" > 1 THEN 'red' ELSE 'green' END");
		HashMap<String, String> assigned = new HashMap<String, String>(assignment.getOutput().getAssignedProperties());
		assigned.put("spineColor", "_D_color");
		SwingUtilities.invokeAndWait(() -> assignment.setAssignedAttributes(assigned));
		TestSupport.awaitFinished(result, () -> result.refreshOutput(true));

		// b and LONG_NAME are expected green, so their SizeAll is at most 1, while a and root are
		// red.
		Color[] spine = { Color.green, Color.red, Color.green, Color.red };
		for (int i = 0; i < 4; i++)
			assertEquals(spine[i], frame.getOutputGraphics().getMetaphor(i).getProperties().get("spineColor"));
	}

	@Test
	public void derivedAttributesOfEachTypeFamily() throws Exception {
		// useMax with intMax 3 caps the values: a and root are expected at 3, and b and LONG_NAME
		// at 0.
		derive("int", "SizeAll", Settings.typeCategory.INT, a -> {
			IntAttribute.AttributeOptions o = ((IntAttribute) a).getOptions();
			o.useMax = true;
			o.intMax = 3;
		});
		assertEquals(List.of("0", "3", "0", "3"), column("_D_int"));

		// Trim, uppercase, replace _ by - and keep the left five characters; the expected C-WIT
		// for LONG_NAME shows the hyphen in place of the underscore within the five kept
		// characters.
		derive("text", "Name", Settings.typeCategory.TEXT, a -> {
			TextAttribute.AttributeOptions o = ((TextAttribute) a).getOptions();
			o.lTrim = o.rTrim = true;
			o.transform = "Uppercase";
			o.search = "_";
			o.replace = "-";
			o.substr = "left";
			o.left = 5;
		});
		// substring(0, 5) throws for a root name shorter than five characters, so this expectation
		// needs the temporary directory's name to be at least that long.
		assertEquals(List.of("B", "A", "C-WIT", root.getName().substring(0, 5).toUpperCase()), column("_D_text"));

		// A Files value of 1 gives TRUE; the expected true, true, false, true follow the same
		// Files values 1, 1, 0, 1 that the gradient column shows.
		derive("bool", "Files", Settings.typeCategory.BIT, a -> {
			BitAttribute.AttributeOptions o = ((BitAttribute) a).getOptions();
			o.sourceType = Settings.typeCategory.INT;
			o.value = "1";
			o.result = "TRUE";
		});
		assertEquals(List.of("true", "true", "false", "true"), column("_D_bool"));

		derive("set", "Name", Settings.typeCategory.LIST, a -> {
			ListAttribute.AttributeOptions o = ((ListAttribute) a).getOptions();
			// The options are copied from the bindingType ListProperty: its list values, its type,
			// and its initial value as the default, which is the DEFAULT expected for every row.
			ListProperty p = (ListProperty) assignment.getProperties().get("bindingType");
			o.property = "bindingType";
			o.propertyList = p.getListValues();
			o.defaultValue = p.getInitValue().toString();
			o.valueType = p.getType();
		});
		assertEquals(List.of("DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT"), column("_D_set"));

		// A COLOR attribute with untouched options and no statement is expected to give white for
		// every row.
		derive("color", "Name", Settings.typeCategory.COLOR, a -> {});
		assertEquals(List.of("white", "white", "white", "white"), column("_D_color"));

		gradientFromFiles();
		assertEquals(List.of("1", "1", "0", "1"), column("_D_gradient"));
	}

	@Test
	public void deletingAnAttributeDeletesTheAttributesDerivedFromIt() throws Exception {
		// A chain in which second is derived from first, which is derived from Files.
		derive("first", "Files", Settings.typeCategory.INT, a -> {});
		derive("second", "_D_first", Settings.typeCategory.INT, a -> {});
		JList<?> attributes = listHolding(assignment, "_INDEX_");
		SwingUtilities.invokeAndWait(() -> attributes.setSelectedValue("_D_first", false));
		JButton delete = TestSupport.find(assignment, JButton.class, "Delete");
		// The Delete click runs through TestSupport.answerDialog with null as the answer;
		// afterwards both the selected attribute and the one derived from it are expected to be
		// gone.
		TestSupport.answerDialog(delete::doClick, null);
		assertNull(assignment.getAttribute("_D_first"));
		assertNull(assignment.getAttribute("_D_second"));
	}

	/**
	 * Puts a gradient on spineColor and Name on headerFront, then saves through the Save button
	 * into test.mva, which is expected to write test.mvo beside it. The window is then closed, and
	 * the .mva file is returned for the load tests.
	 */
	private File saveAssignment() throws Exception {
		gradientFromFiles();
		HashMap<String, String> assigned = new HashMap<String, String>(assignment.getOutput().getAssignedProperties());
		assigned.put("spineColor", "_D_gradient");
		assigned.put("headerFront", "Name");
		SwingUtilities.invokeAndWait(() -> assignment.setAssignedAttributes(assigned));
		// A new directory for each call keeps the files of different tests apart.
		File data = new File(Files.createTempDirectory("torriLioAssignment").toFile(), "test.mva");
		TestSupport.answerDialog(TestSupport.find(assignment, JButton.class, "Save")::doClick, data);
		assertTrue(new File(data.getParent(), "test.mvo").exists());
		assertTrue(frame.closeAssignmentWindow("Test"));
		return data;
	}

	@Test
	public void savedAssignmentLoadsBack() throws Exception {
		File data = saveAssignment();
		// loadAssignment runs on the window the frame gives after the close, and the window is
		// fetched again afterwards to read what was loaded.
		assertTrue(frame.getAssignmentWindow().loadAssignment(data.getPath()));
		Assignment loaded = frame.getAssignmentWindow();
		VirtualAttribute gradient = (VirtualAttribute) loaded.getAttribute("_D_gradient");
		assertNotNull(gradient);
		// The gradient's maxColor of 2 and both assignments are expected to survive the round
		// trip.
		assertEquals(2, ((ColorAttribute.AttributeOptions) gradient.getTargetAttribute().getOptions()).maxColor);
		assertEquals("_D_gradient", loaded.getOutput().getAssignedProperties().get("spineColor"));
		assertEquals("Name", loaded.getOutput().getAssignedProperties().get("headerFront"));
	}

	@Test
	public void loadDropsAnAssignmentWhoseDerivedAttributeHasNoSource() throws Exception {
		File data = saveAssignment();
		List<String> lines = Files.readAllLines(data.toPath());
		// The line after the Derived Attributes: heading is expected to name the derived
		// attribute's source; it is replaced with Gone, which no column has.
		lines.set(lines.indexOf("Derived Attributes:") + 1, "Gone");
		Files.write(data.toPath(), lines);
		assertTrue(frame.getAssignmentWindow().loadAssignment(data.getPath()));
		Assignment loaded = frame.getAssignmentWindow();
		// The load still returns true; the gradient and the spineColor assignment that used it are
		// dropped, while headerFront on Name stays.
		assertNull(loaded.getAttribute("_D_gradient"));
		assertNull(loaded.getOutput().getAssignedProperties().get("spineColor"));
		assertEquals("Name", loaded.getOutput().getAssignedProperties().get("headerFront"));
	}
}
