/*
 * Builds a Swing panel for editing the options of a text attribute: trimming on either side, a
 * case transformation, a search-and-replace pair, and a substring mode chosen by radio buttons.
 * initGUI lays out the widgets with GroupLayout, and several widgets come from lazy getters so
 * that every reference gets the same instance. loadAttributeOptions copies the TextAttribute
 * options into the widgets, and writeAttributeOptions copies the edited widget state back. Both go
 * through getAttribute, which creates an empty TextAttribute on first use. The substring mode is
 * stored as the action command of the selected radio button ("all", "left", "right" or "sub"), so
 * these strings link the widgets to the stored option.
 */
package torriLio.gui.assignmentGUI;

import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.TextAttribute;

/**
 * The panel is built only by the no-argument constructor. The Boolean constructor leaves every
 * widget field null, so the load and write methods need a panel created through the no-argument
 * path.
 */
public class EditTextAttribute extends AbstractEditAttribute {
    private JCheckBox jcbTrimLeft;
    private JRadioButton jrbLeft;
    private JRadioButton jrbRight;
    private JLabel jlReplace;
    private JTextField jtSearch;
    private JLabel jlBy;
    private JTextField jtReplace;
    private JLabel jlCase;
    private JComboBox jcbCase;
    /**
     * Holds the start position for the "sub" mode. It pairs with jtLength, and both fields are
     * named "sub" to match that radio button's action command.
     */
    private JTextField jtStart;
    private JRadioButton jrbAll;
    private JPanel jpSubstring;
    private JLabel jlLength;
    private JTextField jtLength;
    /**
     * The field names "right" and "left" on these text fields match the action commands of the
     * radio buttons beside them.
     */
    private JTextField jtRight;
    private JTextField jtLeft;
    private JRadioButton jrbSub;
    /**
     * Groups all four substring radio buttons so that at most one is selected. It is created
     * lazily because initGUI adds buttons to it before anything else refers to it.
     */
    private ButtonGroup jbgSubstr;
    private JCheckBox jcbTrimRight;

    /**
     * Returns an instance with no widgets built, through the constructor that skips initGUI.
     */
    public static Object getGUIBuilderInstance() {return new EditTextAttribute(false);}

    // used by the GUI builder; does not build the components
    public EditTextAttribute(Boolean initGUI) {}

    /**
     * Shows the panel alone in a window so its layout can be checked without the rest of the
     * program. Closing the window disposes only this frame.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new EditTextAttribute());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    
    /**
     * Runs the superclass setup first, then builds and lays out all widgets. After this the fields
     * used by loadAttributeOptions and writeAttributeOptions are non-null.
     */
    public EditTextAttribute() {
        super();
        initGUI();
    }
    
