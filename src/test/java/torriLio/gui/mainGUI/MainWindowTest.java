/*
 * Drives the shown main window at 1200 by 800 with the File System source, mostly by dispatching
 * synthetic mouse events to the picture's Piccolo canvas on the event thread. show builds and
 * shows the frame and calls setDefaultView once more in a later event, once the desktop is laid
 * out. close disposes the frame and resets the static Settings.zoomDirection. Tests that need a
 * picture first call search, which searches the temporary tree and waits through
 * TestSupport.awaitFinished. One test serves a slow PNG from a local HttpServer to check that a
 * book adds its large image only once.
 */
package torriLio.gui.mainGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.util.PBounds;
import torriLio.Settings;
import torriLio.TestSupport;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.abstractDataClasses.AbstractVisualization;
import torriLio.dataSources.SourceSettings;
import torriLio.dataSources.xml.XMLTree;
import torriLio.gui.assignmentGUI.Assignment;
import torriLio.gui.shelfGUI.Book;
import torriLio.gui.solarGUI.Planet;

/**
 * The shown main window with the picture of a File System search.
 * Rows in index order: b, a, LONG_NAME, root.
 */
public class MainWindowTest {

	private File root;
	/**
	 * Created, sized and shown on the event thread in show, and disposed after each test.
	 */
	private MainFrame frame;

	@Before
	public void show() throws Exception {
		root = TestSupport.makeTree();
		// Built and shown on the event thread; setDefaultView runs here before the source change
		// and then once more below.
		SwingUtilities.invokeAndWait(() -> {
			frame = new MainFrame();
			frame.setSize(1200, 800);
			frame.setVisible(true);
			frame.setDefaultView();
			frame.changeActualSource(SourceSettings.SOURCE_FILE);
		});
		// as Main does: once more when the shown desktop has its size
		SwingUtilities.invokeAndWait(() -> frame.setDefaultView());
	}

	@After
	public void close() {
		frame.dispose();
		// zoomDirection is a static Settings field that the wheel test flips through a menu item,
		// so it is set back to -1 for the tests that follow.
		Settings.zoomDirection = -1;
	}

	private AbstractQueryResult search() throws Exception {
		AbstractQueryResult result = frame.getResult();
		// Searches the temporary tree and returns the result whose picture the tests drive.
		TestSupport.awaitFinished(result, () -> result.showResult(root.getPath(), true));
		return result;
	}

	// the canvas position of a picture node's center
	private static Point2D center(PCanvas canvas, Book book) {
		// A node's global bounds are in view coordinates; the camera's view transform maps their
		// center to camera coordinates, which the tests use as canvas pixel positions for mouse
		// events.
		return canvas.getCamera().viewToLocal(book.getGlobalFullBounds().getCenter2D());
	}

