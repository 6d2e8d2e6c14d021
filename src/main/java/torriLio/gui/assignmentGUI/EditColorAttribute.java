/*
 * Provides a Swing panel for a colour attribute: a button opens a colour chooser, a swatch panel
 * shows the picked colour, and a read-only field shows that colour as a packed ARGB int. The
 * picked colour lives only in the swatch background. loadAttributeOptions and
 * writeAttributeOptions exchange just sourceType with the ColorAttribute options. Components are
 * made lazily by getters, so the layout code can call each getter more than once and get the same
 * instance.
 */
package torriLio.gui.assignmentGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import torriLio.Settings.typeCategory;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.ColorAttribute;

public class EditColorAttribute extends AbstractEditAttribute {

	private AbstractAction abstractActionColor;
	private JButton jButtonColor;

	private typeCategory sourceType;

	private JPanel jPanelColor;

	private JTextField jtfColor;

	public static Object getGUIBuilderInstance() {
		return new EditColorAttribute(Boolean.FALSE);
	}

	// Builds no components; used for the GUI builder instance.
	public EditColorAttribute(Boolean initGUI) {

	}

	/**
	 * Auto-generated main method to display this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new EditColorAttribute());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public EditColorAttribute() {
		initGUI();
		// Resets the swatch to white after the layout is built; the field then reads -1, the
		// getRGB value of opaque white.
		setActColor(Color.WHITE);
	}

	public EditColorAttribute(typeCategory sourceType) {
		this.sourceType = sourceType;
		initGUI();
		// Only sourceType is written, so the initial white swatch never reaches the options.
		writeAttributeOptions();
		setActColor(Color.WHITE);
	}

	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			// The top gap may grow without limit while 223 px are kept below the row.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap(17, Short.MAX_VALUE)
					.addGroup(thisLayout.createParallelGroup()
							.addComponent(getJPanelColor(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 23,
									GroupLayout.PREFERRED_SIZE)
							.addGroup(thisLayout.createSequentialGroup()
									.addComponent(getJtfColor(), GroupLayout.PREFERRED_SIZE, 21,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
							.addComponent(getJButtonColor(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 23,
									GroupLayout.PREFERRED_SIZE))
					.addContainerGap(223, 223));
			thisLayout.setHorizontalGroup(thisLayout
					.createSequentialGroup()
					.addComponent(getJButtonColor(), GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(getJPanelColor(), GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(getJtfColor(), 0, 92, Short.MAX_VALUE));
			this.setPreferredSize(new java.awt.Dimension(217, 263));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public AbstractAttribute getAttribute() {
		if (this.attribute == null) this.attribute = new ColorAttribute();
		return attribute;
	}

	@Override
	public typeCategory getAttributeType() {
		return typeCategory.COLOR;
	}

	@Override
	public void loadAttributeOptions() {
		ColorAttribute.AttributeOptions options = ((ColorAttribute) getAttribute()).getOptions();
		// The swatch and its text field are not updated from the options.
		sourceType = options.sourceType;
	}

	@Override
	public void writeAttributeOptions() {
		ColorAttribute.AttributeOptions options = ((ColorAttribute) getAttribute()).getOptions();
		options.sourceType = this.sourceType;
	}

	private JButton getJButtonColor() {
		// Each getter creates its component once; initGUI calls them for both the vertical and
		// horizontal groups, which must get the same instance.
		if (jButtonColor == null) {
			jButtonColor = new JButton();
			jButtonColor.setAction(getAbstractActionColor());
		}
		return jButtonColor;
	}

	private void setActColor(Color c) {
		// JColorChooser.showDialog returns null when cancelled, so a null colour keeps the current
		// one.
		if (c != null) {
			getJPanelColor().setBackground(c);
			// getRGB packs alpha into the top byte, so opaque colours print as negative numbers,
			// e.g. black as -16777216.
			getJtfColor().setText(Integer.toString(c.getRGB()));
		}
	}

	private Color getActColor() {
		// The swatch background is the only store of the chosen colour.
		return getJPanelColor().getBackground();
	}

	private AbstractAction getAbstractActionColor() {
		if (abstractActionColor == null) {
			abstractActionColor = new AbstractAction("Choose Color", null) {
				public void actionPerformed(ActionEvent evt) {
					// The modal dialog opens with the current swatch colour, and its result goes
					// straight to setActColor.
					setActColor(JColorChooser.showDialog(EditColorAttribute.this, "Choose Color", getActColor()));
				};
			};
		}
		return abstractActionColor;
	}

	private JTextField getJtfColor() {
		if (jtfColor == null) {
			jtfColor = new JTextField();
			jtfColor.setText("ColorCode");
			jtfColor.setEditable(false);
		}

		return jtfColor;
	}

	private JPanel getJPanelColor() {
		if (jPanelColor == null) {
			jPanelColor = new JPanel();
			jPanelColor.setBackground(new java.awt.Color(255, 255, 255));
		}

		return jPanelColor;
	}

}
