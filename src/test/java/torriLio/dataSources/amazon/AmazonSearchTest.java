/*
 * Runs Amazon searches against a local ItemSearchService loaded with a key file and a catalogue.
 * The @Before method starts it on a free port, routes HTTP through it with the proxy properties,
 * and gives SourceSettings the same key pair. The @After method disposes the frame, stops the
 * service and clears the properties. search switches the frame's source and waits for "finished".
 * The tests then check the rows, the books, the pages in the XML tree, a response read in two
 * pieces, a wrong key and a printed service error.
 */
package torriLio.dataSources.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.sql.ResultSet;

import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import amazonStandIn.ItemSearchService;
import torriLio.TestSupport;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.dataSources.SourceSettings;
import torriLio.dataSources.xml.XMLTree;
import torriLio.gui.mainGUI.MainFrame;
import torriLio.gui.shelfGUI.Book;

/**
 * An Amazon search, page by page, against the stand-in ItemSearch service.
 */
public class AmazonSearchTest {

	private ItemSearchService service;
	private MainFrame frame;

	@Before
	public void startService() throws Exception {
		File keys = File.createTempFile("keys", ".txt");
		FileWriter w = new FileWriter(keys);
		// The service reads this key pair, and the same values go into SourceSettings, so the
		// request signatures match.
		w.write("PUBLIC_KEY=AKIATESTPUBLIC\nSECRET_KEY=testSecret/Key+123\n");
		w.close();
		service = new ItemSearchService(keys, new File("stubs/amazon/catalogue.xml"));
		// Port 0 lets the service pick a free port, which getPort reports.
		service.start(0);
		// as Main.setProxy sets it for -p localhost:PORT
		System.setProperty("http.proxyHost", "localhost");
		// With the proxy set to the service's port, the program's HTTP requests reach the local
		// service.
		System.setProperty("http.proxyPort", "" + service.getPort());
		SourceSettings.PUBLIC_KEY = "AKIATESTPUBLIC";
		SourceSettings.SECRET_KEY = "testSecret/Key+123";
	}

	@After
	public void stop() {
		if (frame != null) frame.dispose();
		service.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Public and static so other tests can run a search and wait for its "finished" notice in one
	 * call.
	 */
	public static AbstractQueryResult search(MainFrame frame, String source, String keywords) throws Exception {
		frame.changeActualSource(source);
		final AbstractQueryResult result = frame.getResult();
		TestSupport.awaitFinished(result, () -> result.showResult(keywords, true));
		return result;
	}

	@Test
	public void allPagesBecomeRowsAndBooks() throws Exception {
		frame = new MainFrame();
		AbstractQueryResult result = search(frame, "Amazon Books", "garden");

		// Among the rows whose Title contains garden, 23 rows have 23 distinct titles and _INDEX_
		// runs from 0 to 22. So all pages are numbered in one sequence and no item repeats.
		ResultSet rs = result.getResults("select count(*), count(distinct \"Title\"), min(\"_INDEX_\"), max(\"_INDEX_\") from "
				+ result.getAttributesTable() + " where lower(\"Title\") like '%garden%'");
		rs.next();
		assertEquals(23, rs.getInt(1));
		assertEquals(23, rs.getInt(2));
		assertEquals(0, rs.getInt(3));
		assertEquals(22, rs.getInt(4));
		assertEquals(23, TestSupport.nodes(result.getOutputGraphics(), Book.class).size());
		TreeModel tree = XMLTree.getTree().getModel();
		// The XML tree holds one child per response page, named ItemSearchResponse_1 to _3.
		assertEquals(3, tree.getChildCount(tree.getRoot()));
		for (int i = 0; i < 3; i++)
			assertTrue(tree.getChild(tree.getRoot(), i).toString().startsWith("ItemSearchResponse_" + (i + 1)));
	}

	@Test
	public void responseThatPausesBetweenLinesIsReadWhole() throws Exception {
		PipedWriter response = new PipedWriter();
		BufferedReader in = new BufferedReader(new PipedReader(response));
		// The writer sends the first line, pauses 200 ms, then sends the rest and closes. Reading
		// the Title from the second part shows the parser went on past the pause to the end of the
		// stream.
		new Thread(() -> {
			try {
				response.write("<Items>\n");
				response.flush();
				Thread.sleep(200);
				response.write("<Item><Title>garden</Title></Item></Items>\n");
				response.close();
			} catch (Exception e) {}
		}).start();
		assertEquals("garden", XMLTree.createXMLDocument(in).getRootElement().getChild("Item").getChildText("Title"));
	}

	@Test
	public void wrongSecretKeyGivesNoRows() throws Exception {
		// With a secret that differs from the service's, the signatures no longer match.
		SourceSettings.SECRET_KEY = "wrong";
		frame = new MainFrame();
		// The send button is disabled first, so the final check shows the failed search turned it
		// back on.
		frame.getJbSendQuery().setEnabled(false);
		AbstractQueryResult result = search(frame, "Amazon Books", "garden");
		ResultSet rs = result.getResults("select count(*) from " + result.getAttributesTable());
		rs.next();
		assertEquals(0, rs.getInt(1));
		assertTrue(frame.getJbSendQuery().isEnabled());
	}

	@Test
	public void keywordWithoutMatchPrintsTheServiceError() throws Exception {
		frame = new MainFrame();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured to read what the search prints and is restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			search(frame, "Amazon Electronics", "nothingmatches");
		} finally {
			System.setOut(stdout);
		}
		// Passing the printed text as the message shows the whole output if the check fails.
		assertTrue(printed.toString(), printed.toString().contains("error: AWS.ECommerceService.NoExactMatches"));
		ResultSet rs = frame.getResult().getResults("select count(*) from " + frame.getResult().getAttributesTable());
		rs.next();
		assertEquals(0, rs.getInt(1));
	}
}
