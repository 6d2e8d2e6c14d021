/*
 * Base for visualizations that turn database rows into metaphor objects and draw them on a Piccolo
 * canvas, with a scroll pane and a bird's-eye overview. Subclasses register typed properties
 * through createProperty. assignedProperties binds each property name to a result-set column, and
 * addElements uses those bindings to fill one new metaphor per row, files it by tree index and
 * passes the batch to insertMetaphors. updatePanes fits the main camera to the layer, renders the
 * layer into an overview image and resets the scroll bars. The views, the layer and the browser
 * launcher are all created lazily on first use.
 */
package torriLio.abstractDataClasses;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolox.swing.PScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import torriLio.Settings;
import torriLio.assignment.BitProperty;
import torriLio.assignment.ColorProperty;
import torriLio.assignment.FloatProperty;
import torriLio.assignment.IntProperty;
import torriLio.assignment.LinkProperty;
import torriLio.assignment.ListProperty;
import torriLio.assignment.TextProperty;
import torriLio.gui.mainGUI.BirdsEyeView;

public abstract class AbstractVisualization {

	private PCanvas mainPicture = null;
	private BirdsEyeView overviewCanvas = null;
	private PScrollPane mainScrollPane = null;
	private JPanel overviewPane = null;
	private PLayer layer = null;
	private static BrowserLauncher launcher = null;


	/**
	 * Maps property name to column name; several properties may share one column, and the index
	 * property is kept bound to the index column.
	 */
	private HashMap<String, String> assignedProperties = new HashMap<String, String>();

	/**
	 * Sorted by property name; a second createProperty with the same name replaces the first.
	 */
	protected TreeMap<String, AbstractProperty<?>> metaphorProperties = new TreeMap<String, AbstractProperty<?>>();

	/**
	 * Position in this list is the metaphor's tree index, which getMetaphor relies on.
	 */
	protected List<AbstractMetaphor> metaphors = new ArrayList<AbstractMetaphor>();

	protected String outputType = null;

	public AbstractVisualization(String type) {
		outputType = type;
		// Registers the index property with initial value 0 and binds it to the index column, so
		// every row read by addElements gets its tree index.
		createProperty(Settings.INDEX_PROPERTY_NAME, Integer.class,
				"Tree index for connection to XML tree, allways assigned to INDEX column!", 0);
		assignedProperties.put(Settings.INDEX_PROPERTY_NAME, Settings.INDEX_COLUMN_NAME);
	}

	@SuppressWarnings("unchecked")
	protected <T> AbstractProperty<?> createProperty(String name, Class<T> type, String description, T initValue) {
		// Checks run in this order and use isAssignableFrom, so a broad type such as Number or
		// Object matches the Integer branch first and the initial value is cast to Integer.
		if (type.isAssignableFrom(Integer.class) || type.isAssignableFrom(int.class))
			metaphorProperties.put(name, new IntProperty(name, description, (Integer) initValue));
		else if (type.isAssignableFrom(Float.class) || type.isAssignableFrom(float.class))
			metaphorProperties.put(name, new FloatProperty(name, description, (Float) initValue));
		else if (type.isAssignableFrom(Boolean.class) || type.isAssignableFrom(boolean.class))
			metaphorProperties.put(name, new BitProperty(name, description, (Boolean) initValue));
		else if (type.isAssignableFrom(String.class))
			metaphorProperties.put(name, new TextProperty(name, description, (String) initValue));
		else if (type.isAssignableFrom(URL.class))
			metaphorProperties.put(name, new LinkProperty(name, description, (URL) initValue));
		else if (type.isAssignableFrom(Color.class))
			metaphorProperties.put(name, new ColorProperty(name, description, (Class) type, (Color) initValue));
		else if (type.isEnum()) {
			metaphorProperties.put(name, new ListProperty(name, description, (Class) type, (Enum) initValue));
		} else {
			// An unknown type is reported on standard output; nothing is stored and null is
			// returned.
			System.out.println("Unknown property type " + type.toString() + " for property: " + name);
			return null;
		}

		return metaphorProperties.get(name);
	}

	public abstract void init();

	protected abstract void resetOutput();

	public void clearGraphics() {
		// Order matters: the output is reset first, then the bindings are cut back to the index
		// mapping, and only then are the panes redrawn.
		resetOutput();

		clearAssignedProperties();

		updatePanes();
	}

