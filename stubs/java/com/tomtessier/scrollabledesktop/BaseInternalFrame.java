/*
 * Stand-in for com.tomtessier.scrollabledesktop.BaseInternalFrame (Tom Tessier's
 * scrollable desktop, served by no registry): a small working replacement written
 * from torriLio's callers.
 */
package com.tomtessier.scrollabledesktop;

import javax.swing.JInternalFrame;

/**
 * An internal frame of the JScrollableDesktopPane.
 */
public class BaseInternalFrame extends JInternalFrame {

	public BaseInternalFrame() {
		super();
	}

	public BaseInternalFrame(String title, boolean resizable, boolean closable,
			boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
	}

	/**
	 * Brings the frame to the front and selects it.
	 */
	public void selectFrameAndAssociatedButtons() {
		// This stub keeps no frame buttons, so only the frame is selected.
		JScrollableDesktopPane.select(this);
	}
}
