/*
 * Shows four rotary knobs over a background image and turns their positions into one component
 * value, with one decimal digit per knob, scaled by the current Range. setValue splits a value
 * into knob indices through Range.getKnobValues; mouse presses, drags, releases and wheel turns
 * move a single knob; and each path recomputes the value from all four indices through
 * Range.getValue. Value changes go straight to the registered PropertyChangeListeners as "value"
 * events. The component type only sets the unit shown in the knob titles.
 */
package com.evtatix.client.components.passives;

import com.evtatix.client.util.ImageLoader;
import com.evtatix.client.util.ValueFormatter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Editor for variable passive components (resistors, capacitors, and inductors).
 * 
 */
public class VariableComponentEditor extends JComponent {
    /**
     * Loaded by the first editor created and shared by all of them; paint swaps it once for a copy
     * in the screen's native format.
     */
    private static BufferedImage background;

    /**
     * X centers used to center each knob's title, ordered left to right like the knobs array and
     * knobTitles.
     */
    private static final int[] KNOB_CENTERS = new int[] { 113, 282, 452, 622 };
    private static final Font TITLE_FONT = new Font("Dialog", Font.BOLD, 14);

    /**
     * knob1 is the leftmost knob and holds the thousands digit; knob4 is the rightmost and holds
     * the units digit.
     */
    private Knob knob1 = new Knob(61, 80);
    private Knob knob2 = new Knob(229, 81);
    private Knob knob3 = new Knob(400, 80);
    private Knob knob4 = new Knob(570, 81);

    private Knob[] knobs = new Knob[] { knob1, knob2, knob3, knob4 };

    private String[] knobTitles = new String[4];
    /**
     * A value of -1 means the title must be re-centered on the next paint, because its text width
     * is unknown until a font is available.
     */
    private int[] knobTitlePos = new int[4];

    private Range range;
    private double value;

    private PassiveComponentType componentType;
    
    private static boolean converted = false;

    public VariableComponentEditor() {
        if (background == null) {
            background = ImageLoader.loadImage("com.evtatix.client.components.passives", "background.jpg");
        }
        setOpaque(true);
        setPreferredSize(new Dimension(background.getWidth(), background.getHeight()));
        MouseHandler h = new MouseHandler();
        addMouseListener(h);
        addMouseMotionListener(h);
        addMouseWheelListener(h);
        // The type has to be set before setRange, because setRange builds the titles from the
        // type's units; setRange must run before setValue, which needs the range to split the
        // value.
        componentType = PassiveComponentType.RESISTOR;
        setRange(Range.getRange(0));
        setValue(0.0);
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        if (!converted) {
            BufferedImage temp = g2d.getDeviceConfiguration().createCompatibleImage(
                    background.getWidth(), background.getHeight());
            Graphics2D g2d2 = temp.createGraphics();
            g2d2.drawImage(background, 0, 0, null);
            g2d2.dispose();
            background = temp;
            converted = true;
        }
        g2d.drawImage(background, 0, 0, null);
        for (Knob k : knobs) {
            k.paint(g2d);
        }

        // Every title uses the same baseline. Each x position is measured once: for example, a
        // title 40 pixels wide over the first knob starts at 113 - 20 = 93.
        int y = 56;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setFont(TITLE_FONT);
        for (int i = 0; i < knobTitles.length; i++) {
            if (knobTitlePos[i] < 0) {
                int w = g.getFontMetrics().stringWidth(knobTitles[i]);
                knobTitlePos[i] = KNOB_CENTERS[i] - w / 2;
            }
            g2d.drawString(knobTitles[i], knobTitlePos[i], y);
        }
    }

    /**
     * Returns the first knob whose ellipse contains the point, or null if the point is between
     * knobs.
     */
    private Knob findKnob(int x, int y) {
        for (Knob k : knobs) {
            if (k.hitTest(x, y)) {
                return k;
            }
        }
        return null;
    }

    /**
     * Returns the current value of the component.
     * 
     * @return the current value of the component.
     */
    public double getValue() {
        return value;
    }

    /**
     * Sets the current value of the component.
     * 
     * @param value
     *            the value of the component.
     */
    public void setValue(double value) {
        // getKnobValues rounds abs(value) to whole steps of the range. At power 0, 1234 gives
        // {1,2,3,4}: knob1 gets the thousands digit and knob4 gets the units digit. setIndex keeps
        // each index between 0 and 10.
        int[] idxs = range.getKnobValues(value);
        knob1.setIndex(idxs[0]);
        knob2.setIndex(idxs[1]);
        knob3.setIndex(idxs[2]);
        knob4.setIndex(idxs[3]);
        // The stored value is rebuilt from the knob indices, so it ends up as the rounded,
        // non-negative value the knobs can show.
        updateValue();
        repaint();
    }

