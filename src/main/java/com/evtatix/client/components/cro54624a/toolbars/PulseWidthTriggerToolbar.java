package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Channel;
import com.evtatix.client.components.cro54624a.Images;
import com.evtatix.client.components.cro54624a.Toolbar;
import com.evtatix.client.components.cro54624a.Trigger;
import com.evtatix.client.util.ValueFormatter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

public class PulseWidthTriggerToolbar extends Toolbar {

    /**
     * Selects which time value the knob edits: FIRST scales the less-than time, SECOND the
     * greater-than time.
     */
    public enum EditBar {
        FIRST, SECOND;
    }

    private Trigger trigger;
    private boolean positivePolarity = true;
    private boolean lessThanQualifier;
    private EditBar editBar;
    /**
     * Both times start inside the 5 ns to 10 s range that the setters enforce.
     */
    private double lessThanTimeValue = 1.0;
    private double greaterThanTimeValue = 10e-6;
    private int channel;
    private Channel[] channels;

    public PulseWidthTriggerToolbar(Trigger trigger, Channel[] channels) {
        this.channels = channels;
        this.channel = 1;
        this.trigger = trigger;
        // The defaults pair the less-than qualifier with the first edit bar, the same pairing that
        // button 2 keeps.
        lessThanQualifier = true;
        editBar = EditBar.FIRST;
    }

    /** Gets the channel to trigger on  (1,2,3 or 4). */
    public int getChannel() {
        return channel;
    }

