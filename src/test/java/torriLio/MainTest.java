/*
 * Starts the program through Main.main and finds its window among Frame.getFrames. The @After
 * method disposes every frame, so each test begins with no MainFrame showing. The tests cover the
 * startup layout, the help output, the proxy properties, loading a result file with an assignment
 * file, and shutdown. The load test first makes both files with a separate MainFrame, then passes
 * them on the command line.
 */
package torriLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.dataSources.SourceSettings;
import torriLio.dataSources.xml.XMLTree;
import torriLio.gui.assignmentGUI.Assignment;
import torriLio.gui.mainGUI.MainFrame;
import torriLio.gui.shelfGUI.Book;

/**
 * The program starts with its main window, takes its command line options, closes.
 */
public class MainTest {

	@After
	public void close() {
		// All frames are disposed, not only the last one, so a window left open by any test cannot
		// be mistaken by shownMainFrame in the next.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	/**
	 * Returns the first MainFrame that is showing, or null; the help test depends on the null.
	 */
	static MainFrame shownMainFrame() {
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isShowing()) return (MainFrame) f;
		return null;
	}

	@Test
	public void startOpensMainWindow() throws Exception {
		Main.main(new String[0]);
		// Waits until the queued events that build and show the window have run.
		TestSupport.flushEvents();
		MainFrame frame = shownMainFrame();
		assertNotNull(frame);
		assertEquals("torriLio", frame.getTitle());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Edit", bar.getMenu(1).getText());
		assertEquals("Window", bar.getMenu(2).getText());
		for (String title : new String[] { "Result Tree", "Visualization", "Overview" }) {
			// find matches an internal frame by its title and searches the whole desktop's
			// component tree.
			JInternalFrame f = TestSupport.find(frame.getDesktop(), JInternalFrame.class, title);
			assertTrue(title, f != null && f.isShowing());
		}
	}

	@Test
	public void helpPrintsEveryOptionAndDoesNotStart() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so everything main prints lands in the buffer before the check.
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[] { "-h" });
		} finally {
			// Restored in finally so a throwing main cannot leave System.out captured for later
			// tests.
			System.setOut(stdout);
		}
		for (String option : new String[] { "usage: torriLio", "-h,--help", "-p,--proxy <proxy:port>",
				"-db,--dbServer", "-l,--load <filename>", "-o,--open <filename>" })
			assertTrue(option, printed.toString().contains(option));
		assertNull(shownMainFrame());
	}

	@Test
	public void proxyOptionSetsTheProxyForHttpAndHttps() throws Exception {
		try {
			// Proxy settings are process-wide system properties, so the finally block clears all
			// four and nothing carries over into other tests.
			Main.main(new String[] { "-p", "localhost:3128" });
			assertEquals("localhost", System.getProperty("https.proxyHost"));
			assertEquals("3128", System.getProperty("http.proxyPort"));
			assertEquals("3128", System.getProperty("https.proxyPort"));
		} finally {
			for (String p : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" })
				System.clearProperty(p);
		}
	}

	@Test
	public void loadAndOpenOptionsLoadResultsAndAssignment() throws Exception {
		File root = TestSupport.makeTree();
		File folder = Files.createTempDirectory("torriLioOptions").toFile();
		File results = new File(folder, "results.xml"), data = new File(folder, "assignment.mva");
		// A separate window runs a File System search on the tree and writes its XML results, then
		// sets headerSpine to Name and saves that assignment through the answered file dialog.
		MainFrame maker = new MainFrame();
		maker.changeActualSource(SourceSettings.SOURCE_FILE);
		AbstractQueryResult result = maker.getResult();
		TestSupport.awaitFinished(result, () -> result.showResult(root.getPath(), true));
		BufferedWriter out = new BufferedWriter(new FileWriter(results));
		XMLTree.writeXMLDocument(out);
		out.close();
		Assignment assignment = maker.getAssignmentWindow();
		// The assigned properties are copied, so only the copy gets the one changed entry before
		// it is handed back.
		HashMap<String, String> assigned = new HashMap<String, String>(assignment.getOutput().getAssignedProperties());
		assigned.put("headerSpine", "Name");
		// Runs on the event thread because the assignment window is a Swing component.
		SwingUtilities.invokeAndWait(() -> assignment.setAssignedAttributes(assigned));
		TestSupport.answerDialog(assignment::saveAssignment, data);
		maker.dispose();

		// Starts the real program with both files: -l loads the results and -o opens the
		// assignment.
		Main.main(new String[] { "-l", results.getPath(), "-o", data.getPath() });
		MainFrame frame = shownMainFrame();
		// Loading finishes asynchronously, so this polls at most 100 times every 50 ms, about 5 s,
		// until four books appear.
		for (int tries = 0; tries < 100 && TestSupport.nodes(frame.getOutputGraphics(), Book.class).size() < 4; tries++)
			Thread.sleep(50);
		TestSupport.flushEvents();
		assertEquals(SourceSettings.SOURCE_FILE, frame.getResult().getResultType());
		// There are four books, one for each folder of makeTree: root, a, b and the long-named
		// folder.
		assertEquals(4, TestSupport.nodes(frame.getOutputGraphics(), Book.class).size());
		assertEquals("Name", frame.getAssignmentWindow().getOutput().getAssignedProperties().get("headerSpine"));
		// Metaphor 3 must show the root folder's name on its spine, which shows that the Name
		// assignment from the file was applied.
		assertEquals(root.getName(), frame.getOutputGraphics().getMetaphor(3).getProperties().get("headerSpine"));
	}

	@Test
	public void closingDisposesTheWindowAndStopsTheDatabase() throws Exception {
		Main.main(new String[0]);
		MainFrame frame = shownMainFrame();
		// The connection is taken before closing so it can still be checked once the frame is
		// gone.
		Connection db = frame.getResult().getDBConnection();
		// Sends the same WINDOW_CLOSING event as the window's close button, on the event thread.
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		TestSupport.flushEvents();
		assertFalse(frame.isDisplayable());
		assertTrue(db.isClosed());
	}
}
