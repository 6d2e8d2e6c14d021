/*
 * Parses the command line with Apache Commons CLI and then starts the Swing GUI, applying each
 * option as global state before or after the main frame is built. Look and feel is set first so
 * every component created later uses it, and help or a parse error ends the run before any window
 * exists. Proxy settings go into JVM system properties and the database flag into Settings, both
 * ahead of frame creation. After the frame is shown, an optional results file and assignment are
 * loaded, Amazon keys are read from the key file into SourceSettings, and the default view is
 * applied.
 */
package torriLio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JFrame;
import javax.swing.UIManager;

import torriLio.dataSources.SourceSettings;
import torriLio.gui.mainGUI.MainFrame;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.Parser;

/**
 * Our main entry point. 
 * Parse command line and start GUI 
 */
public class Main
{
	/**
	 * main() method
	 * @param args command line arguments
	 */
	public static void main( String[] args )
	{
		Options options = new Options();
		Parser parser = new BasicParser();
		CommandLine cmd = null;
		boolean loaded=false;

		System.out.println("Starting Application...");

        setNativeLookAndFeel();

        //define command line options
		options.addOption("h", "help", false, "show help");
        Option opt = new Option( "p", "proxy", true, "set proxy" );
        // The proxy option takes up to two values split at ':', so "-p host:3128" yields host and
        // 3128, while "-p host" yields one value and falls back to Settings.defaultPort.
        opt.setArgs(2);
        opt.setValueSeparator(':');
        opt.setArgName("proxy:port");
        options.addOption(opt);
        opt = new Option( "db", "dbServer", false, "use server for db" );
        options.addOption(opt);
        opt = new Option( "l", "load", true, "load result file" );
        opt.setArgs(1);
        opt.setArgName("filename");
        options.addOption(opt);
        opt = new Option( "o", "open", true, "open assignment" );
        opt.setArgs(1);
        opt.setArgName("filename");
        options.addOption(opt);

        //parse command line
        try {
            // A parse failure is only printed; returning here means no frame is ever created.
            cmd = parser.parse(options, args);
        }
        catch( Exception e ) {
        	System.out.println( "Error in Command Line: " + e );
        	return;
        }

        //print help (and do *not* start the application)
        if( cmd.hasOption( "h" ) ) {
        	HelpFormatter formatter = new HelpFormatter();
        	formatter.printHelp( "torriLio", options, true );
        	return;
        }

        //set proxy and port
        if( cmd.hasOption("p") ) {
        	String[] values = cmd.getOptionValues( "p" );
        	if( values.length == 0 )
        		setProxy( Settings.defaultProxy, Settings.defaultPort );
        	else
        		if( values.length == 1 )
        			setProxy( values[0], Settings.defaultPort );
        		else
        			setProxy( values[0], values[1] );
        }

        //set DB server flag
        if( cmd.hasOption("db") ) {
        	Settings.dbServer=true;
        }
        
        //start the application, create main frame
        MainFrame mainFrame = new MainFrame();
		mainFrame.setVisible(true);
		// The window close button does nothing on its own, so closing and exiting are left to
		// listeners on the main frame.
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		//load result file
        if( cmd.hasOption( "l" ) ) {
            String[] values = cmd.getOptionValues( "l" );
            // A result file is loaded only when exactly one value was given; the loaded flag
            // decides whether the output panel is refreshed at the end.
            if( values.length == 1 )
            	if( mainFrame.loadXML( values[0] ) ) {
            	    loaded=true;
            		System.out.println( "Results file loaded: " + values[0] );
            	}
        }

        //load assignment file
        if( cmd.hasOption( "o" ) ) {
            String[] values = cmd.getOptionValues( "o" );
            if( values.length == 1 )
            	if( mainFrame.getAssignmentWindow().loadAssignment( values[0] ) )
            		System.out.println( "Assignemt file loaded: " + values[0] );
        }

		// Keys are read after the GUI and files are loaded, so a missing key file only logs a
		// message and never blocks startup.
		loadKeys();
    	//screen too small?
    	if( mainFrame.getDesktop().getVisibleRect().width < 1000 ) {
    		mainFrame.validate();
    		mainFrame.getDesktop().revalidate();
    		mainFrame.setDefaultView();
    	}
		mainFrame.setDefaultView();
		
		//refresh output panel
		if( loaded )
            mainFrame.getResult().refreshOutput( true );
	}
	
	/**
	 * Loads Amazon access keys from the key file: keys.txt 
	 */
	private static void loadKeys() {
		BufferedReader in = null;
	    String line;
	    // A null parent makes this equivalent to new File(KEY_FILE), resolved against the working
	    // directory.
	    File file = new File( (String) null, Settings.KEY_FILE );
	    
	    try {
	    	if( file.exists() ) {
	        	in = new BufferedReader( new FileReader( file ) );
	        	while( ( line = in.readLine() ) != null ) {
	    			line = line.trim();
	    			if( line.equals("") || line.startsWith( "#" ) ) continue;
		            // Splitting "PUBLIC_KEY = abc" gives "PUBLIC_KEY " and " abc", trimmed to the
		            // key and value; "PUBLIC_KEY=" splits to one element because trailing empty
		            // strings are dropped, so it is skipped.
		            String[] s = line.split( "=" );
		            if( s.length <= 1 ) continue;
		            // Upper-casing makes key names case-insensitive, so "public_key" also matches.
		            String key = s[0].trim().toUpperCase();
		            if( key.equals( "PUBLIC_KEY" ) )
		            	SourceSettings.PUBLIC_KEY = s[1].trim();
		            else if( key.equals( "SECRET_KEY" ) )
		            	SourceSettings.SECRET_KEY = s[1].trim();
	    		}
	        	in.close();
	        	if( SourceSettings.PUBLIC_KEY.equals("") ) {
	        		Settings.log.info( "No complete PUBLIC_KEY entry found in file \"" + file.getName()
	        			+ "\": Requests to Amazon will not work!"
	        		);
	        	}
	        	if( SourceSettings.SECRET_KEY.equals("") ) { 
	        		Settings.log.info( "No complete SECRET_KEY found in file \"" + file.getName()
	        			+ "\": Requests to Amazon will not work!"
	        		);
	        	}
	        	// Returning here skips the file-not-found message below.
	        	return;
	    	}
	    	Settings.log.info( "File \"" + file.getName()
	        	+ "\" not found: Requests to Amazon will not work!"
	    	);
	    }
	    catch( Exception e ) {
        	Settings.log.info( "Error reading file \"" + file.getName()
	        	+ "\": Requests to Amazon will not work! " + e
	    	);
	    }
	}
	
	/**
	 * Sets the JGoodies Plastic3D look and feel.
	 */
	private static void setNativeLookAndFeel() {
		 try { 
			 // The look and feel is loaded by class name; if it cannot be loaded, the stack trace
			 // is printed and Swing keeps its default.
			 UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
		 } catch (Exception e) { 
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Sets the system properties for a proxy with the given proxy server and port.
	 * @param proxy new proxy server
	 * @param port port of the proxy server
	 */
	private static void setProxy( String proxy, String port ){
	    // The same host and port are applied to both HTTP and HTTPS connections.
	    System.setProperty( "http.proxyHost", proxy );
	    System.setProperty( "https.proxyHost", proxy );
	   	System.setProperty( "http.proxyPort", port );
	   	System.setProperty( "https.proxyPort", port );
	}
}
