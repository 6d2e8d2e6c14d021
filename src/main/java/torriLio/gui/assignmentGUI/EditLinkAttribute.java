package torriLio.gui.assignmentGUI;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JFrame;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.LinkAttribute;

/** This class allows an ontology creator to manipulate an AbstractAttribute
 *
 */
public class EditLinkAttribute extends AbstractEditAttribute{

	public static Object getGUIBuilderInstance(){
		// Builds the panel through the constructor that skips initGUI.
		return new EditLinkAttribute(false);
	}
	
	/**
	 * The flag is never read. Only the choice of overload matters.
	 */
	public EditLinkAttribute(Boolean initGUI){
	}
	
	/**
	* Displays this JPanel inside a new JFrame.
	*/
	public static void main(String[] args){
		JFrame frame= new JFrame();
		frame.getContentPane().add(new EditLinkAttribute());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}


	public EditLinkAttribute(){
		super();
		initGUI();
	}
	
	private void initGUI(){
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			// Both groups are empty, so the panel shows nothing but keeps the 217 x 263 size of
			// the other editors.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup());
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup());
			this.setPreferredSize(new Dimension(217, 263));
			thisLayout.setAutoCreateContainerGaps(true);
			thisLayout.setAutoCreateGaps(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Retrieve corresponding AbstractAttribute for this AbstractEditAttribute
	 * @see torriLio.assignment.LinkAttribute
	 * @return the LinkAttribute object, created on first use
	 */
	public AbstractAttribute getAttribute() {
		// An attribute that is already set is kept.
		if(attribute==null) attribute = new LinkAttribute();
		return attribute;
	}

	/** Return the type of attribute that is managed by this GUI.
	 * @return Settings.typeCategory.URL
	 */
	public Settings.typeCategory getAttributeType(){
		// Link attributes are reported under the URL category.
		return Settings.typeCategory.URL;
	}

	/** Load the settings for the associated LinkAttribute
	 * This method does nothing as there are no options to set.
	 * @see torriLio.assignment.LinkAttribute
	 */
	public void loadAttributeOptions() { }

	/** Write changes made in this GUI to the options of the associated LinkAttribute object.
	 * This method does nothing as there are no options to set.
	 * @see torriLio.assignment.LinkAttribute
	 */
	public void writeAttributeOptions() { }
}