	public void finishGraphics() {

	}

	public String getOutputType() {
		return outputType;
	}

	public void addElements(ResultSet rs) {
		List<AbstractMetaphor> newMetaphors = new ArrayList<AbstractMetaphor>();
		AbstractMetaphor metaphor = null;

		// Any exception ends the row loop and is logged, but insertMetaphors still receives the
		// metaphors read before the failure.
		try {
			while (rs.next()) {
				metaphor = getNewMetaphor();

				// HashMap iteration order is unspecified, so the order in which properties are set
				// on a metaphor is not fixed.
				for (Iterator<Map.Entry<String, String>> i = assignedProperties.entrySet().iterator(); i.hasNext();) {
					Map.Entry<String, String> e = i.next();
					String attribute = e.getValue();
					AbstractProperty<?> property = getProperty(e.getKey());

					property.setValue(metaphor, rs.getObject(attribute));
				}
				newMetaphors.add(metaphor);
				// Inserts at the tree index and shifts later entries: with size 3 and index 1, the
				// old entries 1 and 2 move to 2 and 3. An index above the size throws and ends the
				// loop through the catch.
				metaphors.add(metaphor.getTreeIndex(), metaphor);
			}
			rs.close();
		} catch (Exception e) {
			Settings.log.error("Error reading Recordset in: " + getClass().getCanonicalName() + " " + e);
		}

		insertMetaphors(newMetaphors);
	}

	protected abstract void insertMetaphors(List<AbstractMetaphor> newMetaphors);

	public AbstractProperty<?> getProperty(String name) {
		return metaphorProperties.get(name);
	}

	public HashMap<String, String> getAssignedProperties() {
		return assignedProperties;
	}

	public void setAssignedProperties(HashMap<String, String> assignedProperties) {
		this.assignedProperties = assignedProperties;
	}

	/**
	 * Reverse lookup that scans every binding and collects each property name bound to the given
	 * column.
	 */
	private ArrayList<String> getAssignedProperties(String attribute) {
		ArrayList<String> aProps = new ArrayList<String>();

		for (Iterator<Map.Entry<String, String>> i = assignedProperties.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, String> e = i.next();
			String assignedAttr = e.getValue();
			if (assignedAttr.equals(attribute)) {
				aProps.add(e.getKey());
			}
		}
		return aProps;
	}

	/**
	 * Also drops the index binding if the index column is passed. Returns true when at least one
	 * binding was removed.
	 */
	public boolean deleteAssignedProperties(String attribute) {
		ArrayList<String> delete = getAssignedProperties(attribute);

		for (String dProp : delete) {
			assignedProperties.remove(dProp);
		}
		return delete.size() > 0;
	}

	/**
	 * Rebinds every property of the old column to the new column name, keeping the property names.
	 */
	public boolean renameAssignedAttribute(String attribute, String newName) {
		ArrayList<String> rename = getAssignedProperties(attribute);

		for (String dProp : rename) {
			assignedProperties.put(dProp, newName);
		}
		return rename.size() > 0;
	}

	protected void clearAssignedProperties() {
		assignedProperties.clear();
		assignedProperties.put(Settings.INDEX_PROPERTY_NAME, Settings.INDEX_COLUMN_NAME);
	}

	public TreeMap<String, AbstractProperty<?>> getMetaphorProperties() {
		return metaphorProperties;
	}

	/**
	 * A null index gives null; any other index reads the list position directly.
	 */
	public AbstractMetaphor getMetaphor(Integer index) {
		if (index == null)
			return null;
		return metaphors.get(index);
	}

	protected abstract AbstractMetaphor getNewMetaphor();


	protected abstract PCanvas getMainCanvas();

	/**
	 * Holds only the overview image; getOverviewCanvas connects the bird's-eye view to this
	 * canvas's layer.
	 */
	protected PCanvas getMainPicture() {
		if (mainPicture == null)
			mainPicture = new PCanvas();
		return mainPicture;
	}

	protected PLayer getLayer() {
		if (layer == null)
			layer = getMainCanvas().getLayer();
		return layer;
	}

	public void switchZoomDirection() {
		// The zoom direction lives in shared Settings, so flipping it affects every visualization.
		Settings.zoomDirection *= -1;
	}

