/*
 * Builds and animates one body of the solar view as a Piccolo node, taking its size, colours,
 * stripes, distance and angle from metaphor properties. getPosX and getPosY place the body on a
 * circle around the sun, using the angle, the distance and the sun size held by the owning
 * SolarSystem. createPlanet or createSun adds the visible surface as the only child. After the
 * caller translates the node, saveTransformation stores that resting transform and an enlarged
 * copy. grabPlanet and putPlanet then animate between the two.
 */
package torriLio.gui.solarGUI;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.activities.PActivity;
import edu.umd.cs.piccolo.nodes.PPath;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import torriLio.abstractDataClasses.AbstractMetaphor;

@SuppressWarnings("serial")
public class Planet extends AbstractMetaphor {
    private PPath planet = null;
    private boolean isSun = false;
    /**
     * Scale applied to the stored diameter; it stays 1 for planets and is changed only by
     * createSun.
     */
    private float factor = 1.0f;
    private Planet nextNode;

    /**
     * Resting transform recorded by saveTransformation; putPlanet animates back to it.
     */
    private AffineTransform transPlanet= new AffineTransform();
    /**
     * Enlarged copy of the resting transform; grabPlanet animates to it.
     */
    private AffineTransform transGrabPlanet= new AffineTransform();

    private boolean grabed=false;
    
    /**
     * Both animations are kept so that each one can stop the other; put starts as an empty
     * activity, so the first grabPlanet has something to terminate.
     */
    private PActivity grab=null, put=new PActivity(0);

    public Planet(SolarSystem sol) {
	super(sol);
    }
    
    @Override
	public SolarSystem getVisualization() {
    	return (SolarSystem) super.getVisualization();
    }

    public boolean isSun() {
	return isSun;
    }

    public int getDistance() {
	return getIntProperty("distance");
    }

    public int getDiameter() {
	// The stored diameter is scaled before truncation, so a diameter of 20 with factor 1.5 gives
	// 30.
	return (int)(factor*getIntProperty("diameter"));
    }
    
    public URL getDetailsURL() {
    	return getLinkProperty("detailsURL");
        }
    
    @Override
    public Planet getParent() {
    	return (Planet) getVisualization().getMetaphor(getIntProperty("parentIndex"));
        }

    public int getAngle() {
    	int angle=getIntProperty("angle");
    	// Angles add up along the parent chain, so 30 on a body whose parent resolves to 45 gives
    	// 75; the self check stops a body that is its own parent from recursing.
    	if (getBitProperty("useParentAngle")) {
    		Planet p=getParent();
    		if (p!=null && p!=this) {
    			angle+=p.getAngle();
    		}
    	}
	return angle;
    }

    public int getChildren() {
	return getIntProperty("children");
    }

    public int getPosX() {
	double radians = Math.toRadians(getAngle());
	// getSunSize is an int, so the halving truncates: a sun size of 81 gives radius 40, and with
	// distance 100 and angle 0 the x position is 140.
	double sunRadius = getVisualization().getSunSize() / 2;
	return (int) ((getDistance() + sunRadius) * Math.cos(radians));
    }

    public int getPosY() {
	double radians = Math.toRadians(getAngle());
	double sunRadius = getVisualization().getSunSize() / 2;
	return (int) ((getDistance() + sunRadius) * Math.sin(radians));
    }
    
    public String getToolTip() {
    	return getTextProperty("tooltip");
    }
    
    public Planet getNextNode() {
    	return nextNode;
    }
    
    public void setNextNode(Planet nextNode) {
    	this.nextNode=nextNode;
    }

    /**
     * Creates and adds a new node for the surface of this planet.
     */
    public void createPlanet() {
    	// Clearing first keeps a single surface child when this is called again.
    	removeAllChildren();
    	addChild(getPlanet());
        }

    /**
     * Creates and adds a new node for the surface of this sun with the
     * diameter scaled by the given factor and the given sun color.
     * 
     * @param factor -
     *            the factor the diameter is scaled with
     * @param color -
     *            the given color
     */
    public void createSun(float factor, Color color) {
    	isSun=true;
    	this.factor=factor;
	removeAllChildren();
	addChild(getSun(getDiameter(), color));
    }

    private static PNode getSun(float diameter, Color color) {
	PNode sun = new PPath(new Ellipse2D.Float(-diameter / 2, -diameter / 2,
		diameter, diameter));
	sun.setPaint(color);
	return sun;
    }

    public void saveTransformation() {
    	transPlanet=getTransform();
    	// Scaling is about the node origin, which is the body centre because the surface ellipse
    	// is centred on it; suns double and planets grow fivefold.
    	transGrabPlanet.setTransform(transPlanet);
    	if (isSun)  {
    		transGrabPlanet.scale(2, 2);
    	} else {
    		transGrabPlanet.scale(5, 5);
    	}
        }

    private void terminate_Activity(PActivity activity) {
        if (activity!=null) {
        	activity.terminate(PActivity.TERMINATE_WITHOUT_FINISHING);
            }
        }
    
    public void grabPlanet()
        {	
		grabed=true;
		// Stops a running put so that it does not fight the grow animation.
		terminate_Activity(put);
    
    	// Brought to the front so the enlarged body draws over its neighbours.
    	moveToFront();
    	grab=animateToTransform(transGrabPlanet,500);
    }
    
    public void putPlanet() {
	    // Does nothing for a body that was never grabbed, so repeated mouse exits start no extra
	    // animations.
	    if (!grabed) {
	    	return;
	    }
	    terminate_Activity(grab);
    	put=animateToTransform(transPlanet,300);
    	moveToBack();
		grabed=false;
    	}

	private PPath getPlanet() {
	    if (planet==null) {
	        // The surface is built once from the current properties; later calls return the same
	        // node even if the properties have changed since.
	        planet=createSurface(getDiameter(),
	        		getColorProperty("planetColor"),
	        		getColorProperty("stripesColor"),
	        		getIntProperty("planetStripes"));
	    }
	    return planet;
	}
	
	private PPath createSurface(int diameter, Color pc, Color sc, int stripes) {
	    double x=-diameter/2;
	    double y=-diameter/2;
	
	    PPath surface = new PPath(new Ellipse2D.Double(x, y, diameter, diameter),
	    		null);
	
	    surface.setStrokePaint(null);
	    if (stripes>0){
	        // All operands are ints, so diameter 20 with 4 stripes gives 20/4/2 = 2, and the
	        // cyclic gradient runs from the planet colour at y = -10 to the stripe colour at y =
	        // -8, then repeats.
	        double y2=y+(diameter)/stripes      // Diameter per stripes
	        				 /2;      // Each stripe should consist out of 2 subStripes
	        // Dual stripes with equal color on start and end of gradient are tiled automatically
	        surface.setPaint(new GradientPaint((float)x,(float)y,pc,(float)x,(float)y2,sc,true));
	    } else {
	        surface.setPaint(pc);
	    }
	    return surface;
	}

	@Override
	public boolean intersects(Rectangle2D aBounds) {
		// Hit tests use the bounds of the surface child rather than the node's own bounds.
		return  getPlanet().getFullBoundsReference().intersects(aBounds);
	}
}