    private void updateValue() {
        double oldValue = getValue();
        // Range.getValue takes its units argument first, so the knobs are passed in reverse order.
        // Indices 4,3,2,1 for knob4..knob1 give 4 + 30 + 200 + 1000 = 1234.
        double newValue = value = range.getValue(knob4.getIndex(), knob3.getIndex(),
                knob2.getIndex(), knob1.getIndex());
        if (newValue != oldValue) {
            value = newValue;
            fireValueChanged(oldValue, newValue);
        }
    }

    /**
     * Returns the current type of component.
     * 
     * @return the current type of component.
     */
    public PassiveComponentType getComponentType() {
        return componentType;
    }

    /**
     * Sets the current type of component.
     * 
     * @param componentType
     *            the component type.
     * @throws NullPointerException
     *             if the component type is null.
     */
    public void setComponentType(PassiveComponentType componentType) {
        if (componentType == null) {
            throw new NullPointerException("componentType was null");
        }
        this.componentType = componentType;
        updateTitles();
        // The old and new values are equal. fireValueChanged calls each listener directly, so
        // listeners still receive the event when only the unit changes.
        fireValueChanged(value, value);
        repaint();
    }

    private void fireValueChanged(double oldValue, double newValue) {
        PropertyChangeEvent ev = new PropertyChangeEvent(this, "value", oldValue, newValue);
        // Each listener is called in turn on the calling thread, with no check that the old and
        // new values differ.
        for (PropertyChangeListener l : getListeners(PropertyChangeListener.class)) {
            l.propertyChange(ev);
        }
    }

    /**
     * Returns the current range of values.
     * 
     * @return the current range of values.
     */
    public Range getRange() {
        return range;
    }

    /**
     * Sets the current range of values.
     * 
     * @param range
     *            the range.
     * @throws NullPointerException
     *             if the range is null.
     */
    public void setRange(Range range) {
        if (range == null) {
            throw new NullPointerException("range was null");
        }
        this.range = range;
        updateTitles();
        // The knob positions stay the same and only the scale changes. At power 0, knobs reading
        // 12 become 120 at power 1.
        updateValue();
        repaint();
    }

    private void updateTitles() {
        // The rightmost title (index 3) shows the smallest increment, matching knob4, which holds
        // the units digit.
        knobTitles[3] = format(range.getKnob1Increment());
        knobTitles[2] = format(range.getKnob2Increment());
        knobTitles[1] = format(range.getKnob3Increment());
        knobTitles[0] = format(range.getKnob4Increment());
        Arrays.fill(knobTitlePos, -1);
    }

    private String format(double value) {
        // Adding an empty string turns the unit character into a String.
        return ValueFormatter.format(value, componentType.getUnits() + "");
    }

    private class MouseHandler extends MouseAdapter {
        /**
         * Holds the knob that the current left-button press is turning, so drag and release events
         * keep going to it even after the pointer leaves its ellipse.
         */
        private Knob draggingKnob = null;

        @Override
        public void mousePressed(MouseEvent e) {
            // An unfinished drag is ended before a new press starts another one.
            if (draggingKnob != null) {
                draggingKnob.mouseReleased(e.getX(), e.getY());
                draggingKnob = null;
            }
            if (SwingUtilities.isLeftMouseButton(e)) {
                Knob k = findKnob(e.getX(), e.getY());
                if (k != null) {
                    k.mousePressed(e.getX(), e.getY());
                    draggingKnob = k;
                }
            }
            repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (draggingKnob != null) {
                draggingKnob.mouseDragged(e.getX(), e.getY());
                knobAdjusted(draggingKnob);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Only a left-button release ends the drag. The knob applies one last drag step, with
            // the release position, before it is let go.
            if (draggingKnob != null && SwingUtilities.isLeftMouseButton(e)) {
                draggingKnob.mouseReleased(e.getX(), e.getY());
                knobAdjusted(draggingKnob);
                draggingKnob = null;
            }
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            Knob k = findKnob(e.getX(), e.getY());
            if (k != null) {
                // The wheel rotation count moves the knob by that many steps. setIndex keeps the
                // index between 0 and 10, so turning past either end changes nothing and fires no
                // event.
                k.rotate(e.getWheelRotation());
                knobAdjusted(k);
            }
        }

        private void knobAdjusted(Knob k) {
            // Knob steps change the value by that knob's increment. At power -3, one step of knob2
            // changes it by 0.1.
            if (k.valueChanged()) {
                double oldValue = value;
                value = range.getValue(knob4.getIndex(), knob3.getIndex(), knob2.getIndex(),
                        knob1.getIndex());
                PropertyChangeEvent ev = new PropertyChangeEvent(VariableComponentEditor.this, "value", oldValue, value);
                for (PropertyChangeListener l : getListeners(PropertyChangeListener.class)) {
                    l.propertyChange(ev);
                }
                repaint();
            }
        }
    }
}