	public void updatePanes() {
		Rectangle view = getMainScrollPane().getViewportBorderBounds();
		// Reads the layer field directly rather than through getLayer, so getLayer must have run
		// before this is called.
		PBounds b = layer.getFullBoundsReference();

		// Drops the previous overview image before a new one is added.
		getMainPicture().getLayer().removeAllChildren();


		getOverviewCanvas().setBackground(getMainCanvas().getBackground());

		// An empty or flat layer would divide by zero, so it falls back to the fixed overview size
		// without rescaling.
		if (b.height != 0 && b.width != 0) {
			// Fits the whole layer: a viewport of 800x600 and a layer of 1600x900 give min(0.5,
			// 0.667) = 0.5, multiplied by Settings.initVisible.
			getMainCanvas().getCamera().setViewScale(
					Math.min((double) view.width / b.width, (double) view.height / b.height) * Settings.initVisible);
			getMainScrollPane().validate();

			// Keeps the layer's aspect ratio: an overview width of 200 and a 1600x900 layer give a
			// height of (int)112.5 = 112.
			getMainPicture().getLayer().addChild(
					new PImage(layer.toImage(Settings.overviewWidth, (int) (Settings.overviewWidth * b.height / b.width), null)));
		} else {
			getMainScrollPane().validate();

			getMainPicture().getLayer().addChild(new PImage(layer.toImage(Settings.overviewWidth, Settings.overviewHeight, null)));
		}


		// A duration of 0 centers the overview camera on all its content at once, without
		// animation.
		getOverviewCanvas().getCamera().animateViewToCenterBounds(getOverviewCanvas().getCamera().getUnionOfLayerFullBounds(), true, 0);

		// Each bar is set to its maximum and then to its minimum, so the final set is a real
		// change even when the bar already sat at its minimum; the view ends at the top-left.
		getMainScrollPane().getHorizontalScrollBar().setValue(getMainScrollPane().getHorizontalScrollBar().getMaximum());
		getMainScrollPane().getHorizontalScrollBar().setValue(getMainScrollPane().getHorizontalScrollBar().getMinimum());
		getMainScrollPane().getVerticalScrollBar().setValue(getMainScrollPane().getVerticalScrollBar().getMaximum());
		getMainScrollPane().getVerticalScrollBar().setValue(getMainScrollPane().getVerticalScrollBar().getMinimum());
	}

	/**
	 * The launcher is static and shared. A construction failure is swallowed and leaves it null,
	 * so the next call tries again.
	 */
	private BrowserLauncher getLauncher() {
		if (launcher == null) {
			try {
				launcher = new BrowserLauncher();
				launcher.setNewWindowPolicy(true);
			} catch (Exception e) {
			}
		}

		return launcher;
	}

	protected void openURL(URL url) {
		// Does nothing when the URL is null or no launcher could be created.
		if (url != null && getLauncher() != null)
			getLauncher().openURLinBrowser(url.toExternalForm());
	}

	public PScrollPane getMainPane() {
		return getMainScrollPane();
	}

	private PScrollPane getMainScrollPane() {
		if (mainScrollPane == null) {
			mainScrollPane = new PScrollPane();

			// Both scroll bars are always shown and the mouse wheel is left for other use.
			mainScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			mainScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

			mainScrollPane.setWheelScrollingEnabled(false);

			mainScrollPane.setViewportView(getMainCanvas());
		}
		return mainScrollPane;
	}

	private BirdsEyeView getOverviewCanvas() {
		if (overviewCanvas == null) {
			overviewCanvas = new BirdsEyeView();
			overviewCanvas.connect(getMainCanvas(), new PLayer[] { getMainPicture().getLayer() });
			// The overview has a fixed size taken from Settings.
			overviewCanvas.setSize(Settings.overviewWidth, Settings.overviewHeight);
			overviewCanvas.setPreferredSize(new Dimension(Settings.overviewWidth, Settings.overviewHeight));
		}
		return overviewCanvas;
	}

	public JPanel getOverviewPane() {
		if (overviewPane == null) {
			overviewPane = new JPanel();
			overviewPane.add(getOverviewCanvas());
		}
		return overviewPane;
	}

	protected abstract void createProperties();

}