    /**
     * Any exception while building is only printed, which leaves the panel partly laid out rather
     * than failing the constructor. The preferred size of 246 by 303 fits the 234-wide, 154-high
     * substring panel plus the three rows above it.
     */
    private void initGUI() {
        try {
            GroupLayout thisLayout = new GroupLayout(this);
            this.setLayout(thisLayout);
            this.setPreferredSize(new java.awt.Dimension(246, 303));
            {
                jcbTrimLeft = new JCheckBox();
                jcbTrimLeft.setText("Trim Left");
            }
            {
                jcbTrimRight = new JCheckBox();
                jcbTrimRight.setText("Trim Right");
            }
            {
                // The substring panel has its own GroupLayout and a titled border. Its radio
                // buttons and number fields are placed inside it, not on the outer panel.
                jpSubstring = new JPanel();
                GroupLayout jpSubstringLayout = new GroupLayout(jpSubstring);
                jpSubstring.setLayout(jpSubstringLayout);
                jpSubstring.setBorder(BorderFactory.createTitledBorder("Substring"));
                {
                    // Each radio button's action command is the value written to options.substr
                    // when that button is selected, so renaming one changes the stored data.
                    jrbLeft = new JRadioButton();
                    jrbLeft.setText("Left: ");
                    jrbLeft.setActionCommand("left");
                    jrbLeft.setToolTipText("enter number of characters to take from the left");
                    getJbgSubstr().add(jrbLeft);
                }
                {
                    jrbRight = new JRadioButton();
                    jrbRight.setText("Right: ");
                    jrbRight.setToolTipText("enter number of characters to take from the right");
                    jrbRight.setActionCommand("right");
                    getJbgSubstr().add(jrbRight);
                }
                {
                    jrbSub = new JRadioButton();
                    jrbSub.setToolTipText("enter position of first character in substring");
                    jrbSub.setText("Start: ");
                    jrbSub.setActionCommand("sub");
                    getJbgSubstr().add(jrbSub);
                }
                {
                    // numeric value entered here
                    jtLeft = new JTextField();
                    jtLeft.setName("left");
                }
                {
                    // numeric value entered here
                    jtRight = new JTextField();
                    jtRight.setName("right");
                }
                {
                    // numeric value entered here
                    jtStart = new JTextField();
                    jtStart.setName("sub");
                }
                {
                    // numeric value entered here
                    jtLength = new JTextField();
                    jtLength.setName("sub");
                }
                {
                    jlLength = new JLabel();
                    jlLength.setText("Length: ");
                }
                // The rows run top to bottom: "All", then Left, Right, and a last row that holds
                // Start together with its Length label and field. The radio buttons in the Left
                // and Right rows have a fixed height of 21.
                jpSubstringLayout.setVerticalGroup(jpSubstringLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(getJrbAll(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(9)
                    .addGroup(jpSubstringLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtLeft, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jrbLeft, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpSubstringLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtRight, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jrbRight, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpSubstringLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtStart, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jrbSub, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jlLength, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtLength, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(18, 18));
                // Across the panel, the radio buttons share one leading column and the three
                // number fields share a second column, each 48 wide. The Length label and field
                // follow only on the right, so they line up with the Start row. The trailing gap
                // can grow to fill extra width.
                jpSubstringLayout.setHorizontalGroup(jpSubstringLayout.createSequentialGroup()
                    .addGap(6)
                    .addGroup(jpSubstringLayout.createParallelGroup()
                        .addGroup(GroupLayout.Alignment.LEADING, jpSubstringLayout.createSequentialGroup()
                            .addComponent(getJrbAll(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(21))
                        .addGroup(GroupLayout.Alignment.LEADING, jpSubstringLayout.createSequentialGroup()
                            .addComponent(jrbLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(6))
                        .addComponent(jrbSub, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jrbRight, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jpSubstringLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jtLeft, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtRight, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtStart, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                    .addGap(6)
                    .addComponent(jlLength, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtLength, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 8, Short.MAX_VALUE));
            }
            // The outer rows from top to bottom are the two trim boxes side by side, the
            // transformation row, the Replace/By row and then the substring panel at height 154.
            // The gap above the transformation row can stretch up to 22.
            thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbTrimLeft, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbTrimRight, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 22, Short.MAX_VALUE)
                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(getJcbCase(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(getJlCase(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 18, GroupLayout.PREFERRED_SIZE)
                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(getJtReplace(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(getJlBy(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(getJtSearch(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(getJlReplace(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(21)
                .addComponent(jpSubstring, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(18, 18));
            // A 17-pixel indent starts a column of left-hand items: Trim Left, the transformation
            // label, and Replace with its search field. A related gap then starts a second column:
            // Trim Right, the case combo box, and By with its replace field. The substring panel
            // spans the full width at 234.
            thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
                .addGap(7)
                .addGroup(thisLayout.createParallelGroup()
                    .addGroup(thisLayout.createSequentialGroup()
                        .addComponent(jpSubstring, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(thisLayout.createSequentialGroup()
                        .addGap(17)
                        .addGroup(thisLayout.createParallelGroup()
                            .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup()
                                .addComponent(getJlReplace(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(getJtSearch(), GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup()
                                .addComponent(getJlCase(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(13))
                            .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup()
                                .addComponent(jcbTrimLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(33)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(thisLayout.createParallelGroup()
                            .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup()
                                .addComponent(getJlBy(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(getJtReplace(), GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 7, Short.MAX_VALUE))
                            .addGroup(thisLayout.createSequentialGroup()
                                .addComponent(getJcbCase(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup()
                                .addComponent(jcbTrimRight, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 8, Short.MAX_VALUE)))
                        .addGap(38)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED));
        } catch (Exception e) {
            // The exception is only printed, so construction continues with whatever widgets exist
            // at this point.
            e.printStackTrace();
        }
    }

    /**
     * Creates the group on first call. Every later call returns the same group, so all four radio
     * buttons belong to one group.
     */
    private ButtonGroup getJbgSubstr() {
        if(jbgSubstr == null) {
            jbgSubstr = new ButtonGroup();
        }
        return jbgSubstr;
    }

    /**
     * Built lazily because the layout refers to it twice, once in each direction. GroupLayout
     * needs the same component in both groups. It starts selected, so the group always has a
     * selection before any options are loaded.
     */
    private JRadioButton getJrbAll() {
        if(jrbAll == null) {
            jrbAll = new JRadioButton();
            jrbAll.setText("All");
            jrbAll.setToolTipText("use complete string");
            jrbAll.setActionCommand("all");
            jrbAll.setSelected(true);
            getJbgSubstr().add(jrbAll);
        }
        return jrbAll;
    }
    
    /**
     * The three entries are the only strings that options.transform can receive from this panel.
     * loadAttributeOptions can select an entry only when the stored value equals one of them.
     */
    private JComboBox getJcbCase() {
        if(jcbCase == null) {
            ComboBoxModel jcbCaseModel = 
                    new DefaultComboBoxModel(
                            new String[] { "None", "Uppercase", "Lowercase" });
            jcbCase = new JComboBox();
            jcbCase.setModel(jcbCaseModel);
        }
        return jcbCase;
    }
    
    private JLabel getJlCase() {
        if(jlCase == null) {
            jlCase = new JLabel();
            jlCase.setText("Transformation: ");
        }
        return jlCase;
    }
    
    /**
     * This field is the replacement text. The search field is the one placed next to the
     * "Replace:" label, and this one is next to "By:".
     */
    private JTextField getJtReplace() {
        if(jtReplace == null) {
            jtReplace = new JTextField();
        }
        return jtReplace;
    }
    
    private JLabel getJlBy() {
        if(jlBy == null) {
            jlBy = new JLabel();
            jlBy.setText("By: ");
        }
        return jlBy;
    }
    
    private JTextField getJtSearch() {
        if(jtSearch == null) {
            jtSearch = new JTextField();
        }
        return jtSearch;
    }
    
    private JLabel getJlReplace() {
        if(jlReplace == null) {
            jlReplace = new JLabel();
            jlReplace.setText("Replace: ");
        }
        return jlReplace;
    }

    /**
     * `attribute` comes from the superclass. If nothing has been assigned to it, a fresh
     * TextAttribute is created and kept, so later load and write calls work on that same object.
     */
    @Override
    public AbstractAttribute getAttribute() {
        if(attribute == null) {
            attribute = new TextAttribute();
        }
        return attribute;
    }

    /**
     * Always reports the TEXT category for this editor.
     */
    @Override
    public Settings.typeCategory getAttributeType() {
        return Settings.typeCategory.TEXT;
    }

    /**
     * Selects the button whose action command equals the given string and sets every other button
     * to unselected. For example, "right" selects jrbRight. A ButtonGroup ignores a request to
     * deselect its selected button, so a null or unknown string leaves the current selection in
     * place.
     */
    private void setSubstrButton(String actionCommand) {
        for (Enumeration<AbstractButton> e = getJbgSubstr().getElements(); e.hasMoreElements();) {
            AbstractButton b = e.nextElement();
            b.setSelected(b.getActionCommand().equals(actionCommand));
        }

    }

    /**
     * Fills the widgets from the current options. The cast assumes getAttribute holds a
     * TextAttribute.
     */
    @Override
    public void loadAttributeOptions() {
        TextAttribute.AttributeOptions options = ((TextAttribute)getAttribute()).getOptions();
        jcbTrimLeft.setSelected(options.lTrim);
        jcbTrimRight.setSelected(options.rTrim);
        // If transform does not match one of the combo box strings, the combo box keeps its
        // previous entry.
        getJcbCase().setSelectedItem(options.transform);
        getJtSearch().setText(options.search);
        getJtReplace().setText(options.replace);
        
        // A null Integer is shown as an empty field, so an unset length stays blank instead of
        // showing "null". For example, left = 5 gives "5" and left = null gives "".
        jtLeft.setText((options.left == null ? "" : options.left.toString()));
        jtRight.setText((options.right == null ? "" : options.right.toString()));
        jtStart.setText((options.start == null ? "" : options.start.toString()));
        jtLength.setText((options.length == null ? "" : options.length.toString()));

        // The substring mode is restored last and independently of the number fields, so a number
        // can stay in a field whose mode is not selected.
        setSubstrButton(options.substr);
    }

    /**
     * Copies the widget state back into the options object that getAttribute returns, overwriting
     * every field that loadAttributeOptions reads.
     */
    @Override
    public void writeAttributeOptions() {
        TextAttribute.AttributeOptions options = ((TextAttribute)getAttribute()).getOptions();
        options.lTrim = jcbTrimLeft.isSelected();
        options.rTrim = jcbTrimRight.isSelected();
        // The combo box has a non-null selection, so toString yields one of "None", "Uppercase" or
        // "Lowercase".
        options.transform = getJcbCase().getSelectedItem().toString();
        options.search = getJtSearch().getText();
        options.replace = getJtReplace().getText();
        
        // Each number field's text is converted by the inherited getInt. The four values are
        // stored whatever mode is selected, so the options keep the numbers for unused modes too.
        options.left = getInt(jtLeft.getText());
        options.right = getInt(jtRight.getText());
        options.start = getInt(jtStart.getText());
        options.length = getInt(jtLength.getText());
        
        // getSelection is never null here, because "All" starts selected and setSubstrButton
        // cannot leave the group empty. The stored string is that button's action command.
        options.substr = getJbgSubstr().getSelection().getActionCommand();
    }

}
