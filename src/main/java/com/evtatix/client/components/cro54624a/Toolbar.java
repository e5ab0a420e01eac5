package com.evtatix.client.components.cro54624a;

import com.evtatix.client.util.Icons;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Arrays;

import javax.swing.Icon;

/**
 * The superclass of all toolbars in the interface to the Oscilloscope.
 * <p/>
 * Each subclass of toolbar is expected to provide <code>isVisible</code> and
 * <code>paint(Graphics2D, int)</code> implementations for its buttons.
 */
public abstract class Toolbar {

    /**
     * The dimensions of the on-screen toolbar.
     */
    public static final int PANEL_WIDTH = 72, PANEL_HEIGHT = 32;

    /**
     * The font used to paint the toolbar.
     */
    public static final Font FONT = new Font("Dialog", Font.BOLD, 12);

    /**
     * The x-coordinate of each of the six toolbar backgrounds
     */
    private static final int BACKGROUND_X[] = new int[]{7, 82, 157, 232, 307, 382};

    /**
     * The background images of a button, released and pressed.
     */
    private static final Icon backgroundBig = Icons.getIcon("cro54624a/big_toolbar.gif");
    private static final Icon backgroundBigPressed = Icons.getIcon("cro54624a/big_toolbar_pressed.gif");

    /**
     * A set of boolean flags to indicate the images to use when
     * drawing the six buttons along the bottom of the display. By default
     * the buttons are rendered as images of not-depressed push buttons.
     * If one of these buttons is depressed, its corresponding boolean
     * value in this array is set to true, and thus a picture of a depressed
     * button is rendered.
     */
    private boolean[] pressed = new boolean[6];

    protected Toolbar() {
        Arrays.fill(pressed, false);
    }

    /**
     * Determines whether the button at the specified location (0=leftmost,
     * 5=rightmost) has any effect in this toolbar. A button which is invisible
     * will not be drawn to the screen, and will not be queried for text
     * to paint.
     *
     * @param which the button index (0-5)
     * @return <code>true</code> if the button at <code>which</code> has an effect
     *         in this toolbar, <code>false</code> if the icon slot is empty
     */
    public abstract boolean isVisible(int which);

    /**
     * Paints the content of a single button- but does *not* paint the
     * background, which is handled by <code>Toolbar</code>'s paint method.
     *
     * @param g     the Graphics object to paint to
     * @param which the button (0=leftmost, 5=rightmost) to paint.
     */
    public abstract void paint(Graphics2D g, int which);

    /**
     * Tells the current toolbar that the given button was just pressed.
     * Subclasses may override this method to react to the press.
     *
     * @param which the button (0=leftmost, 5=rightmost) that was just pressed
     */
    public void buttonPressed(int which) {
        // which must be 0-5, or ArrayIndexOutOfBoundsException is thrown. pressed is private, so
        // an override must call this for the pressed image to appear.
        pressed[which] = true;
    }

    /**
     * Same 0-5 range as buttonPressed.
     */
    public void buttonReleased(int which) {
        pressed[which] = false;
    }

    /**
     * The knob handlers do nothing by default; a toolbar that uses the knob overrides them.
     */
    public void knobPressed() {
    }

    public void knobTurned(boolean clockwise) {
    }

    public void knobReleased() {
    }

    /**
     * Paints the toolbar to the screen. The toolbar consists of 6 buttons,
     * each of which may be invisible.
     *
     * @param g the Graphics object to paint to
     */
    public void paint(Graphics2D g) {

        // Slots start at BACKGROUND_X, 75 pixels apart, all with their top at y=332. An invisible
        // slot is skipped even when it is marked pressed.
        for (int i = 0; i < 6; i++) {

            // Invisible buttons are skipped entirely (no background is drawn)
            if (!isVisible(i))
                continue;

            // The position of the on-screen button, and the button image
            int yTop = 332, x = BACKGROUND_X[i];
            Icon img = backgroundBig;

            // A pressed button is drawn one pixel right and one down. Its content moves with it,
            // because the translate below uses the shifted origin.
            if (pressed[i]) {
                yTop += 1;
                x += 1;
                img = backgroundBigPressed;
            }

            // Now paint the (possibly depressed) button image to the screen
            img.paintIcon(null, g, x, yTop);

            // Paint the button's content relative to its background
            g.translate(x, yTop);
            // Subclasses paint in button-local coordinates. The reverse translate must follow so
            // the next slot and later painting use the original origin.
            paint(g, i);
            g.translate(-x, -yTop);
        }
    }

    /**
     * Draws the standard button text to the specifed Graphics2D. The text
     * is centered in the middle of the button, and the font is bold 12pt, with
     * black colouration.
     *
     * @param g     the Graphics object to paint to
     * @param line1 the top line of text
     * @param line2 the bottom line of text
     */
    public void paintButton(Graphics2D g, String line1, String line2) {
        // Same as the five-argument form with black text in FONT, bold 12pt Dialog.
        paintButton(g, line1, line2, Color.BLACK, FONT);
    }

    /**
     * Draws the button text to the specifed Graphics2D. The text
     * is centered in the middle of the button.
     *
     * @param g     the Graphics object to paint to
     * @param line1 the top line of text
     * @param line2 the bottom line of text
     * @param c     the colour to render the text in
     * @param f     the font to render the text in
     */
    public void paintButton(Graphics2D g, String line1, String line2, Color c, Font f) {

        // Set the font and colour
        g.setColor(c);
        g.setFont(f);

        // Print line one
        int x, y, center = 36;
        // center is half of PANEL_WIDTH (72). Line one's baseline is 2 pixels plus the ascent
        // below the top; line two's is a further leading plus ascent down.
        FontMetrics fm = g.getFontMetrics();
        // Integer division: a 30-pixel-wide string starts at x=21.
        x = center - (fm.stringWidth(line1) / 2);
        y = 2 + fm.getAscent();
        g.drawString(line1, x, y);

        // Print line two
        x = center - (fm.stringWidth(line2) / 2);
        y += fm.getLeading() + fm.getAscent();
        g.drawString(line2, x, y);
    }

}
