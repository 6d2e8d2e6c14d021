/*
 * Shows an internal frame where the user maps the properties of a metaphor onto one attribute.
 * setAssignemtInfos stores the attribute's name, copies the existing property-to-attribute
 * assignments into a working map, and collects the properties whose type accepts the attribute's
 * value type. The list then shows every property, greyed out when it cannot take the attribute and
 * marked with its owner when assigned. Selecting an entry drives valueChanged, which enables
 * Assign, Reassign and Unassign and shows the property's description; those actions edit only the
 * working map. Ok hands that map to the Assignment and closes the frame, while Cancel closes it
 * without handing anything over.
 */
package torriLio.gui.assignmentGUI;

import com.tomtessier.scrollabledesktop.BaseInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractProperty;

/**
 * Registers itself on its own property list, so every selection change updates the three command
 * buttons and the description.
 */
public class MetaphorGUI extends BaseInternalFrame implements ListSelectionListener {
	

		{
			//Set Look & Feel
			try {
				// Runs for each new instance, after super() but before either constructor body, so
				// the look and feel is set before any component is built; a failure is only
				// printed and the current look and feel stays.
				UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
			} catch(Exception e) {
				e.printStackTrace();
			}

		}

		private JPanel jPanel;
		private JButton jButtonCancel;
		private AbstractAction abstractActionCancel;
		private JButton jButtonRemove;
		private AbstractAction abstractActionAssign;
		private JPanel jPanelCommands;
		private JTextArea jTextAreaDescription;
		private JScrollPane jspDescription;
		private AbstractAction abstractActionChange;
		private JButton jButtonChange;
		private AbstractAction abstractActionUnassign;
		private AbstractAction abstractActionOk;
		private JButton jButtonOk;
		/**
		 * Name of the attribute being edited; stored as the owner value when a property is
		 * assigned.
		 */
		private String attributeName;
		private Assignment assignment;
		/**
		 * All metaphor properties keyed by name; the TreeMap gives the list its sorted order. Null
		 * with the test constructor.
		 */
		private TreeMap<String, AbstractProperty<?>> metaphorProperties;
		/**
		 * Working map from property name to the name of the attribute it is assigned to; edited by
		 * the actions and handed over on Ok.
		 */
		private HashMap<String, String> assignedProperties;
		/**
		 * Names of properties whose type accepts the current attribute's value type; rebuilt by
		 * each setAssignemtInfos call.
		 */
		private Set<String> assignableProperties;
		private JScrollPane jspMetaphors;
		private JButton jButtonAssign;
		private JList properties;
		
		/**
		* Displays this JInternalFrame inside a new JFrame.
		*/
		public static void main(String[] args) {
			JFrame frame = new JFrame();
			// The test constructor leaves the properties and the assignment null, so the list only
			// shows its placeholder entry.
			MetaphorGUI inst = new MetaphorGUI();
			
			JDesktopPane jdp = new JDesktopPane();
			jdp.add(inst);
			
			jdp.setPreferredSize(inst.getPreferredSize());
			frame.setContentPane(jdp);
			
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		}
		
		/**
		 * Test Constructor
		 */
	public MetaphorGUI() {
			super();
			
			attributeName         = null;
			assignment             = null;
			metaphorProperties     = null;
			// Both collections start empty so the renderer and the checks can query them before
			// any data is loaded.
			assignedProperties     = new HashMap<String, String>();
			assignableProperties = new HashSet<String>();
			
			initGUI();
		}
		
	
	public MetaphorGUI(AbstractAttribute attribute, TreeMap<String, AbstractProperty<?>> propertiesList, HashMap<String, String> assignedProperties, Assignment assignment) {
		super();
		
		attributeName          = null;
		this.assignment         = null;
		metaphorProperties     = null;
		this.assignedProperties     = new HashMap<String, String>();
		assignableProperties = new HashSet<String>();
		
		// The properties must be set before setAssignemtInfos, which iterates them. That call also
		// builds the list and the commands panel lazily, and initGUI then lays out those same
		// instances.
		metaphorProperties     = propertiesList;
		setAssignment(assignment);
		setAssignemtInfos(attribute, assignedProperties);
		
		initGUI();
	}
	
