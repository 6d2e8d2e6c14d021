/*
 * Swing panel for editing the options of a FloatAttribute: lower and upper bound checkboxes with
 * text fields, plus a decimal-conversion checkbox with a places field. The no-argument constructor
 * builds and lays out the widgets. loadAttributeOptions copies the attribute's options into the
 * widgets, and writeAttributeOptions copies the edited values back. Both reach the attribute
 * through getAttribute, which creates a FloatAttribute in the inherited attribute field on first
 * use. Edits in the widgets change nothing on the attribute until writeAttributeOptions is called.
 */
package torriLio.gui.assignmentGUI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.FloatAttribute;

/** This class allows an ontology creator to manipulate an AbstractAttribute
 *
 */
public class EditFloatAttribute extends AbstractEditAttribute{

	/**
	 * Each checkbox pairs with the text field on its row: jcbUseMin with jtMin, jcbUseMax with
	 * jtMax, jcbDec with jtPlaces. writeAttributeOptions stores each flag and value independently,
	 * so a bound typed while its box is unchecked is still saved.
	 */
	private JCheckBox jcbUseMin;
	private JTextField jtMax;
	private JCheckBox jcbUseMax;
	private JTextField jtPlaces;
	private JLabel jlPlaces;
	private JCheckBox jcbDec;
	private JTextField jtMin;
	
	/**
	 * Returns an instance made by the Boolean constructor, which builds no widgets, so every
	 * widget field of that instance stays null.
	 */
	public static Object getGUIBuilderInstance(){
		return new EditFloatAttribute(false);
	}
	
	/**
	 * Only the implicit super() runs; the argument is ignored and initGUI is not called, so
	 * loadAttributeOptions and writeAttributeOptions need an instance from the no-argument
	 * constructor instead.
	 */
	public EditFloatAttribute(Boolean initGUI){

	}
	
	/**
	* Displays this JPanel inside a new JFrame.
	*/
	public static void main(String[] args){
		// Standalone preview: pack sizes the frame to the panel's preferred 217 by 263, and
		// DISPOSE_ON_CLOSE releases only this window when it is closed.
		JFrame frame= new JFrame();
		frame.getContentPane().add(new EditFloatAttribute());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}


	/**
	 * Creates every widget that the load and write methods read, so this is the constructor to use
	 * before calling them.
	 */
	public EditFloatAttribute(){
		super();
		initGUI();
	}
	
	/**
	 * Any exception while building is printed and swallowed, leaving a partly built panel instead
	 * of failing the constructor.
	 */
	private void initGUI(){
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			this.setPreferredSize(new Dimension(217, 263));
			{
				jcbUseMin = new JCheckBox();
				jcbUseMin.setText("Use Min. Value");
				jcbUseMin.setHorizontalTextPosition(SwingConstants.LEFT);
			}
			{
				jcbDec = new JCheckBox();
				jcbDec.setText("To Decimal");
				jcbDec.setHorizontalTextPosition(SwingConstants.LEFT);
			}
			{
				jlPlaces = new JLabel();
				jlPlaces.setText("Places: ");
			}
			{
				jtPlaces = new JTextField();
				jtPlaces.setName("dec");
				// Starts at 2, but loadAttributeOptions overwrites it, with an empty string when
				// decPlaces is null.
				jtPlaces.setText("2");
			}
			{
				jtMin = new JTextField();
				jtMin.setName("min");
			}
			{
				jcbUseMax = new JCheckBox();
				jcbUseMax.setText("Use Max. Value");
				jcbUseMax.setHorizontalTextPosition(SwingConstants.LEFT);
			}
			{
				jtMax = new JTextField();
				jtMax.setName("max");
			}
			// Rows from top to bottom are min, max, then decimal, each baseline-aligned so
			// checkbox text and field text line up. The spacing is a fixed 38 pixel top margin, an
			// unrelated-size gap between the two bound rows, 39 pixels before the decimal row and
			// a fixed 111 pixel bottom margin.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
			    .addContainerGap(38, 38)
			    .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			        .addComponent(jtMin, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jcbUseMin, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 1, GroupLayout.PREFERRED_SIZE)
			    .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			        .addComponent(jtMax, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jcbUseMax, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			    .addGap(39)
			    .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			        .addComponent(jtPlaces, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jcbDec, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jlPlaces, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			    .addContainerGap(111, 111));
			// The left column holds either the decimal checkbox followed by the Places label, or
			// the two bound checkboxes right-aligned with a 13 pixel gap after them. The three
			// fields share one column at a fixed 62 pixel width, with 6 pixels to the left and 38
			// to the right.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
			    .addGap(6)
			    .addGroup(thisLayout.createParallelGroup()
			        .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup()
			            .addComponent(jcbDec, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			            .addComponent(jlPlaces, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			        .addGroup(thisLayout.createSequentialGroup()
			            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			            .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
			                .addComponent(jcbUseMin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			                .addComponent(jcbUseMax, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 13, GroupLayout.PREFERRED_SIZE)))
			    .addGroup(thisLayout.createParallelGroup()
			        .addComponent(jtMax, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jtMin, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jtPlaces, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))
			    .addContainerGap(38, 38));
			// Keeps the three fields equal in width even if one of them reports a different
			// preferred size.
			thisLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jtPlaces, jtMax, jtMin});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Retrieve corresponding AbstractAttribute for this AbstractEditAttribute
	 * @see torriLio.assignment.FloatAttribute
	 * @return the FloatAttribute object, created on first use
	 */
	public AbstractAttribute getAttribute() {
		// Lazy creation means loadAttributeOptions on a fresh panel shows the defaults of a new
		// FloatAttribute; if attribute was set from outside, it must be a FloatAttribute or the
		// casts in load and write throw ClassCastException.
		if(attribute==null) attribute = new FloatAttribute();
		return attribute;
	}

	/** Return the type of attribute that is managed by this GUI.
	 * @return Settings.typeCategory.FLOAT
	 */
	public Settings.typeCategory getAttributeType(){
		return Settings.typeCategory.FLOAT;
	}

	/** Load the settings for the associated FloatAttribute
	 * @see torriLio.assignment.FloatAttribute
	 */
	public void loadAttributeOptions() {
		FloatAttribute.AttributeOptions options = ((FloatAttribute)getAttribute()).getOptions();
		jcbUseMin.setSelected(options.useMin);
		jcbUseMax.setSelected(options.useMax);
		// A null bound shows as an empty field; any other value shows as its toString text, so a
		// bound of 2.5 appears as "2.5".
		jtMin.setText( (options.floatMin==null)? "" : options.floatMin.toString());
		jtMax.setText( (options.floatMax==null)? "" : options.floatMax.toString());
		jcbDec.setSelected(options.toDecimal);
		jtPlaces.setText((options.decPlaces==null)? "" : options.decPlaces.toString());
	}

	/** Write changes made in this GUI to the options of the associated FloatAttribute object.
	 * @see torriLio.assignment.FloatAttribute
	 */
	public void writeAttributeOptions() {
		FloatAttribute.AttributeOptions options = ((FloatAttribute)getAttribute()).getOptions();
		options.useMin = jcbUseMin.isSelected();
		options.useMax = jcbUseMax.isSelected();
		// Text is converted by the inherited getFloat and getInt, and whatever they return for
		// empty or unparsable text is stored as is.
		options.floatMin = getFloat(jtMin.getText());
		options.floatMax = getFloat(jtMax.getText());
		options.toDecimal = jcbDec.isSelected();
		options.decPlaces = getInt(jtPlaces.getText());
	}
}
