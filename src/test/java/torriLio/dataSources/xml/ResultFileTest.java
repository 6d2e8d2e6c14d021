/*
 * Saves a File System search through the File menu's second item, with the file dialog answered.
 * The saved file must equal what XMLTree.writeXMLDocument produces. It then loads that file into a
 * second MainFrame, as the -l option does, and checks the source type, the names and the books. It
 * also checks that the file dialog's preview leaves the loaded tree's items unchanged, and that a
 * file with an unrecognized SourceName loads as SOURCE_UNKNOWN.
 */
package torriLio.dataSources.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import torriLio.TestSupport;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.dataSources.SourceSettings;
import torriLio.gui.mainGUI.MainFrame;
import torriLio.gui.shelfGUI.Book;

/**
 * Save Search Results and Open Input File.
 */
public class ResultFileTest {

	private List<MainFrame> frames = new ArrayList<MainFrame>();

	@After
	public void close() {
		for (MainFrame f : frames) f.dispose();
	}

	private MainFrame frame() {
		MainFrame f = new MainFrame();
		frames.add(f);
		return f;
	}

	private static List<String> names(AbstractQueryResult result) throws Exception {
		List<String> names = new ArrayList<String>();
		// Names are collected in row order, so comparing two lists also compares their order.
		java.sql.ResultSet rs = result.getAllRows();
		while (rs.next()) names.add(rs.getString("Name"));
		return names;
	}

	// loads a result file as the -l option does, then refreshes the output
	private static AbstractQueryResult load(MainFrame frame, File file) throws Exception {
		// loadXML reports success with true; the picture appears only after the refreshOutput that
		// follows.
		assertTrue(frame.loadXML(file.getPath()));
		AbstractQueryResult result = frame.getResult();
		TestSupport.awaitFinished(result, () -> result.refreshOutput(true));
		return result;
	}

	@Test
	public void savedResultsLoadBackIntoTheSamePicture() throws Exception {
		MainFrame first = frame();
		first.changeActualSource(SourceSettings.SOURCE_FILE);
		AbstractQueryResult searched = first.getResult();
		File root = TestSupport.makeTree();
		TestSupport.awaitFinished(searched, () -> searched.showResult(root.getPath(), true));
		File saved = new File(Files.createTempDirectory("torriLioResults").toFile(), "results.xml");
		// The File menu's second item, which the dialog answer saves to the given file.
		JMenuItem save = first.getJMenuBar().getMenu(0).getItem(1);
		TestSupport.answerDialog(save::doClick, saved);
		StringWriter held = new StringWriter();
		XMLTree.writeXMLDocument(new BufferedWriter(held));
		// Both sides are the current document written out, with the saved file read as UTF-8.
		assertEquals(held.toString(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		AbstractQueryResult loaded = load(frame(), saved);
		assertEquals(SourceSettings.SOURCE_FILE, loaded.getResultType());
		assertEquals(names(searched), names(loaded));
		assertEquals(4, TestSupport.nodes(loaded.getOutputGraphics(), Book.class).size());

		// the file dialog's preview leaves the loaded tree's items alone
		XMLTree.selectNode(1);
		// The selected path is recorded before the file is parsed again the way the preview does
		// it; selecting node 1 afterwards must give an equal path.
		TreePath item = XMLTree.getTree().getSelectionPath();
		XMLTree.createTreeFromXML(new BufferedReader(new FileReader(saved)));
		XMLTree.getTree().clearSelection();
		XMLTree.selectNode(1);
		assertEquals(item, XMLTree.getTree().getSelectionPath());
	}

	@Test
	public void fileOfAnUnknownSourceLoadsAsUnknownSource() throws Exception {
		File file = File.createTempFile("unknown", ".xml");
		// The SourceName matches no source the program knows.
		Files.write(file.toPath(), "<Source SourceName=\"Nowhere\" SearchString=\"\"><Element name=\"x\"/></Source>".getBytes("UTF-8"));
		AbstractQueryResult loaded = load(frame(), file);
		assertEquals(SourceSettings.SOURCE_UNKNOWN, loaded.getResultType());
	}
}
