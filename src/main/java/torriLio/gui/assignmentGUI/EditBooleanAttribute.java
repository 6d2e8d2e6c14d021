/*
 * Provides a Swing panel for editing a bit attribute as a rule "If <text> Then TRUE/FALSE": a text
 * field holds the compared value and a combo box holds the result. initGUI builds the widgets.
 * writeAttributeOptions copies them into the options of a lazily created BitAttribute, and
 * loadAttributeOptions copies those options back. Both methods therefore need initGUI to have run
 * first.
 */
package torriLio.gui.assignmentGUI;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import torriLio.Settings.typeCategory;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.BitAttribute;

public class EditBooleanAttribute extends AbstractEditAttribute {

	private JTextField jtIf;
	private JLabel jlIf;
	private JComboBox jcbTrueFalse;
	private JLabel jlThen;
	/**
	 * Source type kept for the options; no widget shows it, so it is only passed between the
	 * options and this panel.
	 */
	private typeCategory sourceType;

	public static Object getGUIBuilderInstance() {
		// The Boolean constructor leaves every widget null, so this instance must not have its
		// options loaded or written.
		return new EditBooleanAttribute(Boolean.FALSE);
	}

	// Builds no components; used for the GUI builder instance.
	public EditBooleanAttribute(Boolean initGUI) {

	}

	/**
	 * Auto-generated main method to display this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new EditBooleanAttribute());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Leaves sourceType null and writes nothing to the options.
	 */
	public EditBooleanAttribute() {
		initGUI();
	}

	public EditBooleanAttribute(typeCategory sourceType) {
		this.sourceType = sourceType;
		initGUI();
		// Must follow initGUI because it reads the widgets. On a fresh panel it stores an empty
		// value and "TRUE", the first combo item, which the model selects by default.
		writeAttributeOptions();
	}

	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(217, 263));
			{
				jtIf = new JTextField();
			}
			{
				jlThen = new JLabel();
				jlThen.setText(" Then ");
			}
			{
				jlIf = new JLabel();
				jlIf.setText("If ");
			}
			{
				ComboBoxModel jcbTrueFalseModel = new DefaultComboBoxModel(new String[] { "TRUE", "FALSE" });
				jcbTrueFalse = new JComboBox();
				jcbTrueFalse.setModel(jcbTrueFalseModel);
			}
			// One baseline-aligned row, 54 px from the top with 188 px below it.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap(54, 54)
					.addGroup(thisLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(jcbTrueFalse, Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jlIf, Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jtIf, Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jlThen, Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(188, 188));
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap(29, 29)
					.addComponent(jlIf, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE)
					.addComponent(jtIf, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
					.addComponent(jlThen, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE)
					.addComponent(jcbTrueFalse, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE)
					.addContainerGap(37, 37));
			thisLayout.setAutoCreateContainerGaps(true);
			thisLayout.setAutoCreateGaps(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public AbstractAttribute getAttribute() {
		// Created on first use, so an attribute already in the field is kept and edited rather
		// than replaced.
		if (this.attribute == null) this.attribute = new BitAttribute();
		return attribute;
	}

	@Override
	public typeCategory getAttributeType() {
		return typeCategory.BIT;
	}

	@Override
	public void loadAttributeOptions() {
		BitAttribute.AttributeOptions options = ((BitAttribute) getAttribute()).getOptions();
		sourceType = options.sourceType;
		jtIf.setText(options.value);
		// The string must match "TRUE" or "FALSE" exactly; a non-editable JComboBox ignores items
		// not in its list and keeps the old selection.
		jcbTrueFalse.setSelectedItem(options.result);

	}

	@Override
	public void writeAttributeOptions() {
		BitAttribute.AttributeOptions options = ((BitAttribute) getAttribute()).getOptions();
		options.sourceType = this.sourceType;
		options.value = jtIf.getText();
		// The model always has a selected item here, so this yields "TRUE" or "FALSE" and never
		// null.
		options.result = jcbTrueFalse.getSelectedItem().toString();

	}

}
