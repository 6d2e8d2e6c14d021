/*
 * Stand-in for com.tomtessier.scrollabledesktop.JScrollableDesktopPane (Tom Tessier's
 * scrollable desktop, served by no registry): a small working replacement written
 * from torriLio's callers.
 */
package com.tomtessier.scrollabledesktop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel holding a desktop in a scroll pane, which grows with the frames placed on it,
 * and a "Window" menu (Tile, Cascade) added as the last menu of the given menu bar.
 */
public class JScrollableDesktopPane extends JPanel {

	private JDesktopPane desktop = new JDesktopPane() {
		public Dimension getPreferredSize() {
			Rectangle r = new Rectangle();
			for (JInternalFrame f : getAllFrames())
				if (f.isVisible() && !f.isIcon()) r = r.union(f.getBounds());
			return r.getSize();
		}
	};

	public JScrollableDesktopPane(JMenuBar menuBar) {
		super(new BorderLayout());
		// Unlike the library, this stub shows no toolbar of buttons for the frames.
		add(new JScrollPane(desktop), BorderLayout.CENTER);
		JMenu window = new JMenu("Window");
		window.add(menuItem("Tile", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tile();
			}
		}));
		window.add(menuItem("Cascade", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cascade();
			}
		}));
		menuBar.add(window);
	}

	private static JMenuItem menuItem(String text, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(action);
		return item;
	}

	//the frames that are shown, not iconified
	private List<JInternalFrame> shownFrames() {
		List<JInternalFrame> frames = new ArrayList<JInternalFrame>();
		for (JInternalFrame f : desktop.getAllFrames())
			if (f.isVisible() && !f.isIcon()) frames.add(0, f);
		return frames;
	}

	/**
	 * Arranges the shown frames in a grid filling the visible desktop.
	 */
	public void tile() {
		List<JInternalFrame> frames = shownFrames();
		if (frames.isEmpty()) return;
		int cols = (int) Math.ceil(Math.sqrt(frames.size()));
		int rows = (int) Math.ceil((double) frames.size() / cols);
		Rectangle view = desktop.getVisibleRect();
		int w = view.width / cols, h = view.height / rows;
		for (int i = 0; i < frames.size(); i++)
			frames.get(i).setBounds(view.x + (i % cols) * w, view.y + (i / cols) * h, w, h);
		desktop.revalidate();
	}

	/**
	 * Lays the shown frames over each other, each one offset from the last.
	 */
	public void cascade() {
		List<JInternalFrame> frames = shownFrames();
		Rectangle view = desktop.getVisibleRect();
		int step = 25;
		for (int i = 0; i < frames.size(); i++) {
			JInternalFrame f = frames.get(i);
			f.setBounds(view.x + i * step, view.y + i * step, Math.max(200, view.width * 2 / 3), Math.max(150, view.height * 2 / 3));
			f.toFront();
		}
		desktop.revalidate();
	}

	/**
	 * Puts a frame on the desktop, brought to the front and selected.
	 */
	public void add(JInternalFrame frame) {
		desktop.add(frame);
		desktop.revalidate();
		setSelectedFrame(frame);
	}

	/**
	 * Brings a frame of the desktop to the front and selects it.
	 */
	public void setSelectedFrame(JInternalFrame frame) {
		select(frame);
	}

	static void select(JInternalFrame frame) {
		try {
			if (frame.isIcon()) frame.setIcon(false);
			frame.toFront();
			frame.setSelected(true);
		} catch (PropertyVetoException e) {}
	}
}
