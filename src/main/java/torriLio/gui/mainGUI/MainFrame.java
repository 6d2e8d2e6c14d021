/*
 * Main window of a Swing application. It builds a toolbar with source and output combo boxes and a
 * search field, menus, and a scrollable desktop holding internal frames for the result tree, the
 * visualization and its overview. Widgets and actions are made lazily by their getters, so build
 * order follows whichever getter runs first. getResult and getOutputGraphics rebuild the shared
 * query result and visualization whenever the selected source or output no longer matches the
 * object held. A search runs on the current result; when it reports "finished" through the
 * Observer callback, search, save and refresh are enabled again.
 */
package torriLio.gui.mainGUI;

import com.tomtessier.scrollabledesktop.BaseInternalFrame;
import com.tomtessier.scrollabledesktop.JScrollableDesktopPane;

import edu.umd.cs.piccolox.swing.PScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.abstractDataClasses.AbstractVisualization;
import torriLio.dataSources.FileQueryResult;
import torriLio.dataSources.SourceSettings;
import torriLio.dataSources.UnknownQueryResult;
import torriLio.dataSources.amazon.AmazonQueryResult;
import torriLio.dataSources.xml.XMLFilter;
import torriLio.dataSources.xml.XMLPreview;
import torriLio.dataSources.xml.XMLTree;
import torriLio.gui.assignmentGUI.Assignment;
import torriLio.gui.shelfGUI.BookShelf;
import torriLio.gui.solarGUI.SolarSystem;

/**
 * Listens to its own components in three ways: Stop commands, edits to the search field's text,
 * and progress messages from the current query result.
 */
public class MainFrame extends JFrame implements ActionListener, DocumentListener, Observer {

	private JButton jbDefaultOrder = null;
	private JMenuItem jMenuItemOpen;
	private JMenuItem jMenuItemAssign;
	private JMenu jMenuEdit;
	private AbstractAction abstractActionLoadAssignment;
	private AbstractAction abstractActionSaveAssignment;
	private AbstractAction abstractActionOutput;
	private JComboBox jCbSelectOutput;
	private JMenuItem jMenuItemRefresh;
	private AbstractAction abstractActionRefresh;
	private JButton jbRefresh;
	private AbstractAction abstractActionOpenXML;
	private AbstractAction abstractActionSaveXML;
	private AbstractAction abstractActionZoom;
	private JSeparator jSeparator2;
	private JCheckBoxMenuItem jCheckBoxMenuItemZoom;
	private JSeparator jSeparator1;
	private JMenuItem jMenuItemSaveAssignment;
	private JMenuItem jMenuItemLoadAssignment;
	private JMenuItem jMenuItemLayout;
	private JMenuItem jMenuItemSave;
	private AbstractAction abstractActionLayout;
	private AbstractAction abstractActionSearch;
	private AbstractAction abstractActionSource;
	private JMenu jMenuFile;
	private JButton jbAssign;
	private JComboBox jCbSelectSource;
	private JToolBar jToolBar;
	
	private JButton jbSendQuery = null;
	private JTextField jtSearchQuery = null;
	private JInternalFrame jfResult = null;
	private JInternalFrame jfOverview = null;
	private JInternalFrame jfOutput = null;
	
	/**
	 * Current query result; replaced in getResult when its type differs from the selected source,
	 * and stopped when the window closes.
	 */
	private AbstractQueryResult result = null;
	private AbstractAction abstractActionAssign;
	/**
	 * Open assignment window, or null when none exists; closeAssignmentWindow resets it to null
	 * after disposing it.
	 */
	private Assignment assignmentWindow = null;
	private JMenuBar jMainMenuBar = null;
	/**
	 * Current visualization; replaced in getOutputGraphics when its type differs from the selected
	 * output.
	 */
	private AbstractVisualization graphics = null;
	private JFileChooser fileChooser = null;
	private JScrollableDesktopPane desktop = null;
	
