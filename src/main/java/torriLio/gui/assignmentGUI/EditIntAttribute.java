/*
 * Swing panel for editing the options of an IntAttribute: a minimum and a maximum checkbox, each
 * with a text field for its bound. The no-argument constructor builds the widgets.
 * loadAttributeOptions fills them from the attribute that getAttribute creates on first use, and
 * writeAttributeOptions copies them back, so widget edits reach the attribute only through that
 * call.
 */
package torriLio.gui.assignmentGUI;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.IntAttribute;

/** This class allows an ontology creator to manipulate an AbstractAttribute
 *
 */
public class EditIntAttribute extends AbstractEditAttribute{

	/**
	 * jcbUseMin pairs with jtMin and jcbUseMax with jtMax; a flag and its bound are stored
	 * separately, so a bound is kept even while its box is unchecked.
	 */
	private JCheckBox jcbUseMin;
	private JTextField jtMax;
	private JCheckBox jcbUseMax;
	private JTextField jtMin;
	
	public static Object getGUIBuilderInstance(){
		// The Boolean constructor builds no widgets, so this instance's widget fields stay null.
		return new EditIntAttribute(false);
	}
	
	/**
	 * Ignores its argument and skips initGUI; load and write need an instance from the no-argument
	 * constructor.
	 */
	public EditIntAttribute(Boolean initGUI){
	}
	
	/**
	* Displays this JPanel inside a new JFrame.
	*/
	public static void main(String[] args){
		// Preview window sized by pack to the panel's preferred 217 by 263; closing disposes only
		// this frame.
		JFrame frame= new JFrame();
		frame.getContentPane().add(new EditIntAttribute());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}


	/**
	 * Builds every widget the load and write methods read.
	 */
	public EditIntAttribute(){
		super();
		initGUI();
	}
	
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
			// A fixed 52 pixel top margin, the min row, a 20 pixel gap, the max row with its
			// checkbox at preferred height 18, then a fixed 149 pixel bottom margin.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
			    .addContainerGap(52, 52)
			    .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			        .addComponent(jtMin, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jcbUseMin, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			    .addGap(20)
			    .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			        .addComponent(jtMax, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jcbUseMax, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
			    .addContainerGap(149, 149));
			// The left gap is at least 21 pixels with no upper bound, so extra width pushes the
			// checkboxes and fields right. The checkboxes are right-aligned, the fields are fixed
			// at 62 pixels, and the right margin is a fixed 32.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
			    .addContainerGap(21, Short.MAX_VALUE)
			    .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
			        .addComponent(jcbUseMax, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jcbUseMin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			    .addGroup(thisLayout.createParallelGroup()
			        .addComponent(jtMax, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jtMin, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))
			    .addContainerGap(32, 32));
		} catch (Exception e) {
			// Failures are printed and swallowed, leaving the panel partly built.
			e.printStackTrace();
		}
	}

	/** Retrieve corresponding AbstractAttribute for this AbstractEditAttribute
	 * @see torriLio.assignment.IntAttribute
	 * @return the IntAttribute object, created on first use
	 */
	public AbstractAttribute getAttribute() {
		// A fresh panel loads the defaults of a new IntAttribute; an attribute set from outside
		// must be an IntAttribute or the casts below throw ClassCastException.
		if(attribute==null) attribute = new IntAttribute();
		return attribute;
	}
	
	/** Return the type of attribute that is managed by this GUI.
	 * @return Settings.typeCategory.INT
	 */
	public Settings.typeCategory getAttributeType(){
		return Settings.typeCategory.INT;
	}

	/** Load the settings for the associated IntAttribute
	 * @see torriLio.assignment.IntAttribute
	 */
	public void loadAttributeOptions() {
		IntAttribute.AttributeOptions options = ((IntAttribute)getAttribute()).getOptions();
		jcbUseMin.setSelected(options.useMin);
		jcbUseMax.setSelected(options.useMax);
		// A null bound becomes an empty field, and a bound of 5 becomes "5".
		jtMin.setText((options.intMin==null)? "" : options.intMin.toString());
		jtMax.setText((options.intMax==null)? "" : options.intMax.toString());
	}

	/** Write changes made in this GUI to the options of the associated IntAttribute object.
	 * @see torriLio.assignment.IntAttribute
	 */
	public void writeAttributeOptions() {
		IntAttribute.AttributeOptions options = ((IntAttribute)getAttribute()).getOptions();
		options.useMin = jcbUseMin.isSelected();
		options.useMax = jcbUseMax.isSelected();
		// Parsing is left to the inherited getInt; its result for empty or bad text is stored
		// unchanged.
		options.intMin = getInt(jtMin.getText());
		options.intMax = getInt(jtMax.getText());
	}

}
