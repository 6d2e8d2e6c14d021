package torriLio.abstractDataClasses;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import torriLio.Settings;

/**
 * This class contains general methods and variables for all metaphors.<br>
 * Each subclass implements at least one metaphor (see Visualization subclasses).
 */
@SuppressWarnings("serial")
public abstract class AbstractMetaphor extends PNode {
	protected HashMap<String, Object> properties = new HashMap<String, Object>();
	private AbstractVisualization visualization; //the visualization this metaphor belongs to

	public AbstractMetaphor( AbstractVisualization visualization ) {
		super();
		// visualization must be assigned before initialize(), which reads its property defaults.
		this.visualization = visualization;
		// This runs inside the constructor, before subclass field initializers have run.
		initialize();
	}
	
	/**
	 * Initialization of the metaphor with property defaults
	 */
	private void initialize() {
		//disable picking of children
		this.setChildrenPickable( false );		
		
		//insert values from property defaults
		initProperties( visualization.getMetaphorProperties() );
	}
	
	/**
	 * @return the visualization this metaphor belongs to
	 */
	public AbstractVisualization getVisualization() {
		return visualization;
	}

	/**
	 * Sets the TreeMap with defaults as entry for the properties HashMap
	 * @param metaphorProperties
	 */
	protected void initProperties( TreeMap<String, AbstractProperty<?>> metaphorProperties ) {
		Iterator< Map.Entry< String, AbstractProperty<?> > > i = metaphorProperties.entrySet().iterator();
		Map.Entry< String, AbstractProperty<?> > e;
		
		//insert defaults
		while( i.hasNext() ) {
			e = i.next();
			// setProperty ignores null, so a property whose init value is null gets no entry.
			setProperty( e.getKey(), e.getValue().getInitValue() );
		}
	}
	
	private Object getProperty( String name ) {
		// The name must be declared by the visualization; otherwise null is returned even if the
		// map holds a value.
		if( visualization.getProperty( name ) == null ) {
			Settings.log.error( "Property " + name + " does not exist: getProperty() in " + this.getClass().getCanonicalName() );
			return null;
		}
		return properties.get( name );
	}
	
	protected Boolean getBitProperty( String name ) {
		Boolean temp;
		try {
			// A value of another type makes the cast fail; the error is printed and null returned.
			// Null also means an unknown name.
			temp = (Boolean)getProperty( name );
		}
		catch( Exception e ) {
			System.out.println("Error reading BitProperty " + name + " : " + e );
			temp = null;
		}
		return temp;
	}

	protected Integer getIntProperty( String name ) { 
		Integer temp;
		try {
			temp = (Integer)getProperty( name );
		}
		catch( Exception e ) {
			System.out.println("Error reading IntProperty " +  name + " : " + e );
			temp = null;
		}
		return temp;
	}

	protected String getTextProperty( String name ) { 
		String temp;
		try {
			temp = (String)getProperty( name );
		}
		catch( Exception e ) {
			System.out.println("Error reading TextProperty: " + name + " : " + e );
			temp = null;
		}
		return temp;
	}

	protected Color getColorProperty( String name ) { 
		Color temp;
		try {
			temp = (Color)getProperty( name );
		}
		catch( Exception e ) {
			System.out.println("Error reading ColorProperty: " + name + " : " + e );
			temp = null;
		}
		return temp;
	}

	protected URL getLinkProperty( String name ) {
		URL temp;
		try {
			temp = (URL) getProperty( name );
		} catch (Exception e) {
			System.out.println("Error reading LinkProperty: " + name + " : " + e);
			temp = null;
		}
		return temp;
	}

	protected Enum<?> getListProperty( String name ) {
		Enum<?> temp;
		try {
			temp = (Enum<?>) getProperty( name );
		}
		catch( Exception e ) {
			System.out.println("Error reading ListProperty: " + name + " : " + e );
			temp = null;
		}
		return temp;
	}
	
	public void setProperty( String name, Object value ) {
		// A null value is ignored, so a property cannot be cleared by setting null.
		if(value == null) return;
		this.properties.put(name, value);
	}

	public HashMap<String, Object> getProperties() {
		return properties;
	}

	public int getTreeIndex() {
		// Unboxing throws NullPointerException if the index property is missing or not an Integer.
		return getIntProperty(Settings.INDEX_PROPERTY_NAME);
	}

	@Override
	public boolean setBounds( double x, double y, double width, double height ) {
		if (super.setBounds(x, y, width, height))
			return true;
		else
			return false;
	}

	/**
	 * Returns true if this metaphor intersects with aBounds.
	 *
	 * @param aBounds - bounds of area to intersect with
	 * @return true if this metaphor intersects with aBounds.
	 */
	public boolean intersects( Rectangle2D aBounds ) {
		// This always returns false, whatever the bounds.
		return false;
	}

    public void paint( PPaintContext aPaintContext ) {
    }
}