	/**
	 * launches the application
	 */
	public static void main(String[] args) {
		// Swing components are created and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainFrame inst = new MainFrame();
				// A null reference component centres the frame on the screen.
				inst.setLocationRelativeTo(null);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * constructor of MainFrame, creates and initializes the GUI 
	 */
	public MainFrame() {
		try {
			// Set before initialize so every component built afterwards uses this look and feel;
			// if it cannot be loaded, the stack trace is printed and the default stays.
			UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initialize();
	}
	
	/**
	 * initializes the main window:  
	 */
	private void initialize(){
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		this.setSize(new Dimension(800,600));
		this.setTitle("torriLio");
		getContentPane().setLayout(new BorderLayout());
		this.setJMenuBar(getJMainMenuBar());
		this.add(getDesktop(), BorderLayout.CENTER);
		this.add(getJToolBar(), BorderLayout.PAGE_START);
		// Closing goes through closeAssignmentWindow, so unsaved assignment changes can be
		// confirmed; dispose is called only when that returns true.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(closeAssignmentWindow("Close torriLio"))
					dispose();
			}
			
			// Runs after dispose; result is null if no query result was ever created, so the
			// database is stopped only when one exists.
			public void windowClosed(WindowEvent e) {
				if(result != null) result.stopDB();
				System.out.println("Application closed");
			}
		});
	}

	
	/**************************************************************
	 * Toolbar and toolbar items
	 **************************************************************/

	private JToolBar getJToolBar() {
		// Components appear left to right in the order added; building the toolbar also creates
		// the combo boxes and their actions if the menus have not already done so.
		if (jToolBar == null) {
			jToolBar = new JToolBar("Commands");
			jToolBar.setPreferredSize(new Dimension(792,27));
			jToolBar.add(getJCbSelectSource());
			jToolBar.add(getJCbSelectOutput());
			jToolBar.addSeparator();
			jToolBar.add(getJbAssign());
			jToolBar.addSeparator();
			jToolBar.add(getJbRefresh());
			jToolBar.addSeparator();
			jToolBar.add(getJbSendQuery());
			jToolBar.add(getJtSearchQuery());
			jToolBar.addSeparator();
			jToolBar.add(getJbDefaultOrder());
		}
		return jToolBar;
	}
	
	//Arranges the windows of the MainFrame to the default setup
	public void setDefaultView(){
		// The cast needs the visualization's main pane to be a PScrollPane; any other pane type
		// throws ClassCastException here.
		PScrollPane psPane = (PScrollPane)getJfOutput().getContentPane();
		// Border sizes come from the scroll bars, plus the menu bar height. For example, a
		// 17-pixel scroll bar width and height and a 20-pixel menu bar give a width border of 18
		// and a height border of 38.
		int borderWidth = psPane.getVerticalScrollBar().getWidth()+1;
		int borderHeight = psPane.getHorizontalScrollBar().getHeight()+getJMenuBar().getHeight()+1;
		// Validating first makes sure the visible rectangle read below reflects the current frame
		// size.
		validate();
		getDesktop().revalidate();
		Rectangle rec = getDesktop().getVisibleRect();
		// With a 1000x700 visible area and the borders above, w is 982 and h is 662.
		int w = rec.width-borderWidth;
		int h = rec.height-borderHeight;
		// The desktop is hidden while the three frames move and shown again afterwards, so they
		// appear in their new places together.
		getDesktop().setVisible(false);
		// Iconified frames are restored first so their bounds can be set; any exception here is
		// ignored.
		try{
			jfOutput.setIcon(false);
			jfOverview.setIcon(false);
			getJfResult().setIcon(false);
		}catch(Exception e){}
		// The overview keeps its packed size and sits at the bottom left. A 200x150 overview with
		// h 662 lands at y 512.
		jfOverview.setLocation(0, h-jfOverview.getHeight());
		// The visualization fills the rest of the width at full height, e.g. x 200 and width 782
		// for the numbers above.
		jfOutput.setBounds(jfOverview.getWidth(), 0, w-jfOverview.getWidth(), h);
		// The result tree takes the space above the overview at the same width, e.g. 200 wide and
		// 512 high.
		getJfResult().setBounds(0, 0, jfOverview.getWidth(), h-jfOverview.getHeight());
		getDesktop().setVisible(true);
		try {
			// A vetoed selection is ignored; focus then goes to the search field so the user can
			// type at once.
			getJfOutput().setSelected(true);
		} catch (PropertyVetoException e) {}
		getJtSearchQuery().requestFocusInWindow();
	}
	
	//toolbar item "Reset Layout" - reorders the windows of the MainFrame to the default setup
	private JButton getJbDefaultOrder() {
		if(jbDefaultOrder == null) {
			jbDefaultOrder = new JButton();
			jbDefaultOrder.setText("Reset Layout");
			jbDefaultOrder.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
			// setAction copies the action's name into the button, so the label shown comes from
			// the layout action rather than the text set just above.
			jbDefaultOrder.setAction(getAbstractActionLayout());
		}
		return jbDefaultOrder;
	}
	
	//toolbar item "Search" - sends the actual query string to the search engine 
	public JButton getJbSendQuery() {
		if(jbSendQuery == null) {
			jbSendQuery = new JButton();
			jbSendQuery.setText("Search");
			jbSendQuery.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
			jbSendQuery.setAction(getAbstractActionSearch());
			// The button starts disabled; the document listener enables it once the query has more
			// than two characters.
			jbSendQuery.setEnabled(false);
		}
		return jbSendQuery;
	}
	
	//toolbar item for entering the search query 
	private JTextField getJtSearchQuery() {
		if(jtSearchQuery == null) {
			jtSearchQuery = new JTextField();
			jtSearchQuery.setColumns(30);
			// Pressing Enter in the field fires the same search action as the button.
			jtSearchQuery.setAction(getAbstractActionSearch());
			// jbSendQuery must exist before the first edit; getJToolBar adds the button before the
			// field, so the listener below can use the field directly.
			jtSearchQuery.getDocument().addDocumentListener(this);
		}
		return jtSearchQuery;
	}
	
	//enables/disables the search button depending on the query string length
	public void insertUpdate(DocumentEvent e) {
		// Counts the untrimmed text, so "  a" enables the button, but the search action trims to
		// "a" and then does nothing.
		jbSendQuery.setEnabled(jtSearchQuery.getText().length()>2);
	}
	public void removeUpdate(DocumentEvent e) {
		jbSendQuery.setEnabled(jtSearchQuery.getText().length()>2);
	}
	/**
	 * Attribute changes do not alter the text length, so the button state stays as it is.
	 */
	public void changedUpdate(DocumentEvent e) {}
	
	/**************************************************************
	 * Javax Desktop, internal subwindows and their components
	 **************************************************************/

	public JScrollableDesktopPane getDesktop() {
		// The desktop pane is created once and receives the menu bar; the Layout item goes into
		// the menu that is last once the pane has been constructed.
		if(desktop == null) {
			desktop = new JScrollableDesktopPane(getJMainMenuBar());
			JMenu window = getJMainMenuBar().getMenu(getJMainMenuBar().getMenuCount()-1);
			window.add(getJMenuItemLayout(), 2);
			desktop.add(getJfResult());
			desktop.add(getJfOutput());
			desktop.add(getJfOverview());
			// The desktop stays hidden until setDefaultView arranges the frames and shows it.
			desktop.setVisible(false);
		}
		return desktop;
	}

	// subwindow "Result Tree"
	public JInternalFrame getJfResult() {
		if(jfResult == null) {
			jfResult = new BaseInternalFrame("Result Tree", true, false, true, true);
			jfResult.setBounds(new Rectangle(236, 188, 200, 200));
			// The empty tree is a placeholder; getResult replaces this frame's content pane with
			// the query result's own pane.
			jfResult.add(new JScrollPane(new JTree(new DefaultMutableTreeNode(""))));
			jfResult.setVisible(true);
		}
		return jfResult;
	}

	private JInternalFrame getJfOverview() {
		if(jfOverview == null) {
			jfOverview = new BaseInternalFrame("Overview", false, false, false, true);
			// Fetching the overview pane may build the visualization first, and that in turn
			// builds the visualization frame.
			jfOverview.setContentPane(getOutputGraphics().getOverviewPane());
			jfOverview.setVisible(true);
			// Packing gives the overview its preferred size, which setDefaultView uses to place
			// all three frames.
			jfOverview.pack();
		}
		return jfOverview;
	}

	// subwindow "Visualization"
	private JInternalFrame getJfOutput() {
		if(jfOutput == null) {
			jfOutput = new BaseInternalFrame("Visualization", true, false, true, true);
			jfOutput.setContentPane(getOutputGraphics().getMainPane());
			jfOutput.setVisible(true);
		}
		return jfOutput;
	}


	/**************************************************************
	 * Assignment window
	 **************************************************************/

	//Returns the assignment window
	public Assignment getAssignmentWindow() {
		// Built from the current result and visualization, so calling it can also create those.
		if(assignmentWindow == null){
			assignmentWindow = new Assignment(getResult(), getOutputGraphics(), this);
		}
		else if(assignmentWindow.getSourceType() != getActualSource()){
			if(closeAssignmentWindow("Source changed")){
				assignmentWindow = new Assignment(getResult(), getOutputGraphics(), this);
			}
		}
		return assignmentWindow;
	}

	/**
	 * Lets the assignment window replace or clear the reference held here.
	 */
	public void setAssignmentWindow(Assignment assignment){
		assignmentWindow = assignment;
	}
	
	//Activates the assignment window or makes it visible 
	private void showAssignmentWindow(){
		// Once the window is shown, it is selected if it is already on the desktop; otherwise it
		// is added to the desktop.
		getAssignmentWindow().show();
		if(getAssignmentWindow().getParent() != null)
			getDesktop().setSelectedFrame(getAssignmentWindow());
		else getDesktop().add(getAssignmentWindow());
	}
	
	//Closes the assignment window and disposes its metaphor GUI
	public boolean closeAssignmentWindow(String reason){
		if(assignmentWindow != null){
			// Returns true when no window exists, when it has no changes, or when the user
			// confirms with OK; any other answer keeps the window and returns false.
			if(!assignmentWindow.hasChanged() || JOptionPane.showConfirmDialog(assignmentWindow, "Changes on \"" + assignmentWindow.getSourceType() + "\" assignment will be lost!", reason, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
				// The metaphor GUI is disposed along with the window, and the field is cleared so
				// the next getAssignmentWindow call builds a fresh one.
				assignmentWindow.disposeMetaphorGUI();
				assignmentWindow.dispose();
				assignmentWindow = null;
				return true;
			}
			return false;
		}
		return true;
	}
	
		
	/**************************************************************
	 * Mainframe JMenuBar 
	 **************************************************************/
	
	private JMenuBar getJMainMenuBar() {
		if(jMainMenuBar == null) {
			jMainMenuBar = new JMenuBar();
			// Only File and Edit are added here; the desktop pane later receives this bar in
			// getDesktop.
			jMainMenuBar.add(getJMenuFile());
			jMainMenuBar.add(getJMenuEdit());
		}
		return jMainMenuBar;
	}

	
	/**************************************************************
	 * Mainframe JMenuBar items
	 **************************************************************/
	
	// Menu File
	private JMenu getJMenuFile() {
		if(jMenuFile == null) {
			jMenuFile = new JMenu();
			jMenuFile.setText("File");
			jMenuFile.setMnemonic(java.awt.event.KeyEvent.VK_F);
			jMenuFile.add(getJMenuItemOpen());
			jMenuFile.add(getJMenuItemSave());
			jMenuFile.add(getJSeparator1());
			jMenuFile.add(getJMenuItemLoadAssignment());
			jMenuFile.add(getJMenuItemSaveAssignment());
			jMenuFile.addMenuListener(new MenuListener() {
				public void menuDeselected(MenuEvent e) {}
				public void menuCanceled(MenuEvent e) {}
				// Re-evaluated each time the menu opens: saving is enabled only when an assignment
				// window exists and reports changes.
				public void menuSelected(MenuEvent e) {
					if(assignmentWindow != null)
						getJMenuItemSaveAssignment().setEnabled(assignmentWindow.hasChanged());
					else getJMenuItemSaveAssignment().setEnabled(false);
				}
			});
		}
		return jMenuFile;
	}
	
	// source selection of the source combobox
	private AbstractAction getAbstractActionSource() {
		if(abstractActionSource == null) {
			abstractActionSource = new AbstractAction("SelectSource", null) {
				public void actionPerformed(ActionEvent evt) {
					// Runs when the source combo changes. If an assignment window for another
					// source is open and the user refuses to close it, the combo is reset without
					// firing this action again, and nothing else happens.
					if(assignmentWindow != null && !getActualSource().equals(assignmentWindow.getSourceType()) && !closeAssignmentWindow("Changed Source")){
						setActualSourceSilent(assignmentWindow.getSourceType());
						return;
					}
					// A new document tree for the selected source is created, and the tree is
					// refreshed on the result, which getResult rebuilds for the new source. Saving
					// stays disabled until the next "finished" message.
					XMLTree.getNewTree(getActualSource());
					getResult().refreshTree();
					getJMenuItemSave().setEnabled(false);
				}
			};
			abstractActionSource.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_I));
		}
		return abstractActionSource;
	}

	// menu item "Open Input File..." loading a xml file
	private JMenuItem getJMenuItemOpen() {
		if(jMenuItemOpen == null) {
			jMenuItemOpen = new JMenuItem();
			jMenuItemOpen.setText("Open Input File...");
			jMenuItemOpen.setAction(getAbstractActionOpenXML());
		}
		return jMenuItemOpen;
	}

	// menu item "Save Search Results..." storing the search results to file
	private JMenuItem getJMenuItemSave() {
		if(jMenuItemSave == null) {
			jMenuItemSave = new JMenuItem();
			jMenuItemSave.setText("Save Search Results...");
			jMenuItemSave.setAction(getAbstractActionSaveXML());
			// Enabled only by update once a query result reports "finished".
			jMenuItemSave.setEnabled(false);
		}
		return jMenuItemSave;
	}
	
	private JMenuItem getJMenuItemLoadAssignment() {
		if(jMenuItemLoadAssignment == null) {
			jMenuItemLoadAssignment = new JMenuItem();
			jMenuItemLoadAssignment.setText("Load Assignment Data...");
			jMenuItemLoadAssignment.setAction(getAbstractActionLoadAssignment());
		}
		return jMenuItemLoadAssignment;
	}

	private JMenuItem getJMenuItemSaveAssignment() {
		if(jMenuItemSaveAssignment == null) {
			jMenuItemSaveAssignment = new JMenuItem();
			jMenuItemSaveAssignment.setText("Save Assignment Data...");
			jMenuItemSaveAssignment.setAction(getAbstractActionSaveAssignment());
		}
		return jMenuItemSaveAssignment;
	}

	private JSeparator getJSeparator1() {
		if(jSeparator1 == null) {
			jSeparator1 = new JSeparator();
		}
		return jSeparator1;
	}

	// menu Edit
	private JMenu getJMenuEdit() {
		if(jMenuEdit == null) {
			jMenuEdit = new JMenu();
			jMenuEdit.setText("Edit");
			jMenuEdit.setMnemonic(java.awt.event.KeyEvent.VK_E);
			jMenuEdit.add(getJMenuItemAssign());
			jMenuEdit.add(getJSeparator2());
			jMenuEdit.add(getJCheckBoxMenuItemZoom());
			jMenuEdit.add(getJMenuItemRefresh());
		}
		return jMenuEdit;
	}

	// menu item "Toggle Zoom direction".
	private JCheckBoxMenuItem getJCheckBoxMenuItemZoom() {
		if(jCheckBoxMenuItemZoom == null) {
			jCheckBoxMenuItemZoom = new JCheckBoxMenuItem();
			jCheckBoxMenuItemZoom.setText("Toggle Zoom Direction");
			jCheckBoxMenuItemZoom.setAction(getAbstractActionZoom());
		}
		return jCheckBoxMenuItemZoom;
	}

	private JSeparator getJSeparator2() {
		if(jSeparator2 == null) {
			jSeparator2 = new JSeparator();
		}
		return jSeparator2;
	}

	// menu item "Layout" 
	private JMenuItem getJMenuItemLayout() {
		if (jMenuItemLayout == null) {
			jMenuItemLayout = new JMenuItem();
			jMenuItemLayout.setText("Layout");
			jMenuItemLayout.setAction(getAbstractActionLayout());
		}
		return jMenuItemLayout;
	}

	// menu item "Assignment"
	private JMenuItem getJMenuItemAssign() {
		if(jMenuItemAssign == null) {
			jMenuItemAssign = new JMenuItem();
			jMenuItemAssign.setText("Assignment");
			jMenuItemAssign.setAction(getAbstractActionAssign());
		}
		return jMenuItemAssign;
	}
	
	//menu item "Refresh"
	private JMenuItem getJMenuItemRefresh() {
		if(jMenuItemRefresh == null) {
			jMenuItemRefresh = new JMenuItem();
			// setText follows setAction, so the item reads "Refresh" instead of the action's name
			// "Refresh Output".
			jMenuItemRefresh.setAction(getAbstractActionRefresh());
			jMenuItemRefresh.setText("Refresh");
		}
		return jMenuItemRefresh;
	}


	/**************************************************************
	 * AbstractActions
	 **************************************************************/
	
	//gets the actual query string from the toolbar item and starts the search
	private AbstractAction getAbstractActionSearch() {
		if(abstractActionSearch == null) {
			abstractActionSearch = new AbstractAction("Search", null) {
				public void actionPerformed(ActionEvent evt) {
					String searchString = getJtSearchQuery().getText();
					// Only trimmed queries of three or more characters are sent; the button stays
					// disabled until the result reports "finished".
					if (searchString.trim().length() > 2){
						jbSendQuery.setEnabled(false);
						getResult().showResult(searchString, true);
					}
				}
			};
		}
		abstractActionSearch.putValue(javax.swing.Action.MNEMONIC_KEY,
				new Integer(KeyEvent.VK_S));
		return abstractActionSearch;
	}

	//returns the query result for the actual source, creating a new one if the source changed
	public AbstractQueryResult getResult() {
		String source = getActualSource();
		// A new result is built when none exists or when the selected source differs from the
		// current result's type. Switching the combo to another source therefore discards the old
		// result on the next call here.
		if (result == null || !source.equals(result.getResultType())) {
			// Any drawing left from the previous result is cleared before the new result is
			// created with the same visualization.
			getOutputGraphics().clearGraphics();
			// The class is chosen by source: any name in the Amazon source list, the file source,
			// or anything else as unknown.
			if (SourceSettings.amazonSources.contains(source))
				result = new AmazonQueryResult(source, getOutputGraphics(), this);
			else if (source.equals(SourceSettings.SOURCE_FILE))
				result = new FileQueryResult(source, getOutputGraphics(), this);
			else
				result = new UnknownQueryResult(source, getOutputGraphics(), this);
			// The result tree frame shows the new result's pane, and the frame observes the result
			// so update receives its "finished" message.
			getJfResult().setContentPane(result.getJspResult());
			result.addObserver(this);
		}
		return result;
	}

	//shows the window for the assignment of attributes to dimensions
	private AbstractAction getAbstractActionAssign() {
		if(abstractActionAssign == null) {
			abstractActionAssign = new AbstractAction("Assign", null) {
				{
					// Sets the action's name to "Assignment", so the button and menu item show
					// that label instead of "Assign".
					putValue(javax.swing.Action.NAME, "Assignment");
				}

				public void actionPerformed(ActionEvent evt) {
					showAssignmentWindow();
				}
			};
			abstractActionAssign.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_A));
		}
		return abstractActionAssign;
	}
	
	//returns the actual specific visualization 
	public AbstractVisualization getOutputGraphics(){
		String output = getActualOutput();
		// A new visualization is built only when none exists or when the selected output type
		// changed.
		if(graphics == null || !output.equals(graphics.getOutputType())){
			if(output.equals(Settings.OUTPUT_BOOK))
				graphics = new BookShelf(output);
			else if(output.equals(Settings.OUTPUT_SOL))
				graphics = new SolarSystem(output);
			else {
				// For an unknown type, the previous visualization is returned, or null if none
				// exists, and the frames are left untouched.
				System.out.println("Unknown output type: " + output);
				return graphics;
			}
			// graphics is already assigned here, so if getJfOutput or getJfOverview is still being
			// built and calls back into this method, the type check matches and the new object is
			// returned without recursing.
			getJfOutput().setContentPane(graphics.getMainPane());
			getJfOverview().setContentPane(graphics.getOverviewPane());
		}
		return graphics;
	}

	// stops the running download on the "Stop" command
	public void actionPerformed(ActionEvent e) {
		// Only the "Stop" command is handled; it stops the current result's download.
		if ("Stop".equals(e.getActionCommand())) {
			getResult().stopDownload();
		}
	}

	// re-enables search and saving once the query result has finished
	public void update(Observable o, Object arg) {
		// Any message other than "finished" is ignored.
		if (arg.equals("finished")) {
			getJbSendQuery().setEnabled(true);
			getJMenuItemSave().setEnabled(true);
			// Refresh stays disabled while the unknown source is selected.
			getAbstractActionRefresh().setEnabled(!getActualSource().equals(SourceSettings.SOURCE_UNKNOWN));
		}
	}

	/* current source and settings */
	
	private String getActualSource(){
		return getJCbSelectSource().getSelectedItem().toString();
	}
	
	private String getActualOutput(){
		return getJCbSelectOutput().getSelectedItem().toString();
	}
	
	private void setActualSource(String source){
		getJCbSelectSource().setSelectedItem(source);
		// Keeps the refresh action in step with the source; it is disabled only for the unknown
		// source.
		getAbstractActionRefresh().setEnabled(!source.equals(SourceSettings.SOURCE_UNKNOWN));
	}
	
	private void setActualSourceSilent(String source){
		// The action is detached so that setSelectedItem, which fires the combo's action, does not
		// reset the tree or rebuild the result. It is attached again afterwards.
		getJCbSelectSource().setAction(null);
		setActualSource(source);
		getJCbSelectSource().setAction(getAbstractActionSource());
	}
	
	private void setActualOutput(String output){
		getJCbSelectOutput().setSelectedItem(output);
	}
	
	public void setActualOutputSilent(String output){
		getJCbSelectOutput().setAction(null);
		setActualOutput(output);
		getJCbSelectOutput().setAction(getAbstractActionOutput());
		// With the action bypassed, the result is handed the visualization for the new output
		// directly; getOutputGraphics builds it if the type changed.
		getResult().setOutputGraphics(getOutputGraphics());
	}

	//Combo box depicting a list of all supported databases
	private JComboBox getJCbSelectSource() {
		if(jCbSelectSource == null) {
			ComboBoxModel jCbSelectSourceModel = 
				new DefaultComboBoxModel(SourceSettings.sources);
			jCbSelectSource = new JComboBox();
			// The action is attached before the default is selected, and setSelectedItem fires it,
			// so the source action runs once while the combo is being built.
			jCbSelectSource.setAction(getAbstractActionSource());
			jCbSelectSource.setModel(jCbSelectSourceModel);
			jCbSelectSource.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
			jCbSelectSource.setSelectedItem(SourceSettings.defaultSource);
		}
		return jCbSelectSource;
	}

	//toolbar item button "Assignment" - showing the assignment of attribute to dimension
	private JButton getJbAssign() {
		if(jbAssign == null) {
			jbAssign = new JButton();
			jbAssign.setText("Assignment");
			jbAssign.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
			// setAction sets the button label from the action's name, "Assignment".
			jbAssign.setAction(getAbstractActionAssign());
		}
		return jbAssign;
	}
	
	//tries to load an XML file
	public boolean loadXML(String fileName){ 
		// A null parent resolves the name like new File(fileName); loading this way never
		// refreshes the output.
		return loadXML(new File((String) null, fileName), false);
	}
	
	/**
	 * Returns false only when the source is known and already selected. An unknown name always
	 * switches silently to the unknown source and returns true, even if that was already selected.
	 */
	public boolean changeActualSource(String source) {
		if (SourceSettings.sources.contains(source)) {
			if (source.equals(getActualSource())) return false;
			setActualSourceSilent(source);
		} else setActualSourceSilent(SourceSettings.SOURCE_UNKNOWN);
		return true;
	}
			
	// tries to load xml file into JTree
	private boolean loadXML(File file, boolean doRefresh) {
		BufferedReader in = null;
		try {
			if (file.exists()) {
				in = new BufferedReader(new FileReader(file));
				// The reader is parsed into the shared XML tree, and the file's source is read
				// from it afterwards.
				XMLTree.createDocument(in);
				in.close();
				String source = XMLTree.getSource();
				// If the source is unchanged, the output is refreshed only when asked to, and
				// loading succeeds without touching the assignment window.
				if(!changeActualSource(source)){
					if (doRefresh)
						getResult().refreshOutput(true);
					return true;
				}
				// When the source changed, the combo has already been switched silently. If the
				// user keeps the assignment window, the tree is replaced by a new one for that
				// source and loading reports failure.
				if(!closeAssignmentWindow("Load Data")){
					XMLTree.getNewTree(source);
					return false;
				}
				if(doRefresh)
					getResult().refreshOutput(false);
				return true;
			} else System.out.println("File not found: " + file.getName());
		} catch (Exception e) {
			// Any exception is printed and the reader is closed if it was opened; the method
			// returns false.
			System.out.println("Error reading file \"" + file.getName() + "\": " + e);
			try {
				if (in != null) in.close();
			} catch (IOException c) {}
		}
		return false;
	}

	// tries to store the document tree to a xml file
	private void saveXML(File file) {
		BufferedWriter out = null;
		try {
			// An existing file is replaced only after the user confirms with OK; otherwise nothing
			// is written.
			if (file.exists()) {
				if(JOptionPane.showConfirmDialog(this, "Overwrite file \""+file.getName()+"\"?", "Replace file", JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION)
						return;
				file.delete();
			}
			file.createNewFile();
			out = new BufferedWriter(new FileWriter(file));
			// The shared XML tree is written through the writer; errors are printed, and the
			// writer is closed if it was opened.
			XMLTree.writeXMLDocument(out);
			out.close();
		} catch (Exception e) {
			System.out.println("Error writing file \"" + file.getName() + "\": " + e);
			try {
				if (out != null) out.close();
			} catch (IOException c) {}
		}
	}
	
	private JFileChooser getFileChooser(){
		if(fileChooser == null){
			// One chooser serves both open and save, starting in the working directory, so it
			// keeps the last directory used. It has an XML preview accessory and an XML file
			// filter.
			fileChooser = new JFileChooser(".");
			fileChooser.setAccessory(new XMLPreview(fileChooser));
			fileChooser.addChoosableFileFilter(new XMLFilter());
		}
		return fileChooser;
	}

	// shows save dialog for writing the document tree into a xml file
	private AbstractAction getAbstractActionSaveXML() {
		if(abstractActionSaveXML == null) {
			abstractActionSaveXML = new AbstractAction("Save Search Results...", null) {
				public void actionPerformed(ActionEvent evt) {
					JFileChooser fc = getFileChooser();
					// proposes a file name built from the source and the search string
					String ss = XMLTree.getSearchString();
					// The proposed name is the source plus " - " and the search string made
					// filename-safe, e.g. source followed by " - cats". An empty or null search
					// string gives the source alone.
					if (ss != null && !ss.equals(""))
						ss = " - " + Settings.toValidFilename(ss);
					else ss = "";
					fc.setSelectedFile(Settings.getFile(getActualSource() + ss, Settings.XML_FILE_EXT));
					int returnFD = fc.showSaveDialog(MainFrame.this);
					// The selected file is read before the dialog result is checked; the file is
					// written only on approval.
					File f = fc.getSelectedFile();
					if (returnFD == JFileChooser.APPROVE_OPTION)
					    saveXML(f);
					else if (returnFD == JFileChooser.ERROR_OPTION)
						System.out.println("Cannot write file: " + f.getName());
				}
			};
			abstractActionSaveXML.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_S));
		}
		return abstractActionSaveXML;
	}
	
	// shows open dialog for loading the document tree from a xml file
	private AbstractAction getAbstractActionOpenXML() {
		if(abstractActionOpenXML == null) {
			abstractActionOpenXML = new AbstractAction("Open Input File...", null) {
				public void actionPerformed(ActionEvent evt) {
					JFileChooser fc = getFileChooser();
					int returnFD = fc.showOpenDialog(MainFrame.this);
					// The file is loaded with a refresh only when the dialog was approved.
					File f = getFileChooser().getSelectedFile();
					if (returnFD == JFileChooser.APPROVE_OPTION)
					    loadXML(f, true);
					else if (returnFD == JFileChooser.ERROR_OPTION)
						System.out.println("Cannot open file " + f.getName());
				}
			};
			abstractActionOpenXML.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_O));
		}
		return abstractActionOpenXML;
	}
	
	// toolbar item "Refresh" - refreshes the output
	private JButton getJbRefresh() {
		if(jbRefresh == null) {
			jbRefresh = new JButton();
			jbRefresh.setText("Refresh");
			jbRefresh.setAction(getAbstractActionRefresh());
			jbRefresh.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
		}
		return jbRefresh;
	}
	
	// menu edit - refreshes the output
	private AbstractAction getAbstractActionRefresh() {
		if(abstractActionRefresh == null) {
			abstractActionRefresh = new AbstractAction("Refresh Output", null) {
				public void actionPerformed(ActionEvent evt) {
					// Rebuilds the result first if the source changed, then refreshes its output.
					getResult().refreshOutput(true);
				}
			};
			abstractActionRefresh.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_R));
			// Starts disabled when the unknown source is selected at creation; setActualSource and
			// update keep it current afterwards.
			abstractActionRefresh.setEnabled(!getActualSource().equals(SourceSettings.SOURCE_UNKNOWN));
		}
		return abstractActionRefresh;
	}

	//Combo box depicting a list of all supported visualization types
	private JComboBox getJCbSelectOutput() {
		if(jCbSelectOutput == null) {
			ComboBoxModel jCbSelectOutputModel = 
				new DefaultComboBoxModel(Settings.outputs);
			jCbSelectOutput = new JComboBox();
			// setModel does not fire the action, so no output change is processed while the combo
			// is being built; it starts on the model's first entry.
			jCbSelectOutput.setAction(getAbstractActionOutput());
			jCbSelectOutput.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
			jCbSelectOutput.setModel(jCbSelectOutputModel);
		}
		return jCbSelectOutput;
	}
	
	// input of actual visualization selected via combo box
	private AbstractAction getAbstractActionOutput() {
		if(abstractActionOutput == null) {
			abstractActionOutput = new AbstractAction("SelectOutput", null) {
				public void actionPerformed(ActionEvent evt) {
					// When the output changes while an assignment window is open, the window is
					// given the newly built visualization.
					if(assignmentWindow != null && !getActualOutput().equals(assignmentWindow.getOutputType())){
						assignmentWindow.setOutput(getOutputGraphics());
					}
					// The new visualization is cleared and handed to the current result.
					getOutputGraphics().clearGraphics();
					getResult().setOutputGraphics(getOutputGraphics());
				}
			};
			abstractActionOutput.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_V));
		}
		return abstractActionOutput;
	}
	
	private AbstractAction getAbstractActionSaveAssignment() {
		if(abstractActionSaveAssignment == null) {
			abstractActionSaveAssignment = new AbstractAction("Save Assignment Data...", null) {
				public void actionPerformed(ActionEvent evt) {
					// getAssignmentWindow creates the window if none exists or its source changed,
					// without adding it to the desktop.
					getAssignmentWindow().saveAssignment();
				}
			};
		}
		return abstractActionSaveAssignment;
	}
	
	private AbstractAction getAbstractActionLoadAssignment() {
		if(abstractActionLoadAssignment == null) {
			abstractActionLoadAssignment = new AbstractAction("Load Assignment Data...", null) {
				public void actionPerformed(ActionEvent evt) {
					// May build a new assignment window in the same way before loading into it.
					getAssignmentWindow().loadAssignment();
				}
			};
		}
		return abstractActionLoadAssignment;
	}
	
	
	/* toggles the zoom direction of the visualization */
	private AbstractAction getAbstractActionZoom() {
		if(abstractActionZoom == null) {
			abstractActionZoom = new AbstractAction("Toggle Zoom Direction", null) {
				public void actionPerformed(ActionEvent evt) {
					// Applies to whichever visualization is current, building it first if the
					// output type changed.
					getOutputGraphics().switchZoomDirection();
				}
			};
			abstractActionZoom.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_Z));
		}
		return abstractActionZoom;
	}
	
	//  arranges the windows to the default layout
	private AbstractAction getAbstractActionLayout() {
		if(abstractActionLayout == null) {
			abstractActionLayout = new AbstractAction("Default Layout", null) {
				public void actionPerformed(ActionEvent evt) {
					// Shared by the Reset Layout button and the Layout menu item.
					setDefaultView();
				}
			};
			abstractActionLayout.putValue(javax.swing.Action.MNEMONIC_KEY,
					new Integer(KeyEvent.VK_D));
		}
		return abstractActionLayout;
	}

}