	private static void click(PCanvas canvas, Point2D p) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The point is truncated to whole pixels.
			int x = (int) p.getX(), y = (int) p.getY();
			long now = System.currentTimeMillis();
			// Pressed, released and clicked are sent in that order with click count 1, as a real
			// single click arrives, so handlers on any of the three events fire.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static double wheelUp(PCanvas canvas) throws Exception {
		// One wheel notch upward (rotation -1) at 100, 100 with no modifiers; the view scale after
		// it is returned so callers can compare zoom steps.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		return canvas.getCamera().getViewScale();
	}

	@Test
	public void solarSystemDrawsSunAndPlanets() throws Exception {
		// the output combo stands beside the source combo, which comes first
		JComboBox<?> first = TestSupport.find(frame.getContentPane(), JComboBox.class, null);
		// The first combo is taken as the output combo only if its first item is one of
		// Settings.outputs; otherwise component 1 of its parent is used.
		JComboBox<?> outputs = Settings.outputs.contains(first.getItemAt(0)) ? first
				: (JComboBox<?>) first.getParent().getComponent(1);
		// The solar output is chosen before the search, so the search's picture is made of
		// planets.
		SwingUtilities.invokeAndWait(() -> outputs.setSelectedItem(Settings.OUTPUT_SOL));
		AbstractQueryResult result = search();
		Assignment assignment = frame.getAssignmentWindow();
		HashMap<String, String> assigned = new HashMap<String, String>(assignment.getOutput().getAssignedProperties());
		// ParentID links each planet to its parent, Level sets the distance and Number sets the
		// angle.
		assigned.put("parentIndex", "ParentID");
		assigned.put("distance", "Level");
		assigned.put("angle", "Number");
		SwingUtilities.invokeAndWait(() -> assignment.setAssignedAttributes(assigned));
		TestSupport.awaitFinished(result, () -> result.refreshOutput(true));

		AbstractVisualization solar = frame.getOutputGraphics();
		List<Planet> planets = TestSupport.nodes(solar, Planet.class);
		assertEquals(4, planets.size());
		// Metaphor i is row i, so 0 is b, 1 is a and 3 is root; the expected nesting of b in a in
		// the sun follows the directory tree.
		Planet b = (Planet) solar.getMetaphor(0), a = (Planet) solar.getMetaphor(1), sun = (Planet) solar.getMetaphor(3);
		assertTrue(sun.isSun());
		assertEquals(1, planets.stream().filter(Planet::isSun).count());
		assertSame(a, b.getParent());
		assertSame(sun, a.getParent());
		// b's offset is expected to equal its own position within 0.001 and to differ from a's
		// offset.
		assertEquals(b.getPosX(), b.getOffset().getX(), 0.001);
		assertEquals(b.getPosY(), b.getOffset().getY(), 0.001);
		assertNotEquals(a.getOffset(), b.getOffset());
	}

	@Test
	public void clickTurnsAndOpensABookAndSelectsItsNode() throws Exception {
		AbstractQueryResult result = search();
		PCanvas canvas = TestSupport.canvas(result.getOutputGraphics());
		// getMetaphor(1) is the book of row a.
		Book a = (Book) result.getOutputGraphics().getMetaphor(1);
		click(canvas, center(canvas, a));
		// The first click is expected to select a's node and make a the last child of its parent,
		// which Piccolo paints over its siblings, without opening it; the second click opens it.
		assertTrue(XMLTree.getTree().getSelectionPath().getLastPathComponent().toString().startsWith("directory_2 name=a"));
		assertSame(a, a.getParent().getChild(a.getParent().getChildrenCount() - 1));
		assertFalse(a.isOpen());
		click(canvas, center(canvas, a));
		assertTrue(a.isOpen());
	}

	@Test
	public void turningABookTwiceWhileItsLargeImageLoadsAddsItOnce() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress; the
		// handler answers with an 8 by 8 PNG after 300 ms, so the image is still loading during
		// the turns below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			try {
				// An interrupted sleep is ignored and the image is still sent.
				Thread.sleep(300);
			} catch (InterruptedException e) {}
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		server.start();
		try {
			Book a = (Book) search().getOutputGraphics().getMetaphor(1);
			// The large front image URL points at this server, so the book's image comes from the
			// slow handler.
			a.setProperty("frontImageLargeURL", new URL("http://localhost:" + server.getAddress().getPort() + "/large.png"));
			// The count of image nodes before the turns; the test expects exactly one more
			// afterwards.
			long images = a.getAllNodes().stream().filter(n -> n instanceof PImage).count();
			SwingUtilities.invokeAndWait(() -> {
				// Turn, put back and turn again run in one event-thread task, well within the 300
				// ms delay, so the second turn starts while the first load is still pending.
				a.turnBook();
				a.putBook();
				a.turnBook();
			});
			// 1500 ms covers the 300 ms delay, and flushEvents then runs before the image nodes
			// are counted.
			Thread.sleep(1500);
			TestSupport.flushEvents();
			assertEquals(images + 1, a.getAllNodes().stream().filter(n -> n instanceof PImage).count());
		} finally {
			// Stopped without delay in finally, so the server also ends when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void dragPansTheViewWithTheMouseWhenZoomedIn() throws Exception {
		PCanvas canvas = TestSupport.canvas(search().getOutputGraphics());
		// The view is zoomed in fourfold first, because the test checks panning while zoomed in.
		SwingUtilities.invokeAndWait(() -> canvas.getCamera().scaleView(4));
		double x = canvas.getCamera().getViewTransform().getTranslateX();
		SwingUtilities.invokeAndWait(() -> {
			long now = System.currentTimeMillis();
			// Pressed at 300, 300, dragged in 11 one-pixel steps to 311 and released there; the
			// expected translation is +11, one unit per pixel.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, 300, 300, 1, false, MouseEvent.BUTTON1));
			for (int i = 1; i <= 11; i++)
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK, 300 + i, 300, 0, false, MouseEvent.NOBUTTON));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, InputEvent.BUTTON1_DOWN_MASK, 311, 300, 1, false, MouseEvent.BUTTON1));
		});
		// the view moves as far as the mouse, in steps of a quarter of a picture unit
		assertEquals(x + 11, canvas.getCamera().getViewTransform().getTranslateX(), 0.01);
	}

	@Test
	public void wheelZoomsInTheToggledDirection() throws Exception {
		PCanvas canvas = TestSupport.canvas(search().getOutputGraphics());
		double scale = canvas.getCamera().getViewScale();
		// One notch up is expected to multiply the scale by Settings.zoomFactor. After item 2 of
		// menu 1 is clicked, the same notch brings it back to the starting scale, that is scale
		// times zoomFactor divided by zoomFactor.
		double in = wheelUp(canvas);
		assertEquals(scale * Settings.zoomFactor, in, 0.0001);
		JMenu edit = frame.getJMenuBar().getMenu(1);
		SwingUtilities.invokeAndWait(() -> edit.getItem(2).doClick());
		assertEquals(scale, wheelUp(canvas), 0.0001);
	}

	@Test
	public void overviewRectangleFollowsTheView() throws Exception {
		AbstractVisualization shelf = search().getOutputGraphics();
		PCanvas canvas = TestSupport.canvas(shelf);
		// The overview pane's first component is the BirdsEyeView; child 0 of its camera is the
		// node whose bounds are expected to track the main view.
		BirdsEyeView overview = (BirdsEyeView) shelf.getOverviewPane().getComponent(0);
		PBounds before = overview.getCamera().getChild(0).getFullBounds();
		// Translating the view by -100 in x shifts the visible area right, so the tracked node's x
		// is expected to grow while its width stays the same.
		SwingUtilities.invokeAndWait(() -> canvas.getCamera().translateView(-100, 0));
		PBounds panned = overview.getCamera().getChild(0).getFullBounds();
		assertTrue(panned.getX() > before.getX());
		assertEquals(before.getWidth(), panned.getWidth(), 0.001);
		// Scaling by 2 shows half as much, so the width is expected to halve, within one unit.
		SwingUtilities.invokeAndWait(() -> canvas.getCamera().scaleView(2));
		PBounds zoomed = overview.getCamera().getChild(0).getFullBounds();
		assertEquals(before.getWidth() / 2, zoomed.getWidth(), 1);
	}

	@Test
	public void resetLayoutPlacesTheWindowsSideBySide() throws Exception {
		JMenu window = frame.getJMenuBar().getMenu(2);
		String[] items = new String[window.getItemCount()];
		for (int i = 0; i < items.length; i++) items[i] = window.getItem(i).getText();
		// The menu at index 2 must hold exactly these three items in this order, since the items
		// are then taken by index.
		assertEquals(List.of("Tile", "Cascade", "Default Layout"), List.of(items));

		// Tile is clicked first, so the windows have moved before the default layout is applied
		// and checked.
		SwingUtilities.invokeAndWait(() -> window.getItem(0).doClick());
		JMenuItem reset = window.getItem(2);
		SwingUtilities.invokeAndWait(reset::doClick);
		Rectangle tree = TestSupport.find(frame.getDesktop(), JInternalFrame.class, "Result Tree").getBounds();
		Rectangle picture = TestSupport.find(frame.getDesktop(), JInternalFrame.class, "Visualization").getBounds();
		Rectangle overview = TestSupport.find(frame.getDesktop(), JInternalFrame.class, "Overview").getBounds();
		// In the default layout, the tree and the overview share the left edge, with the overview
		// directly below the tree; the picture starts at the overview's width and overlaps
		// neither.
		assertEquals(0, tree.x);
		assertEquals(0, overview.x);
		assertEquals(tree.y + tree.height, overview.y);
		assertEquals(overview.width, picture.x);
		assertFalse(picture.intersects(tree) || picture.intersects(overview));
	}
}
