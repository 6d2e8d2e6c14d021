/*
 * Downloads query results, stores each row in an HSQLDB table and shows the data as a tree and a
 * visualization. The constructor builds a modal progress dialog whose Break button reports to the
 * caller's listener. It then starts the database server if configured, registers the index
 * attribute, and recreates the attributes table and the view over it. Subclasses fill `attributes`
 * and `row` and call insertRow; readers query the view through getResults. Every SQL call uses one
 * lazily opened connection, and the static server is shared by all instances. refreshTree ends a
 * download by showing the tree, closing the dialog and notifying observers with "finished".
 */
package torriLio.abstractDataClasses;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import torriLio.Settings;
import torriLio.assignment.VirtualAttribute;
import torriLio.dataSources.xml.XMLTree;

import org.hsqldb.Server;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public abstract class AbstractQueryResult extends Observable{
	protected String resultType		= null; //type of the results
	
	//Visualisation of the result 
	private JScrollPane jspResult	= null;
	private JTree jtResult			= null;

	/**
	 * Interrupted by stopThread when the user presses Break.
	 */
	protected Thread thread			= null;	//thread to download the results	
	protected AbstractRequest request;
	private ActionListener mainFrame;
	
	//values of the current row, keyed by attribute name
	protected HashMap<String, String> row = new HashMap<String, String>();

	//attributes that are in the table and can be generated out of the result and added to the attributesTable
	protected HashMap<String, AbstractAttribute> attributes = new HashMap<String, AbstractAttribute>();
	
	
	
	//elements to show the progress of downloading the result
	private JButton stop;
	/**
	 * These four are created in the constructor before initialize runs, because initialize lays
	 * them out in the dialog.
	 */
	protected final JProgressBar bar;
	protected final JDialog modal;
	protected final JLabel progressText;
	protected final JLabel serverText;
	
	protected Connection dbConnection;	//connection to the Database
	/**
	 * Static, so it is started at most once while non-null; stopDB stops it and resets it to null.
	 */
	protected static Server server;				//server for the Database, it will exist only one time
	protected AbstractVisualization outputGraphics;		//currently used visualization of the result
	
	//attributes table and view on the table in the DB
	private String attributesTable;
	private String attributesView;
	
	//used for testing
	protected final boolean test = false;
	
	/**
	 * Creates a QueryResult with its progress dialog and initializes the attributes table and view in the DB
	 */
	public AbstractQueryResult(String type, AbstractVisualization output, ActionListener main){
		super();
		resultType = type;
		mainFrame = main;
		// Spaces become underscores so the name works unquoted in SQL; for example type "Book
		// Result" gives the prefix plus "Book_Result", and the view name adds the view prefix in
		// front of that.
		attributesTable = Settings.attributesTablePrefix + type.replace(" ", "_");
		attributesView = Settings.viewPrefix + attributesTable;
		outputGraphics = output;
		
		
		JDialog.setDefaultLookAndFeelDecorated(true);
		// The dialog is owned by the caller's window when that is a frame or dialog; any other
		// listener gets an ownerless dialog.
		if (main instanceof JFrame) modal = new JDialog((JFrame) main, "Get Results", true);
		else if (main instanceof JDialog) modal = new JDialog((JDialog) main, "Get Results", true);
		else modal = new JDialog();
		bar = new JProgressBar();
		serverText = new JLabel("");
		progressText = new JLabel("Getting results");
		
		// Runs after all final fields are assigned, since it uses them. initAttributes is called
		// from here, so a subclass override runs before the subclass's own constructor body and
		// field initializers.
		initialize();
	}

	/**
	 * Creates the Progress-Bar-Dialog-Box 
	 */
	private void initialize() {
	    // The window close button is ignored, so only Break or the dispose in refreshTree ends the
	    // dialog.
	    modal.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    Box box = Box.createVerticalBox();
	    box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    box.add(serverText);
	    box.add(Box.createRigidArea(new Dimension(0,5)));
	    bar.setPreferredSize(new Dimension(250, 20));
	    bar.setAlignmentX(Component.LEFT_ALIGNMENT);
	    box.add(bar);
	    box.add(Box.createRigidArea(new Dimension(0,5)));
	    box.add(progressText);
	    modal.add(box, BorderLayout.NORTH);
	    	    
		box = Box.createHorizontalBox();
        box.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        box.add(Box.createHorizontalGlue());
        box.add(getStopButton());
        // Enter in the dialog triggers Break.
        modal.getRootPane().setDefaultButton(getStopButton());
        modal.add(box, BorderLayout.CENTER);
		
	    modal.validate();
	    modal.pack();
	    
	    //Set location of the Window
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    Dimension screenSize = toolkit.getScreenSize();
	    // Centers the dialog; for example, a 1920-pixel-wide screen and a 300-pixel-wide dialog
	    // give x = 810.
	    int x = (screenSize.width - modal.getWidth()) / 2;
	    int y = (screenSize.height - modal.getHeight()) / 2;
	    modal.setLocation(x, y);
		
		// The order matters: the table's columns come from the attributes, and the view selects
		// from the table.
		createDB();
		initAttributes();
		createAttributesTable();
		replaceAttributesView(null);
	}
	
	private void createDB(){
		try {
			Class.forName("org.hsqldb.jdbcDriver");
			// A server is started only in server mode and only if none is running. Otherwise the
			// database lives in memory inside this process, opened by the connection URL in
			// getDBConnection.
			if (Settings.dbServer && server == null) {
				System.out.println( "starting DB-server...");
				server = new Server();
				server.setDatabaseName( 0, Settings.dbName);
				server.setDatabasePath( 0, "mem:" + Settings.dbName + ";sql.enforce_strict_size=true" );
				server.setLogWriter( null );
				server.setErrWriter( null );
				server.start();
			}
		} catch (Exception e) {
			// Failures are only printed, so later database calls may fail on their own.
			System.out.println("Error creating database: " + e);
		}
	}
	
	
	/**
	 * updates the database with the given expression 
	 */
	protected void updateDB (String expression) {
		// Each statement is committed on its own. Errors are printed and not rethrown, so a failed
		// statement does not stop the ones after it.
		try {
			Statement st = getDBConnection().createStatement();
		    st.executeUpdate(expression);
		    st.execute("commit");
		    st.close();
		} catch (Exception e) {
		    System.out.println("Error in update statement: " + e );
		}
	}

	
	

	/**		Methods used to create, update, delete in the DB		*/
	public String getAttributesTable() {
		return attributesTable;
	}
	
	protected void initAttributes () {
		attributes.put(Settings.INDEX_COLUMN_NAME, 
				AbstractAttribute.getNewAttribute(Settings.typeCategory.INT, Settings.INDEX_COLUMN_NAME));
	}
	
	/**
	 * Initialize the table used to store the attributes for every row of data
	 * can be overridden in the inherited class
	 */
	protected void createAttributesTable() {
		// The view selects from the table, so the view is dropped before the table.
		String exp = "drop view " + attributesView + " if exists;\r";
		updateDB(exp);
		//generate expression
		exp = "drop table " + attributesTable + " if exists;\r	"; 
		updateDB(exp);
		exp = "create table " + attributesTable + "\r	(" ;
		// Columns follow the HashMap's iteration order. insertRow walks the same map without a
		// column list, so its values line up only while `attributes` stays unchanged between table
		// creation and inserts.
		Iterator<Map.Entry<String, AbstractAttribute>> i = attributes.entrySet().iterator();
		if (i.hasNext()) {
			exp = exp + i.next().getValue().getCreateStatement();
			while (i.hasNext()){
				exp = exp + ",\r	" + i.next().getValue().getCreateStatement();
			}
			exp = exp + ")\r;\r";
			
			updateDB(exp);
		}else {System.out.println("Error creating Table: no attributes"); }
	}
	
	/**
	 * With null, the view is just select * from the table; each virtual attribute adds one
	 * computed column from its view statement.
	 */
	public void replaceAttributesView(HashMap<String, VirtualAttribute> virtualAttributes) {
		String exp = "drop view " + attributesView + " if exists;\r"; 
		updateDB(exp);
		exp = "create view " + attributesView + " as (\r	select *" ;
		if(virtualAttributes != null){
			Iterator<Map.Entry<String, VirtualAttribute>> i = virtualAttributes.entrySet().iterator();
			while(i.hasNext()){
				exp = exp +",\r		" + i.next().getValue().getViewStatement();
			}
		}
		exp = exp + "\r	from " + attributesTable + "\r)\r";
		updateDB(exp);
	}
	
	protected void insertRow(HashMap<String, String> row) {
		// No column list is given, so values must follow the table's column order, which is the
		// map's iteration order. An attribute missing from `row` passes null to
		// getInsertStatement.
		String exp = "insert into " + attributesTable + "\r	values(";
		Iterator<Map.Entry<String, AbstractAttribute>> i = attributes.entrySet().iterator();
		if(i.hasNext()){
			AbstractAttribute attr = i.next().getValue();
			exp = exp + attr.getInsertStatement(row.get(attr.getName()));
			while(i.hasNext()){
				attr = i.next().getValue();
				exp = exp + ",\r	" + attr.getInsertStatement(row.get(attr.getName()));
			}
		exp = exp + ")\r;\r";
		updateDB(exp);
		}
		else{System.out.println("Error inserting in Table: no attributes"); }
	}
	
	/**
	 * Empties the table but keeps the table and its view.
	 */
	protected void deleteAttributesTable() {
		String exp = "delete from " + attributesTable + ";\r"; 
		updateDB(exp);
	}
	
	
	/**		methods to get information about the attributes	of the data from the DB		*/
	
	public ResultSet getResults(String query) throws SQLException{
		// A scroll-insensitive result lets callers move back and forth. The statement stays open
		// because closing it would close the returned ResultSet.
		Statement st = getDBConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
  	   	
		st.execute("COMMIT");
		return st.executeQuery(query);
	}
	
	public ResultSet getAllRows() throws SQLException{
		String query = "select *\r" +
				"from " + attributesView + "\r" +
				"order by \"" + Settings.INDEX_COLUMN_NAME+ "\";\r";
		return getResults(query);
	}

	/**
	 * BETWEEN is inclusive, so 1 and 10 return up to ten rows.
	 */
	public ResultSet getRows(int minIndex, int maxIndex) throws SQLException{
		return getRowsOrdered(minIndex, maxIndex, Settings.INDEX_COLUMN_NAME);
	}

	/**
	 * orderStatement is wrapped in double quotes, so it must be a single, case-exact column name,
	 * not an expression.
	 */
	public ResultSet getRowsOrdered(int minIndex, int maxIndex, String orderStatement) throws SQLException{
		String query = "select *\r" +
				"from " + attributesView + "\r" +
				"where \"" + Settings.INDEX_COLUMN_NAME + "\" between " + minIndex + " and " + maxIndex + "\r" +
				"order by \"" + orderStatement + "\";\r";  
		return getResults(query);
	} 	
	
	/**
	 * Get all rows for one specific attribute
	 */
	public ResultSet getAttributeResults(String attributeStatement) throws SQLException{
	// attributeStatement is inserted unquoted, so it may be a column reference or an expression.
	String query = "select " + attributeStatement + "\r" +
			"from " + attributesView +
			"\rorder by \"" + Settings.INDEX_COLUMN_NAME + "\";\r";
	return getResults(query);
	}
	
	/**
	 * evaluates number of rows, empty fields, distinct fields, min- and max- values of String-length or number-value 
	 */
	public ResultSet getAttributeStats(String attributeStatement, boolean isNumber) throws SQLException{
		// Returns one row: total rows, distinct non-null values, null count, then min and max. For
		// text, the lengths are compared: values "ab", "abcd" and null give 3, 2, 1, 2, 4.
		String query = "select\r	" +
				"count(*), \r	" +
				"count(distinct " + attributeStatement + "), " + 
				"\r	sum(case when " + attributeStatement + " is null then 1 else 0 end), ";
		if(isNumber) query = query + "\r	min("+ attributeStatement + "), " + "\r	max("+ attributeStatement + ")";
		else query = query + "\r	min(length("+ attributeStatement + ")), " + "\r	max(length("+ attributeStatement + "))";
		query = query + "\rfrom " + attributesView + ";\r";
		return getResults(query);
	}

	/**
	 * The connection is closed before the server is stopped, and close errors are ignored.
	 * Resetting to null lets getDBConnection open a new connection later.
	 */
	public void stopDB() {
		if (dbConnection != null) {
			try {
				dbConnection.close();
			} catch (Exception e) {}
			dbConnection = null;
		}
		if (Settings.dbServer && server != null ) {
			server.stop();
			server = null;
			System.out.println( "DB server stopped");
		}
	}
	

	/**
	 * Opened on first use and reused after that. In server mode it connects to the local server
	 * from createDB. shutdown=true closes the database when its last connection closes. If
	 * connecting fails, the error is printed and null is returned.
	 */
	public Connection getDBConnection() {
		try {
			if (dbConnection == null) {
				if (Settings.dbServer){
					dbConnection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/" + Settings.dbName + ";shutdown=true", "sa", "");
				}else{
					dbConnection = DriverManager.getConnection("jdbc:hsqldb:mem:" + Settings.dbName + ";shutdown=true", "sa", "");				
				}
			}
		}
		catch (Exception e) {
		    System.out.println("Error connecting do database: " + e);
		}
		return dbConnection;
	}
	
	protected AbstractRequest getRequest() {
		return request;
	}

	private JLabel getProgressText() {
		return progressText;
	}
	
	public String getResultType() {
		return resultType;
	}


	/**
	 * Created once; pressing it sends action command "Stop" to the main frame's listener.
	 */
	protected JButton getStopButton() {
		if (stop == null) {
			stop = new JButton("Break");
			stop.setFont(new Font("Dialog", Font.BOLD, 12));
			stop.addActionListener(this.mainFrame);
			stop.setActionCommand("Stop");
		}
		return stop;
	}
	
	/** 
	 * method to return the result of an query in the resultFrame
	 * @return JScrollPane 
	 */
	
	public JScrollPane getJspResult() {		
		// Created once, at first showing an empty tree with a blank root until showTree swaps in
		// the parsed tree.
		if(jspResult == null) {
			jspResult = new JScrollPane();
			jspResult.setViewportView(getJtResult());
			jspResult.setPreferredSize(new Dimension(200, 100));
		}
		return jspResult;
	}

	
	private JTree getJtResult() {
		if (jtResult == null){
			jtResult = new JTree(new DefaultMutableTreeNode(""));
		}
		return jtResult;
	}
	
	public AbstractVisualization getOutputGraphics() {
		return outputGraphics;
	}
	
	public void setOutputGraphics(AbstractVisualization outputGraphics) {
		this.outputGraphics = outputGraphics;
	}
	
	private JDialog getModal() {
		return modal;
	}

	/**
	 * Parses the stream into XMLTree, initializes the visualization, then refreshTree shows the
	 * tree, closes the dialog and notifies observers.
	 */
	public void readFile(BufferedReader in) throws JDOMException, IOException, InterruptedException{
		XMLTree.createDocument(in);
		outputGraphics.init();
		refreshTree();
	}
	
	private void showTree(){
		jtResult = XMLTree.getTree();
		getJspResult().setViewportView(jtResult);
	}
	
	/**
	 * On a read or parse error, the message is shown in the result pane on the Swing event thread
	 * and null is returned, so callers must check for null.
	 */
	public Document addXMLDocument(BufferedReader result) {
		try {
			 return XMLTree.addDocument(result);
		} catch (java.io.IOException e) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
			    	JTextArea jtaError = new JTextArea("Error reading Stream:\n " + e + "\n");
			    	getJspResult().setViewportView(jtaError);
				}
			});
		    System.out.println("Experienced IOException: " + e);
			return null;
		} catch (JDOMException  e) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
			    	JTextArea jtaError = new JTextArea("Illegal XML-expression:\n " + e + "\n");
			    	getJspResult().setViewportView(jtaError);
				}
			});
		    System.out.println("Experienced JDOMException: " + e);
			return null;
		}
	}
	
	/**
	 * Repeats interrupt until the thread's interrupted flag reads true, so the interrupt is sent
	 * again if the thread clears the flag.
	 */
	protected void stopThread() {
		if (thread != null){
			while (!thread.isInterrupted()){
				try {
					thread.interrupt();
				} catch (Exception e) {
			        System.out.println("Excepiton: " + e );
				}
			}
		}
	}
	
	/**
	 * Break is disabled before interrupting so it cannot be pressed a second time during shutdown.
	 */
	public void stopDownload() {
		getProgressText().setText("Generating Bookshelf ...");	
		getStopButton().setEnabled(false);
	  
		stopThread();
	}
	
	
	/**
	 * Prints the code and message only when the whole Request/Errors/Error path exists; otherwise
	 * it prints just "error".
	 */
	protected void errorMessage(Element items, Namespace ns) {
		System.out.print("error");
		Element e;
		if ((e = items.getChild( "Request", ns)) != null && (e = e.getChild( "Errors", ns)) != null && (e = e.getChild( "Error", ns)) != null) {
			System.out.println(": " + e.getChildText( "Code", ns));
			System.out.print(e.getChildText( "Message", ns));
		}
		System.out.println();
	}
	
	public void refreshTree(){
		showTree();
		if(modal != null) getModal().dispose();
		// Observable ignores notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers("finished");
	}
	
	/**
	 * The base version only empties the table.
	 */
	public void refreshOutput(boolean showGraphics) {
		deleteAttributesTable();
	}
	
	/**
	 * The base version only empties the table.
	 */
	public void showResult(String searchString, boolean showGraphics) {
		deleteAttributesTable();
	}
	
	public HashMap<String,AbstractAttribute> getAttributes(){
		return attributes;
	}
	
	/**
	 * Returns null for null or unparsable input; for example "12a" prints a message and gives
	 * null.
	 */
	public Integer toInteger (String s) {
		if ( s == null) return null;
		try{
			return Integer.parseInt(s);
		} catch (Exception e){ System.out.println("No valid int: " + s 
				+ " in " + this.getClass().getCanonicalName() + " " + e); return null;}
	}
	
	public Long toLong (String s) {
		if ( s == null) return null;
		try{
			return Long.parseLong(s);
		} catch (Exception e){ System.out.println("No valid Long: " + s 
				+ " in " + this.getClass().getCanonicalName() + " " + e); return null;}
	}

	/**
	 * Maps null or invalid input to 0, so "abc" gives 0 and "42" gives 42.
	 */
	public int toInt (String s) {
		Integer i = toInteger(s);
		return (i == null ? 0 : i.intValue());
	}

}