	/**
	 * Loads one attribute into the frame and may be called again to switch attributes, since it
	 * replaces the working map's contents and clears the assignable set first. Requires
	 * getMetaphorProperties to be non-null.
	 */
	public void setAssignemtInfos(AbstractAttribute attribute, HashMap<String, String> assignedProperties) {
		Map.Entry<String, AbstractProperty<?>> e;
		
		attributeName = attribute.getName();
		
		// Replaces the placeholder title "test" that the panel gets when it is built.
		getJPanelCommands().setBorder(BorderFactory.createTitledBorder("Attribute \"" + getAttributeName() + "\""));
		
		// Copies the entries into this frame's own map, so assignments made here never edit the
		// caller's map.
		copyAssignedProperties(assignedProperties);
		
		getAssignableProperties().clear();
		
		for (Iterator<Map.Entry<String, AbstractProperty<?>>> i=getMetaphorProperties().entrySet().iterator(); i.hasNext(); ) {
			e = i.next();							
			
			// A property is assignable when its declared type is the attribute's value type or a
			// supertype of it; for example, a property typed Number accepts an Integer attribute,
			// but an Integer property does not accept a Number attribute.
			if (e.getKey() != Settings.INDEX_PROPERTY_NAME &&
				(e.getValue().getType()).isAssignableFrom(attribute.getValueType())
				) {
				getAssignableProperties().add(e.getKey());
			}
		}
		
		// If an entry was selected, clearing fires valueChanged with index -1, which disables the
		// three buttons, so none stays enabled for a property from the previous attribute.
		getPropertiesList().clearSelection();
		setPropertiesList();
		
	}
	
	/**
	 * Lists every metaphor property, not only the assignable ones; the renderer greys out the
	 * rest. Resetting the preferred size drops the fixed 243x404 set in getPropertiesList, so the
	 * scroll pane sizes itself to the new entries.
	 */
	private void setPropertiesList() {
		getPropertiesList().setListData(metaphorProperties.keySet().toArray());
		getPropertiesList().setPreferredSize(null);
		getPropertiesList().revalidate();
	}
	
		public class BoldListCellRenderer extends DefaultListCellRenderer {
			
			/**
			 * For example, if assignedProperties maps "color" to "age", the row reads "color" +
			 * Settings.MARK_ASSIGNED + "age"; an unassigned name is shown unchanged.
			 */
			private String setAssignedMark(String property) {
				String attribute = assignedProperties.get(property);

				if (attribute == null) return property;

				return "" + property + Settings.MARK_ASSIGNED + attribute;
			}
			
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list,value,index,isSelected,hasFocus);
				
				// The cast holds because the list data are the String keys of metaphorProperties
				// or the placeholder string.
				String name = (String) value;
				
				// Disabling only changes the look; the row can still be selected, and valueChanged
				// then allows at most Unassign.
				label.setEnabled(isAssignable(name));
				label.setText(setAssignedMark(name));

