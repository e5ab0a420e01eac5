package com.evtatix.client.components.passives;

import com.evtatix.client.util.ImageLoader;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 * Represents a single knob on the configurable resistor/capacitor/inductor in
 * the editor.
 * 
 */
class Knob {
    /**
     * Detent angles in radians for each index, measured clockwise from the top. There are eleven,
     * so indices run 0..10. They must stay increasing and below 2π for mouseDragged's comparisons
     * to hold.
     */
    private static final double[] angles = { 0.0, 0.42, 0.96, 1.53, 1.96, 2.54,
            3.09, 3.59, 4.2, 4.7, 5.25 };
    /**
     * Shared by all knobs. The first constructor loads it, and the first paint replaces it with a
     * device-compatible copy.
     */
    private static BufferedImage image;
    private static boolean converted = false;

    /**
     * The knob image rotated to each index, filled on demand in paint and shared by all knobs.
     */
    private static BufferedImage[] rotatedImages = new BufferedImage[angles.length];

    private int x;
    private int y;
    private Ellipse2D.Float bounds;
    protected boolean clockwise = true;
    protected boolean valueChanged = false;
    protected boolean dragging = false;
    protected double lastAngle;
    private int idx = 0;

    /**
     * Free-running drag angle in [0, 2π]. The index only moves when theta crosses a neighbouring
     * detent.
     */
    private double theta;

    /**
     * Creates a new knob.
     * 
     * @param x
     *            the x position of the knob.
     * @param y
     *            the y position of the knob.
     */
    public Knob(int x, int y) {
        if (image == null) {
            image = ImageLoader.loadImage("com.evtatix.client.components.passives", "knob.png");
        }
        this.x = x;
        this.y = y;
        bounds = new Ellipse2D.Float(x, y, image.getWidth(), image.getHeight());
    }

    /**
     * Rotates this knob. This should only be called from mouse handlers.
     * 
     * @param amount
     *            the amount to rotate.
     */
    public void rotate(int amount) {
        // Clears drag state; setIndex then sets valueChanged and clockwise. It clamps at the ends,
        // so amount 3 at index 9 stops at 10.
        valueChanged = false;
        dragging = false;
        if (amount != 0) {
            setIndex(idx + amount);
        }
    }

    /**
     * Wraps by one turn only, which is enough because theta starts in [0, 2π] and each step adds
     * at most π in magnitude.
     */
    protected double adjustAngle(double theta) {
        if (theta < 0.0) {
            theta += Math.PI * 2.0;
        } else if (theta > Math.PI * 2.0) {
            theta -= Math.PI * 2.0;
        }
        return theta;
    }

    /**
     * Shortest signed step, within [-π, π]. For example, lastAngle 6.2 and angle 0.1 give 0.1 -
     * 6.2 + 2π ≈ 0.18, a small clockwise move across the top.
     */
    protected double angleDifference(double lastAngle, double angle) {
        double dTheta = angle - lastAngle;
        if (dTheta > Math.PI) {
            return dTheta - Math.PI * 2.0;
        } else if (dTheta < -Math.PI) {
            return dTheta + Math.PI * 2.0;
        } else {
            return dTheta;
        }
    }

    protected double getAngle(float x, float y) {
        // make the point relative to the knob center with the y axis pointing
        // up, so the angle is measured clockwise from the top
        x -= this.x + bounds.width / 2.0f;
        y = -y + this.y + bounds.height / 2.0f;
        double d = Math.atan2(x, y);
        // Maps the angle into [0, 2π) to match the detent table.
        if (d < 0.0) {
            d += Math.PI * 2.0;
        }
        return d;
    }

    /**
     * Tests if this knob is at the specified coordinates.
     * 
     * @param x
     *            the x coordinate.
     * @param y
     *            the y coordinate.
     * @return true if this knob is at the specified coordinates, false if not.
     */
    public boolean hitTest(float x, float y) {
        return bounds.contains(x, y);
    }

    /**
     * Called from mouse handlers.
     * 
     * @param x
     *            the x value of the event.
     * @param y
     *            the y value of the event.
     */
    public void mousePressed(float x, float y) {
        // Only the starting angle is recorded. theta keeps its value, so the drag moves the knob
        // relative to where it already is.
        lastAngle = getAngle(x, y);
        dragging = true;
        valueChanged = false;
    }

