/*
 * Holds the package-wide default sizes, limits, colors and layout spacing for the shelf view as
 * mutable static fields, along with two color helpers. BookShelf reads the limits to restrict its
 * properties and the spacing and board colors to lay out rows and boards.
 */
package torriLio.gui.shelfGUI;

import java.awt.Color;

public class ShelfSettings {
    
    /**
     * UNKNOWN marks books drawn with a red spine, according to the property description in
     * BookShelf.
     */
    enum BindingType {UNKNOWN, HARDCOVER, PAPERBACK, CD, DEFAULT}  
    
    // Initial valus for setting property fields
    static int initWidth = 176;
    static int initHeight = 250;
    static int initThickness = 25;
    static int initBulgeFactor = 5;
    static Color initCoverColor = lightness(Color.GRAY, 1.2);
    static Color initSpineColor = lightness(Color.GRAY, 1.2);
    
    // Values for CD cover
    static int widthCD = 150;
    static int heightCD = 130;
    static int thicknessCD = 15;
    static int barWidthCD = 15;
    static int fontSizeCD = 8;
    static Color colorCD = lightness(Color.LIGHT_GRAY, 1.1);
    static Color barColorCD = lightness(Color.ORANGE, 0.25);
    
    /**
     * Example of the main layout values: a 2000-wide row holds books while x plus thickness plus
     * bookSpace stays below 2000, and each new row moves down by its height plus 10 plus 50.
     */
    static int space = 10;
    static int thinValue = 30; 
    
    // Restriction limits on paint value fields
    static int minWidth = 50;
    static int maxWidth = 250;
    static int minZPos = -100;
    static int maxZPos = 100;
    static int minHeight = 50;
    static int maxHeight = 400;
    static int minThickness = 14;
    static int maxThickness = 150;
    
    // Values used to paint spine & spine text
    static int fontSize = 11;
    static int fontSizeLineMax = 25;
    static int spineColorX = 10;
    static int spineColorY = 10;

    static double frontPerspective = 0.1;
    static double shadowFactor = 0.85;
    static double openFillFactor = 0.75;
    
    // Limits for property restrictions
    static int maxTextLineLength = 50;
    static int maxSpineTextLength = 100;
    
    // Values used to paint
    static Color textColor = Color.BLACK;
    static Color linkColor = Color.BLUE;
    static Color pageColor = new Color(255, 255, 240);   
    
    // General parameters for shelf
    static int shelfWidth = 2000; 
    static int bookSpace = 40;
    static int shelfThickness = 10;
    static Color boardColor = lightness(Color.ORANGE, 0.6);
    static Color shelfBGColor = lightness(Color.GRAY, 1.0);
    static int rowSpace = 50;
    
    static int cdHole = 30;

    /*
     * Util methods
     */
	
    
    public static Color lightness(Color c, double factor) {
      // Scales each channel and clamps it to 0..255: GRAY (128,128,128) times 1.2 gives
      // (153,153,153), and ORANGE (255,200,0) times 0.6 gives (153,120,0).
      return new Color(
    		  Math.max(Math.min((int)(c.getRed() * factor),255),0),
              Math.max(Math.min((int)(c.getGreen() * factor),255),0),
              Math.max(Math.min((int)(c.getBlue() * factor),255),0));
    }
    
    // Get the correct constrasting color
    public static Color getContrastingColor(Color c){ 
    	// Returns black when the HSB brightness is above 0.7 and white otherwise: pageColor has
    	// brightness 1.0 and gets black, while the board color (153,120,0) has brightness 0.6 and
    	// gets white.
    	Color lightColor = Color.WHITE;  
    	Color darkColor = Color.BLACK;
    	float middleBrightness = 0.7f;
     	float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
    	if (hsb[2] > middleBrightness) {
    		return darkColor;
    	} else {
    		return lightColor;
    	}
    }
    
    
   
}
