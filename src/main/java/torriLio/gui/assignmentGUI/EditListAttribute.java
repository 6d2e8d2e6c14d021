/*
 * Swing panel that lets the user pick, from a map of named properties, one whose type name is
 * "Set", and copies that property's list values, initial value and type into a ListAttribute's
 * options. The two-argument constructor stores the source type and the map before calling initGUI,
 * because the combo box model is built once, from the map as it stands, on the first call to
 * getJcbListMetaphors. It then calls writeAttributeOptions, so a new attribute takes the first
 * listed property at once. loadAttributeOptions and writeAttributeOptions move the source type and
 * the selected name between the panel and the attribute that getAttribute creates lazily.
 */
package torriLio.gui.assignmentGUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.abstractDataClasses.AbstractProperty;
import torriLio.assignment.ListAttribute;
import torriLio.assignment.ListProperty;

/** This class allows an ontology creator to manipulate an AbstractAttribute
 *
 */
public class EditListAttribute extends AbstractEditAttribute{

	private JComboBox jcbListMetaphors;
	private JLabel jlListMetaphors;
	private AbstractAction abstractActionProperty;
	/**
	 * Property names map to properties, and the TreeMap's ascending key order becomes the combo
	 * box order. The field is null after the no-argument constructor, which leaves the combo box
	 * empty.
	 */
	private TreeMap<String,AbstractProperty<?>> metaphorProperties = null;
	/**
	 * Serves only to carry the value from the constructor argument or the loaded options into the
	 * written options.
	 */
	private Settings.typeCategory sourceType;

	public static Object getGUIBuilderInstance(){
		// The Boolean constructor builds no widgets and sets no map.
		return new EditListAttribute(false);
	}

	public EditListAttribute(Boolean initGUI){
	}

	/**
	* Displays this JPanel inside a new JFrame.
	*/
	public static void main(String[] args){
		JFrame frame= new JFrame();
		frame.getContentPane().add(new EditListAttribute());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}


	public EditListAttribute(){
		super();
		initGUI();
	}

	/**
	 * The map must be set before initGUI, since the combo box model is read from it only once.
	 */
	public EditListAttribute(Settings.typeCategory sourceType, TreeMap<String,AbstractProperty<?>> properties){
		super();
		this.sourceType = sourceType;
		this.metaphorProperties = properties;
		initGUI();
		// Stores the first listed Set property into the new attribute's options, or only the
		// source type when no property qualifies.
		writeAttributeOptions();
	}

	private void initGUI(){
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			// 55 top + 21 combo height + 187 bottom = 263, matching the preferred panel height set
			// below.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
			    .addContainerGap(55, 55)
			    .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			        .addComponent(getJcbListMetaphors(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
			        .addComponent(getJlListMetaphors(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			    .addContainerGap(187, 187));
			// The label may shrink to 0 or grow, preferring 89 pixels, while the combo box stays
			// fixed at 104.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
			    .addContainerGap()
			    .addComponent(getJlListMetaphors(), 0, 89, Short.MAX_VALUE)
			    .addComponent(getJcbListMetaphors(), GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
			    .addContainerGap());
			this.setPreferredSize(new Dimension(217, 263));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Retrieve corresponding AbstractAttribute for this AbstractEditAttribute
	 * @see torriLio.assignment.ListAttribute
	 * @return the ListAttribute object, created on first use
	 */
	public AbstractAttribute getAttribute() {
		if(attribute==null) attribute = new ListAttribute();
		return attribute;
	}

	/** Return the type of attribute that is managed by this GUI.
	 * @return Settings.typeCategory.LIST
	 */
	public Settings.typeCategory getAttributeType(){
		return Settings.typeCategory.LIST;
	}

	/** Load the settings for the associated ListAttribute
	 * @see torriLio.assignment.ListAttribute
	 */
	public void loadAttributeOptions() {
		ListAttribute.AttributeOptions options = ((ListAttribute)getAttribute()).getOptions();
		this.sourceType = options.sourceType;
		// Fires the combo box's action, which is empty, so loading writes nothing back.
		getJcbListMetaphors().setSelectedItem(options.property);
	}

	/** Write changes made in this GUI to the options of the associated ListAttribute object.
	 * @see torriLio.assignment.ListAttribute
	 */
	public void writeAttributeOptions() {
		ListAttribute.AttributeOptions options = ((ListAttribute)getAttribute()).getOptions();
		options.sourceType = this.sourceType;
		// Returns after storing sourceType: with an empty combo box, as when no map was given, the
		// property fields keep their previous values.
		if(getJcbListMetaphors().getSelectedItem()==null) return;
		options.property = getJcbListMetaphors().getSelectedItem().toString();
		// The selected name must be a key of metaphorProperties whose value is a ListProperty, or
		// this lookup and cast fail.
		ListProperty property = (ListProperty)metaphorProperties.get(options.property);
		options.propertyList = property.getListValues();
		// The initial value is kept as its toString text, not as the typed value.
		options.defaultValue = property.getInitValue().toString();
		options.valueType = property.getType();
	}


	/** Names of all properties of type "Set". */
	private String[] getPropertiesList(){
		// For entries a with type name Set, b with another type and c with type name Set, this
		// returns {a, c} in key order.
		ArrayList<String> names = new ArrayList<String>();
		if(metaphorProperties==null) return new String[0];
		Iterator<Map.Entry<String, AbstractProperty<?>>> i = metaphorProperties.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry<String,AbstractProperty<?>> e = i.next();
			if(e.getValue().getTypeName().equals("Set")){
				names.add(e.getKey());
			}
		}
		if(names.size()==0) return new String[0];
		return names.toArray(new String[]{});
	}

	private JComboBox getJcbListMetaphors() {
		// initGUI calls this twice, once per layout axis; lazy creation makes both calls return
		// the same combo box.
		if(jcbListMetaphors == null) {
			// DefaultComboBoxModel selects the first name when the array is non-empty, which gives
			// the constructor's writeAttributeOptions a selection to store.
			ComboBoxModel jcbListMetaphorsModel = 
					new DefaultComboBoxModel<String>(getPropertiesList());
			jcbListMetaphors = new JComboBox<String>();
			jcbListMetaphors.setModel(jcbListMetaphorsModel);
			jcbListMetaphors.setAction(getAbstractActionProperty());
		}
		return jcbListMetaphors;
	}

	private JLabel getJlListMetaphors() {
		if(jlListMetaphors == null) {
			jlListMetaphors = new JLabel();
			jlListMetaphors.setText("Select Property: ");
		}
		return jlListMetaphors;
	}

	private AbstractAction getAbstractActionProperty() {
		if(abstractActionProperty == null) {
			// actionPerformed is empty, so picking an item only changes the selection; the options
			// change when writeAttributeOptions runs.
			abstractActionProperty = new AbstractAction("listProperty", null) {
				public void actionPerformed(ActionEvent evt) {
				}
			};
		}
		return abstractActionProperty;
	}

}