				return label;
			}
		}
		
		private boolean isAssignable(String name) {
			return assignableProperties.contains(name);
		}
		private boolean isAssigned(String name) {
			return assignedProperties.containsKey(name);
		}
		/**
		 * True when the property is assigned and its stored owner is not attributeName;
		 * valueChanged uses it to enable Reassign.
		 */
		private boolean preAssigned(String name) {
			if (!isAssigned(name)) return false;
			return assignedProperties.get(name) != attributeName;
		}
	
		/**
		 * Lays out the frame: the property list on the left takes any extra width and height,
		 * while the right column holds the description, the command panel and the Ok/Cancel row at
		 * fixed sizes. When the full constructor ran, the lazy getters return components already
		 * built by setAssignemtInfos. Any exception is printed, and the frame may then be only
		 * partly built.
		 */
		private void initGUI() {
			try {
				this.setPreferredSize(new Dimension(537, 462));
				this.setBounds(0, 0, 537, 462);
				this.setVisible(true);
				this.setResizable(true);
				this.setTitle("Metaphor");
				{
					jPanel = new JPanel();
					GroupLayout jPanelLayout = new GroupLayout(jPanel);
					getContentPane().add(jPanel, BorderLayout.CENTER);
					jPanel.setLayout(jPanelLayout);
					jPanel.setPreferredSize(new java.awt.Dimension(705, 451));
					{
						jButtonCancel = new JButton();
						jButtonCancel.setText("Cancel");
						// setAction replaces the button's text with the action's name, so the
						// visible label comes from the action.
						jButtonCancel.setAction(getAbstractActionCancel());
					}
					{
						jButtonOk = new JButton();
						jButtonOk.setText("Ok");
						jButtonOk.setAction(getAbstractActionOk());
					}
					jPanelLayout.setHorizontalGroup(jPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(getJspMetaphors(), 0, 247, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(jPanelLayout.createParallelGroup()
						    .addComponent(getJPanelCommands(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
						    .addGroup(jPanelLayout.createSequentialGroup()
						        .addComponent(getJspDescription(), GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
						        .addPreferredGap(ComponentPlacement.RELATED))
						    .addGroup(GroupLayout.Alignment.LEADING, jPanelLayout.createSequentialGroup()
						        .addGap(39)
						        .addComponent(jButtonOk, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
						        .addPreferredGap(ComponentPlacement.UNRELATED)
						        .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
						        .addGap(18)))
						.addContainerGap());
					// Ok and Cancel share one width here and, further down, one height.
					jPanelLayout.linkSize( SwingConstants.HORIZONTAL, new Component[] {jButtonOk, jButtonCancel});
					// On the right, the flexible gap (preferred 28) above Ok/Cancel absorbs height
					// changes, which keeps the buttons 18 pixels above the bottom edge; the list
					// on the left stretches to the full height.
					jPanelLayout.setVerticalGroup(jPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelLayout.createParallelGroup()
						    .addGroup(GroupLayout.Alignment.LEADING, jPanelLayout.createSequentialGroup()
						        .addComponent(getJspDescription(), GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
						        .addPreferredGap(ComponentPlacement.UNRELATED)
						        .addComponent(getJPanelCommands(), GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
						        .addGap(0, 28, Short.MAX_VALUE)
						        .addGroup(jPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						            .addComponent(jButtonOk, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						            .addComponent(jButtonCancel, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
						        .addGap(18))
						    .addComponent(getJspMetaphors(), GroupLayout.Alignment.LEADING, 0, 415, Short.MAX_VALUE))
						.addContainerGap());
					jPanelLayout.linkSize( SwingConstants.VERTICAL, new Component[] {jButtonCancel, jButtonOk});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Also called directly by the three actions with an event for the current index, so the
		 * button states follow each edit.
		 */
		@Override
		public void valueChanged(ListSelectionEvent e) {
			
			// Skips intermediate events while a selection is still being changed.
			if (e.getValueIsAdjusting()) return;
			
			JList source = (JList) e.getSource();
			if (source.equals(getPropertiesList())) {
				
				// An index of -1 means nothing is selected; the description keeps its last text.
				if (source.getSelectedIndex() == -1) {
					
					jButtonAssign.setEnabled(false);
					jButtonRemove.setEnabled(false);
					jButtonChange.setEnabled(false);

				} else {
					String name = (String) getPropertiesList().getSelectedValue();
					boolean assigned = isAssigned(name);

					// Example: an assignable, unassigned property enables only Assign; one
					// assigned to this attribute enables only Unassign; one assigned to another
					// attribute enables Unassign and Reassign.
					if (isAssignable(name)){
						jButtonAssign.setEnabled(!assigned);
						jButtonRemove.setEnabled(assigned);
						jButtonChange.setEnabled(preAssigned(name));
					} else {						
						// A property that cannot take this attribute may still carry an earlier
						// assignment, and that assignment can only be removed.
						jButtonAssign.setEnabled(false);
						jButtonRemove.setEnabled(assigned);
						jButtonChange.setEnabled(false);
					}
					
					getJTextAreaDescription().setText(getMetaphorProperties().get(name).getDescription());
					// Clearing the preferred size lets the wrapped text size itself to the new
					// description.
					getJTextAreaDescription().setPreferredSize(null);
					getJTextAreaDescription().revalidate();
				}
			}
		}
		
		//-----------------------------------------------------------------------
		// Getter / Setter
		
		public String getAttributeName() {
			return attributeName;
		}
		public TreeMap<String, AbstractProperty<?>> getMetaphorProperties() {
			return metaphorProperties;
		}
		/**
		 * Returns the working map itself, not a copy.
		 */
		public HashMap<String, String> getAssignedProperties() {
			return assignedProperties;
		}
		
		/**
		 * Replaces the contents in place, so the renderer and the actions keep using the same map
		 * object.
		 */
		public void copyAssignedProperties(HashMap<String, String> assignedProperties) {
			this.assignedProperties.clear();
			this.assignedProperties.putAll(assignedProperties);
		}
		
		public Set<String> getAssignableProperties() {
			return assignableProperties;
		}
		public Assignment getAssignment() {
			return assignment;
		}
		
		public void setAssignment(Assignment assignment) {
			this.assignment = assignment;
		}		
		
		//-----------------------------------------------------------------------
		// swing
		
		private AbstractAction getAbstractActionOk() {
			if(abstractActionOk == null) {
				abstractActionOk = new AbstractAction("Ok", null) {
					public void actionPerformed(ActionEvent evt) {
						// The working map is handed over before the frame closes; Cancel skips
						// this step, so its edits never reach the Assignment.
						assignment.setAssignedAttributes(assignedProperties);
						
						// Closes through the frame's default close handling, then tells the
						// Assignment to dispose of this frame.
						doDefaultCloseAction();
						assignment.disposeMetaphorGUI();
					}
				};
			}
			return abstractActionOk;
		}
		
		private AbstractAction getAbstractActionCancel() {
			if(abstractActionCancel == null) {
				abstractActionCancel = new AbstractAction("Cancel", null) {
					public void actionPerformed(ActionEvent evt) {
						doDefaultCloseAction();
						assignment.disposeMetaphorGUI();
					}
				};
			}
			return abstractActionCancel;
		}
		
		private JList getPropertiesList() {
			ListModel propertiesModel;
			if(properties == null) {
				// A placeholder model with one entry, shown until setPropertiesList replaces it
				// with the property names.
				propertiesModel = new DefaultComboBoxModel<String>(new String[] { "no metaphors found" });
				properties = new JList<String>();
				properties.setModel(propertiesModel);

				properties.setPreferredSize(new java.awt.Dimension(243, 404));
				// The renderer reads this frame's assignedProperties and assignableProperties, so
				// a repaint reflects the current edits.
				properties.setCellRenderer(new BoldListCellRenderer());
				
				// Single selection matches the actions, each of which works on one selected value.
				properties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				properties.addListSelectionListener(this);
			}
			return properties;
		}
		
		private JScrollPane getJspMetaphors() {
			if(jspMetaphors == null) {
				jspMetaphors = new JScrollPane();
				jspMetaphors.setBorder(BorderFactory.createTitledBorder(null, "Metaphor Properties", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
				jspMetaphors.setViewportView(getPropertiesList());
			}
			return jspMetaphors;
		}
		
		private JButton getJButtonAssign() {
			if(jButtonAssign == null) {
				jButtonAssign = new JButton();
				jButtonAssign.setText("Assign");
				jButtonAssign.setAction(getAbstractActionAssign());
				// Starts disabled; valueChanged enables it once a suitable property is selected.
				jButtonAssign.setEnabled(false);
			}
			return jButtonAssign;
		}
		
		private JButton getJButtonRemove() {
			if(jButtonRemove == null) {
				jButtonRemove = new JButton();
				jButtonRemove.setText("Unassign");
				jButtonRemove.setAction(getAbstractActionUnassign());
				jButtonRemove.setEnabled(false);
			}
			return jButtonRemove;
		}
		
		private JButton getJButtonChange() {
			if(jButtonChange == null) {
				jButtonChange = new JButton();
				jButtonChange.setAction(getAbstractActionChange());
				jButtonChange.setText("Reassign");
				jButtonChange.setEnabled(false);
			}
			return jButtonChange;
		}
		
		private AbstractAction getAbstractActionAssign() {
			if(abstractActionAssign == null) {
				abstractActionAssign = new AbstractAction("Assign", null) {
					public void actionPerformed(ActionEvent evt) {
						String selected = (String) properties.getSelectedValue();
						
						// The button is enabled only for an assignable, unassigned selection; this
						// check still stops a property whose type does not fit.
						if (!isAssignable(selected)) return;
						
						// Overwrites any earlier owner: the key is the property name and the value
						// is this attribute's name.
						assignedProperties.put(selected, attributeName);
						int index = properties.getSelectedIndex();
						// Re-runs valueChanged for the same index so the buttons reflect the new
						// state; repaint redraws the row with its assigned mark.
						valueChanged(new ListSelectionEvent(properties, index, index, false));
						properties.repaint();						
					}
				};
			}
			return abstractActionAssign;
		}
				
		private AbstractAction getAbstractActionUnassign() {
			if(abstractActionUnassign == null) {
				abstractActionUnassign = new AbstractAction("Unassign", null) {
					public void actionPerformed(ActionEvent evt) {
						String selected = (String) properties.getSelectedValue();
						
						// Removes the assignment whichever attribute holds it; removing an absent
						// key leaves the map unchanged.
						assignedProperties.remove(selected);
						int index = properties.getSelectedIndex();
						valueChanged(new ListSelectionEvent(properties, index, index, false));
						properties.repaint();
					}
				};
			}
			return abstractActionUnassign;
		}
		
		private AbstractAction getAbstractActionChange() {
			if(abstractActionChange == null) {
				abstractActionChange = new AbstractAction("Reassign", null) {
					public void actionPerformed(ActionEvent evt) {
						String selected = (String) properties.getSelectedValue();
						
						if (!isAssignable(selected)) return;

						// Moves the property from the attribute that held it to this one;
						// afterwards it counts as assigned here, so Reassign is disabled again.
						assignedProperties.remove(selected);
						assignedProperties.put(selected, attributeName);
						int index = properties.getSelectedIndex();
						valueChanged(new ListSelectionEvent(properties, index, index, false));
						properties.repaint();
					}
				};
			}
			return abstractActionChange;
		}
		
		private JPanel getJPanelCommands() {
			if(jPanelCommands == null) {
				jPanelCommands = new JPanel();
				
				GroupLayout layoutCommands = new GroupLayout(jPanelCommands);
				jPanelCommands.setLayout(layoutCommands);
				// A placeholder title, replaced with the attribute's name by setAssignemtInfos.
				jPanelCommands.setBorder(BorderFactory.createTitledBorder("test"));

				// Stacks the three buttons in one column, 104 pixels wide behind a 63 pixel left
				// inset; linkSize then gives them one shared width and height.
				layoutCommands.setHorizontalGroup(layoutCommands.createSequentialGroup()
						.addContainerGap(63, 63)
						.addGroup(layoutCommands.createParallelGroup()
								.addGroup(layoutCommands.createSequentialGroup()
										.addComponent(getJButtonRemove(), GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE))
								.addGroup(layoutCommands.createSequentialGroup()
										.addComponent(getJButtonAssign(), GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE))
								.addGroup(layoutCommands.createSequentialGroup()
										.addComponent(getJButtonChange(), GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(75, Short.MAX_VALUE));
				layoutCommands.linkSize( SwingConstants.HORIZONTAL, new Component[] {getJButtonAssign(), getJButtonChange(), getJButtonRemove()});
				// Top to bottom the order is Assign, Reassign, Unassign, with the spare height
				// below them.
				layoutCommands.setVerticalGroup(layoutCommands.createSequentialGroup()
						.addComponent(getJButtonAssign(), GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(getJButtonChange(), GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(getJButtonRemove(), GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(22, Short.MAX_VALUE));
				layoutCommands.linkSize( SwingConstants.VERTICAL, new Component[] {getJButtonAssign(), getJButtonChange(), getJButtonRemove()});
				
			}
			return jPanelCommands;
		}
		
		private JScrollPane getJspDescription() {
			if(jspDescription == null) {
				jspDescription = new JScrollPane();
				jspDescription.setBorder(BorderFactory.createTitledBorder("Property Description"));
				jspDescription.setViewportView(getJTextAreaDescription());
			}
			return jspDescription;
		}
		
		private JTextArea getJTextAreaDescription() {
			if(jTextAreaDescription == null) {
				jTextAreaDescription = new JTextArea();
				jTextAreaDescription.setText("no metaphor selected");
				jTextAreaDescription.setEditable(false);
				// Wraps at word boundaries, so long descriptions fit the 250 pixel pane without
				// horizontal scrolling.
				jTextAreaDescription.setWrapStyleWord(true);
				jTextAreaDescription.setLineWrap(true);
			}
			return jTextAreaDescription;
		}
	}
