/*
 * Shows the metaphors as a solar system on a Piccolo canvas. It declares the editable properties
 * of each body and lays the bodies out in two passes. Suns are found first, so the sun size that
 * planet positions depend on is fixed before any planet is placed. The canvas is created lazily
 * with a camera-fixed tooltip and custom mouse handling. That handling grabs, releases and opens
 * planets, and it replaces the default pan and zoom. solSystem groups the suns and is kept behind
 * the planets on the layer.
 */
package torriLio.gui.solarGUI;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PDragSequenceEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;
import edu.umd.cs.piccolo.nodes.PText;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractVisualization;
import torriLio.dataSources.xml.XMLTree;

@SuppressWarnings("serial")
public class SolarSystem extends AbstractVisualization {
	// --------------- internal members -------------------------------

	private PNode solSystem = new PNode();
	/**
	 * Largest sun diameter, or the default when there is no sun; Planet reads it to compute orbit
	 * radii.
	 */
	private int sunSize = 0;
	private PCanvas mainCanvas = null;

	// ---------------- constructor -----------------------------

	public SolarSystem(String type) {
		super(type);
		createProperties();
		init();
	}
	
	@Override protected void createProperties() {
		createProperty("detailsURL", URL.class, "Link to site with details", null);
		// The &= chain uses the non-short-circuit AND, so every restriction is still attempted
		// after one fails; only the combined result is reported.
		boolean allAdded = createProperty("detailsText", String.class,
				"Text (single line) for details link (inside)", "Click for details")
				.addRestriction(Settings.restriction.MAX_LENGTH,
						SolarSettings.maxTextLineLength);
		allAdded &= 
				createProperty("distance", Integer.class, "Distance to sun",
						SolarSettings.initDistance).addRestriction(
						Settings.restriction.BETWEEN, 0, 1000);
		allAdded &= 
				createProperty("angle", Integer.class, "Angle to right horizon",
						SolarSettings.initAngle).addRestriction(Settings.restriction.BETWEEN, -720, 720);
		allAdded &= createProperty("diameter", Integer.class, "Diameter",
				SolarSettings.initDiameter).addRestriction(Settings.restriction.BETWEEN, 5, 100);
		allAdded &= createProperty("planetColor", Color.class,
				"Color of planet", SolarSettings.initPlanetColor)
				.addRestriction(Settings.restriction.NOT_EQUAL, SolarSettings.spaceBGColor);
		allAdded &= createProperty("stripesColor", Color.class,
				"Color of stripes of planet", SolarSettings.initStripesColor)
				.addRestriction(Settings.restriction.NOT_EQUAL, SolarSettings.spaceBGColor);
		allAdded &=  createProperty("planetStripes", Integer.class,
				"Number of stripes on planet", SolarSettings.initStripes)
				.addRestriction(Settings.restriction.BETWEEN, 0, 50);
		allAdded &= createProperty("parentIndex",Integer.class,
				"treeIndex of parent planet, used for autoplacing", null)
				.addRestriction(Settings.restriction.NOT_NEGATIVE);
		allAdded &= createProperty("children",Integer.class,
				"Number of children, used for autoPlacing", 0)
				.addRestriction(Settings.restriction.NOT_NEGATIVE);
		// These properties carry no restriction, so they are left out of allAdded.
		createProperty("useParentAngle",Boolean.class,
				"Angle is added to parent angle (needs parentIndex)", false);
		createProperty("detailsURL",URL.class,
				"Link openend on double click", null);
		createProperty("tooltip",String.class,
				"Tooltip", "");

		if (!allAdded) {
			System.out
					.println("Not all restrictions could be added!");
		}
	}
	
	@Override public void init() {
		metaphors.clear();	
		// A fresh group node is needed, because suns added by an earlier insertMetaphors would
		// otherwise stay in the old group.
		solSystem = new PNode();
		resetOutput();
	}
	
	@Override
	public void resetOutput() {
		getLayer().removeAllChildren();	
	}

	@Override
	public Planet getNewMetaphor() {
		return new Planet(this);
	}

	// ---------------------- output ---------------------------------------
	
	public PBounds getBounds(){
		return getMainCanvas().getCamera().getViewBounds();
	}
	
