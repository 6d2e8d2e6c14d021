/*
 * Lays out book metaphors in rows on a drawn wooden shelf inside a Piccolo canvas and handles
 * mouse zoom, panning, hovering and clicking. Calls must come in order: init clears the layout
 * state, insertMetaphors places books left to right and starts a new row when the next book would
 * reach the shelf width, and finishGraphics then draws the boards around the finished rows. The
 * fields x, y, row, rows, maxRowWidth, maxBookDepth and lastNode carry layout state between these
 * calls. The bookOpen flag, set from outside, changes what the mouse handlers do.
 */
package torriLio.gui.shelfGUI;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PDragSequenceEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractMetaphor;
import torriLio.abstractDataClasses.AbstractVisualization;
import torriLio.dataSources.xml.XMLTree;

public class BookShelf extends AbstractVisualization {

    
	/**
	 * While true, hovering neither grabs nor puts books, and a left click opens the details link
	 * of the open book instead of turning a book.
	 */
	private Boolean bookOpen = false;    

    /**
     * Finished rows, each already shifted down by addRow to its final vertical offset.
     */
    private List<PNode> rows = new ArrayList<PNode>();

    private PNode shelf = new PNode();
    
    /**
     * Row currently being filled by insertMetaphors; it is moved into rows only by addRow.
     */
    private PNode row = new PNode();
    /**
     * Horizontal position for the next book in the current row, advanced by thickness plus
     * bookSpace per book.
     */
    private int x = 0;    
    private int maxRowWidth = 0;
    private int maxBookDepth = 0;
    /**
     * Running vertical offset: accumulated by addRow while books are inserted, then reset and
     * rebuilt by drawShelf to place the boards.
     */
    private double y = 0;
    /**
     * Most recently inserted book, kept across insertMetaphors calls so each new book is linked as
     * the next node of the previous one.
     */
    private Book lastNode = null;
    
    private PCanvas mainCanvas = null;
    
  
    public BookShelf(String type) {
        super(type);
        createProperties();
        init();
    }
    
