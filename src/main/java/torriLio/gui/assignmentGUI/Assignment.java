/*
 * Swing internal frame for the attributes of a query result and for derived attributes built from
 * them. Selecting an attribute fills a value list and a statistics panel, and dialogs for deriving
 * attributes and assigning them to visualization properties call back into this frame. Shared
 * state is the query result, the visualization, the ordered map of derived attributes and the
 * changed flag. After each change to derived attributes, the map is pushed back to the query
 * result through replaceAttributesView. An assignment is saved to, and loaded from, a text file
 * plus a serialized options file, and both streams must be read in the order they were written.
 */
package torriLio.gui.assignmentGUI;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;
import com.tomtessier.scrollabledesktop.BaseInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractProperty;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.abstractDataClasses.AbstractVisualization;
import torriLio.assignment.VirtualAttribute;
import torriLio.dataSources.xml.XMLTree;
import torriLio.gui.mainGUI.MainFrame;

/**
 * Implements three listeners: DocumentListener watches the search field, ListSelectionListener
 * serves both lists, and Observer is registered on the query result by the three-argument
 * constructor only.
 */
public class Assignment extends BaseInternalFrame implements DocumentListener,
		ListSelectionListener, Observer {

	/**
	 * Left-hand list of attribute names, both query attributes and derived ones; its selection
	 * drives the statistics panel and the value list.
	 */
	private JList attributes;
	private JPanel jPanel1;
	private JScrollPane jspAttributes;
	private JScrollPane jspResults;
	private JPanel jPanelActions;
	private JPanel jPanelEdit;
	private JButton jButtonEdit;
	private JButton jButtonDelete;
	private JButton jButtonAdd;
	private JTextField jTextFieldSearch;
	private JButton jButtonSearch;
	private JPanel jPanelSearch;
	private JLabel jLabelResults;
	private JPanel jPanelAttribute;
	private AbstractAction abstractActionDelete;
	private AbstractAction abstractActionEdit;
	private JTextField jTextSource;
	private JTextField jTextType;
	private JLabel jLabelType;
	private AbstractAction abstractActionAdd;
	private JTextField jTextNull;
	private JLabel jLabelNull;
	private AbstractAction abstractActionSearch;
	private AbstractAction abstractActionLoad;
	private AbstractAction abstractActionSave;
	private JButton jButtonLoad;
	private AbstractAction abstractActionMetaphor;
	private AbstractAction abstractActionOK;
	private JButton jButtonAssign;
	private JButton jButtonSave;
	private JButton jButtonOK;
	private JTextField jTextResults;
	private JLabel jLabelDiff;
	private JTextField jTextDiff;
	private JLabel jLabelMax;
	private JTextField jTextMax;
	private JTextField jTextMin;
	private JLabel jLabelMin;
	/**
	 * Right-hand list of the selected attribute's values; it stays disabled until an attribute
	 * with at least one result has been shown.
	 */
	private JList examples;
	/**
	 * Created lazily by getFileChooser and reused by both save and load, so the directory and file
	 * chosen last time carry over.
	 */
	private JFileChooser fileChooser;

	/**
	 * Auto-generated main method to display this JInternalFrame inside a new
	 * JFrame.
	 */
	public static void main(String[] args) {
		// Standalone preview that uses the no-argument constructor, so no query result,
		// visualization or main window is attached.
		JFrame frame = new JFrame();
		Assignment inst = new Assignment();
		JDesktopPane jdp = new JDesktopPane();
		jdp.add(inst);
		jdp.setPreferredSize(inst.getPreferredSize());
		frame.setContentPane(jdp);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Builds only the widgets; result, output and parentFrame stay null, so the attribute list
	 * keeps its placeholder entry.
	 */
	public Assignment() {
		super();
		try {
			// Changes the look and feel for the whole application, not just this frame; it is done
			// before initGUI so the new components pick it up, and a failure only prints a trace.
			UIManager
					.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initGUI();
	}
	
	/**
	 * Main constructor, which ties the frame to the query result to show, the visualization to
	 * assign to, and the main window that owns the desktop.
	 */
	public Assignment(AbstractQueryResult queryResult,
			AbstractVisualization outputGraphics, MainFrame mainFrame) {
		super();
		try {
			UIManager
					.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These fields must be set before initGUI, because building the layout creates the source
		// field, which reads the source type from the result.
		this.result = queryResult;
		this.output = outputGraphics;
		this.parentFrame = mainFrame;
		initGUI();
		// Runs after initGUI because it writes into the attributes list created there.
		setAttributesList();
		// Lets the result report a finished query through update, which turns the Search button
		// back on.
		queryResult.addObserver(this);
	}

	/**
	 * Builds every panel, and any exception during construction is only printed, so a partly built
	 * frame can still be shown. Components returned by the lazy getters are created on first use
	 * inside the layout code, and later calls return the same instance.
	 */
	private void initGUI() {
		try {
			// Fixed starting size of the internal frame; it stays resizable and maximizable.
			this.setPreferredSize(new java.awt.Dimension(849, 487));
			this.setBounds(0, 0, 849, 487);
			this.setVisible(true);
			this.setTitle("Assignment");
			this.setResizable(true);
			this.setMaximizable(true);
			{
				jPanel1 = new JPanel();
				getContentPane().add(jPanel1, BorderLayout.CENTER);
				GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
				jPanel1.setLayout(jPanel1Layout);
				jPanel1.setPreferredSize(new java.awt.Dimension(882, 467));
				{
					jspAttributes = new JScrollPane();
					jspAttributes.setBorder(BorderFactory
							.createTitledBorder("Attributes"));
					// Placeholder entry that is shown until setAttributesList replaces the model's
					// content.
					ListModel attributesModel = new DefaultComboBoxModel(
							new String[] { "no attributes found" });
					attributes = new JList();
					BorderLayout attributesLayout = new BorderLayout();
					attributes.setLayout(attributesLayout);
					jspAttributes.setViewportView(attributes);
					attributes.setModel(attributesModel);
					// Fixed preferred size that is reset to null after real data arrives, so the
					// list can size itself to its entries and the scroll pane can scroll through
					// all of them.
					attributes.setPreferredSize(new java.awt.Dimension(212, 381));
					// This frame listens to both lists; valueChanged tells them apart by the event
					// source.
					attributes.addListSelectionListener(this);
				}
				{
					jspResults = new JScrollPane();
					jspResults.setBorder(BorderFactory
							.createTitledBorder("Results"));
					ListModel examplesModel = new DefaultComboBoxModel(
							new String[] { "no attribute selected" });
					examples = new JList();
					jspResults.setViewportView(examples);
					examples.setModel(examplesModel);
					examples.setPreferredSize(new java.awt.Dimension(300, 363));
					examples.addListSelectionListener(this);
					// Kept disabled until showAttributeInfo finds at least one value, and
					// clearResults disables it again.
					examples.setEnabled(false);
				}
				{
					jPanelActions = new JPanel();
					GroupLayout jPanelActionsLayout = new GroupLayout(
							jPanelActions);
					jPanelActions.setLayout(jPanelActionsLayout);
					{
						jButtonSave = new JButton();
						jButtonSave.setText("Save");
						jButtonSave.setSize(65, 26);
						jButtonSave.setAction(getAbstractActionSave());
					}
					{
						jButtonOK = new JButton();
						jButtonOK.setText("OK");
						jButtonOK.setAction(getAbstractActionOK());
						jButtonOK.setSize(65, 26);
					}
					// getJButtonLoad is called here and again in the vertical group; the lazy
					// getter returns the same button both times, which GroupLayout needs because
					// each component has to appear in both axes.
					jPanelActionsLayout.setHorizontalGroup(jPanelActionsLayout
							.createSequentialGroup()
							.addComponent(getJButtonLoad(),
									GroupLayout.PREFERRED_SIZE, 59,
									GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(
									LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(jButtonSave,
									GroupLayout.PREFERRED_SIZE, 65,
									GroupLayout.PREFERRED_SIZE)
							.addGap(0, 99, Short.MAX_VALUE)
							.addComponent(jButtonOK,
									GroupLayout.PREFERRED_SIZE, 65,
									GroupLayout.PREFERRED_SIZE)
							.addContainerGap());
					// Gives Save and OK the same width; the vertical call below does the same for
					// height.
					jPanelActionsLayout.linkSize(SwingConstants.HORIZONTAL,
							new Component[] { jButtonSave, jButtonOK });
					jPanelActionsLayout.setVerticalGroup(jPanelActionsLayout
							.createSequentialGroup()
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addGroup(
									jPanelActionsLayout
											.createParallelGroup(
													GroupLayout.Alignment.BASELINE)
											.addComponent(getJButtonLoad(),
													GroupLayout.Alignment.BASELINE,
													GroupLayout.PREFERRED_SIZE,
													GroupLayout.PREFERRED_SIZE,
													GroupLayout.PREFERRED_SIZE)
											.addComponent(jButtonSave,
													GroupLayout.Alignment.BASELINE,
													GroupLayout.PREFERRED_SIZE,
													GroupLayout.PREFERRED_SIZE,
													GroupLayout.PREFERRED_SIZE)
											.addComponent(jButtonOK,
													GroupLayout.Alignment.BASELINE,
													GroupLayout.PREFERRED_SIZE,
													GroupLayout.PREFERRED_SIZE,
													GroupLayout.PREFERRED_SIZE))
							.addContainerGap());
					jPanelActionsLayout.linkSize(SwingConstants.VERTICAL,
							new Component[] { jButtonSave, jButtonOK });
				}
				{
					jPanelSearch = new JPanel();
					GroupLayout jPanelSearchLayout = new GroupLayout(
							jPanelSearch);
					jPanelSearch.setLayout(jPanelSearchLayout);
					jPanelSearch.setBorder(BorderFactory
							.createTitledBorder("Source"));
					{
						jButtonSearch = new JButton();
						jButtonSearch.setText("Search");
						jButtonSearch.setAction(getAbstractActionSearch());
						// Stays disabled until the search text is longer than two characters, see
						// insertUpdate and removeUpdate.
						jButtonSearch.setEnabled(false);
						jButtonSearch.setSize(66, 26);
					}
					{
						jTextFieldSearch = new JTextField();
						jTextFieldSearch.setInheritsPopupMenu(true);
						// Setting the action on the text field makes Enter in the field run the
						// same search as the button.
						jTextFieldSearch.setAction(getAbstractActionSearch());
						// Text edits reach insertUpdate and removeUpdate, which toggle the Search
						// button.
						jTextFieldSearch.getDocument()
								.addDocumentListener(this);
					}
					// getJTextSource is used in both the horizontal and the vertical group and
					// returns one instance, so the source label is laid out on both axes.
					jPanelSearchLayout
							.setHorizontalGroup(jPanelSearchLayout
									.createSequentialGroup()
									.addContainerGap()
									.addGroup(
											jPanelSearchLayout
													.createParallelGroup()
													.addGroup(
															jPanelSearchLayout
																	.createSequentialGroup()
																	.addComponent(
																			getJTextSource(),
																			GroupLayout.PREFERRED_SIZE,
																			233,
																			GroupLayout.PREFERRED_SIZE)
																	.addGap(0,
																			0,
																			Short.MAX_VALUE))
													.addGroup(
															GroupLayout.Alignment.LEADING,
															jPanelSearchLayout
																	.createSequentialGroup()
																	.addComponent(
																			jTextFieldSearch,
																			GroupLayout.PREFERRED_SIZE,
																			139,
																			GroupLayout.PREFERRED_SIZE)
																	.addPreferredGap(
																			LayoutStyle.ComponentPlacement.UNRELATED)
																	.addComponent(
																			jButtonSearch,
																			GroupLayout.PREFERRED_SIZE,
																			62,
																			GroupLayout.PREFERRED_SIZE)
																	.addGap(0,
																			20,
																			Short.MAX_VALUE)))
									.addContainerGap());
					jPanelSearchLayout
							.setVerticalGroup(jPanelSearchLayout
									.createSequentialGroup()
									.addContainerGap()
									.addComponent(getJTextSource(),
											GroupLayout.PREFERRED_SIZE, 21,
											GroupLayout.PREFERRED_SIZE)
									.addGap(0, 17, Short.MAX_VALUE)
									.addGroup(
											jPanelSearchLayout
													.createParallelGroup(
															GroupLayout.Alignment.BASELINE)
													.addComponent(jButtonSearch,
															GroupLayout.Alignment.BASELINE,
															GroupLayout.PREFERRED_SIZE,
															26,
															GroupLayout.PREFERRED_SIZE)
													.addComponent(
															jTextFieldSearch,
															GroupLayout.Alignment.BASELINE,
															GroupLayout.PREFERRED_SIZE,
															GroupLayout.PREFERRED_SIZE,
															GroupLayout.PREFERRED_SIZE))
									.addContainerGap());
				}
				{
					jPanelAttribute = new JPanel();
					AnchorLayout jPanelAttributeLayout = new AnchorLayout();
					jPanelAttribute.setLayout(jPanelAttributeLayout);
					jPanelAttribute.setBorder(BorderFactory
							.createTitledBorder("Attribute"));
					{
						jLabelMin = new JLabel();
						jLabelMin.setText("Min. Value:");
					}
					{
						jTextMin = new JTextField();
						// The statistics fields are read-only and borderless; showStat and
						// clearResults are the only code that writes to them.
						jTextMin.setEditable(false);
						jTextMin.setBorder(BorderFactory.createEmptyBorder(0,
								0, 0, 0));
					}
					{
						jTextMax = new JTextField();
						jTextMax.setEditable(false);
						jTextMax.setBorder(BorderFactory.createEmptyBorder(0,
								0, 0, 0));
					}
					{
						jLabelMax = new JLabel();
						jLabelMax.setText("Max. Value:");
					}
					{
						jTextResults = new JTextField();
						jTextResults.setEditable(false);
						jTextResults.setBorder(BorderFactory.createEmptyBorder(
								0, 0, 0, 0));
					}
					{
						jLabelResults = new JLabel();
						jLabelResults.setText("Results:");
					}
					{
						jTextDiff = new JTextField();
						jTextDiff.setEditable(false);
						jTextDiff.setBorder(BorderFactory.createEmptyBorder(0,
								0, 0, 0));
					}
					{
						jLabelDiff = new JLabel();
						jLabelDiff.setText("Diff. Entries:");
					}
					{
						jPanelEdit = new JPanel();
						FlowLayout jPanelEditLayout = new FlowLayout();
						jPanelEdit.setLayout(jPanelEditLayout);
						jPanelEdit.setBorder(BorderFactory
								.createTitledBorder("Derived Attribute"));
						{
							jButtonAdd = new JButton();
							jPanelEdit.add(jButtonAdd);
							jButtonAdd.setText("Add");
							jButtonAdd.setAction(getAbstractActionAdd());
							// Add, Delete and Edit start disabled; valueChanged enables Add for
							// any selected attribute and Edit and Delete only for derived ones.
							jButtonAdd.setEnabled(false);
							jButtonAdd.setPreferredSize(new java.awt.Dimension(
									65, 26));
						}
						{
							jButtonDelete = new JButton();
							jPanelEdit.add(jButtonDelete);
							jButtonDelete.setText("Delete");
							jButtonDelete.setAction(getAbstractActionDelete());
							jButtonDelete.setEnabled(false);
							jButtonDelete.setPreferredSize(new java.awt.Dimension(
									65, 26));
						}
						{
							jButtonEdit = new JButton();
							jPanelEdit.add(jButtonEdit);
							jButtonEdit.setText("Edit");
							jButtonEdit.setAction(getAbstractActionEdit());
							jButtonEdit.setEnabled(false);
							jButtonEdit.setPreferredSize(new java.awt.Dimension(
									65, 26));
						}
					}
					{
						jButtonAssign = new JButton();
						// The attribute panel uses the AnchorLayout library; each row pairs a
						// label and a value field at the same vertical anchors.
						jPanelAttribute.add(getJTextType(),
								new AnchorConstraint(79, 971, 124, 392, 1, 1, 1,
										1));
						jPanelAttribute.add(jButtonAssign,
								new AnchorConstraint(843, 825, 950, 92, 1, 1, 1,
										0));
						jPanelAttribute.add(jTextResults,
								new AnchorConstraint(156, 971, 201, 392, 1, 1,
										1, 1));
						jPanelAttribute.add(jTextDiff, new AnchorConstraint(
								233, 971, 279, 392, 1, 1, 1, 1));
						jPanelAttribute.add(jTextMin, new AnchorConstraint(388,
								971, 433, 392, 1, 1, 1, 1));
						jPanelAttribute.add(getJTextNull(),
								new AnchorConstraint(311, 971, 356, 392, 1, 1,
										1, 1));
						jPanelAttribute.add(jTextMax, new AnchorConstraint(
								466, 971, 511, 392, 1, 1, 1, 1));
						jPanelAttribute.add(jLabelResults,
								new AnchorConstraint(156, 347, 201, 46, 1, 1, 1,
										1));
						jPanelAttribute.add(jLabelMin, new AnchorConstraint(
								388, 347, 433, 46, 1, 1, 1, 1));
						jPanelAttribute.add(jLabelMax, new AnchorConstraint(
								466, 347, 511, 46, 1, 1, 1, 1));
						jPanelAttribute.add(getJLabelType(),
								new AnchorConstraint(79, 347, 124, 46, 1, 1, 1,
										1));
						jPanelAttribute.add(getJLabelNull(),
								new AnchorConstraint(311, 347, 356, 46, 1, 1, 1,
										1));
						jPanelAttribute.add(jLabelDiff, new AnchorConstraint(
								233, 347, 279, 46, 1, 1, 1, 1));
						jPanelAttribute.add(jPanelEdit, new AnchorConstraint(
								572, 904, 804, 46, 1, 1, 1, 1));
						jPanelEdit.setPreferredSize(new java.awt.Dimension(228,
								72));
						jLabelDiff.setPreferredSize(new java.awt.Dimension(80,
								14));
						jLabelMax.setPreferredSize(new java.awt.Dimension(80,
								14));
						jLabelMin.setPreferredSize(new java.awt.Dimension(80,
								14));
						jLabelResults.setPreferredSize(new java.awt.Dimension(
								80, 14));
						jTextMax.setPreferredSize(new java.awt.Dimension(154,
								14));
						jTextMax.setLayout(null);
						jTextMin.setPreferredSize(new java.awt.Dimension(154,
								14));
						jTextDiff.setPreferredSize(new java.awt.Dimension(154,
								14));
						jTextResults.setPreferredSize(new java.awt.Dimension(
								154, 14));
						jButtonAssign.setText("Assign to Metaphor");
						jButtonAssign.setPreferredSize(new java.awt.Dimension(
								179, 33));
						jButtonAssign.setAction(getAbstractActionMetaphor());
						// Enabled in valueChanged once an attribute is selected, since the
						// metaphor dialog needs a selected attribute.
						jButtonAssign.setEnabled(false);
					}
					jPanel1Layout
							.setHorizontalGroup(jPanel1Layout
									.createSequentialGroup()
									.addContainerGap()
									.addComponent(jspAttributes,
											GroupLayout.PREFERRED_SIZE, 239,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(
											LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(
											jPanel1Layout
													.createParallelGroup()
													.addComponent(
															jPanelAttribute,
															GroupLayout.Alignment.LEADING,
															GroupLayout.PREFERRED_SIZE,
															266,
															GroupLayout.PREFERRED_SIZE)
													.addComponent(
															jPanelSearch,
															GroupLayout.Alignment.LEADING,
															GroupLayout.PREFERRED_SIZE,
															267,
															GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(
											LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(
											jPanel1Layout
													.createParallelGroup()
													.addGroup(
															jPanel1Layout
																	.createSequentialGroup()
																	.addGap(0,
																			0,
																			Short.MAX_VALUE)
																	.addComponent(
																			jPanelActions,
																			GroupLayout.PREFERRED_SIZE,
																			310,
																			GroupLayout.PREFERRED_SIZE))
													.addComponent(
															jspResults,
															GroupLayout.Alignment.LEADING,
															0, 345,
															Short.MAX_VALUE))
									.addGap(7));
					jPanel1Layout
							.setVerticalGroup(jPanel1Layout
									.createSequentialGroup()
									.addContainerGap()
									.addGroup(
											jPanel1Layout
													.createParallelGroup()
													.addGroup(
															GroupLayout.Alignment.LEADING,
															jPanel1Layout
																	.createSequentialGroup()
																	.addComponent(
																			jspResults,
																			0,
																			392,
																			Short.MAX_VALUE)
																	.addComponent(
																			jPanelActions,
																			GroupLayout.PREFERRED_SIZE,
																			47,
																			GroupLayout.PREFERRED_SIZE)
																	.addGap(6))
													.addGroup(
															GroupLayout.Alignment.LEADING,
															jPanel1Layout
																	.createSequentialGroup()
																	.addComponent(
																			jPanelSearch,
																			GroupLayout.PREFERRED_SIZE,
																			111,
																			GroupLayout.PREFERRED_SIZE)
																	.addPreferredGap(
																			LayoutStyle.ComponentPlacement.RELATED)
																	.addComponent(
																			jPanelAttribute,
																			GroupLayout.PREFERRED_SIZE,
																			310,
																			GroupLayout.PREFERRED_SIZE)
																	.addGap(0,
																			23,
																			Short.MAX_VALUE))
													.addComponent(
															jspAttributes,
															GroupLayout.Alignment.LEADING,
															0, 450,
															Short.MAX_VALUE))
									.addContainerGap());
				}
			}
		} catch (Exception e) {
			// Layout errors are only printed, so construction continues with whatever was built.
			e.printStackTrace();
		}
	}

	/*
	 * Variablen fuer die Darstellung der Attribute und der Ergebnisliste
	 */
	// marks the assignment if it was changed
	private boolean changed = false;
	// Liste mit allen abgeleiteten Attibuten < NAME, Attribut >
	private LinkedHashMap<String, VirtualAttribute> virtualAttributes = new LinkedHashMap<String, VirtualAttribute>();
	// Verweis auf das Hauptfenster des Programmes
	private MainFrame parentFrame = null;
	// Query-Ergebnis, dessen Eintraege in der rechten Liste angezeigt werden
	private AbstractQueryResult result = null;
	// Visualization, die mit der aktuellen Attributquelle assoziiert wurde
	private AbstractVisualization output = null;
	// Verweis auf MetaphorGUI, falls das Fenster bereits geoeffnet ist
	private MetaphorGUI assignMetaphor = null;

	/*
	 * Methoden zum Darstellen und Aendern der Attribut-Informationen
	 */

	public boolean hasChanged() {
		// Reports whether derived attributes or assignments changed since the last load or save;
		// the flag is set by every editing method and cleared by saveAssignment and
		// readAssignmentData.
		return changed;
	}

	/**
	 * Fills the statistics panel for one attribute. INT, FLOAT, BIT and COLOR count as numeric and
	 * get value labels, and every other type gets length labels.
	 */
	private void showStat(String name) throws SQLException {
		Settings.typeCategory aType = getAttributeType(name);
		boolean number = false;
		if ((aType.equals(Settings.typeCategory.INT))
				|| (aType.equals(Settings.typeCategory.FLOAT))
				|| (aType.equals(Settings.typeCategory.BIT))
				|| (aType.equals(Settings.typeCategory.COLOR))) {
			number = true;
			jLabelMin.setText("Min. Value:");
			jLabelMax.setText("Max. Value:");
		} else {
			number = false;
			jLabelMin.setText("Min. Length:");
			jLabelMax.setText("Max. Length:");
		}
		jTextType.setText(AbstractAttribute.typeToName(aType));
		// The numeric flag is passed along with the attribute's statement; the first row's five
		// columns fill, in order, results, distinct entries, NULL count, minimum and maximum.
		ResultSet rs = result.getAttributeStats(getAttribute(name)
				.getSelectedStatement(), number);
		// Only the first row is read; if the query returns no row, the fields keep the values of
		// the attribute shown before.
		if (rs.next()) {
			jTextResults.setText(rs.getString(1));
			jTextDiff.setText(rs.getString(2));
			jTextNull.setText(rs.getString(3));
			jTextMin.setText(rs.getString(4));
			jTextMax.setText(rs.getString(5));
		}
		// The result set is closed here, but only when both calls above succeed; an exception from
		// next or getString skips the close.
		rs.close();
	}

	/**
	 * Gibt alle Werte des Attributes als Liste zurueck.
	 * 
	 * @param attributeStatement
	 *            Anfrage-Statement des darzustellenden Attributes
	 * @return Liste mit dem Inhalt des Attributes
	 * @throws SQLException
	 */
	public String[] getResultList(String attributeStatement)
			throws SQLException {
		// Collects the first column of every row the attribute statement returns, in row order.
		List<String> sList = new ArrayList<String>();
		ResultSet rs = result.getAttributeResults(attributeStatement);
		// add all entries to list
		while (rs.next()) {
			// SQL NULL comes back as null from getString and is shown as "-", so every row still
			// occupies one list entry.
			String s = rs.getString(1);
			if (s == null) {
				s = "-";
			}
			sList.add(s);
		}
		rs.close();
		// With no rows this returns an empty array, which showAttributeInfo turns into a
		// placeholder.
		return sList.toArray(new String[0]);
	}

	/*
	 * Setzt die aktuellen Daten in die Ansichten Attribut-Info und
	 * Ergebnisliste.
	 */
	private int showAttributeInfo(String name) {
		// Returns the number of values found. Zero covers both an empty result and an error, and
		// the statistics are refreshed only when the count is positive.
		String[] results = null;
		int r = 0;
		try {
			if (result != null) {
				results = getResultList(getAttribute(name)
						.getSelectedStatement());
			}
			r = results.length;
			if (r > 0) {
				examples.setEnabled(true);
				showStat(name);
			} else {
				// An empty attribute shows a single "no results" entry, and the statistics panel
				// keeps its earlier contents.
				results = new String[] { "no results" };
			}
		} catch (Exception e) {
			// Any exception lands here, not only SQL ones; the message becomes the single list
			// entry, and r keeps whatever was set before the failure.
			System.out.println("SQL Error: " + e);
			results = new String[] { "SQL Error: " + e };
		}
		examples.setListData(results);
		// Resetting the preferred size lets the list size itself to the new entries, so the scroll
		// pane covers them all.
		examples.setPreferredSize(null);
		examples.revalidate();
		return r;
	}

	/*
	 * Ersetzt einen Attribut-Namen in der Liste der Virtuellen Attribute und
	 * setzt in diesem Attribut den neuen Namen. Die neue Liste wird in Objekt
	 * gespeichert
	 */
	private void replaceAttribute(String oldName, String newName) {
		// Rebuilds the map rather than removing and re-putting the key, because a LinkedHashMap
		// would move a re-put key to the end. Example: renaming B to X in {A, B, C} gives {A, X,
		// C}, so the display and save order stays the same.
		LinkedHashMap<String, VirtualAttribute> tmp = new LinkedHashMap<String, VirtualAttribute>();
		String name;
		VirtualAttribute attr = null;
		for (Iterator<Map.Entry<String, VirtualAttribute>> i = virtualAttributes
				.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, VirtualAttribute> e = i.next();
			name = e.getKey();
			attr = e.getValue();
			if (name.equals(oldName)) {
				name = newName;
				// The attribute object carries its own name as well, and getName is what the list
				// and the save file use, so both must change together.
				attr.setName(newName);
			}
			tmp.put(name, attr);
		}
		virtualAttributes = tmp;
	}

	/**
	 * Aktualisiert alle Informationen zu den Attributen, wenn ein ableitender
	 * Dialog geschlossen wird. Dazu wird entweder das Attribut umbenannt und in
	 * der Liste der abgeleiteten Attribute vermerkt, oder ein neu abgeleitetes
	 * Attribut beinhaltet.
	 * 
	 * @param oldName
	 *            Falls das Attribut bereits abgeleitet war, der ehemalige
	 *            Attributname. Sonst null.
	 * @param newName
	 *            Neuer Name des Attributs
	 */
	public void updateAttributeInfo(String oldName, String newName) {
		// A non-null old name means an existing derived attribute was edited, so it is renamed in
		// the map, the list, the selection and the visualization's assignments.
		if (oldName != null) { // rename derived attribute
			replaceAttribute(oldName, newName);
			setAttributesList();
			attributes.setSelectedValue(newName, true);
			output.renameAssignedAttribute(oldName, newName);
		}
		// Restrictions from assigned properties are applied again, since an edited attribute may
		// have lost them.
		updateAssignedRestrictions(output.getAssignedProperties());
		// Pushes the current derived attributes into the query result so its view includes them.
		result.replaceAttributesView(virtualAttributes);
		// Shows the selected attribute again, so its values reflect the new definition; a
		// selection must exist here.
		showAttributeInfo(attributes.getSelectedValue().toString());
		changed = true;
	}

	/**
	 * Methode, um festzustellen, ob ein Attributname abgeleitet ist.
	 * 
	 * @param name
	 *            Name des zu untersuchenden Attributes
	 * @return true, wenn das Attribut ein abgeleitetes ist, false sonst
	 */
	public boolean isVirtual(String name) {
		// Derived attributes are recognized only by the Settings.MARK_VIRTUAL prefix, so query
		// attribute names must not start with it.
		return name.startsWith(Settings.MARK_VIRTUAL);
	}

	/**
	 * Methode, um festzustellen, ob ein Attribut abgeleitet ist.
	 * 
	 * @param attribute
	 *            Das zu untersuchende Attribut
	 * @return true, wenn das Attribut ein abgeleitetes ist, false sonst
	 */
	public boolean isVirtual(AbstractAttribute attribute) {
		return isVirtual(attribute.getName());
	}

	/**
	 * Gibt das Attribut des uebergebenen Namens zurueck. Ist das Attribut
	 * abgeleitet, so wird das Virtuelle Attribut zurueckgegeben, ansonsten das
	 * im Query enthaltene Attribut.
	 * 
	 * @param name
	 *            Name des Attributes
	 * @return Das benannte Attribut
	 */
	public AbstractAttribute getAttribute(String name) {
		// Looks in the derived map or in the query result according to the name prefix; an unknown
		// name returns null from either map.
		if (isVirtual(name)) {
			return virtualAttributes.get(name);
		} else {
			return result.getAttributes().get(name);
		}
	}

	/**
	 * Bestimmt den bekannten Type des Attributes
	 * 
	 * @param name
	 *            Name des Attributes
	 * @return Typ-Kategorie des Attributes
	 */
	public Settings.typeCategory getAttributeType(String name) {
		// The attribute must exist, since the lookup result is dereferenced directly.
		return getAttribute(name).getType();
	}

	/**
	 * Called when a new derived attribute is created. It stores the attribute under the given name
	 * and makes its own name match, then selects it and shows its values.
	 */
	public void addVirtualAttribute(VirtualAttribute virtualAttribute,
			String attributeName) {
		// If the name is already a key, the old entry is replaced but keeps its position in the
		// ordered map.
		virtualAttributes.put(attributeName, virtualAttribute);
		virtualAttribute.setName(attributeName);
		setAttributesList();
		attributes.setSelectedValue(attributeName, true);
		// Has to come before showAttributeInfo, because the result must know the new attribute
		// before its statement can be queried.
		result.replaceAttributesView(virtualAttributes);
		showAttributeInfo(attributes.getSelectedValue().toString());
		changed = true;
	}

	/**
	 * Liefert das Anfrage-Statement, das zum rechnen mit dem abgeleiteten
	 * Attribut uebergeben wurde oder erzeugt ein einfaches Statement fuer ein
	 * Attribut der aktuellen Auswahl, falls es kein abgeleitetes Attribut ist.
	 * 
	 * @param attribute
	 *            Attribut, dessen Anfragestring benoetigt wird
	 * @return Teil-Anfragestring, der aus den einzelnen Anteilen der Anfrage
	 *         das Attribut enthaelt.
	 */
	public String getVirtualStatement(String attribute) {
		// Derived attributes give their own statement, so one derived attribute can build on
		// another.
		VirtualAttribute va = virtualAttributes.get(attribute);
		if (va != null) {
			return va.getSelectedStatement();
		} else {
			// Any other name is returned as a double-quoted identifier; for example, price becomes
			// "price" with the quotes included.
			return "\"" + attribute + "\"";
		}
	}

	/*
	 * Creates a derived attribute with the given name, stores it in the list
	 * of derived attributes and returns it.
	 */
	private VirtualAttribute createVirtualAttribute(String attributeName,
			AbstractAttribute sourceAttribute) {
		// Used only while loading. Unlike addVirtualAttribute it does not refresh the list or the
		// result view, because readAssignmentData does that once after all entries are read.
		VirtualAttribute virtual = new VirtualAttribute(sourceAttribute, this);
		virtual.setName(attributeName);
		virtualAttributes.put(attributeName, virtual);
		return virtual;
	}

	private void updateAssignedRestrictions(
			HashMap<String, String> assignedProperties) {
		// Maps property name to attribute name; each attribute receives the restrictions of the
		// visualization property it is assigned to.
		for (Iterator<Map.Entry<String, String>> i = assignedProperties
				.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, String> e = i.next();
			// Every assigned attribute name has to resolve, or the call fails on null;
			// readAssignment removes unknown names before it gets here.
			getAttribute(e.getValue()).setRestrictions(
					output.getProperty(e.getKey()));
		}
	}

	public void setAssignedAttributes(HashMap<String, String> assignedProperties) {
		// Stores the map in the visualization before the restrictions are applied from the same
		// map.
		output.setAssignedProperties(assignedProperties);
		updateAssignedRestrictions(assignedProperties);
		changed = true;
	}

	/**
	 * Gibt die PropertyMap der aktuellen Visualization zurueck
	 * 
	 * @return <String, AbstractProperty<?>>-Map
	 */
	public TreeMap<String, AbstractProperty<?>> getProperties() {
		// Returns the property map of the current visualization as the visualization provides it.
		return output.getMetaphorProperties();
	}

	/**
	 * Erstellt Liste aller Attributnamen des Anfrageergebnisses und der
	 * abgeleiteten Attribute und stellt diese in der Attribut-Liste dar.
	 */
	public void setAttributesList() {
		// Lists query attributes sorted by name with the index column first, then derived
		// attributes in insertion order. Example: query attributes name, age and index column I,
		// plus derived D, give I, age, name, D.
		AbstractAttribute attr = null;
		String name = null;
		// The array holds exactly one slot per query attribute and per derived attribute, so both
		// loops fill it completely.
		int size = result.getAttributes().size();
		int j = 0;
		size += virtualAttributes.size();
		String[] names = new String[size];
		for (Iterator<Map.Entry<String, AbstractAttribute>> i = result
				.getAttributes().entrySet().iterator(); i.hasNext();) {
			attr = i.next().getValue();
			name = attr.getName();
			// The "\0" character sorts before every other character, which is how the index column
			// reaches the first slot.
			if (name.equals(Settings.INDEX_COLUMN_NAME)) {
				// make the index column the first list entry
				names[j] = "\0" + name;
			} else {
				names[j] = name;
			}
			j++;
		}
		if (j > 0) {
			// Only the query attributes are sorted; the derived attributes appended below keep the
			// order of the map.
			Arrays.sort(names, 0, j);
		}
		for (Iterator<Map.Entry<String, VirtualAttribute>> i = virtualAttributes
				.entrySet().iterator(); i.hasNext();) {
			attr = i.next().getValue();
			name = attr.getName();
			names[j] = name;
			j++;
		}
		// remove the sort prefix of the index column
		if (names[0].startsWith("\0")) {
			// Strips the marker so the list shows, and later selects, the real column name.
			names[0] = names[0].substring(1);
		}
		attributes.setListData(names);
		attributes.setPreferredSize(null);
		attributes.revalidate();
	}

	/**
	 * Ignores intermediate events while a selection is still being dragged, so each settled
	 * selection is handled once.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			JList source = (JList) e.getSource();
			// This branch runs for either list, so clearing the selection in the results list also
			// disables all the attribute buttons.
			if (source.getSelectedIndex() == -1) {
				// No selection
				jButtonAdd.setEnabled(false);
				jButtonDelete.setEnabled(false);
				jButtonEdit.setEnabled(false);
				jButtonAssign.setEnabled(false);
			} else if (source.equals(attributes)) {
				String name = attributes.getSelectedValue().toString();
				showAttributeInfo(name);
				jButtonAdd.setEnabled(true);
				// Edit and Delete apply only to derived attributes; Add and Assign work on any
				// attribute, because a new derived attribute can start from a query attribute.
				jButtonEdit.setEnabled(isVirtual(name));
				jButtonAssign.setEnabled(true);
				jButtonDelete.setEnabled(isVirtual(name));
			} else if (source.equals(examples)) {
				// Passes the selected row position of the results list to XMLTree.selectNode.
				XMLTree.selectNode(examples.getSelectedIndex());
			}
		}
	}

	/*
	 * Implementation des DocumentListener
	 */
	public void insertUpdate(DocumentEvent e) {
		// Search is enabled when the untrimmed text is at least three characters long; the action
		// itself checks the trimmed length again.
		jButtonSearch.setEnabled(jTextFieldSearch.getText().length() > 2);
	}

	public void removeUpdate(DocumentEvent e) {
		jButtonSearch.setEnabled(jTextFieldSearch.getText().length() > 2);
	}

	/**
	 * Attribute changes do not alter the text, so there is nothing to do here.
	 */
	public void changedUpdate(DocumentEvent e) {
	}

	private AbstractAction getAbstractActionOK() {
		if (abstractActionOK == null) {
			abstractActionOK = new AbstractAction("OK", null) {
				public void actionPerformed(ActionEvent evt) {
					// Closes the frame through the internal frame's default close action.
					doDefaultCloseAction();
				}
			};
			abstractActionOK.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_K));
		}
		return abstractActionOK;
	}

	/* Methods for performing a new query (-> Observer) */

	private void clearResults() {
		// Clearing the selection fires valueChanged with no selection, which disables the
		// attribute buttons.
		attributes.clearSelection();
		attributes.setPreferredSize(null);
		attributes.revalidate();
		jLabelMin.setText("Min. Value:");
		jLabelMax.setText("Max. Value:");
		jTextResults.setText("");
		jTextMin.setText("");
		jTextMax.setText("");
		jTextDiff.setText("");
		jTextNull.setText("");
		// Puts back the same placeholder used at construction.
		examples.setListData(new String[] { "no attribute selected" });
		examples.setPreferredSize(null);
		examples.revalidate();
		examples.setEnabled(false);
	}

	/**
	 * Handles notifications from the query result; arg must not be null, since equals is called on
	 * it.
	 */
	public void update(Observable o, Object arg) {
		// A finished query turns Search back on, using the same three-character rule as the
		// document listener.
		if (arg.equals("finished")) {
			jButtonSearch.setEnabled(jTextFieldSearch.getText().length() > 2);
		}
	}

	private AbstractAction getAbstractActionSearch() {
		if (abstractActionSearch == null) {
			abstractActionSearch = new AbstractAction("Search", null) {
				public void actionPerformed(ActionEvent evt) {
					String searchString = jTextFieldSearch.getText();
					// Checks the trimmed text: "  ab  " enables the button through the untrimmed
					// rule, but the trimmed length is 2, so nothing happens.
					if (searchString.trim().length() > 2) {
						// The button stays off while the query runs, until update receives
						// "finished".
						jButtonSearch.setEnabled(false);
						// The untrimmed text is passed on, with false as the second argument.
						result.showResult(searchString, false);
						// The old statistics and values belong to the previous query, so they are
						// cleared.
						clearResults();
					}
				}
			};
			abstractActionSearch.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(
					KeyEvent.VK_F));
		}
		return abstractActionSearch;
	}

	/**
	 * Created lazily; initGUI places the label in the attribute panel through this getter.
	 */
	private JLabel getJLabelNull() {
		if (jLabelNull == null) {
			jLabelNull = new JLabel();
			jLabelNull.setText("NULL Values:");
			jLabelNull.setPreferredSize(new java.awt.Dimension(80, 14));
		}
		return jLabelNull;
	}

	/**
	 * Lazily created read-only NULL count field, filled by showStat and emptied by clearResults.
	 */
	private JTextField getJTextNull() {
		if (jTextNull == null) {
			jTextNull = new JTextField();
			jTextNull.setText("");
			jTextNull.setEditable(false);
			jTextNull.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jTextNull.setPreferredSize(new java.awt.Dimension(154, 14));
		}
		return jTextNull;
	}

	/**
	 * Opens the derivation dialog for the selected attribute; add is true for a new derived
	 * attribute and false for editing the selected one.
	 */
	private void showVirtual(boolean add) {
		VirtualAttributeGUI virtual = new VirtualAttributeGUI(getAttribute(
				attributes.getSelectedValue().toString()), this, add);
		// The dialog is put on the main window's desktop only when one is attached, as in the
		// preview from main.
		if (parentFrame != null) {
			parentFrame.getDesktop().add(virtual);
		}
		virtual.show();
	}

	/* Function for opening, closing and showing the assignment-dialog */

	public void disposeMetaphorGUI() {
		// Closes the metaphor dialog if it is open and forgets it, so the next showMetaphorGUI
		// builds a fresh one.
		if (assignMetaphor != null) {
			assignMetaphor.dispose();
			assignMetaphor = null;
		}
	}

	private void showMetaphorGUI() {
		// Only one metaphor dialog exists at a time; a later call reuses it and just loads the
		// newly selected attribute and the current assignments.
		if (assignMetaphor == null) {
			assignMetaphor = new MetaphorGUI(getAttribute(attributes
					.getSelectedValue().toString()), output
					.getMetaphorProperties(), output.getAssignedProperties(),
					this);
			if (parentFrame != null) {
				parentFrame.getDesktop().add(assignMetaphor);
			}
		} else {
			assignMetaphor.setAssignemtInfos(getAttribute(attributes
					.getSelectedValue().toString()), output
					.getAssignedProperties());
		}
		assignMetaphor.show();
		// Brings the dialog to the front, whether it was just created or reused.
		assignMetaphor.selectFrameAndAssociatedButtons();
	}

	/**
	 * Lazily created action behind the Add button; it opens the derivation dialog in add mode.
	 */
	private AbstractAction getAbstractActionAdd() {
		if (abstractActionAdd == null) {
			abstractActionAdd = new AbstractAction("Add", null) {
				public void actionPerformed(ActionEvent evt) {
					showVirtual(true);
				}
			};
		}
		return abstractActionAdd;
	}

	/**
	 * Lazily created action behind the Edit button, with mnemonic E; it opens the derivation
	 * dialog for the selected derived attribute.
	 */
	private AbstractAction getAbstractActionEdit() {
		if (abstractActionEdit == null) {
			abstractActionEdit = new AbstractAction("Edit", null) {
				public void actionPerformed(ActionEvent evt) {
					showVirtual(false);
				}
			};
			abstractActionEdit.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(
					KeyEvent.VK_E));
		}
		return abstractActionEdit;
	}

	/*
	 * Methods for deleting an attribute
	 */

	/**
	 * Search and stores all attributes dependent on the given attribute. Works
	 * recursivly to find all attributes that are derived by the found
	 * attributes.
	 * 
	 * @param attribute
	 *            name of virtual attribute
	 * @param derived
	 *            list to store all dependent attributes
	 */
	private void getDerivedAttributes(String attribute, List<String> derived) {
		// Depth-first walk over the map order. Example: B from A, C from B and D from A, inserted
		// in that order, give [B, C, D] for A.
		VirtualAttribute virtual;
		for (Iterator<Map.Entry<String, VirtualAttribute>> i = virtualAttributes
				.entrySet().iterator(); i.hasNext();) {
			virtual = i.next().getValue();
			// Derived attributes are matched by the name of their source attribute.
			if (attribute.equals(virtual.getSourceAttribute().getName())) {
				derived.add(virtual.getName());
				// Recursing on each match also collects attributes that are derived from derived
				// attributes.
				getDerivedAttributes(virtual.getName(), derived);
			}
		}
	}

	private void deleteAttribute(String attribute) {
		// When the visualization drops assignments that used this attribute, the metaphor dialog
		// is closed, so it is rebuilt with the current assignments when opened again.
		if (output.deleteAssignedProperties(attribute)) {
			disposeMetaphorGUI();
		}
		// Only the map is updated here; the caller refreshes the list and the result view.
		virtualAttributes.remove(attribute);
	}

	/**
	 * Returns false only when the user cancels the confirmation; an attribute without dependents
	 * is deleted without asking.
	 */
	private boolean deleteVirtualAttribute(String attribute) {
		List<String> derived = new ArrayList<String>();
		getDerivedAttributes(attribute, derived);
		if (derived.size() > 0) {
			// collect all dependent but derived attributes
			String list = "";
			for (String dAttr : derived) {
				list += ("\n" + dAttr);
			}
			// Lists every dependent name on its own line so the user sees what will also be
			// removed.
			if (JOptionPane.showConfirmDialog(
					this,
					"Following attributes will also be deleted: " + list,
					"Delete attribute: " + attribute, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				// delete all dependent attributes first
				for (String dAttr : derived) {
					// Dependents are deleted before the attribute they were derived from.
					deleteAttribute(dAttr);
				}
			} else {
				// abort operation
				return false;
			}
		}
		// delete the attribute
		deleteAttribute(attribute);
		return true;
	}

	private AbstractAction getAbstractActionDelete() {
		if (abstractActionDelete == null) {
			abstractActionDelete = new AbstractAction("Delete", null) {
				public void actionPerformed(ActionEvent evt) {
					// The Delete button is enabled only for a derived attribute that is selected,
					// so a selection exists here.
					if (deleteVirtualAttribute(attributes.getSelectedValue()
							.toString())) {
						// Rebuilding the list drops the deleted names and the selection, so the
						// statistics panel keeps the deleted attribute's values until something
						// else is selected.
						setAttributesList();
						// The result view has to lose the deleted attributes as well, or their
						// statements would stay in it.
						result.replaceAttributesView(virtualAttributes);
						changed = true;
					}
				}
			};
			abstractActionDelete.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(
					KeyEvent.VK_D));
		}
		return abstractActionDelete;
	}

	private JLabel getJLabelType() {
		if (jLabelType == null) {
			jLabelType = new JLabel();
			jLabelType.setText("Type:");
			jLabelType.setPreferredSize(new java.awt.Dimension(80, 14));
		}
		return jLabelType;
	}

	/**
	 * Lazily created read-only type field, which showStat fills with the display name of the
	 * attribute's type.
	 */
	private JTextField getJTextType() {
		if (jTextType == null) {
			jTextType = new JTextField();
			jTextType.setText("");
			jTextType.setEditable(false);
			jTextType.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jTextType.setPreferredSize(new java.awt.Dimension(154, 14));
			jTextType.setLayout(null);
		}
		return jTextType;
	}

	/**
	 * Delegates to the query result, so it needs a result to be present.
	 */
	public String getSourceType() {
		return result.getResultType();
	}

	public String getOutputType() {
		return output.getOutputType();
	}

	public AbstractVisualization getOutput() {
		return output;
	}

	/**
	 * Replaces the visualization and clears its assigned properties, so the new target starts with
	 * no assignments.
	 */
	public void setOutput(AbstractVisualization output) {
		this.output = output;
		output.getAssignedProperties().clear();
	}

	/**
	 * The text is set once, when the field is first created, from the source type of the result
	 * present at that moment.
	 */
	private JTextField getJTextSource() {
		if (jTextSource == null) {
			jTextSource = new JTextField();
			jTextSource.setText(getSourceType());
			jTextSource.setEditable(false);
			jTextSource.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jTextSource.setLayout(null);
			jTextSource.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
		}
		return jTextSource;
	}

	/**
	 * Lazily created action behind the Assign button, with mnemonic M; it opens or refreshes the
	 * metaphor dialog.
	 */
	private AbstractAction getAbstractActionMetaphor() {
		if (abstractActionMetaphor == null) {
			abstractActionMetaphor = new AbstractAction(
					"Assign to Metaphor", null) {
				public void actionPerformed(ActionEvent evt) {
					showMetaphorGUI();
				}
			};
			abstractActionMetaphor.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(
					KeyEvent.VK_M));
		}
		return abstractActionMetaphor;
	}

	/**
	 * Created on first call; initGUI calls it from both layout groups and receives the same button
	 * each time.
	 */
	private JButton getJButtonLoad() {
		if (jButtonLoad == null) {
			jButtonLoad = new JButton();
			jButtonLoad.setText("Load");
			jButtonLoad.setSize(65, 26);
			jButtonLoad.setAction(getAbstractActionLoad());
		}
		return jButtonLoad;
	}

	/**
	 * Writes the text part to data and the serialized part to options. The text holds source type,
	 * output type, a blank line, "Attributes:" with name and type pairs, a blank line, then
	 * "Derived Attributes:" with source name, name and type for each entry. The options stream
	 * holds two objects for each derived attribute, followed by the assignment map.
	 */
	private void writeAssignmentData(PrintWriter data,
			ObjectOutputStream options) throws IOException {
		AbstractAttribute attr = null;
		VirtualAttribute virtual = null;
		Iterator<Map.Entry<String, AbstractAttribute>> i = null;
		Iterator<Map.Entry<String, VirtualAttribute>> i2 = null;
		data.println(getSourceType());
		data.println(getOutputType());
		data.println();
		data.println("Attributes:");
		// Query attributes are written in the query result's map order; on load they are only
		// checked against the current source.
		for (i = result.getAttributes().entrySet().iterator(); i.hasNext();) {
			attr = i.next().getValue();
			data.println(attr.getName());
			data.println(attr.getType().toString());
		}
		data.println();
		data.println("Derived Attributes:");
		// Derived attributes are written in map order, so one whose source is another derived
		// attribute comes after that source and can be resolved when read back.
		for (i2 = virtualAttributes.entrySet().iterator(); i2.hasNext();) {
			virtual = i2.next().getValue();
			data.println(virtual.getSourceAttribute().getName());
			data.println(virtual.getName());
			// The options object for each entry is written between the name and type lines of the
			// text; readAssignmentData reads both streams in this same order.
			options.writeObject(virtual.getOptions());
			data.println(virtual.getType().toString());
			options.writeObject(virtual.getTargetAttribute().getOptions());
		}
		// The assignment map is the last object in the options stream, and readAssignment reads it
		// after all the derived entries.
		options.writeObject(output.getAssignedProperties());
	}

	/**
	 * Reads what writeAssignmentData wrote and rebuilds the state. It returns false if the user
	 * keeps the current assignment window open or an options class cannot be found.
	 */
	private boolean readAssignmentData(BufferedReader dIn, ObjectInputStream oIn)
			throws IOException {
		// The local output holds the output type name and hides the field within this method;
		// setOutput below still writes the field.
		String line, name, type, source, output;
		source = dIn.readLine();
		output = dIn.readLine();
		VirtualAttribute virtual = null;
		AbstractAttribute attr = null;
		// Nothing has been changed yet if the user refuses to close the current assignment window.
		if (!parentFrame.closeAssignmentWindow("Load Assignment")) {
			return false;
		}
		changed = false;
		parentFrame.setAssignmentWindow(this);
		// Existing derived attributes are dropped before loading, because the source and its
		// attributes may change.
		virtualAttributes.clear();
		// The XML tree is rebuilt only when the main window reports that the source actually
		// changed.
		if (parentFrame.changeActualSource(source)) {
			XMLTree.getNewTree(source);
		}
		// Takes the result and visualization that the main window now holds; setOutput also clears
		// that visualization's assignments.
		result = parentFrame.getResult();
		parentFrame.setActualOutputSilent(output);
		setOutput(parentFrame.getOutputGraphics());
		// Skips the header lines up to the "Attributes:" marker.
		while ((line = dIn.readLine()) != null) {
			if (line.equals("Attributes:")) {
				break;
			}
		}
		while ((name = dIn.readLine()) != null) {
			if (name.equals("Derived Attributes:")) {
				break;
			} else if (name.isEmpty()) {
				continue;
			} else if (result.getAttributes().containsKey(name)) {
				type = dIn.readLine();
				if (!result.getAttributes().get(name).getType().toString()
						.equals(type)) {
					System.out.println("Attribute \"" + name
							+ "\" has wrong type: \"" + type + "\"");
				}
			} else {
				System.out.println("Attribute \"" + name
						+ "\" not found in source \"" + source + "\"");
				// skip the stored type of the missing attribute
				dIn.readLine();
			}
		}
		// Each derived entry starts with its source name, and blank lines before it are skipped.
		while ((line = dIn.readLine()) != null) {
			if (line.isEmpty()) {
				continue;
			}
			name = dIn.readLine();
			// getAttribute also finds derived attributes already loaded, so an entry can build on
			// an earlier entry.
			if ((attr = getAttribute(line)) != null) {
				virtual = createVirtualAttribute(name, attr);
				try {
					virtual.setOptions((VirtualAttribute.AttributeOptions) oIn
							.readObject());
					type = dIn.readLine();
					// The target type is parsed with Settings.typeCategory.valueOf, so the written
					// type text must be the constant's name.
					attr = AbstractAttribute.getNewAttribute(
							Settings.typeCategory.valueOf(type), "");
					attr.setOptions((AbstractAttribute.AttributeOptions) oIn
							.readObject());
					virtual.setTargetAttribute(attr);
				} catch (ClassNotFoundException e) {
					System.out.println("Error loading options for attribute \""
							+ name + "\": " + e);
					return false;
				}
			} else {
				System.out.println("Source attribute \"" + line
						+ "\" not found, derived attribute \"" + name
						+ "\" ignored!");
				// A derived entry without its source still has two objects and a type line stored;
				// reading and discarding them keeps both streams aligned for the next entry.
				try {
					// skip the stored options and type of the ignored attribute
					oIn.readObject();
					dIn.readLine();
					oIn.readObject();
				} catch (ClassNotFoundException e) {
					System.out.println("Error loading options for attribute \""
							+ name + "\": " + e);
					return false;
				}
			}
		}
		// The list and the result view are refreshed once, after all derived attributes are in
		// place.
		setAttributesList();
		result.replaceAttributesView(virtualAttributes);
		clearResults();
		readAssignment(oIn);
		// readAssignment ends in setAssignedAttributes, which sets the flag, so it is cleared
		// again because a freshly loaded assignment counts as unchanged.
		changed = false;
		return true;
	}

	/**
	 * Reads the assignment map, drops entries whose attribute or property no longer exists, and
	 * applies the rest to the visualization.
	 */
	@SuppressWarnings("unchecked")
	private void readAssignment(ObjectInputStream in) throws IOException {
		HashMap<String, String> assignedProperties = null;
		try {
			// The stream holds a plain HashMap; the cast to String keys and values is unchecked,
			// hence the annotation.
			assignedProperties = (HashMap<String, String>) in.readObject();
		} catch (ClassNotFoundException e) {
			System.out.println("Error loading assigned properties: " + e);
			return;
		}
		// Entries are removed through the iterator, which keeps iteration valid while the map
		// shrinks.
		for (Iterator<Map.Entry<String, String>> i = assignedProperties
				.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, String> e = i.next();
			String prop = e.getKey();
			String attr = e.getValue();
			// An attribute is checked first; an entry whose property is also unknown is reported
			// only for the attribute.
			if (getAttribute(attr) == null) {
				i.remove();
				System.out.println("Assigned attribute \"" + attr
						+ "\" not found, assignment to property \"" + prop
						+ "\" ignored!");
			} else if (!output.getMetaphorProperties().containsKey(prop)) {
				i.remove();
				System.out.println("Assigned property \"" + prop
						+ "\" not found, assignment to attribute \"" + attr
						+ "\" ignored!");
			}
		}
		// Applies the filtered map, which sets the changed flag.
		setAssignedAttributes(assignedProperties);
	}

	public void saveAssignment() {
		PrintWriter dOut = null;
		ObjectOutputStream oOut = null;
		File data, options;
		int returnFD;
		// A cancelled dialog returns without saving; an error only prints a message.
		returnFD = getFileChooser().showSaveDialog(this);
		data = getFileChooser().getSelectedFile();
		if (returnFD == JFileChooser.ERROR_OPTION) {
			System.out.println("Cannot write file: " + data.getName());
			return;
		}
		if (returnFD != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// The options file shares the data file's path, with Settings.OPTIONS_FILE_EXT added by
		// Settings.getFile.
		options = Settings.getFile(data.getPath(), Settings.OPTIONS_FILE_EXT);
		try {
			// Only an existing data file asks for confirmation; cancelling leaves both files
			// untouched.
			if (data.exists()) {
				if (JOptionPane
						.showConfirmDialog(this, "Overwrite file \""
								+ data.getName() + "\"?", "Replace file",
								JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					data.delete();
				} else {
					return;
				}
			}
			// An existing options file is deleted without asking, since it belongs with the data
			// file being written.
			if (options.exists()) {
				options.delete();
			}
			data.createNewFile();
			options.createNewFile();
			// The text goes through a buffer and reaches the file when dOut is closed below.
			dOut = new PrintWriter(new BufferedWriter(new FileWriter(data)));
			oOut = new ObjectOutputStream(new FileOutputStream(options));
			this.writeAssignmentData(dOut, oOut);
			// The flag is cleared once writeAssignmentData returns without an exception.
			changed = false;
			oOut.close();
		} catch (Exception e) {
			System.out.println("Error writing files \"" + data.getName()
					+ "\" and \"" + options.getName() + "\": " + e);
		}
		// The data writer is closed outside the try, so the text is flushed even when writing the
		// options failed.
		if (dOut != null) {
			dOut.close();
		}
		if (oOut != null) {
			try {
				oOut.close();
			} catch (IOException e) {}
		}
	}

	public boolean loadAssignment(String fileName) {
		// A null parent makes this the same as new File(fileName), so a relative name resolves
		// against the working directory.
		return loadAssignment(new File((String) null, fileName));
	}

	public boolean loadAssignment() {
		int returnFD;
		File f;
		returnFD = getFileChooser().showOpenDialog(this);
		f = getFileChooser().getSelectedFile();
		// Only an approved choice loads; cancel returns false silently.
		if (returnFD == JFileChooser.APPROVE_OPTION) {
			return loadAssignment(f);
		} else if (returnFD == JFileChooser.ERROR_OPTION) {
			System.out.println("Cannot open file " + f.getName());
		}
		return false;
	}

	private boolean loadAssignment(File data) {
		BufferedReader dIn = null;
		ObjectInputStream oIn = null;
		// Both files must exist; the options file is found from the data path in the same way as
		// when saving.
		File options = Settings.getFile(data.getPath(),
				Settings.OPTIONS_FILE_EXT);
		try {
			if (data.exists()) {
				if (options.exists()) {
					dIn = new BufferedReader(new FileReader(data));
					oIn = new ObjectInputStream(new FileInputStream(options));
					// Both streams are closed before the result of readAssignmentData is returned.
					boolean loaded = this.readAssignmentData(dIn, oIn);
					dIn.close();
					oIn.close();
					return loaded;
				} else {
					System.out.println("File not found: " + options.getName());
				}
			} else {
				System.out.println("File not found: " + data.getName());
			}
		} catch (Exception e) {
			System.out.println("Error reading files \"" + data.getName()
					+ "\" and \"" + options.getName() + "\": " + e);
			try {
				if (dIn != null) dIn.close();
				if (oIn != null) oIn.close();
			} catch (IOException c) {}
		}
		return false;
	}

	private JFileChooser getFileChooser() {
		if (fileChooser == null) {
			// Starts in the working directory, with MVAFilter added as a choosable filter.
			fileChooser = new JFileChooser(".");
			fileChooser.addChoosableFileFilter(new MVAFilter());
			// The suggested file name is built from the source type when the chooser is first
			// created, and later sources do not change it.
			fileChooser.setSelectedFile(Settings.getFile(getSourceType(),
					Settings.DATA_FILE_EXT));
		}
		return fileChooser;
	}

	/**
	 * Lazily created action behind the Save button, with mnemonic W.
	 */
	private AbstractAction getAbstractActionSave() {
		if (abstractActionSave == null) {
			abstractActionSave = new AbstractAction("Save", null) {
				public void actionPerformed(ActionEvent evt) {
					saveAssignment();
				}
			};
			abstractActionSave.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(
					KeyEvent.VK_W));
		}
		return abstractActionSave;
	}

	/**
	 * Lazily created action behind the Load button, with mnemonic L; the load result is ignored
	 * here.
	 */
	private AbstractAction getAbstractActionLoad() {
		if (abstractActionLoad == null) {
			abstractActionLoad = new AbstractAction("Load", null) {
				public void actionPerformed(ActionEvent evt) {
					loadAssignment();
				}
			};
			abstractActionLoad.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(
					KeyEvent.VK_L));
		}
		return abstractActionLoad;
	}

}
