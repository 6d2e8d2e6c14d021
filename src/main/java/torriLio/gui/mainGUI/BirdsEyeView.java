package torriLio.gui.mainGUI;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PDragSequenceEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Overview of the visualization: shows the small picture of the whole visualization
 * with a rectangle over the part of the main canvas that is visible now.
 * Dragging the rectangle pans the main view.
 */
public class BirdsEyeView extends PCanvas implements PropertyChangeListener {

	private PCanvas viewedCanvas = null;
	private PLayer[] pictureLayers = new PLayer[0];
	private PPath areaVisible = null;

	public BirdsEyeView() {
		// The default pan and zoom are removed so the overview stays fixed. Only dragging the
		// rectangle moves anything.
		removeInputEventListener(getPanEventHandler());
		removeInputEventListener(getZoomEventHandler());
		// The rectangle is a child of the camera, not of a layer, so updateFromViewed converts its
		// bounds with viewToLocal.
		getCamera().addChild(getAreaVisible());
		// The overview's own camera is listened to as well, so resizing the overview moves the
		// rectangle.
		listenTo(getCamera());
	}

	// follows the changes of a camera's view and size
	private void listenTo(PCamera camera) {
		camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, this);
		camera.addPropertyChangeListener(PNode.PROPERTY_BOUNDS, this);
	}

	// the rectangle over the visible part, dragging it moves the main view
	private PPath getAreaVisible() {
		if (areaVisible == null) {
			areaVisible = new PPath();
			areaVisible.setPaint(new Color(128, 128, 255, 60));
			areaVisible.setStrokePaint(Color.red);
			areaVisible.addInputEventListener(new PDragSequenceEventHandler() {
				protected void drag(PInputEvent e) {
					super.drag(e);
					// The drag is turned into picture units, then divided by the scale to get
					// main-layer units. With scale 0.5, a drag of 10 translates the main view by
					// -20.
					Dimension2D d = getCamera().localToView(e.getCanvasDelta());
					double[] scale = viewedCanvas == null ? null
							: getScale(viewedCanvas.getLayer().getFullBoundsReference(), getPictureBounds());
					if (scale != null)
						viewedCanvas.getCamera().translateView(-d.getWidth() / scale[0], -d.getHeight() / scale[1]);
				}
			});
		}
		return areaVisible;
	}

	/**
	 * Shows the given layers (the overview picture) and follows the view of the main canvas
	 */
	public void connect(PCanvas canvas, PLayer[] layers) {
		viewedCanvas = canvas;
		pictureLayers = layers;
		for (PLayer layer : layers) {
			getCamera().addLayer(layer);
			// Listening to each layer's full bounds lets the rectangle follow while the picture
			// grows.
			layer.addPropertyChangeListener(PNode.PROPERTY_FULL_BOUNDS, this);
		}
		// canvas must not be null here.
		listenTo(viewedCanvas.getCamera());
	}

	// the visualization may change from a download thread: the overview follows on the event thread
	public void propertyChange(PropertyChangeEvent evt) {
		// Piccolo nodes are only changed on the event thread.
		if (SwingUtilities.isEventDispatchThread())
			updateFromViewed();
		else
			SwingUtilities.invokeLater(this::updateFromViewed);
	}

	// bounds of the overview picture
	private PBounds getPictureBounds() {
		PBounds b = new PBounds();
		for (PLayer layer : pictureLayers)
			b.add(layer.getFullBoundsReference());
		return b;
	}

	// scale from the main layer to the picture, or null when there is nothing to show
	private static double[] getScale(PBounds main, PBounds picture) {
		// Empty bounds have a width or height of zero or less. Returning null keeps the divisions
		// below from using them.
		if (main.isEmpty() || picture.isEmpty()) return null;
		return new double[] { picture.width / main.width, picture.height / main.height };
	}

	/**
	 * Places the rectangle over the part of the picture that the main canvas shows now
	 */
	public void updateFromViewed() {
		// Before connect, the main bounds are empty, so the rectangle stays hidden.
		PBounds main = viewedCanvas == null ? new PBounds() : viewedCanvas.getLayer().getFullBoundsReference();
		PBounds picture = getPictureBounds();
		double[] scale = getScale(main, picture);
		if (scale == null) {
			getAreaVisible().setVisible(false);
			repaint();
			return;
		}
		PBounds view = viewedCanvas.getCamera().getViewBounds();
		// The view's offset from the main layer is scaled and moved into the picture. With main.x
		// 100, view.x 300, scale 0.5 and picture.x 0, the rectangle starts at x 100.
		PBounds area = new PBounds(picture.x + (view.x - main.x) * scale[0], picture.y + (view.y - main.y) * scale[1],
				view.width * scale[0], view.height * scale[1]);
		getAreaVisible().setPathTo(getCamera().viewToLocal(area));
		getAreaVisible().setVisible(true);
		repaint();
	}
}