    protected void createProperties() {
        
        // Initializing the settings        
        createProperty("textFront", String.class, "Text on front page", "");
        // allAdded collects whether each addRestriction call returned true; properties created
        // without a restriction do not take part in it.
        boolean allAdded = createProperty("headerFront", String.class, "Header (single line) on front page", "").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxTextLineLength);
        allAdded &= createProperty("footerFront", String.class, "Footer (single line) on front page", "").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxTextLineLength);
        allAdded &= createProperty("textSpine", String.class, "Text on spine", "").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxSpineTextLength);
        allAdded &= createProperty("headerSpine", String.class, "Header (single line) on spine", "").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxTextLineLength);
        allAdded &= createProperty("footerSpine", String.class, "Footer (single line) on spine", "").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxTextLineLength);
        createProperty("textInside", String.class, "Text on first page (inside)", "");
        allAdded &= createProperty("headerInside", String.class, "Header (single line) on first page (inside)", "").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxTextLineLength);
        allAdded &= createProperty("footerInside", String.class, "Footer (single line) on first page (inside)", "").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxTextLineLength);
        
        allAdded &= createProperty("detailsText", String.class, "Text (single line) for details link (inside)", "Click for details").addRestriction(Settings.restriction.MAX_LENGTH, ShelfSettings.maxTextLineLength);
        createProperty("detailsURL", URL.class, "Link openend when clicked on open book", null);
        
        

        createProperty("frontImageSmallURL", URL.class, "Image on cover when book in shelf", null);
        createProperty("frontImageLargeURL", URL.class, "Image on cover when book picked (loaded when picked first time)", null);
        
        allAdded &= createProperty("bookWidth", Integer.class, "Width of book", ShelfSettings.initWidth).addRestriction(Settings.restriction.BETWEEN, ShelfSettings.minWidth, ShelfSettings.maxWidth);
        allAdded &= createProperty("bookHeight", Integer.class, "Height of book", ShelfSettings.initHeight).addRestriction(Settings.restriction.BETWEEN, ShelfSettings.minHeight, ShelfSettings.maxHeight);
        allAdded &= createProperty("bookZPos", Integer.class, "Position of book ", 0).addRestriction(Settings.restriction.BETWEEN, ShelfSettings.minZPos, ShelfSettings.maxZPos);
        allAdded &= createProperty("bookThickness", Integer.class, "Thickness of book", ShelfSettings.initThickness).addRestriction(Settings.restriction.BETWEEN, ShelfSettings.minThickness, ShelfSettings.maxThickness);
        allAdded &= createProperty("bulgeFactor", Integer.class, "Bulge factor of book", ShelfSettings.initBulgeFactor).addRestriction(Settings.restriction.NOT_NEGATIVE);

        createProperty("bindingType", ShelfSettings.BindingType.class, "Type of book (use UNKNOWN to mark books with red spine)", ShelfSettings.BindingType.DEFAULT);
        createProperty("spineColor", Color.class, "Color of book spine (always red for bindingType UNKNOWN)", ShelfSettings.initSpineColor);
        createProperty("coverColor", Color.class, "Color of book front (only used when no image provided)", ShelfSettings.initCoverColor);
        createProperty("autoSize", Boolean.class, "Use aspect ration of image for book size correction (except bindingType CD)", true);

        if (!allAdded) {
            Settings.log.error("Not all restrictions could be added in " + this.getClass().getCanonicalName());
        }

    }
    
    /**
     * Clears the metaphors, rows, row and size maxima, y and the book chain, then empties the
     * output, so the next insertMetaphors starts a new first row.
     */
    public void init() {
        metaphors.clear();
        row = new PNode();
        rows.clear();  

        lastNode = null;
        maxRowWidth = 0;
        maxBookDepth = 0;

        y = 0;

        resetOutput();
    }

    /**
     * Only the shelf node and the layer contents are replaced; rows are kept so drawShelf can add
     * them to the layer again.
     */
    public void resetOutput() {    
        shelf = new PNode();
        getLayer().removeAllChildren();
    }
    
    public Book getNewMetaphor() {
        return new Book(this);
    }

    public PBounds getBounds() {
        return getMainCanvas().getCamera().getViewBounds();
    }

    /**
     * toCenter is converted from global to camera-local coordinates before the camera animates to
     * center on it; false means the view is centered without scaling to fit.
     */
    public void setCenterZoom(PBounds toCenter, int duration) {
    	getMainCanvas().getCamera().globalToLocal(toCenter);
    	getMainCanvas().getCamera().animateViewToCenterBounds(toCenter, false, duration);
    }

    public void setBookOpen(Boolean open) {
        bookOpen = open;
    }
        
    /**
     * Builds the canvas on first use and swaps Piccolo's default pan and zoom handlers for the
     * custom wheel zoom, hover and drag handlers below.
     */
    protected PCanvas getMainCanvas() {
        if (mainCanvas == null) {

            mainCanvas = new PCanvas();

            mainCanvas.removeInputEventListener(mainCanvas.getPanEventHandler());
            mainCanvas.removeInputEventListener(mainCanvas.getZoomEventHandler());
            mainCanvas.addInputEventListener(new PBasicInputEventHandler() {
             	// Node picked on the last mouse enter; mouseExited puts back that book, not the
             	// node under the pointer at exit.
             	PNode n;
            	    	 
                 { setEventFilter(new PInputEventFilter(1516)); }

                 // Zooms about the current view center by zoomFactor raised to zoomDirection times
                 // the wheel rotation, so one notch scales by zoomFactor and the opposite notch by
                 // its inverse.
                 public void mouseWheelRotated(PInputEvent e) {
                     Point2D om = mainCanvas.getCamera().getViewBounds().getCenter2D();
                     mainCanvas.getCamera().scaleViewAboutPoint(
                    		 Math.pow(Settings.zoomFactor,Settings.zoomDirection*e.getWheelRotation()),
                    		 om.getX(), 
                    		 om.getY()  
                    		 );
                     e.setHandled(true);
                 }
                 // Hovering grabs a book only while the canvas has focus and no book is open.
                 public void mouseEntered(PInputEvent e) {
                	 if (!mainCanvas.hasFocus() || bookOpen) {
                		 return;
                	 }
         
                	 n = e.getPickedNode();
                	 
                     if (n instanceof Book){
                    	 Book b = (Book)n; 
                    	 b.grabBook();
                     }       	
                 }              
                 public void mouseExited(PInputEvent e) {
                	 // n is null until the first mouseEntered, so an exit before any enter does
                	 // nothing.
                	 if (!mainCanvas.hasFocus() || n == null || bookOpen) {
                		 return;
                	 }
                	 if (n instanceof Book) {
                		 Book b = (Book)n;
                		 b.putBook();
                	 }
                 }
             });
            
            mainCanvas.addInputEventListener(new PDragSequenceEventHandler() {
            	
            	PNode n;
            	
            	
            	@Override
                protected void startDrag(PInputEvent e) {
                	super.startDrag(e);
                }
   
                // Each drag step moves the camera view by the mouse delta, which gives panning in
                // place of the removed default pan handler.
                protected void drag(PInputEvent e) {
                	PDimension dim = e.getDelta();
                	mainCanvas.getCamera().translateView(dim.getWidth(), dim.getHeight());
                    super.drag(e);
                }

                // Any click on a book first selects its entry in the XML tree; then a left click
                // turns the book when none is open, or opens the details link when this book is
                // the open one, and any other button puts the book back.
                public void mouseClicked(PInputEvent e) {
                	n = e.getPickedNode();
					
                	if (n instanceof Book){
                   		Book b = (Book)n;
                	   	XMLTree.selectNode(b.getTreeIndex());
                	   	if (e.isLeftMouseButton()) {
                	   		if (!bookOpen)
                	   			b.turnBook();
                	   		else if (b.isOpen())
                	   			openURL(b.getDetailsURL());
                	   	} else {
                	   		b.putBook();
                	   	}
                	}
                	// The click is marked handled even when no book was picked.
                	e.setHandled(true);
                }
                
             });
            
            
        }
        return mainCanvas;
    }

    /**
     * resetOutput must run before drawShelf so the old shelf node is gone before the new one and
     * the rows are added to the layer, and the repaint calls follow so the new layout is shown.
     */
    public void finishGraphics() {
       
      resetOutput();
      drawShelf();
        
        getLayer().invalidatePaint();
        updatePanes();
        getLayer().validateFullPaint();
    }
    
     private void drawShelf() {        
        // The last partly filled row has not been stored by insertMetaphors, so it is stored here
        // before drawing.
        if (row.getChildrenCount() > 0) {
            addRow();
        }
        
        // Example: widest row 1900 and bookSpace 40 give boardWidth 1940, and a maximum book depth
        // of 60 gives shelfDepth 80.
        int boardWidth = maxRowWidth + ShelfSettings.bookSpace;
        int shelfDepth = maxBookDepth + ShelfSettings.bookSpace/2;        
        
        
        // y restarts at zero and grows by the same step addRow used, so each board lands at the
        // vertical offset addRow gave its row.
        y = 0;
        // The top board is two side-board thicknesses wider than the rows and is shifted left by
        // one thickness to cover both sides; 2 minus shadowFactor is 1.15, so its top face is
        // lighter than the board color.
        PNode board = getBoard(boardWidth + 2 * ShelfSettings.shelfThickness, ShelfSettings.shelfThickness, shelfDepth, ShelfSettings.boardColor, 2 - ShelfSettings.shadowFactor);
        board.translate(-ShelfSettings.shelfThickness, y);
        shelf.addChild(board);
        
		for (ListIterator<PNode> li = rows.listIterator(); li.hasNext();) {
			row = li.next();
			
			// add row
            y += (row.getFullBoundsReference().height + ShelfSettings.shelfThickness + ShelfSettings.rowSpace);
	        
            // add row to layer
            getLayer().addChild(row);
            // Each row goes to the back of the layer; the shelf added last is moved behind all
            // rows, so books paint over the boards.
            row.moveToBack();

            // create board
            board = getBoard(boardWidth, ShelfSettings.shelfThickness, shelfDepth, ShelfSettings.boardColor, ShelfSettings.shadowFactor);
            board.translate(0, y);
            shelf.addChild(board);
            board.moveToBack();

        }

        // add side boards
        PNode sideBoard = getSideBoard((int)y+ShelfSettings.shelfThickness, ShelfSettings.shelfThickness, shelfDepth, ShelfSettings.boardColor, ShelfSettings.shadowFactor*ShelfSettings.shadowFactor);
        shelf.addChild(sideBoard);
        sideBoard.moveToBack();
        sideBoard = getSideBoard((int)y+ShelfSettings.shelfThickness, ShelfSettings.shelfThickness, shelfDepth, ShelfSettings.boardColor, 2 - ShelfSettings.shadowFactor);
        // The right board is moved past the board width and its own thickness so it sits at the
        // far end of the boards.
        sideBoard.translate(boardWidth + ShelfSettings.shelfThickness, 0);
        shelf.addChild(sideBoard);
        
        // set shelf bounds and add shelf to layer
        shelf.setBounds(0, 0, boardWidth, y);
        shelf.setPaint(ShelfSettings.shelfBGColor);
        // Shifting left by half of bookSpace (20) spreads the gap between books evenly across the
        // shelf.
        shelf.translate(-ShelfSettings.bookSpace/2, 0);
        getLayer().addChild(shelf);
        shelf.moveToBack();
        
    }
    
    /**
     * Example: a row 250 high with shelfThickness 10 and rowSpace 50 moves y down by 310, and the
     * row is placed there before it is stored.
     */
    private void addRow() {
        // add row
        y += row.getFullBoundsReference().height + ShelfSettings.shelfThickness + ShelfSettings.rowSpace;
        row.translate(0, y);        
        rows.add(row);
          
        // compute max row width
        maxRowWidth = Math.max((int)row.getFullBoundsReference().width, maxRowWidth); 
        
        // reset corrdinates
        x = 0;
        
        // create new row
        row = new PNode();           
    }
    
	protected void insertMetaphors(List<AbstractMetaphor> newBooks) {
        
		// Every element must be a Book, or the cast throws.
		for (ListIterator<AbstractMetaphor> li = newBooks.listIterator(); li.hasNext();) {
			Book b = (Book) li.next();
			
			// create book representation
			b.createBook();
			int thickness = b.getThickness();
			
            // add row if necessary and shift book
            if (x + thickness + ShelfSettings.bookSpace >= ShelfSettings.shelfWidth) {
                addRow();
            }
                
            // set book on correct position 
            int zpos = b.getZPos()/2;
            b.translate(x+zpos, -zpos);
            
            // add book to row           
            row.addChild(b);
            
            // set shelf index (for selection)
            b.setShelfIndex(row.indexOfChild(b));
            // Called only after the book has its final position in the row.
            b.saveTransformation();
            
            // advance x and compute max book depth
            x += thickness + ShelfSettings.bookSpace;
            // Depth is the book's full drawn width minus its thickness; the largest value sets how
            // deep the board tops are drawn.
            maxBookDepth = Math.max((int)b.getFullBoundsReference().width-thickness, maxBookDepth); 
            
            // set references
            if (lastNode != null) {
                lastNode.setNextNode(b);
            }
            lastNode = b;
        }
    }


	
    /**
     * Draws a front strip of width by thickness and, above it, a top face of the given depth; the
     * shear of -1 maps x to x minus y, so the back edge at y = -depth moves right by depth, which
     * gives the board a slanted perspective top.
     */
    private static PNode getBoard(int width, int thickness, int depth, Color boardColor, double shadowFactor) {

    	PNode board = new PPath(new Rectangle2D.Float(0,0,width,thickness),null);    	
    	PNode top = new PPath(new Rectangle2D.Float(0,-depth,width,depth),null);
    	top.setPaint(ShelfSettings.lightness(boardColor, shadowFactor));
    	top.setTransform(AffineTransform.getShearInstance(-1, 0));
    	board.setPaint(boardColor);
    	board.addChild(top);
    	
    	return board;
    }

    /**
     * The front strip lies left of x = 0; the side face of the given depth is sheared so y becomes
     * y minus x, raising its far edge by depth to match the slant of the board tops.
     */
    private static PNode getSideBoard(int height, int thickness, int depth, Color boardColor, double shadowFactor) {
        
    	PNode board = new PPath(new Rectangle2D.Float(-thickness,0,thickness,height),null);    	
    	PNode top = new PPath(new Rectangle2D.Float(0,0,depth,height),null);
    	top.setPaint(ShelfSettings.lightness(boardColor, shadowFactor));    	
    	top.setTransform(AffineTransform.getShearInstance(0, -1));
       	board.setPaint(boardColor);
    	board.addChild(top);
        
        return board;
    }
    
    /**
     * Sizes the canvas and its preferred size to the full bounds of the layer, so the whole shelf
     * fits into the canvas's size.
     */
    public void resetSize() {
		Dimension dM = new Dimension();
		dM.setSize(getMainCanvas().getLayer().getFullBounds().getSize());
		getMainCanvas().setSize(dM);
		getMainCanvas().setPreferredSize(dM);
    }
}