    /**
     * Called from mouse handlers.
     * 
     * @param x
     *            the x value of the event.
     * @param y
     *            the y value of the event.
     */
    public void mouseDragged(float x, float y) {
        // valueChanged describes only this event, so it is cleared before every step.
        valueChanged = false;
        double currentAngle = getAngle(x, y);
        double dTheta = angleDifference(lastAngle, currentAngle);
        theta = adjustAngle(theta + dTheta);
        lastAngle = currentAngle;

        // Direction comes from this event's delta alone, and a zero delta counts as
        // counterclockwise.
        clockwise = dTheta > 0.0;
        // At the last index a clockwise turn does nothing. It steps down only once theta lies
        // between angles[8] and angles[9], so wrapping past 2π to a small theta never matches.
        if (idx == angles.length - 1) {
            if (!clockwise && theta < angles[angles.length - 2] && theta > angles[angles.length - 3]) {
                idx--;
                valueChanged = true;
            }
        }
        else if (idx == 0) {
            if (clockwise && theta > angles[1] && theta < angles[2]) {
                idx++;
                valueChanged = true;
            }
        }
        else if (clockwise) {
            // At most one step per event, even if theta passed several detents.
            if (theta > angles[idx + 1]) {
                idx++;
                valueChanged = true;
            }
        }
        else { // counterclockwise rotations need special handling because of the jump between 0 and 2PI
            // Reaching index 0 means crossing the top. After adjustAngle, theta then lies just
            // under 2π, so any value above 3π/2 counts as crossed.
            if (idx == 1) {
                if (theta < angles[0] || theta > 3.0 / 2.0 * Math.PI) {
                    idx--;
                    valueChanged = true;
                }
            }
            else {
                if (theta < angles[idx - 1]) {
                    idx--;
                    valueChanged = true;
                }
            }
        }
    }

    /**
     * Called from mouse handlers.
     * 
     * @param x
     *            the x value of the event.
     * @param y
     *            the y value of the event.
     */
    public void mouseReleased(float x, float y) {
        // The release point is applied as a last drag step so the final movement is not lost.
        mouseDragged(x, y);
        dragging = false;
    }

    /**
     * Returns true if the knob value has changed since the last mouse event.
     * 
     * @return true if the knob value has changed since the last mouse event,
     *         false if not.
     */
    public boolean valueChanged() {
        return valueChanged;
    }

    /**
     * Returns true if the knob value has changed in a clockwise direction since
     * the last mouse event.
     * 
     * @return true if the knob value has changed in a clockwise direction since
     *         the last mouse event, false if not.
     */
    public boolean turnedClockwise() {
        return valueChanged && clockwise;
    }

    /**
     * Returns true if the knob value has changed in a counterclockwise
     * direction since the last mouse event.
     * 
     * @return true if the knob value has changed in a counterclockwise
     *         direction since the last mouse event, false if not.
     */
    public boolean turnedAntiClockwise() {
        return valueChanged && !clockwise;
    }

    /**
     * Returns the current index of the knob. The index increases as the knob is
     * turned clockwise, and decreases as it is turned counterclockwise.
     * 
     * @return the current index of the knob.
     */
    public int getIndex() {
        return idx;
    }

    /**
     * Sets the current index of the knob.
     * 
     * @param idx
     *            the index to set.
     */
    public void setIndex(int idx) {
        int oldIdx = this.idx;
        // Out-of-range indices are clamped to 0..10, so 12 becomes 10. theta snaps to the detent
        // so later drags start from there.
        if (idx >= angles.length) {
            idx = angles.length - 1;
        }
        else if (idx < 0) {
            idx = 0;
        }
        this.idx = idx;
        theta = angles[idx];
        // Both flags compare against the previous index, so setting the current index again
        // reports no change.
        clockwise = idx > oldIdx;
        valueChanged = idx != oldIdx;
    }

    /**
     * Returns the current angle, in radians, that the knob is turned to.
     * 
     * @return the current angle, in radians, that the knob is turned to.
     */
    public double getTheta() {
        // Returns the detent angle, not the free drag angle theta, so painting always shows a
        // detent position.
        return angles[idx];
    }

    /**
     * Paints the knob to the specified graphics.
     * 
     * @param g
     *            the graphics to paint to.
     */
    public void paint(Graphics2D g) {
        // Converts the shared image once to a translucent image compatible with the first device
        // painted on.
        if (!converted) {
            BufferedImage temp = g.getDeviceConfiguration().createCompatibleImage(
                    image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
            Graphics2D g2 = temp.createGraphics();
            g2.drawImage(image, 0, 0, null);
            g2.dispose();
            image = temp;
            converted = true;
        }

        // The cached images depend only on idx because each rotation is about the image centre.
        if (rotatedImages[idx] == null) {
            BufferedImage temp = g.getDeviceConfiguration().createCompatibleImage(
                    image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
            
            AffineTransform t = new AffineTransform();
            // Translate, rotate, translate back rotates about the centre. A positive angle turns
            // clockwise on screen with y pointing down, matching the table.
            t.translate(bounds.width / 2.0f, bounds.height / 2.0f);
            t.rotate(getTheta());
            t.translate(-bounds.width / 2.0f, -bounds.height / 2.0f);
            AffineTransformOp op = new AffineTransformOp(t,
                    AffineTransformOp.TYPE_BILINEAR);
            op.filter(image, temp);
            rotatedImages[idx] = temp;
        }
        g.drawImage(rotatedImages[idx], x, y, null);
    }
}
