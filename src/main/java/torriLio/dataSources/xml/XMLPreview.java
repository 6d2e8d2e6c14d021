package torriLio.dataSources.xml;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom.JDOMException;

/**
 * Presents the xml-content of the selected file for preview in the FileChooser-Dialog
 */
public class XMLPreview
    extends JPanel
    implements PropertyChangeListener, ActionListener {

	protected JFileChooser chooser = null;

	/**
	 * Static, so every preview instance and the resize listener share one scroll pane, and each
	 * new instance resets its content.
	 */
	private static JScrollPane jScrollPane = null;

	private static JTextArea jtEmpty = getTextArea("Select file for preview");

	public XMLPreview() {
		super();
		initialize();
	}

	/**
	 * Creates the preview and registers it with the given JFileChooser
	 */
	public XMLPreview(JFileChooser parent) {
		super();
		chooser = parent;
		register(chooser);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.setRows(1);
		this.setLayout(gridLayout);
		this.add(getJScrollPane(), null);
		if (chooser != null) {
			chooser.addComponentListener(new ResizeEvent());
		}
	}

	static class ResizeEvent
	    extends ComponentAdapter {

		/**
		 * Invoked after this component changes size.
		 */
		public void componentResized(ComponentEvent evt) {
			// Only the resize event is acted on; every other component event leaves the size
			// alone.
			if (evt.getID() == ComponentEvent.COMPONENT_RESIZED) {
				// The cast holds because initialize only adds this listener to the chooser.
				JFileChooser component = (JFileChooser) evt.getComponent();

				Dimension size = component.getSize();
				// The preview takes half of the chooser width less a 100 pixel margin, so 700 wide
				// gives 300; the height is kept as is.
				size.width = (size.width - 100) / 2;
				size.height = jScrollPane.getHeight();
				jScrollPane.setPreferredSize(size);
				jScrollPane.revalidate();
				component.revalidate();
			}
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {

			File f = null;
			BufferedReader in = null;
			f = (File) e.getNewValue();

			// No selection, a missing file or a directory falls back to the placeholder text.
			if ((f != null) && (f.exists()) && (!f.isDirectory())) {
				try {
					in = new BufferedReader(new FileReader(f));
					displayXML(in);
				} catch (FileNotFoundException ex) {
					String errorMessage = "Error reading file \""
					    +
					    f
					    .getName()
					    + "\": " + ex;
					// Read errors are shown in the preview pane instead of being thrown to the
					// chooser.
					jScrollPane.setViewportView(getTextArea(errorMessage));
					System.out.println(errorMessage);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
					}
				}
			} else {
				jScrollPane.setViewportView(jtEmpty);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command == null) {
			return;
		}

	}

	/**
	 * Registers this preview as an ActionListener and PropertyChangeListener on the JFileChooser
	 * 
	 * @param c
	 *            JFileChooser
	 */
	protected void register(JFileChooser c) {
		// A null chooser leaves the preview unregistered, which is a no-op.
		if (c == null) {
			return;
		}

		c.addPropertyChangeListener(this);
		c.addActionListener(this);
	}

	/**
	 * Unregisters this preview as an ActionListener and PropertyChangeListener on the given JFileChooser.
	 * 
	 * @param c
	 *            The JFileChooser to unregister with
	 */
	protected void unregister(JFileChooser c) {
		if (c == null) {
			return;
		}

		c.removeActionListener(this);
		c.removePropertyChangeListener(this);
	}

	/**
	 * Unregister the registered JFileChooser. It's necessary to do this to allow proper garbage collection of the
	 * JFileChooser/XMLPreview objects.
	 */
	public void quit() {
		unregister(chooser);
	}

	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
		}
		// Each call resets the shared pane to the placeholder at 100 by 100 pixels.
		jScrollPane.setViewportView(jtEmpty);
		jScrollPane.setPreferredSize(new Dimension(100, 100));
		return jScrollPane;
	}

	/**
	 * Parses the xml read from the stream and shows it as a tree in the scroll pane
	 * 
	 * @param xmlStream
	 *            reader delivering the data of the document
	 */
	public void displayXML(BufferedReader xmlStream) {
		try {
			jScrollPane.setViewportView(XMLTree.createTreeFromXML(xmlStream));
		} catch (IOException _ex) {
			String errorMessage = "Error reading from File: " + _ex;
			jScrollPane.setViewportView(getTextArea(errorMessage));
			System.out.println(errorMessage);
		} catch (JDOMException _ex) {
			String errorMessage = "Illegal XML-file: " + _ex;
			jScrollPane.setViewportView(getTextArea(errorMessage));
			System.out.println(errorMessage);
		}
	}

	private static JTextArea getTextArea(String text) {
		return new JTextArea(text);
	}
}
