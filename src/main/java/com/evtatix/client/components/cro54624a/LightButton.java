/*
 * Draws a button's icon at its position only while the button is lit, and nothing when unlit; the
 * button's shape is an ellipse sized to the icon.
 */
package com.evtatix.client.components.cro54624a;

import com.evtatix.client.graphics.Button;
import com.evtatix.client.util.Icons;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

public class LightButton extends Button {
    
    private Icon icon;
    private boolean lit = false;
    
    public LightButton(String filename, float x, float y) {
        super(false, false, x, y);
        
        // The icon must be set before setShape, because getWidth and getHeight read it.
        icon = Icons.getIcon(filename);
        
        setShape(new Ellipse2D.Float(x, y, getWidth(), getHeight()));
    }
    
    public float getWidth() {
        return icon.getIconWidth();
        
    }
    
    public float getHeight() {
        return icon.getIconHeight();
        
    }
    
    public boolean isLit() {
        return lit;
    }
    
    public void setLit(boolean lit) {
        this.lit = lit;
    }
    
    public void paint(Graphics2D g) {
        if (isLit()) {
            // Translates to the button's position and back again, so the caller's Graphics2D
            // transform is left as it was.
            g.translate(getX(), getY());
            icon.paintIcon(null, g, 0, 0);
            g.translate(-getX(), -getY());
        }
    }
    
}
