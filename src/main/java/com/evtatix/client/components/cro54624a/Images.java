/*
 * Loads the 54624A oscilloscope's images from the classpath into shared static fields. load fills
 * each field while the class initializes, in the order written, so the first use of any image
 * field loads all twenty. A failed load shows an error dialog and ends the process.
 */
package com.evtatix.client.components.cro54624a;

import com.evtatix.client.util.ImageLoader;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * This class provides access to the Images used by the 54624A
 * Oscilloscope Simulation.
 */
public final class Images {
    
    /**
     * A compile-time constant, so reading it does not initialize the class or load any image.
     */
    public static final String BASE_PACKAGE =
            "com.evtatix.client.resources.cro54624a";
    
    /**
     * Private constructor, so the class is used only through its static fields.
     */
    private Images() {
    }
    
    /**
     * Reads name from a fixed resource folder, resolved through ImageLoader's class loader. Any
     * exception, such as one from a missing resource, shows a modal error dialog and calls
     * System.exit(1).
     */
    private static BufferedImage load(String name) {
        try {
            return ImageIO.read(ImageLoader.class.getResource(
                    "/com/evtatix/client/resources/cro54624a/" + name));
            
        } catch (Exception ex) {
            
            JOptionPane.showMessageDialog(null,
                    "Unable to load image resource. The application must exit.",
                    "EvtaTix",
                    JOptionPane.ERROR_MESSAGE);
            
            System.exit(1);
            
            // Present only to satisfy the compiler, since System.exit does not return normally.
            return null;
        }
    }
    
    /**
     * These initializers can call load wherever it is declared, because it is a static method
     * rather than a field.
     */
    public static final BufferedImage triggerUp = load("triggerUp.gif");
    
    public static final BufferedImage triggerDown = load("triggerDown.gif");
    
    public static final BufferedImage polarityPositive = load("polarityPositive.gif");
    
    public static final BufferedImage polarityNegative = load("polarityNegative.gif");
    
    public static final BufferedImage returnIcon = load("return.gif");
    
    public static final BufferedImage qualifierGreaterThanLit = load("qualifierGreaterThan_lit.gif");
    
    public static final BufferedImage qualifierGreaterThanDim = load("qualifierGreaterThan_dim.gif");
    
    public static final BufferedImage qualifierLessThanLit = load("qualifierLessThan_lit.gif");
    
    public static final BufferedImage qualifierLessThanDim = load("qualifierLessThan_dim.gif");
    
    public static final BufferedImage groundReference1 = load("groundReference1.gif");
    
    public static final BufferedImage groundReference2 = load("groundReference2.gif");
    
    public static final BufferedImage groundReference3 = load("groundReference3.gif");
    
    public static final BufferedImage groundReference4 = load("groundReference4.gif");
    
    public static final BufferedImage knobIndicatorDim = load("knob_indicator_dim.png");
    
    public static final BufferedImage knobIndicatorLit = load("knob_indicator_lit.png");
    
    public static final BufferedImage tickMark = load("tickmark.png");
    
    public static final BufferedImage trigLevelIndicator = load("trigLevel.gif");
    
    public static final BufferedImage trigReferenceIndicator = load("trigReference.gif");
    
    public static final BufferedImage messageBackground = load("message.png");
    
    public static final BufferedImage toolbarTop2 = load("toolbar_top_2.png");
    
}