	public void setCenterZoom(PBounds toCenter, int duration){
		// The bounds are converted from global to camera-local coordinates before the camera
		// animates the view onto them.
		getMainCanvas().getCamera().globalToLocal(toCenter);
		getMainCanvas().getCamera().animateViewToCenterBounds(toCenter,false, duration);
	}
	
	@Override
	protected PCanvas getMainCanvas() {
		// The canvas and its handlers are set up only on the first call; every later call returns
		// the same canvas.
		if (mainCanvas ==null) {
			mainCanvas = new PCanvas();			
			mainCanvas.setBackground(SolarSettings.spaceBGColor);
			final PCamera camera = mainCanvas.getCamera();
			final PText tooltipNode = new PText();
			tooltipNode.setPickable(false);
			tooltipNode.setTextPaint(Color.WHITE);
			tooltipNode.setVisible(false);
			// The tooltip is a child of the camera rather than the layer, so its size and position
			// do not change with zoom or pan.
			camera.addChild(tooltipNode);
	    
			// The default pan and zoom handlers are removed because the drag handler below pans
			// and the wheel handler zooms.
			mainCanvas.removeInputEventListener(mainCanvas.getPanEventHandler());
			mainCanvas.removeInputEventListener(mainCanvas.getZoomEventHandler());
			mainCanvas.addInputEventListener(new PBasicInputEventHandler() {
				PNode n;
		    	{
		    		// modifier mask the events are filtered with
		    		setEventFilter(new PInputEventFilter(1516));
				}
		    	
		    	public void updateToolTip(PInputEvent event) {
		    		PNode node = event.getInputManager().getMouseOver().getPickedNode();

		    		if (node instanceof Planet) {
		    			Planet p=(Planet) node;
		    			Point2D point = event.getCanvasPosition(); 
		    			// The canvas position is converted into camera coordinates, where the
		    			// tooltip lives, and the tooltip is drawn 16 units right of and below the
		    			// pointer.
		    			event.getPath().canvasToLocal(point, camera);   //global to camera,
		    			tooltipNode.setText(p.getToolTip());
		    			tooltipNode.setOffset(point.getX()+16, point.getY()+16);
		    			tooltipNode.setVisible(true);
		    		} else {
		    			tooltipNode.setVisible(false);
		    		}
		    	}    
		    	
		    	public void mouseWheelRotated(PInputEvent e) {
		    		Point2D om = mainCanvas.getCamera().getViewBounds().getCenter2D();
		    		// Opposite wheel turns give reciprocal factors, so one notch each way cancels
		    		// out; the scaling is about the view centre, not the pointer.
		    		mainCanvas.getCamera().scaleViewAboutPoint(
		    				Math.pow(Settings.zoomFactor,Settings.zoomDirection*e.getWheelRotation()),
		    				om.getX(),
		    				om.getY());
		    		e.setHandled(true);
		    	}
		    	
		    	public void mouseEntered(PInputEvent e) {
		    		// Events are ignored while the canvas lacks focus; otherwise the entered node
		    		// is recorded for mouseExited, and a planet under the pointer is put back.
		    		if (!mainCanvas.hasFocus()) return;
		    		n = e.getPickedNode();
		    		if (n instanceof Planet) {
		    			Planet p=(Planet) n;
		    			p.putPlanet();
		    		}    		
		    	}
		    	
		    	public void mouseMoved(PInputEvent event) {
		    		updateToolTip(event);
		    	}
		    	
		    	public void mouseDragged(PInputEvent event) {
		    		updateToolTip(event);
		    	}
		    	
		    	public void mouseExited(PInputEvent e) {
		    		if (!mainCanvas.hasFocus()) return;
		    		// Only the node recorded by the last focused mouseEntered is put back.
		    		if (n != null) {
		    			if (n instanceof Planet){
		    				Planet p=(Planet) n;
		    				p.putPlanet();
		    			}
		    		}
		    	}
			});
			
			mainCanvas.addInputEventListener(new PDragSequenceEventHandler(){
				PNode n;
				
				public void updateToolTip(PInputEvent event) {
		    		PNode node = event.getInputManager().getMouseOver().getPickedNode();
		    		if (node instanceof Planet) {
		    			Planet p=(Planet) node;
		    			Point2D point = event.getCanvasPosition(); 
		    			event.getPath().canvasToLocal(point, camera);   //global to camera,
		    			tooltipNode.setText(p.getToolTip());
		    			tooltipNode.setOffset(point.getX()+16, point.getY()+16);
		    			tooltipNode.setVisible(true);
		    		} else {
		    			tooltipNode.setVisible(false);
		    		}
		    	}   
				
				@Override
				protected void startDrag(PInputEvent e) {
					super.startDrag(e);
				}
				@Override
				protected void drag(PInputEvent e) {
					PDimension dim = e.getDelta();					
					// The camera view is shifted by the drag delta, which pans the scene with the
					// pointer.
					mainCanvas.getCamera().translateView(dim.getWidth(), dim.getHeight());
					super.drag(e);
					updateToolTip(e);	
				}
				public void mouseClicked(PInputEvent e) {
					n = e.getPickedNode();
		    		if (n instanceof Planet) {
		    			Planet p=(Planet) n;
		    			// Any click on a planet selects its node in the tree view, whichever
		    			// button was used.
		    			XMLTree.selectNode(p.getTreeIndex());
		    			if (e.isLeftMouseButton()) {
		    				// AWT reports a double click as a click with count 1 followed by one
		    				// with count 2, so the planet is grabbed before its details URL opens.
		    				if (e.getClickCount()==2) {
		    					openURL(p.getDetailsURL());
		    				} else {
		    					p.grabPlanet();
		    				}
		    			} else {
		    				// Non-left buttons shrink the planet back and also keep it behind the
		    				// others.
		    				p.putPlanet();
		    				p.moveToBack();
		    			}
		    			updateToolTip(e);
		    		}
		    		// The event is marked handled even when no planet was hit.
		    		e.setHandled(true);
		    	}
			});
		}
		return mainCanvas;
	}

//------------------------------ graphic -------------------------------------

