/*
 * Swing internal frame for creating or editing a derived attribute: a VirtualAttribute built from
 * a source attribute of an Assignment, with a target type, per-type function options and an
 * optional user-written statement. The three-argument constructor stores the assignment and
 * attribute, builds the widgets through lazy getters, and then calls initData to fill them from a
 * fresh VirtualAttribute or from the existing one. The getters also register one edit panel per
 * type card in typePanel. Type radio buttons switch the visible card and take a new target
 * attribute from that card's panel. Refresh and OK copy the widget state into the attribute's
 * options and rerun its statement through the assignment. OK saves only when that statement runs
 * without error, then registers or renames the attribute under a unique marked name and closes the
 * frame.
 */
package torriLio.gui.assignmentGUI;

import com.tomtessier.scrollabledesktop.BaseInternalFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.VirtualAttribute;

/**
 * Implements DocumentListener only to follow edits in the user-defined statement area, where
 * getJtaSQLnew registers it. Widgets that have a getter are created on its first call.
 * jcbChangeType, jrbText, jrbInt and jrbFloat have no getter and exist only once initGUI has run.
 */
public class VirtualAttributeGUI extends BaseInternalFrame implements DocumentListener {
	private JPanel jPanel;
	private JPanel jPanelChangeType;
	private JRadioButton jrbText;
	private JScrollPane jspSQLnew;
	private JScrollPane jspSQLoriginal;
	private JTextArea jtaSQLnew;
	private JTextArea jtaSQLoriginal;
	private AbstractAction abstractActionRefresh;
	private AbstractAction abstractActionCancel;
	private AbstractAction abstractActionOK;
	private AbstractAction abstractActionToggleChangeType;
	private EditListAttribute editList;
	private JButton jbRefresh;
	private EditLinkAttribute editLink;
	private EditBooleanAttribute editBoolean;
	private EditFloatAttribute editFloat;
	private AbstractAction abstractActionType;
	private JRadioButton jrbColor;
	private JPanel jPanelResults;
	private JPanel jPanelSQLs;
	private JSeparator jSeparator1;
	private JCheckBox jCheckBoxUseStatement;
	private AbstractAction abstractActionUseStatement;
	private EditIntAttribute editInt;
	private EditTextAttribute editText;
	private EditColorAttribute editColor;
	private EditColorGradientAttribute editColorGradient;
	private JButton jbCancel;
	private JButton jbOK;
	private JTextField jtSaveAs;
	private JLabel jlName;
	private JTextField jtOriginal;
	private JLabel jlOriginal;
	private JList jListResult;
	private ButtonGroup jbgSelectType;
	private JPanel jPanelSelectType;
	private JScrollPane jspResult;
	private JPanel jpFunctions;
	private JRadioButton jrbList;
	private JRadioButton jrbLink;
	private JRadioButton jrbBinary;
	private JRadioButton jrbInt;
	private JRadioButton jrbFloat;
	private JCheckBox jcbChangeType;
	/**
	 * CardLayout of jpFunctions. Its card names match the keys of typePanel and, apart from Color
	 * Gradient, the action commands of the type buttons.
	 */
	private CardLayout jplFunctionsLayout;

	// Business data
	
	private String originalType;
	/**
	 * Source attribute in add mode. In edit mode it is the derived attribute itself, which
	 * initData casts to VirtualAttribute. It must be set before initGUI, because several type
	 * panels read its type when they are created.
	 */
	private AbstractAttribute attribute;
	/**
	 * Created on demand by getVirtualAttribute in add mode; in edit mode initData assigns it from
	 * attribute.
	 */
	private VirtualAttribute virtualAttribute;
	private Assignment assignment;
	/**
	 * Maps each card name to its edit panel. The getText, getInt and similar helpers fill it as
	 * getJpFunctions adds the cards. setTypeSelection and the option load and write methods look
	 * panels up by selectedTypeName or by the button's command.
	 */
	private Hashtable<String,torriLio.abstractDataClasses.AbstractEditAttribute> typePanel;
	/**
	 * Name of the card currently shown. It can differ from the selected button's command, because
	 * Color on an Integer base shows the Color Gradient card.
	 */
	private String selectedTypeName;
	
	/**
	 * True when a new derived attribute is added from attribute, false when an existing one is
	 * edited. It picks the branch in initData and in the OK action.
	 */
	private boolean add;
	
	/**
	* Main method to display this frame inside a desktop pane
	*/
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setSize(934, 623);
		frame.setVisible(true);
		frame.setPreferredSize(new Dimension(934, 623));

		JDesktopPane jdp = new JDesktopPane();
		frame.setContentPane(jdp);

		// The no-argument constructor sets no attribute or assignment and never runs initData, so
		// the frame shows only empty widgets.
		VirtualAttributeGUI inst = new VirtualAttributeGUI();
		jdp.add(inst,JLayeredPane.DEFAULT_LAYER);

		inst.setBounds(5, 0, 909, 456);
		jdp.setPreferredSize(inst.getPreferredSize());
		
