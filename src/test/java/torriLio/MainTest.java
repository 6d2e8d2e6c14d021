package torriLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

import org.junit.After;
import org.junit.Test;

import torriLio.gui.mainGUI.MainFrame;

/**
 * Job 1: the program starts with its main window.
 */
public class MainTest {

	@After
	public void close() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	static MainFrame shownMainFrame() {
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isShowing()) return (MainFrame) f;
		return null;
	}

	@Test
	public void startOpensMainWindow() throws Exception {
		Main.main(new String[0]);
		TestSupport.flushEvents();
		MainFrame frame = shownMainFrame();
		assertNotNull(frame);
		assertEquals("torriLio", frame.getTitle());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Edit", bar.getMenu(1).getText());
		assertEquals("Window", bar.getMenu(2).getText());
		for (String title : new String[] { "Result Tree", "Visualization", "Overview" }) {
			JInternalFrame f = TestSupport.find(frame.getDesktop(), JInternalFrame.class, title);
			assertTrue(title, f != null && f.isShowing());
		}
	}
}
