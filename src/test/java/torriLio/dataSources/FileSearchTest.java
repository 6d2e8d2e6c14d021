/*
 * Runs File System searches the way the main window does and waits for the "finished" notice from
 * TestSupport. It then reads the result table with SQL and counts the Book nodes in the picture.
 * One test uses sparse files to push the folder total past the int range. Another turns on
 * Settings.dbServer and checks the table through a second JDBC connection, then stops the server.
 */
package torriLio.dataSources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import torriLio.Settings;
import torriLio.TestSupport;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.gui.mainGUI.MainFrame;
import torriLio.gui.shelfGUI.Book;

/**
 * A File System search, as the main window runs it, in process or through the database server.
 */
public class FileSearchTest {

	private MainFrame frame;

	@After
	public void close() {
		if (frame != null) frame.dispose();
	}

	@Test
	public void folderTreeBecomesRowsAndBooks() throws Exception {
		File root = TestSupport.makeTree();
		frame = new MainFrame();
		frame.changeActualSource(SourceSettings.SOURCE_FILE);
		final AbstractQueryResult result = frame.getResult();
		TestSupport.awaitFinished(result, () -> result.showResult(root.getPath(), true));

		// Reads one row per folder and keys it by Name.
		ResultSet rs = result.getResults("select \"Name\", \"Files\", \"FilesAll\", \"SizeAll\", \"Children\", \"Level\" from "
				+ result.getAttributesTable());
		HashMap<String, Object[]> rows = new HashMap<String, Object[]>();
		while (rs.next())
			rows.put(rs.getString(1), new Object[] { rs.getInt(2), rs.getInt(3), rs.getFloat(4), rs.getInt(5), rs.getInt(6) });
		assertEquals(4, rows.size());
		// Root has one own file, x.txt, and three in all; 6+5000+2 = 5008 bytes gives 5008/1024
		// KB. Its children are a and the long-named folder, and it is at level 0.
		assertRow(rows.get(root.getName()), 1, 3, 5008f / 1024, 2, 0);
		// Folder a holds y.bin (5000 bytes), and b adds z.txt (2 bytes), for 5002 bytes.
		assertRow(rows.get("a"), 1, 2, 5002f / 1024, 1, 1);
		assertRow(rows.get("b"), 1, 1, 2f / 1024, 0, 2);
		// The empty folder is zero in every count and is at level 1.
		assertRow(rows.get(TestSupport.LONG_NAME), 0, 0, 0f, 0, 1);

		assertEquals(4, TestSupport.nodes(result.getOutputGraphics(), Book.class).size());
		// The result draws into the same visualization object the frame shows.
		assertTrue(result.getOutputGraphics() == frame.getOutputGraphics());
	}

	@Test
	public void filesOverTwoGigabytesTogetherAreCountedWhole() throws Exception {
		File root = Files.createTempDirectory("torriLioBig").toFile();
		root.deleteOnExit();
		for (String name : new String[] { "a.bin", "b.bin" }) {
			File file = new File(root, name);
			file.deleteOnExit();
			RandomAccessFile sparse = new RandomAccessFile(file, "rw");
			// setLength makes each file 1600 MiB without writing data. Together they reach
			// 3,355,443,200 bytes, above Integer.MAX_VALUE of 2,147,483,647, and
			// 3,355,443,200/1024 = 3200*1024 KB.
			sparse.setLength(1600L << 20);
			sparse.close();
		}
		frame = new MainFrame();
		frame.changeActualSource(SourceSettings.SOURCE_FILE);
		final AbstractQueryResult result = frame.getResult();
		TestSupport.awaitFinished(result, () -> result.showResult(root.getPath(), true));

		ResultSet rs = result.getResults("select \"SizeAll\", \"Size\" from " + result.getAttributesTable());
		assertTrue(rs.next());
		assertEquals(3200f * 1024, rs.getFloat(1), 1f);
		assertNull(rs.getObject(2));
	}

	@Test
	public void resultsGoThroughTheDatabaseServer() throws Exception {
		// Settings.dbServer is a static flag read when the frame builds its database, so it is set
		// first and reset in finally.
		Settings.dbServer = true;
		try {
			frame = new MainFrame();
			frame.changeActualSource(SourceSettings.SOURCE_FILE);
			final AbstractQueryResult result = frame.getResult();
			File root = TestSupport.makeTree();
			TestSupport.awaitFinished(result, () -> result.showResult(root.getPath(), true));
			// The frame's connection must be to an HSQLDB network server on localhost.
			assertTrue(result.getDBConnection().getMetaData().getURL().startsWith("jdbc:hsqldb:hsql://localhost/"));
			// A second, independent connection sees all four rows, so the table lives in the
			// server.
			Connection other = DriverManager.getConnection(SERVER, "sa", "");
			ResultSet rs = other.createStatement().executeQuery("select count(*) from " + result.getAttributesTable());
			rs.next();
			assertEquals(4, rs.getInt(1));
			other.close();

			// After stopDB a new connection must fail; if connecting succeeds, the test fails.
			result.stopDB();
			try {
				DriverManager.getConnection(SERVER, "sa", "").close();
				fail("server still running");
			} catch (SQLException stopped) {}
		} finally {
			Settings.dbServer = false;
		}
	}

	/**
	 * The URL is built from Settings.dbName, the database the frame's result uses.
	 */
	private static final String SERVER = "jdbc:hsqldb:hsql://localhost/" + Settings.dbName;

	/**
	 * The row values are in the order Files, FilesAll, SizeAll, Children, Level; SizeAll is
	 * compared to within 0.001.
	 */
	private static void assertRow(Object[] row, int files, int filesAll, float sizeAll, int children, int level) {
		assertEquals(files, row[0]);
		assertEquals(filesAll, row[1]);
		assertEquals(sizeAll, (Float) row[2], 0.001f);
		assertEquals(children, row[3]);
		assertEquals(level, row[4]);
	}
}