		frame.setPreferredSize(jdp.getPreferredSize());
	}
	
	/**
	 * Leaves attribute and assignment null and skips initData, so nothing is loaded into the
	 * widgets.
	 */
	public VirtualAttributeGUI() {
		super();
		try {
			// Sets the process-wide look and feel through UIManager before any widget is built. If
			// the class cannot be loaded, the exception is only printed and the current look and
			// feel stays in use.
			UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		originalType = torriLio.Settings.typeCategory.UNKNOWN.toString();
		attribute = null;
		virtualAttribute = null;
		assignment = null;
		typePanel = new Hashtable<String, AbstractEditAttribute>();
		selectedTypeName = null;
		
		initGUI();
	}

	public VirtualAttributeGUI(AbstractAttribute attribute, Assignment assignment, boolean add) {
		super();
		try {
			UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.originalType = torriLio.Settings.typeCategory.UNKNOWN.toString();
		this.attribute = null;
		this.virtualAttribute = null;
		this.assignment = null;
		this.typePanel = new Hashtable<String, AbstractEditAttribute>();
		this.selectedTypeName = null;
		
		// For example, with name x and add true the title reads Add Derived Attribute using "x".
		// With add false it reads Edit Derived Attribute "x".
		this.setTitle((add? "Add": "Edit") +" Derived Attribute " +(add? "using " : "") +"\"" +attribute.getName() +"\"");
		
		// Assignment and attribute must be in place before initGUI. The Boolean, Set, Color and
		// Color Gradient panels read the attribute's type, and the Set panel also reads the
		// assignment's properties, when getJpFunctions creates them.
		this.setAssignment(assignment);
		this.setAttribute(attribute);
		
		initGUI();
		// add is assigned after initGUI, which does not read it, and before initData, which
		// branches on it.
		this.add = add;
		initData();
	}
	
	/**
	 * Loads the frame from the business data and fills the Save-as field with an unmarked name.
	 * Both branches need initGUI to have run first, because they use the card layout, typePanel
	 * and the type buttons.
	 */
	private void initData(){
		String name, name2;
		name = this.attribute.getName();
		
		if (this.add) {
			// In add mode the proposed name is the source name without the virtual mark, numbered
			// when a derived attribute of that name already exists.
			name2 = this.generateNewName(name);
			
			this.setOriginalType(this.attribute.getTypeName());
			
			// The source type name must be one of the card names in typePanel. Passing true makes
			// the derived attribute take a fresh target attribute from that card's panel.
			this.setTypeSelection(this.attribute.getTypeName(), true);

			this.showResults();
			// Seeds the user-defined statement with the generated statement as a starting point
			// for editing.
			this.setSQLnewText(this.getJtaSQLoriginal().getText());
			
			// No button has the empty command, so every type button is disabled until Change Type
			// is ticked.
			this.setTypeButtonsEnabled(false, "");
		} else {
			
			// The Save-as label already shows the mark, so only the unmarked part goes into the
			// text field.
			if (!isVirtual(name)) // Attribute not virtual
				name2 = "Error!!!";
			else
				name2 = this.unmarkVirtual(name);
					
			// Throws ClassCastException if the edited attribute is not a VirtualAttribute.
			this.virtualAttribute = (VirtualAttribute) this.attribute;
			
			this.setOriginalType(getVirtualAttribute().getSourceTypeName());
			
			// Passes false so the stored target attribute is kept instead of being replaced by the
			// panel's own. The next line then hands that stored target to the panel.
			this.setTypeSelection(getVirtualAttribute().getTargetTypeName(), false);
			
			this.typePanel.get(this.selectedTypeName).setAttribute(getVirtualAttribute().getTargetAttribute());
			
			this.showResults();

			// Must follow setTypeSelection, because it reads options through the panel named by
			// selectedTypeName.
			this.loadAttributeOptions();
		}
		
		this.getJtSaveAs().setText(name2);
	}
	
	/**
	 * Returns an unmarked name whose marked form is not yet taken. Numbering starts only when name
	 * is already marked or its marked form exists. The counter starts at the number already on the
	 * name and grows until a free name is found. Example, with M as MARK_VIRTUAL and T as
	 * NUMBER_TOKEN: for name M+"price"+T+"3", name2 is "price"+T+"3" and i is 3. If
	 * M+"price"+T+"3" exists, i becomes 4 and name2 becomes "price"+T+"4". An unmarked name whose
	 * marked form is free comes back unchanged.
	 */
	private String generateNewName(String name) {
		String name2 = this.unmarkVirtual(name);
		int i;
		
		if (this.isVirtual(name)  ||  this.getAttribute(this.markVirtual(name)) != null) {
			i = this.getNumber(name);
	
			while (this.getAttribute(this.markVirtual(name2)) != null) {
				i++;
				name2 = this.unNumber(name2) +Settings.NUMBER_TOKEN +i;
			}
		}
		
		return name2;
	}
	
	/**
	 * Shows the generated statement, then runs the selected statement through the assignment and
	 * lists its rows. The OK action's enabled state records whether the run succeeded, and the OK
	 * handler checks that state before saving.
	 */
	private void showResults() {
		JList list = this.getJListResult();
		String[] results = null;
		
		this.setSQLoriginalText(this.getVirtualAttribute().getStatement());
		try {
			// getSelectedStatement, not getStatement, is executed. It is chosen inside
			// VirtualAttribute, presumably from the options written by writeAttributeOptions.
			results = this.assignment.getResultList(this.getVirtualAttribute().getSelectedStatement());

			this.getAbstractActionOK().setEnabled(true);
		} catch (Exception e) {
			System.out.println("SQL Error: " +e);
			// Any exception becomes a single list row carrying its message, so errors are shown in
			// the Results list instead of a dialog.
			results =new String[] {("SQL Error: " +e)};

			this.getAbstractActionOK().setEnabled(false);
		}
		
		list.setListData(results);
		// Clears the fixed preferred size set in getJListResult, so the list sizes itself to the
		// new rows and the scroll pane can scroll them.
		list.setPreferredSize(null);
		list.revalidate();
	}

	/**
	 * Always returns the same instance once it exists. In add mode it is built here from attribute
	 * and the assignment. An existing instance without a source attribute gets both attached
	 * before it is returned.
	 */
	public VirtualAttribute getVirtualAttribute() {
		if (this.virtualAttribute == null) {
			this.virtualAttribute = new VirtualAttribute(this.attribute, this.getAssignment());
		} else if (this.virtualAttribute.getSourceAttribute() == null) {
			this.virtualAttribute.setSourceAttribute(this.attribute);
			this.virtualAttribute.setAssignment(this.getAssignment());
		}
		return this.virtualAttribute;
	}
	
	private AbstractAttribute getAttribute(String name) {
		return this.assignment.getAttribute(name);
	}
	
	private boolean isVirtual(String name) {
		return this.assignment.isVirtual(name);
	}
	private boolean isVirtual(AbstractAttribute attribute) {
		return this.assignment.isVirtual(attribute);
	}
	
	/**
	 * Strips exactly the length of MARK_VIRTUAL from the front, and only when the assignment
	 * recognises the name as virtual. For example, M+"price" gives "price"; "price" is returned as
	 * is.
	 */
	private String unmarkVirtual(String name) {
		if (!this.isVirtual(name)) 
			return name;
		else
			return name.substring(torriLio.Settings.MARK_VIRTUAL.length());
	}
	
	/**
	 * Returns the all-digit suffix after the last NUMBER_TOKEN, or 0. For example, "a"+T+"12"
	 * gives 12, while "a"+T+"x" and a name ending in the token give 0. The digits are read from
	 * one character past the token's start. A digit run too large for an int makes parseInt throw
	 * NumberFormatException.
	 */
	private int getNumber(String name) {
		int mark = name.lastIndexOf(torriLio.Settings.NUMBER_TOKEN);
		
		if (mark >= 0  &&  mark+1 != name.length()) {
			if (name.substring(mark +1).matches("\\d+")) {
				return Integer.parseInt(name.substring(mark+1));
			}
		}
		return 0;
	}

	/**
	 * Removes the last token and its number only when getNumber is positive. For example,
	 * "a"+T+"5" gives "a", but "a"+T+"0" is kept whole.
	 */
	private String unNumber(String name) {
		if (this.getNumber(name) > 0)
			return name.substring(0, name.lastIndexOf(torriLio.Settings.NUMBER_TOKEN));
		else
			return name;
	}

	/**
	 * Prefixes MARK_VIRTUAL unless the assignment already sees the name as virtual, so calling it
	 * twice adds the mark only once.
	 */
	private String markVirtual(String name) {
		if (this.isVirtual(name)) 
			return name;
		else
			return torriLio.Settings.MARK_VIRTUAL +name;
	}
	
	/**
	 * Builds the whole layout, with exceptions only printed. Left: the attribute-type panel.
	 * Middle: the function cards beside the statements, with the Save-as row below. Right: Refresh
	 * and results, with OK and Cancel below. The getters called inside the layout code create
	 * their widgets and, for the cards, register panels in typePanel.
	 */
	private void initGUI() {
		try {
			this.setPreferredSize(new Dimension(903, 411));
			this.setBounds(0, 0, 903, 411);
			this.setVisible(true);
			this.setResizable(true);
			// The three-argument constructor sets a title before this runs, so the default title
			// appears only with the no-argument constructor.
			if (this.getTitle().equals("")) 
				this.setTitle("Derived Attribute");

			this.setMaximizable(true);
			{
				jPanel = new JPanel();
				GroupLayout jPanelLayout = new GroupLayout(jPanel);
				jPanel.setLayout(jPanelLayout);
				getContentPane().add(jPanel, BorderLayout.CENTER);
				jPanel.setPreferredSize(new java.awt.Dimension(922, 401));
				{
					jPanelChangeType = new JPanel();
					GroupLayout jPanelChangeTypeLayout = new GroupLayout(jPanelChangeType);
					jPanelChangeType.setLayout(jPanelChangeTypeLayout);
					jPanelChangeType.setBorder(BorderFactory.createTitledBorder(null, "Attribute Type", TitledBorder.LEADING, TitledBorder.TOP));
					{
						jcbChangeType = new JCheckBox();
						jcbChangeType.setText("Change Type");
						// setAction takes the button's text from the action name, which is also
						// Change Type.
						jcbChangeType.setAction(getAbstractActionToggleChangeType());
					}
					jPanelChangeTypeLayout.setHorizontalGroup(jPanelChangeTypeLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelChangeTypeLayout.createParallelGroup()
						    .addGroup(GroupLayout.Alignment.LEADING, jPanelChangeTypeLayout.createSequentialGroup()
						        .addComponent(getJlOriginal(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						        .addComponent(getJtOriginal(), 0, 97, Short.MAX_VALUE))
						    .addGroup(GroupLayout.Alignment.LEADING, jPanelChangeTypeLayout.createSequentialGroup()
						        .addComponent(jcbChangeType, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						        .addGap(0, 72, Short.MAX_VALUE))
						    .addGroup(GroupLayout.Alignment.LEADING, jPanelChangeTypeLayout.createSequentialGroup()
						        .addPreferredGap(getJlOriginal(), getJPanelSelectType(), LayoutStyle.ComponentPlacement.INDENT)
						        .addComponent(getJPanelSelectType(), GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE).addGap(0, 30, Short.MAX_VALUE))));
					jPanelChangeTypeLayout.setVerticalGroup(jPanelChangeTypeLayout.createSequentialGroup()
						.addGroup(jPanelChangeTypeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						    .addComponent(getJtOriginal(), GroupLayout.Alignment.BASELINE, 0, 25, Short.MAX_VALUE)
						    .addComponent(getJlOriginal(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jcbChangeType, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(getJPanelSelectType(), GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE).addContainerGap(19, 19));
				}
				// Horizontal layout: a 176-pixel type column, the 266-pixel function cards next to
				// the statement panel, then the results column. The Save-as row is pushed right
				// under the middle area by a stretchable gap.
				jPanelLayout.setHorizontalGroup(jPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jPanelChangeType, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(jPanelLayout.createParallelGroup()
					    .addGroup(GroupLayout.Alignment.LEADING, jPanelLayout.createSequentialGroup()
					        .addComponent(getJpFunctions(), GroupLayout.PREFERRED_SIZE, 266, GroupLayout.PREFERRED_SIZE)
					        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					        .addComponent(getJPanelSQLs(), 0, 223, Short.MAX_VALUE))
					    .addGroup(GroupLayout.Alignment.LEADING, jPanelLayout.createSequentialGroup()
					        .addGap(0, 169, Short.MAX_VALUE)
					        .addComponent(getJlName(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					        .addComponent(getJtSaveAs(), GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(jPanelLayout.createParallelGroup()
					    .addComponent(getJPanelResults(), GroupLayout.Alignment.LEADING, 0, 188, Short.MAX_VALUE)
					    .addGroup(GroupLayout.Alignment.LEADING, jPanelLayout.createSequentialGroup()
					        .addGap(0, 29, GroupLayout.PREFERRED_SIZE)
					        .addComponent(getJbOK(), GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
					        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					        .addComponent(getJbCancel(), GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap());
				// Gives OK and Cancel the same width; the vertical call below also gives them the
				// same height.
				jPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { getJbOK(), getJbCancel() });
				jPanelLayout.setVerticalGroup(jPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanelLayout.createParallelGroup()
					    .addComponent(getJPanelResults(), GroupLayout.Alignment.LEADING, 0, 337, Short.MAX_VALUE)
					    .addGroup(jPanelLayout.createSequentialGroup()
					        .addComponent(getJpFunctions(), GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE)
					        .addGap(0, 0, Short.MAX_VALUE))
					    .addComponent(getJPanelSQLs(), GroupLayout.Alignment.LEADING, 0, 337, Short.MAX_VALUE)
					    .addGroup(GroupLayout.Alignment.LEADING, jPanelLayout.createSequentialGroup()
					        .addComponent(jPanelChangeType, GroupLayout.PREFERRED_SIZE, 268, GroupLayout.PREFERRED_SIZE)
					        .addGap(0, 69, Short.MAX_VALUE)))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(jPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    .addComponent(getJbOK(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					    .addComponent(getJbCancel(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					    .addComponent(getJlName(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					    .addComponent(getJtSaveAs(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap());
				jPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { getJbOK(), getJbCancel() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One ButtonGroup holds all seven type buttons, so selecting one clears the others.
	 * setTypeButton and setTypeButtonsEnabled walk this group.
	 */
	private ButtonGroup getJbgSelectType() {
		if (jbgSelectType == null) {
			jbgSelectType = new ButtonGroup();
		}
		return jbgSelectType;
	}
	
	private JRadioButton getJrbBinary() {
		if (jrbBinary == null) {
			jrbBinary = new JRadioButton();
			// setAction resets the button's text and action command from the shared action, so the
			// command and text must be set after it. The command is the card key that
			// setTypeSelection looks up.
			jrbBinary.setAction(getAbstractActionType());
			jrbBinary.setActionCommand("Boolean");
			jrbBinary.setText("Boolean");
			jrbBinary.setName("Boolean");
			jrbBinary.setToolTipText("Change attribute type to boolean");
			this.getJbgSelectType().add(jrbBinary);
		}
		return jrbBinary;
	}
	
	private JRadioButton getJrbLink() {
		if (jrbLink == null) {
			jrbLink = new JRadioButton();
			jrbLink.setAction(getAbstractActionType());
			jrbLink.setActionCommand("Link");
			jrbLink.setText("Link");
			jrbLink.setName("Link");
			jrbLink.setToolTipText("Change attribute type to link");
			this.getJbgSelectType().add(jrbLink);
		}
		return jrbLink;
	}
	
	private JRadioButton getJrbList() {
		if (jrbList == null) {
			jrbList = new JRadioButton();
			jrbList.setAction(getAbstractActionType());
			jrbList.setActionCommand("Set");
			jrbList.setText("Set");
			jrbList.setName("Set");
			jrbList.setToolTipText("Change attribute type to set");
			this.getJbgSelectType().add(jrbList);
		}
		return jrbList;
	}

	/**
	 * Builds the New Type panel with the Text, Integer and Floating Point buttons created inline.
	 * The Set, Link, Boolean and Color buttons come from their getters, and each button joins the
	 * shared group.
	 */
	private JPanel getJPanelSelectType() {
		if(jPanelSelectType == null) {
			jPanelSelectType = new JPanel();
			GroupLayout jPanelSelectTypeLayout = new GroupLayout(jPanelSelectType);
			jPanelSelectType.setLayout(jPanelSelectTypeLayout);
			jPanelSelectType.setBorder(BorderFactory.createTitledBorder("New Type"));
			// Disabling a JPanel does not disable its children. The buttons are enabled and
			// disabled individually by setTypeButtonsEnabled.
			jPanelSelectType.setEnabled(false);
			{
				jrbText = new JRadioButton();
				jrbText.setAction(getAbstractActionType());
				jrbText.setActionCommand("Text");
				jrbText.setText("Text");
				jrbText.setName("Text");
				jrbText.setToolTipText("Change attribute type to text");
				this.getJbgSelectType().add(jrbText);
			}
			{
				jrbInt = new JRadioButton();
				jrbInt.setAction(getAbstractActionType());
				jrbInt.setActionCommand("Integer");
				jrbInt.setText("Integer");
				// The component name differs from the action command. Only the command, Integer,
				// is used as the card key.
				jrbInt.setName("Int");
				jrbInt.setToolTipText("Change attribute type to integer");
				this.getJbgSelectType().add(jrbInt);
			}
			{
				jrbFloat = new JRadioButton();
				jrbFloat.setAction(getAbstractActionType());
				jrbFloat.setActionCommand("Floating Point");
				jrbFloat.setText("Floating Point");
				jrbFloat.setName("Float");
				jrbFloat.setToolTipText("Change attribute type to floating point");
				this.getJbgSelectType().add(jrbFloat);
			}
			jPanelSelectTypeLayout.setHorizontalGroup(jPanelSelectTypeLayout.createSequentialGroup()
				.addGroup(jPanelSelectTypeLayout.createParallelGroup()
				    .addGroup(jPanelSelectTypeLayout.createSequentialGroup()
				        .addComponent(jrbFloat, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
				        .addGap(0, 0, Short.MAX_VALUE))
				    .addGroup(jPanelSelectTypeLayout.createSequentialGroup()
				        .addComponent(getJrbList(), GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
				        .addGap(0, 0, Short.MAX_VALUE))
				    .addGroup(jPanelSelectTypeLayout.createSequentialGroup()
				        .addComponent(getJrbLink(), GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
				        .addGap(0, 0, Short.MAX_VALUE))
				    .addGroup(jPanelSelectTypeLayout.createSequentialGroup()
				        .addComponent(getJrbBinary(), GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
				        .addGap(0, 0, Short.MAX_VALUE))
				    .addGroup(jPanelSelectTypeLayout.createSequentialGroup()
				        .addComponent(jrbInt, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
				        .addGap(0, 0, Short.MAX_VALUE))
				    .addGroup(jPanelSelectTypeLayout.createSequentialGroup()
				        .addComponent(jrbText, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
				        .addGap(0, 0, Short.MAX_VALUE))
				    .addGroup(GroupLayout.Alignment.LEADING, jPanelSelectTypeLayout.createSequentialGroup()
				        .addComponent(getJrbColor(), GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
				        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 0, Short.MAX_VALUE))).addContainerGap());
			jPanelSelectTypeLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { getJrbLink(), getJrbBinary(), getJrbList(), jrbFloat, jrbInt, jrbText });
			jPanelSelectTypeLayout.setVerticalGroup(jPanelSelectTypeLayout.createSequentialGroup()
				.addComponent(jrbText, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jrbInt, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jrbFloat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(getJrbList(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(getJrbBinary(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(getJrbLink(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 0, GroupLayout.PREFERRED_SIZE)
				.addComponent(getJrbColor(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(13, Short.MAX_VALUE));
			jPanelSelectTypeLayout.linkSize(SwingConstants.VERTICAL, new Component[] { getJrbLink(), getJrbBinary(), getJrbList(), jrbFloat, jrbInt, jrbText });
		}
		return jPanelSelectType;
	}
	/**
	 * Builds the card panel with eight cards. Each getter registers its panel in typePanel under
	 * the same string used as the card name, which keeps the two lookups in step.
	 */
	private JPanel getJpFunctions(){
		if(jpFunctions == null) {
			jpFunctions = new JPanel();
			jplFunctionsLayout = new CardLayout();
			jpFunctions.setLayout(jplFunctionsLayout);
			jpFunctions.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createTitledBorder(""), "Functions",
					TitledBorder.LEADING,
					TitledBorder.TOP));
			jpFunctions.add(getText("Text"), "Text");
			jpFunctions.add(getInt("Integer"), "Integer");
			jpFunctions.add(getFloat("Floating Point"), "Floating Point");
			jpFunctions.add(getLink("Link"), "Link");
			jpFunctions.add(getList("Set"), "Set");
			jpFunctions.add(getColor("Color"), "Color");
			// No button has this command. The card is reached only when setTypeSelection maps
			// Color on an Integer base to it.
			jpFunctions.add(getColorGradient("Color Gradient"), "Color Gradient");
			jpFunctions.add(getBoolean("Boolean"), "Boolean");
		}
		return jpFunctions;
	}
	
	private JScrollPane getJspResult(){
		if(jspResult == null) {
			jspResult = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jspResult.setBorder(BorderFactory.createTitledBorder("Results"));
			jspResult.setViewportView(getJListResult());
		}
		return jspResult;
	}
	
	private JList getJListResult(){
		if(jListResult == null) {
			// A DefaultComboBoxModel serves as the list model and holds one placeholder row until
			// showResults replaces the data.
			ListModel jListResultModel = 
				new DefaultComboBoxModel(
                  new String[] { "no Results" });
			jListResult = new JList();
			jListResult.setModel(jListResultModel);
			jListResult.setPreferredSize(new java.awt.Dimension(110, 198));
		}
		return jListResult;
	}
	
	private JLabel getJlOriginal(){
		if(jlOriginal == null) {
			jlOriginal = new JLabel();
			jlOriginal.setText("Base Type: ");
		}
		return jlOriginal;
	}
	
	/**
	 * Read-only, borderless and transparent, so it reads like a label; setOriginalType writes the
	 * base type into it.
	 */
	private JTextField getJtOriginal(){
		if(jtOriginal == null) {
			jtOriginal = new JTextField();
			jtOriginal.setEditable(false);
			jtOriginal.setText("");
			jtOriginal.setHorizontalAlignment(SwingConstants.LEFT);
			jtOriginal.setFont(new Font("Tahoma",Font.BOLD,11));
			jtOriginal.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			jtOriginal.setOpaque(false);
		}
		return jtOriginal;
	}
	
	private JLabel getJlName(){
		if(jlName == null) {
			jlName = new JLabel();
			// The label shows the virtual mark, so the user types only the rest of the name, and
			// OK adds the mark back with markVirtual.
			jlName.setText("Save as:  " +torriLio.Settings.MARK_VIRTUAL);
		}
		return jlName;
	}
	
	private JTextField getJtSaveAs(){
		if(jtSaveAs == null) {
			jtSaveAs = new JTextField();
			// Pressing Enter in the field fires the OK action.
			jtSaveAs.setAction(getAbstractActionOK());
		}
		return jtSaveAs;
	}
	
	private JButton getJbOK(){
		if(jbOK == null) {
			jbOK = new JButton();
			jbOK.setText("OK");
			jbOK.setAction(getAbstractActionOK());
		}
		return jbOK;
	}
	
	private JButton getJbCancel(){
		if(jbCancel == null) {
			jbCancel = new JButton();
			jbCancel.setText("Cancel");
			jbCancel.setAction(getAbstractActionCancel());
		}
		return jbCancel;
	}
	
	/**
	 * Shared by all type buttons. It reads the command of the selected button and switches to that
	 * card with active true, so the derived attribute takes the panel's target attribute. It then
	 * redisplays the generated statement without rerunning it.
	 */
	private AbstractAction getAbstractActionType(){
		if(abstractActionType == null) {
			abstractActionType = new AbstractAction("Type", null) {
				public void actionPerformed(ActionEvent evt) {
					// getSelection returns null if no button is selected, but this runs from a
					// button press, which selects that button first.
					setTypeSelection(getJbgSelectType().getSelection().getActionCommand(), true);
					setSQLoriginalText(getVirtualAttribute().getStatement());
				}
			};
		}
		return abstractActionType;
	}

	/**
	 * Creates the panel once and registers it under name. Later calls return the same panel even
	 * if a different name is passed.
	 */
	private EditTextAttribute getText(String name){
		if(editText == null) {
			editText = new EditTextAttribute();
			typePanel.put(name, editText);
		}
		return editText;
	}
	
	private EditIntAttribute getInt(String name){
		if(editInt == null) {
			editInt = new EditIntAttribute();
			typePanel.put(name, editInt);
		}
		return editInt;
	}
	
	private EditFloatAttribute getFloat(String name){
		if(editFloat == null) {
			editFloat = new EditFloatAttribute();
			typePanel.put(name, editFloat);
		}
		return editFloat;
	}
	
	private EditBooleanAttribute getBoolean(String name){
		if(editBoolean == null) {
			// Reads the attribute's type, so attribute must already be set when getJpFunctions
			// first runs.
			editBoolean = new EditBooleanAttribute(this.getAttribute().getType());
			typePanel.put(name, editBoolean);
		}
		return editBoolean;
	}
	
	private EditLinkAttribute getLink(String name){
		if(editLink == null) {
			editLink = new EditLinkAttribute();
			typePanel.put(name, editLink);
		}
		return editLink;
	}
	private EditListAttribute getList(String name){
		if(editList == null) {
			// Also needs the assignment, for its properties.
			editList = new EditListAttribute(this.getAttribute().getType(), this.getAssignment().getProperties());
			typePanel.put(name, editList);
		}
		return editList;
	}
	private EditColorAttribute getColor(String name){
		if(editColor == null) {
			editColor = new EditColorAttribute(this.getAttribute().getType());
			typePanel.put(name, editColor);
		}
		return editColor;
	}
	private EditColorGradientAttribute getColorGradient(String name){
		if(editColorGradient == null) {
			editColorGradient = new EditColorGradientAttribute(this.getAttribute().getType());
			typePanel.put(name, editColorGradient);
		}
		return editColorGradient;
	}
	private JButton getJbRefresh(){
		if(jbRefresh == null) {
			jbRefresh = new JButton();
			jbRefresh.setText("Refresh");
			jbRefresh.setAction(getAbstractActionRefresh());
			jbRefresh.setSize(74, 21);
		}
		return jbRefresh;
	}
	
	/**
	 * A null type is stored as the UNKNOWN category name. The display field is updated only if it
	 * already exists, which holds after initGUI.
	 */
	public void setOriginalType(String type) {
		this.originalType = type;
		if (type == null) {
			this.originalType = torriLio.Settings.typeCategory.UNKNOWN.toString();
		}
		if (this.jtOriginal != null) {
			this.jtOriginal.setText(this.originalType);
			this.jtOriginal.validate();		
		}
	}

	public AbstractAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(AbstractAttribute attribute) {
		this.attribute = attribute;
	}
	
	public Assignment getAssignment() {
		return assignment;
	}

	public void setAssignment(Assignment assignment) {
		this.assignment = assignment;
	}

	/**
	 * Selects the button whose command equals type and shows the matching card. With active true
	 * it also replaces the derived attribute's target with that card panel's attribute. Example:
	 * with base type Integer and type Color, the Color button is selected but the Color Gradient
	 * card is shown and used.
	 */
	private void setTypeSelection(String type, boolean active) {
		this.setTypeButton(type);
		if (type.equals("Color")  &&  this.originalType.equals("Integer"))
			type = "Color Gradient";
		this.selectedTypeName = type;
		// The layout and panel fields are used directly, so this needs initGUI to have run.
		this.jplFunctionsLayout.show(this.jpFunctions, type);
		
		if (active) {
			this.getVirtualAttribute().setTargetAttribute(this.typePanel.get(type).getAttribute());
		}
	}
	
	/**
	 * Selecting the matching button through the group clears the previous one. ButtonGroup ignores
	 * setSelected(false) on its selected button, so a command that matches no button leaves the
	 * current selection unchanged.
	 */
	private void setTypeButton(String actionCommand) {
		AbstractButton b;
		
		Enumeration<AbstractButton> e = this.getJbgSelectType().getElements();
		while (e.hasMoreElements()) {
			b = e.nextElement();
			b.setSelected(b.getActionCommand().equals(actionCommand));
		}
	}
	
	/**
	 * The button whose command equals actionCommand is always disabled, and every other button
	 * takes enabled. For example, with base Text and Change Type ticked, all types except Text
	 * become available. With false and an empty command, all are disabled.
	 */
	private void setTypeButtonsEnabled(Boolean enabled, String actionCommand) {
		AbstractButton b;
		
		Enumeration<AbstractButton> e = this.getJbgSelectType().getElements();
		while (e.hasMoreElements()) {
			b = e.nextElement();
			if (b.getActionCommand().equals(actionCommand)) {
				b.setEnabled(false);
			} else {
				b.setEnabled(enabled);
			}
		}
	}

	/**
	 * A null text keeps the current content but still drops the fixed preferred size from
	 * getJtaSQLoriginal, so the scroll pane follows the text's real extent.
	 */
	public void setSQLoriginalText(String text) {
		JTextArea ta = this.getJtaSQLoriginal();	
		
		if (text != null) 
			ta.setText(text);
		// Without clearing the preferred size the area would keep its starting dimension and
		// longer statements would not scroll.
		ta.setPreferredSize(null);
		ta.revalidate();
	}

	private void setSQLnewText(String text) {
		JTextArea ta = this.getJtaSQLnew();	
		
		if (text != null) 
			ta.setText(text);
		ta.setPreferredSize(null);
		ta.revalidate();
	}

	/**
	 * Each edit resizes the user statement area. Passing null makes setSQLnewText skip setText,
	 * because changing the document from inside its own listener is not allowed in Swing.
	 */
	public void insertUpdate(DocumentEvent e) {
		this.setSQLnewText(null);
	}

	public void removeUpdate(DocumentEvent e) {
		this.setSQLnewText(null);
	}

	/**
	 * Attribute changes do not alter the size of plain text, so they need no handling.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
	/**
	 * Each toggle of Change Type returns to the base type card with a fresh target attribute. The
	 * other type buttons are enabled only while the box is ticked, so unticking also reverts the
	 * type.
	 */
	private AbstractAction getAbstractActionToggleChangeType(){
		if(abstractActionToggleChangeType == null) {
			abstractActionToggleChangeType = new AbstractAction("Change Type", null) {
				public void actionPerformed(ActionEvent evt) {
					setTypeSelection(originalType, true);
					setTypeButtonsEnabled(jcbChangeType.isSelected(), originalType);
				}
			};
		}
		return abstractActionToggleChangeType;
	}

	/**
	 * Restores the saved options into the widgets: the current card's panel first, then the
	 * use-statement box, the user statement and the change-type state. It must run after
	 * setTypeSelection has set selectedTypeName.
	 */
	private void loadAttributeOptions() {
		VirtualAttribute.AttributeOptions options = this.getVirtualAttribute().getOptions();
		this.typePanel.get(this.selectedTypeName).loadAttributeOptions();
		
		// doClick is used only when the state differs. It flips the box and fires its action, so
		// the statement borders follow the loaded value.
		if (options.useUserStatement != this.getJCheckBoxUseStatement().isSelected())
			this.getJCheckBoxUseStatement().doClick();
		
		this.setSQLnewText(options.userStatement);
		
		// setSelected does not fire the toggle action, so the target attribute is not reset. The
		// buttons are enabled explicitly on the next line instead.
		jcbChangeType.setSelected(options.changeType);
		this.setTypeButtonsEnabled(options.changeType, this.originalType);
	}

	/**
	 * Writes the current card's panel state and the statement and change-type choices into the
	 * options object held by the derived attribute. Refresh and OK call it before rerunning the
	 * statement, so the run sees what is on screen.
	 */
	private void writeAttributeOptions() {
		VirtualAttribute.AttributeOptions options = this.getVirtualAttribute().getOptions();
		this.typePanel.get(this.selectedTypeName).writeAttributeOptions();
		
		options.useUserStatement = this.getJCheckBoxUseStatement().isSelected();
		options.userStatement = this.getJtaSQLnew().getText();
		
		options.changeType = jcbChangeType.isSelected();
	}

	private AbstractAction getAbstractActionOK(){
		if(abstractActionOK == null) {
			abstractActionOK = new AbstractAction("OK", null) {
				public void actionPerformed(ActionEvent evt) {
					writeAttributeOptions();
					// showResults disables this action when the statement fails. The check below
					// therefore stops the save and keeps the frame open.
					showResults();
					
					if (!this.isEnabled()) 
						return;
					
					if (add) {
						// The typed name is trimmed, marked, made unique and then marked again,
						// because generateNewName returns an unmarked name. Example: for " price "
						// with M+"price" taken, the result is M+"price"+T+"1".
						assignment.addVirtualAttribute(getVirtualAttribute(), markVirtual(generateNewName(markVirtual(getJtSaveAs().getText().trim()))));
					} else {
						String oldName = getVirtualAttribute().getName();
						String newName = markVirtual(getJtSaveAs().getText().trim());
						// An unchanged name skips renaming. Null arguments are passed to
						// updateAttributeInfo in that case.
						if (oldName.equals(newName)) {
							assignment.updateAttributeInfo(null, null);
						} else {
							// A new name that clashes with another attribute gets a numeric suffix
							// through generateNewName.
							assignment.updateAttributeInfo(oldName, markVirtual(generateNewName(newName)));
						}
					}

					doDefaultCloseAction();				
				}
			};
		}
		return abstractActionOK;
	}

	/**
	 * Closes the frame without writing options or registering anything.
	 */
	private AbstractAction getAbstractActionCancel(){
		if(abstractActionCancel == null) {
			abstractActionCancel = new AbstractAction("Cancel", null) {
				public void actionPerformed(ActionEvent evt) {
					doDefaultCloseAction();
				}
			};
		}
		return abstractActionCancel;
	}

	/**
	 * Writes the on-screen options first so the rerun statement reflects them. OK is enabled or
	 * disabled according to the result.
	 */
	private AbstractAction getAbstractActionRefresh(){
		if(abstractActionRefresh == null) {
			abstractActionRefresh = new AbstractAction("Refresh", null) {
				public void actionPerformed(ActionEvent evt) {
					writeAttributeOptions();
					showResults();
				}
			};
		}
		return abstractActionRefresh;
	}
	
	/**
	 * Read-only view of the generated statement. Its fixed preferred size is cleared whenever
	 * setSQLoriginalText runs.
	 */
	private JTextArea getJtaSQLoriginal(){
		if(jtaSQLoriginal == null) {
			jtaSQLoriginal = new JTextArea();
			jtaSQLoriginal.setEditable(false);
			jtaSQLoriginal.setPreferredSize(new java.awt.Dimension(191, 90));
		}
		return jtaSQLoriginal;
	}
	
	private JTextArea getJtaSQLnew(){
		if(jtaSQLnew == null) {
			jtaSQLnew = new JTextArea();
			jtaSQLnew.setPreferredSize(new java.awt.Dimension(189, 116));
			jtaSQLnew.setTabSize(2);
			// Registers this frame so insertUpdate and removeUpdate resize the area as the user
			// types.
			jtaSQLnew.getDocument().addDocumentListener(this);
		}
		return jtaSQLnew;
	}

	private JScrollPane getJspSQLoriginal(){
		if(jspSQLoriginal == null) {
			jspSQLoriginal = new JScrollPane();
			jspSQLoriginal.setBorder(BorderFactory.createTitledBorder(null, "Resulting Statement", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
			jspSQLoriginal.setViewportView(getJtaSQLoriginal());
		}
		return jspSQLoriginal;
	}
	
	private JScrollPane getJspSQLnew(){
		if(jspSQLnew == null) {
			jspSQLnew = new JScrollPane();
			jspSQLnew.setBorder(BorderFactory.createTitledBorder("User Defined Statement"));
			jspSQLnew.setViewportView(getJtaSQLnew());
		}
		return jspSQLnew;
	}

	/**
	 * Marks the statement that will be used with a 2-pixel black line border: the user-defined one
	 * while ticked, the generated one otherwise. It changes only borders; the flag itself reaches
	 * the options through writeAttributeOptions.
	 */
	private AbstractAction getAbstractActionUseStatement(){
		if(abstractActionUseStatement == null) {
			abstractActionUseStatement = new AbstractAction("use statement instead:", null) {
				public void actionPerformed(ActionEvent evt) {
					if (getJCheckBoxUseStatement().isSelected()) {
						getJspSQLoriginal().setBorder(BorderFactory.createTitledBorder("Resulting Statement"));
						getJspSQLnew().setBorder(BorderFactory.createTitledBorder(new LineBorder(new Color(0,0,0),2,false), "User Defined Statement", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					} else {
						getJspSQLoriginal().setBorder(BorderFactory.createTitledBorder(new LineBorder(new Color(0,0,0),2,false), "Resulting Statement", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
						getJspSQLnew().setBorder(BorderFactory.createTitledBorder("User Defined Statement"));
					}
				}
			};
		}
		return abstractActionUseStatement;
	}
	
	/**
	 * The action's name supplies the same text again when it is set.
	 */
	private JCheckBox getJCheckBoxUseStatement(){
		if(jCheckBoxUseStatement == null) {
			jCheckBoxUseStatement = new JCheckBox();
			jCheckBoxUseStatement.setText("use statement instead:");
			jCheckBoxUseStatement.setAction(getAbstractActionUseStatement());
			jCheckBoxUseStatement.setFont(new Font("Tahoma",Font.BOLD,11));
		}
		return jCheckBoxUseStatement;
	}

	private JSeparator getJSeparator1(){
		if(jSeparator1 == null) {
			jSeparator1 = new JSeparator();
		}
		return jSeparator1;
	}
	/**
	 * Stacks the generated statement, a separator, the use-statement box and the user statement.
	 * Only the last one grows vertically.
	 */
	private JPanel getJPanelSQLs(){
		if(jPanelSQLs == null) {
			jPanelSQLs = new JPanel();
			GroupLayout jPanelSQLsLayout = new GroupLayout(jPanelSQLs);
			jPanelSQLs.setLayout(jPanelSQLsLayout);
			jPanelSQLsLayout.setHorizontalGroup(jPanelSQLsLayout.createParallelGroup()
				.addComponent(getJspSQLoriginal(), GroupLayout.Alignment.LEADING, 0, 223, Short.MAX_VALUE)
				.addComponent(getJSeparator1(), GroupLayout.Alignment.LEADING, 0, 223, Short.MAX_VALUE)
				.addComponent(getJCheckBoxUseStatement(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addComponent(getJspSQLnew(), GroupLayout.Alignment.LEADING, 0, 223, Short.MAX_VALUE));
			jPanelSQLsLayout.setVerticalGroup(jPanelSQLsLayout.createSequentialGroup()
				.addComponent(getJspSQLoriginal(), GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(getJSeparator1(), GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(getJCheckBoxUseStatement(), GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(getJspSQLnew(), 0, 167, Short.MAX_VALUE));
		}
		return jPanelSQLs;
	}
	/**
	 * Places Refresh above the result list, which takes the remaining height.
	 */
	private JPanel getJPanelResults(){
		if(jPanelResults == null) {
			jPanelResults = new JPanel();
			GroupLayout jPanelResultsLayout = new GroupLayout(jPanelResults);
			jPanelResults.setLayout(jPanelResultsLayout);
			jPanelResultsLayout.setHorizontalGroup(jPanelResultsLayout.createParallelGroup()
				.addGroup(GroupLayout.Alignment.LEADING, jPanelResultsLayout.createSequentialGroup()
				    .addComponent(getJbRefresh(), GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
				    .addGap(0, 109, Short.MAX_VALUE))
				.addComponent(getJspResult(), GroupLayout.Alignment.LEADING, 0, 188, Short.MAX_VALUE));
			jPanelResultsLayout.setVerticalGroup(jPanelResultsLayout.createSequentialGroup()
				.addComponent(getJbRefresh(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(getJspResult(), 0, 306, Short.MAX_VALUE));
		}
		return jPanelResults;
	}
	/**
	 * Whether this button shows the Color or the Color Gradient card depends on the base type,
	 * through setTypeSelection.
	 */
	private JRadioButton getJrbColor(){
		if(jrbColor == null) {
			jrbColor = new JRadioButton();
			jrbColor.setAction(getAbstractActionType());
			jrbColor.setText("Color");
			jrbColor.setActionCommand("Color");
			jrbColor.setName("Color");
			jrbColor.setToolTipText("Change attribute type to color");
			this.getJbgSelectType().add(jrbColor);
		}
		return jrbColor;
	}
}