	@Override
	public void finishGraphics() {
		getLayer().invalidatePaint();
		updatePanes();
	}

	// ------------------------- Color ---------------------------

	public Color getSunColor(float factor) {
		return SolarSettings.lightness(SolarSettings.sunColor, factor);
	}

	public int getSunSize() {
		return sunSize;
	}

	public void setSunSize(int sunSize) {
		this.sunSize = sunSize;
	}
	
	@Override
	protected void insertMetaphors(List<AbstractMetaphor> newPlanets) {
	    // Find the maximum diameter
	    // Find all suns
	    ListIterator<AbstractMetaphor> sunIterator = newPlanets.listIterator();
	    // This local variable shadows the field, which is set only through setSunSize below.
	    int	sunSize = 0; // Diameter of largest sun
	    while (sunIterator.hasNext()) {
	    	Planet p = (Planet)sunIterator.next();
	    	// A sun is a body with no parent and distance 0; its diameter is scaled by
	    	// sunSizeFactor, so a stored 40 becomes 60.
	    	if (p.getParent()==null && p.getDistance()==0) {
	    		p.createSun(SolarSettings.sunSizeFactor,getSunColor(1));
	    		solSystem.addChild(p);
	    		sunSize=Math.max(p.getDiameter(), sunSize);
	    	}
	    }
	    if (sunSize==0) {
	    	// With no sun, orbits are measured from a default sun size.
	    	setSunSize(SolarSettings.initSunSize); // Use default SunSize if no sun exists
	    } else {
	    	setSunSize(sunSize);
	    }
	
	    // Find all planets
	    ListIterator<AbstractMetaphor> planetIterator = newPlanets.listIterator();
	    while (planetIterator.hasNext()) {
	    	Planet p = (Planet)planetIterator.next();
	    	if (p.isSun()) {
	    		continue;
	    	}
	    	p.createPlanet();
	    	// The translation must happen before saveTransformation so that the resting transform
	    	// includes the orbit position.
	    	p.translate(p.getPosX(), p.getPosY());
	    	p.setTransparency(0.7f);
	    	p.saveTransformation();
	    	getLayer().addChild(p);
	    }
	    // The sun group is added last and then sent to the back, so suns draw beneath the
	    // semi-transparent planets.
	    getLayer().addChild(solSystem);
	    solSystem.moveToBack();
	}

	/**
	 * Forces a resize of the system to fit all objects
	 */
	public void resetSize() {
		Dimension dM=new Dimension();
		// The canvas is sized to the full bounds of its layer, so the scroll panes can show every
		// body.
		dM.setSize(getMainCanvas ().getLayer().getFullBounds().getSize());
		getMainCanvas ().setSize(dM);
		getMainCanvas ().setPreferredSize(dM);
	}
}
