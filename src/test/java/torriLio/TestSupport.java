package torriLio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolox.swing.PScrollPane;

import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.abstractDataClasses.AbstractVisualization;

/**
 * Helpers shared by the tests: a folder tree, waiting for a search to finish, the picture's nodes.
 */
public class TestSupport {

	/** Name of the tree's empty folder: longer than a single line of text on a book */
	public static final String LONG_NAME = "c_with_a_name_that_is_longer_than_fifty_characters_in_all";

	/** A folder tree: root (x.txt 6 bytes), root/a (y.bin 5000 bytes), root/a/b (z.txt 2 bytes), root/LONG_NAME (empty) */
	public static File makeTree() throws IOException {
		File root = Files.createTempDirectory("torriLioTree").toFile();
		write(new File(root, "x.txt"), 6);
		File a = new File(root, "a");
		File b = new File(a, "b");
		// mkdirs creates both a and a/b.
		b.mkdirs();
		write(new File(a, "y.bin"), 5000);
		write(new File(b, "z.txt"), 2);
		// An empty folder: 0 files, 0 bytes, level 1.
		new File(root, LONG_NAME).mkdir();
		return root;
	}

	private static void write(File f, int bytes) throws IOException {
		FileWriter w = new FileWriter(f);
		// One 'x' per byte, so the file has exactly the given size in single-byte charsets.
		for (int i = 0; i < bytes; i++) w.write('x');
		w.close();
	}

	/** Runs the search or refresh and waits until the result reports "finished" */
	public static void awaitFinished(AbstractQueryResult result, Runnable start) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// An array, because the lambda can only capture an effectively final variable.
		final Thread[] notifier = new Thread[1];
		// The observer is never removed, so each call adds one more to the result.
		result.addObserver((o, arg) -> {
			if ("finished".equals(arg)) {
				// The thread is only recorded when the notification is off the event thread. On
				// the event thread, flushEvents covers it.
				if (!SwingUtilities.isEventDispatchThread()) notifier[0] = Thread.currentThread();
				done.countDown();
			}
		});
		start.run();
		if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("search did not finish");
		// the observers added before this one (the main window) are told after it, in the same thread
		if (notifier[0] != null) notifier[0].join(10000);
		flushEvents();
	}

	public static void flushEvents() throws Exception {
		// The empty task runs only after every event queued before it.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Starts an action on the event thread and answers the modal dialog it opens:
	 * a file chooser gets the file and is approved, a confirmation is answered with OK.
	 */
	public static void answerDialog(Runnable action, File file) throws Exception {
		// invokeLater, because the action blocks in a modal dialog and invokeAndWait would not
		// return.
		SwingUtilities.invokeLater(action);
		// Polls up to 200 × 50 ms = 10 s.
		for (int tries = 0; tries < 200; tries++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) continue;
				JFileChooser chooser = find((JDialog) w, JFileChooser.class, null);
				JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
				if (chooser != null) {
					SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
				} else if (pane != null) {
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				} else continue;
				flushEvents();
				return;
			}
		}
		throw new AssertionError("no dialog opened");
	}

	/** The picture's canvas, as the Visualization window holds it */
	public static PCanvas canvas(AbstractVisualization output) {
		// The main pane must be a PScrollPane whose view is the canvas, or the casts fail.
		return (PCanvas) ((PScrollPane) output.getMainPane()).getViewport().getView();
	}

	/** All nodes of the given class on the picture */
	public static <T> List<T> nodes(AbstractVisualization output, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(canvas(output).getLayer(), type, found);
		return found;
	}

	private static <T> void collect(PNode n, Class<T> type, List<T> found) {
		if (type.isInstance(n)) found.add(type.cast(n));
		// Depth first, each parent before its children.
		for (int i = 0; i < n.getChildrenCount(); i++) collect(n.getChild(i), type, found);
	}

	/** A component by its class (and text, if given) in a container's tree */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// A null text matches any text. The first match in depth-first order wins.
			if (type.isInstance(k) && (text == null || text.equals(textOf(k)))) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	private static String textOf(Component k) {
		if (k instanceof javax.swing.AbstractButton) return ((javax.swing.AbstractButton) k).getText();
		if (k instanceof javax.swing.JInternalFrame) return ((javax.swing.JInternalFrame) k).getTitle();
		// Other components have no text, so they only match when text is null.
		return null;
	}
}
