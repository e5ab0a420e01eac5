package com.evtatix.client.components.cro54624a;

import com.evtatix.client.graphics.Button;
import com.evtatix.client.util.Icons;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
 * A special-purpose component to represent the state of the run/stop button.
 * It is lit in the running state, and dark in the stopped state.
 * The state of the button can also be <code>off</code>, in which case
 * nothing is painted.
 */
public class RunStopButton extends Button {
    
    /**
     * Loaded once and shared by all buttons. The run icon's size also sets the area used for the
     * stopped icon.
     */
    private static final Icon running = Icons.getIcon("cro54624a/run_lit.png");
    private static final Icon stopped = Icons.getIcon("cro54624a/run_stopped.png");

    /**
     * null means off: paint draws nothing and toString reports "off". Every button starts in this
     * state.
     */
    private Icon currentIcon = null;

    public RunStopButton(float x, float y) {
        super(false, false, x, y);
        // getWidth and getHeight read static icons that are loaded before any constructor runs, so
        // the ellipse matches the run icon.
        setShape(new Ellipse2D.Float(x, y, getWidth(), getHeight()));
    }

    @Override
    public float getWidth() {
        return running.getIconWidth();
    }

    @Override
    public float getHeight() {
        return running.getIconHeight();
    }

    /**
     * true shows the lit icon and false the dark one; either call leaves the off state.
     */
    public void setRunning(boolean state) {
        if (state)
            currentIcon = running;
        else
            currentIcon = stopped;
    }
    
    public void off() {
        currentIcon = null;
    }
    
    @Override
    public void paint(Graphics2D g) {
        if (currentIcon != null) {
            // Draw at the button's position, then undo the shift so later painting keeps its
            // origin.
            g.translate(getX(), getY());
            currentIcon.paintIcon(null, g, 0, 0);
            g.translate(-getX(), -getY());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RunStopButton[");
        if (currentIcon == null)
            sb.append("off");
        else if (currentIcon == running)
            sb.append("lit");
        else if (currentIcon == stopped)
            sb.append("stopped");
        sb.append("]");
        
        return sb.toString();
    }
    
}