    /** Sets the channel to trigger on (1,2,3 or 4). */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Is the trigger polarity positive?
    // //////////////////////////////////////////////////////////////////////////////
    public boolean isPositivePolarity() {
        return positivePolarity;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Is the trigger polarity negative?
    // //////////////////////////////////////////////////////////////////////////////
    public boolean isNegativePolarity() {
        return !positivePolarity;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Changes the trigger polarity to positive (true) or negative (false).
    // //////////////////////////////////////////////////////////////////////////////
    public void setPositivePolarity(boolean positivePolarity) {
        this.positivePolarity = positivePolarity;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Gets the time value of the less than view.
    // //////////////////////////////////////////////////////////////////////////////
    public double getLessThanTimeValue() {
        return lessThanTimeValue;
    }

    /**
     * Sets the time value of the less than view. The time must be in the range
     * 5.0 nano seconds to 10.0 seconds.
     * */
    public void setLessThanTimeValue(double time) {
        // Values outside the range are clamped to the nearest bound, not rejected. A NaN matches
        // no test and leaves the stored value unchanged.
        if (5e-9 <= time && time <= 10.0) {
            lessThanTimeValue = time;
        }
        if (time <= 5e-9) {
            lessThanTimeValue = 5e-9;
        }
        if (10.0 <= time) {
            lessThanTimeValue = 10.0;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Gets the time value of the greater than view.
    // //////////////////////////////////////////////////////////////////////////////
    public double getGreaterThanTimeValue() {
        return greaterThanTimeValue;
    }

    /**
     * Sets the time value of the greater than view. The time must be in the
     * range 5.0 nano seconds to 10.0 seconds.
     * */
    public void setGreaterThanTimeValue(double time) {
        // Clamps the same way as setLessThanTimeValue, including leaving the value unchanged on
        // NaN.
        if (5e-9 <= time && time <= 10.0) {
            greaterThanTimeValue = time;
        }
        if (time <= 5e-9) {
            greaterThanTimeValue = 5e-9;
        }
        if (10.0 <= time) {
            greaterThanTimeValue = 10.0;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Gets the trigger qualifier. True indicates less than, false indicates
    // greater than.
    // //////////////////////////////////////////////////////////////////////////////
    public boolean isLessThanQualifier() {
        return lessThanQualifier;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Sets the trigger qualifier. True indicates less than, false indicates
    // greater than.
    // //////////////////////////////////////////////////////////////////////////////
    public void setLessThanQualifier(boolean less) {
        lessThanQualifier = less;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Is the 1st edit bar active?
    // //////////////////////////////////////////////////////////////////////////////
    public boolean isEditingFirst() {
        return editBar == EditBar.FIRST;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Is the 2nd edit bar active?
    // //////////////////////////////////////////////////////////////////////////////
    public boolean isEditingSecond() {
        return editBar == EditBar.SECOND;
    }

    /**
     * Is called when the knob under the tool bar is turned. The knob scales
     * the time value of the active edit bar up or down by a factor of 1.1.
     * 
     * @param clockwise turned in clockwise direction
     */
    public void knobTurned(boolean clockwise) {
        // Each step multiplies or divides by 1.1. For example, 1.0 s becomes 1.1 s clockwise and
        // about 0.909 s the other way. At a bound the setter clamps, so further turns past 10 s or
        // below 5 ns keep the bound.
        if (clockwise) {
            if (isEditingFirst()) {
                setLessThanTimeValue(1.1 * getLessThanTimeValue());
            } else if (isEditingSecond()) {
                setGreaterThanTimeValue(1.1 * getGreaterThanTimeValue());
            }
        } else {
            if (isEditingFirst()) {
                setLessThanTimeValue(getLessThanTimeValue() / 1.1);
            } else if (isEditingSecond()) {
                setGreaterThanTimeValue(getGreaterThanTimeValue() / 1.1);
            }
        }
    }

    /** Sends the time set with the knob to the scope when the knob is released. */
    public void knobReleased() {
        trigger.sendTriggerMessage();
    }

    public void buttonPressed(int index) {
        super.buttonPressed(index);
        switch (index) {
        case 0:
            // Cycles the 1-based channel 1 → 2 → 3 → 4 → 1.
            setChannel(channel % 4 + 1);
            break;
        case 1:
            setPositivePolarity(!isPositivePolarity());
            break;
        case 2:
            setLessThanQualifier(!isLessThanQualifier());
            // The active edit bar follows the qualifier, so the knob always edits the time that
            // the selected qualifier uses.
            if (isLessThanQualifier()) {
                editBar = PulseWidthTriggerToolbar.EditBar.FIRST;
            } else if (!isLessThanQualifier()) {
                editBar = PulseWidthTriggerToolbar.EditBar.SECOND;
            }
            break;
        }
        // The trigger message is sent after every press, including indexes with no case here.
        trigger.sendTriggerMessage();
    }

    public boolean isVisible(int index) {
        // Buttons 0 to 4 are shown whichever qualifier is set; higher indexes are hidden.
        if (isLessThanQualifier()) {
            return index < 5;
        } else if (!isLessThanQualifier()) {
            return index < 5;
        }
        return false;
    }

    private void paintEditBar1(Graphics2D g2) {
        g2.setColor(Color.BLACK);
        g2.setFont(FONT);
        final int xpos = 36;
        // The knob indicator is lit only on the bar the knob currently edits.
        Image image = (editBar == EditBar.FIRST) ? Images.knobIndicatorLit : Images.knobIndicatorDim;
        g2.drawImage(image, 10, 0 + 4, null);
        // Only the qualifier symbol changes between dim and lit; the less-than time is shown in
        // both cases.
        if (!isLessThanQualifier()) {
            // Centers the symbol on x 36. For example, a 20-pixel-wide image starts at x 26.
            g2.drawImage(Images.qualifierLessThanDim, xpos - Images.qualifierLessThanDim.getWidth() / 2, 0 + 3, null);
            paintButton(g2, "", ValueFormatter.format(getLessThanTimeValue(), "s"));
        } else if (isLessThanQualifier()) {
            g2.drawImage(Images.qualifierLessThanLit, xpos - Images.qualifierLessThanLit.getWidth() / 2, 0 + 3, null);
            paintButton(g2, "", ValueFormatter.format(getLessThanTimeValue(), "s"));
        }
    }

    private void paintEditBar2(Graphics2D g2) {
        g2.setColor(Color.BLACK);
        g2.setFont(FONT);
        final int xpos = 36;
        Image image = (editBar == EditBar.SECOND) ? Images.knobIndicatorLit : Images.knobIndicatorDim;
        g2.drawImage(image, 10, 0 + 4, null);
        // Mirrors the first bar: the greater-than symbol is lit only when the greater-than
        // qualifier is selected, and the time is always shown.
        if (!isLessThanQualifier()) {
            g2.drawImage(Images.qualifierGreaterThanLit, xpos - Images.qualifierGreaterThanLit.getWidth() / 2, 0 + 3,
                    null);
            paintButton(g2, "", ValueFormatter.format(getGreaterThanTimeValue(), "s"));
        } else if (isLessThanQualifier()) {
            g2.drawImage(Images.qualifierGreaterThanDim, xpos - Images.qualifierGreaterThanDim.getWidth() / 2,
                    0 + 3, null);
            paintButton(g2, "", ValueFormatter.format(getGreaterThanTimeValue(), "s"));
        }
    }

    public void paint(Graphics2D g2, int index) {
        switch (index) {
        case 0: // Paints channel edit bar.
            // The channel is 1-based, so channel 1 reads channels[0]. Button 0 can reach channel
            // 4, so channels needs at least four entries. Nothing is drawn when channels is null.
            if (channels != null) {
                paintButton(g2, "Source", Integer.toString(channels[getChannel() - 1].getNumber()));
            }
            break;
        case 1: // Paints polarity edit bar.
            g2.drawImage(Images.polarityPositive, 10, 0 + 3, null);
            g2.drawImage(Images.polarityNegative, 46, 0 + 3, null);
            if (isPositivePolarity()) { // tick mark for positive
                g2.drawImage(Images.tickMark, 10, 0 + 16, null);
            } else if (isNegativePolarity()) { // tick mark for negative
                g2.drawImage(Images.tickMark, 46, 0 + 16, null);
            }
            break;
        case 2: // Paints qualifier edit bar.
            g2.drawImage(Images.qualifierLessThanLit, 10, 0 + 3, null);
            g2.drawImage(Images.qualifierGreaterThanLit, 46, 0 + 3, null);
            if (isLessThanQualifier()) { // tick mark for less than value.
                g2.drawImage(Images.tickMark, 10, 0 + 16, null);
            } else if (!isLessThanQualifier()) { // tick mark for greater than
                                                 // value.
                g2.drawImage(Images.tickMark, 46, 0 + 16, null);
            }
            break;
        case 3: // Paints first edit bar.
            paintEditBar1(g2);
            break;
        case 4: // Paints second edit bar.
            paintEditBar2(g2);
            break;
        }
    }
}
