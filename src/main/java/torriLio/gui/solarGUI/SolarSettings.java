/*
 * Default values shared by the solar view: the initial property values that SolarSystem registers,
 * the background colour that planet colours may not equal, and the sun colour and sizes.
 */
package torriLio.gui.solarGUI;

import java.awt.Color;

public class SolarSettings {
    static int initDistance = 100;
    static int initAngle = 0;
    static int initDiameter = 20;
    static Color initPlanetColor = Color.BLUE;
    static Color initStripesColor = Color.CYAN;
    static int initStripes = 4;

    static Color spaceBGColor = Color.BLACK;
    static Color sunColor = lightness(Color.YELLOW, 1.5);
    static int initSunSize = 80;
    static float sunSizeFactor = 1.5f;

    static int maxTextLineLength = 50;
    
    /**
     * Each channel is multiplied and clamped to 0..255, so yellow times 1.5 stays (255, 255, 0);
     * the result is opaque, and any alpha in c is dropped.
     */
    public static Color lightness(Color c, double factor) {
    	return new Color(
    			Math.max(Math.min((int) (c.getRed() * factor), 255),0),
    			Math.max(Math.min((int) (c.getGreen() * factor), 255),0),
    			Math.max(Math.min((int) (c.getBlue() * factor), 255),0));}
}
