package com.evtatix.client.components.cro54624a;

import com.evtatix.client.components.cro54624a.toolbars.EdgeTriggerToolbar;
import com.evtatix.client.components.cro54624a.toolbars.PulseWidthTriggerToolbar;
import com.evtatix.client.components.cro54624a.toolbars.TriggerCouplingToolbar;
import com.evtatix.client.graphics.Knob;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.ValueFormatter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * The Trigger class handles all events associated with the trigger.
 * <p/>
 * It keeps track of the trigger settings, for example:
 * <ul>
 * <li>The trigger delay, adjusted with the delay knob.</li>
 * <li>The trigger level, adjusted with the level knob.</li>
 * <li>The trigger can be in Edge or Pulse Width mode.</li>
 * <li>The slope and source in Edge trigger mode.</li>
 * <li>The polarity, source, and qualifier in Pulse Width trigger mode.</li>
 * </ul>
 * <p/>
 * It also keeps the trigger coupling toolbar.
 */
public class Trigger {

    /**
     * Decides which toolbar's source and settings sendTriggerMessage and the paint methods read.
     */
    public enum Mode {

        /**
         * The mode where the trigger is activated on a rising or falling edge
         * of the signal at a given channel.
         */
        EDGE(),

        /**
         * The mode where the trigger is activated on a positive or negative
         * pulse on the given channel, with the time parameters specified in
         * the PulseWidthTriggerToolbar.
         */
        PULSE_WIDTH();
    }


    /**
     * The current trigger mode (edge or pulse width).
     */
    private Mode mode;

    /**
     * The actual trigger level, in volts, of the oscilliscope.
     */
    private double level;

    /**
     * The actual trigger delay, in seconds, of the oscilliscope.
     */
    private double delay;

    /**
     * The OscilloscopeClient which owns this Trigger.
     */
    private OscilloscopeClient parent;

    /**
     * The channels managed by the Oscilloscope, from index 0 for channel 1
     * to index 3 for channel 4. (eg Channel 3 is channels[2]).
     */
    private Channel[] channels;

    /**
     * The text representing the current trigger level of the scope.
     * It is updated whenever the level is changed.
     */
    private String levelString;

    /**
     * The text representing the current delay time of the scope.
     * It is updated whenever the delay is changed.
     */
    private String delayString;

    /**
     * The toolbar providing edge trigger settings.
     */
    private EdgeTriggerToolbar edgeTriggerToolBar;

    /**
     * The toolbar providing pulse width trigger settings.
     */
    private PulseWidthTriggerToolbar pulseWidthTriggerToolBar;

    /**
     * The toolbar providing trigger coupling settings
     */
    private TriggerCouplingToolbar triggerCouplingToolBar =
            new TriggerCouplingToolbar(this);

    /**
     * The current trigger toolbar
     */
    private Toolbar triggerToolBar = null;

    /**
     * Whether the trigger (level or delay) is being adjusted by the user.
     * If the trigger is being adjusted, then the trigger delay and level
     * lines are painted to aid the user.
     */
    private boolean adjustingTrigger = false;

    /**
     * The setters also fill levelString and delayString, so neither string is null after
     * construction. triggerToolBar stays null until processTriggerConfig or setTriggerToolBar sets
     * it.
     */
    public Trigger(OscilloscopeClient parent, Channel[] channels) {
        this.parent = parent;
        this.channels = channels;
        edgeTriggerToolBar = new EdgeTriggerToolbar(this, channels);
        pulseWidthTriggerToolBar = new PulseWidthTriggerToolbar(this, channels);

        // Set up the default trigger settings
        setDelay(0);
        setLevel(0);
        setMode(Mode.EDGE);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // Changes only the mode. The current toolbar is left as it is, unlike in
        // processTriggerConfig.
        this.mode = mode;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
        // Recomputed on every change so getLevelString always matches getLevel.
        this.levelString = ValueFormatter.format(level, "V");
    }

    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
        delayString = ValueFormatter.format(delay, "s");
    }

    public String getDelayString() {
        return delayString;
    }

    public String getLevelString() {
        return levelString;
    }

    /**
     * Sends a <code>TRIGGER</code> message informing the oscilliscope of
     * the selected trigger settings.
     * <p/>
     * In edge mode, <code>TRIGMODE=EDGE</code> is sent together with the
     * source channel (<code>TRIGSOURCE</code>) and the slope
     * (<code>TRIGEDGE</code>, <code>POS</code> or <code>NEG</code>).
     * <p/>
     * In pulse width mode, <code>TRIGMODE=GLIT</code> is sent together with the
     * source channel (<code>TRIGSOURCE</code>), the polarity (<code>TRIGPOL</code>,
     * <code>POS</code> or <code>NEG</code>), the qualifier
     * (<code>TRIGLESSTHANQUAL</code>) and the time values
     * (<code>TRIGLESSTHAN</code> and <code>TRIGGREATERTHAN</code>).
     * <p/>
     * The level and coupling settings are always sent.
     */
    public void sendTriggerMessage() {

        // The parameter set which will contain the trigger information
        ParameterMap params = new ParameterMap();

        // If the trigger is in edge mode
        if (mode == Mode.EDGE) {
            // Only the toolbar for the current mode supplies source and settings; the other
            // toolbar's values are not sent.
            params.set("TRIGMODE", "EDGE");
            params.set("TRIGSOURCE", edgeTriggerToolBar.getChannel());
            params.set("TRIGEDGE", edgeTriggerToolBar.isRisingEdge() ? "POS" : "NEG");
        }

        // Otherwise the trigger is in pulse width mode
        else {
            params.set("TRIGMODE", "GLIT");
            params.set("TRIGSOURCE", pulseWidthTriggerToolBar.getChannel());
            params.set("TRIGPOL", pulseWidthTriggerToolBar.isPositivePolarity() ? "POS" : "NEG");
            params.set("TRIGLESSTHANQUAL", pulseWidthTriggerToolBar.isLessThanQualifier());
            params.set("TRIGLESSTHAN", pulseWidthTriggerToolBar.getLessThanTimeValue());
            params.set("TRIGGREATERTHAN", pulseWidthTriggerToolBar.getGreaterThanTimeValue());
        }

        // The trigger level, in volts
        params.set("TRIGLEVEL", getLevel());

        // Noise rejection
        params.set("TRIGNREJ", triggerCouplingToolBar.isNoiseReject());

        // High frequency rejection
        params.set("TRIGHFREJ", triggerCouplingToolBar.isHFReject());

        // The trigger coupling
        params.set("TRIGCOUPLE", triggerCouplingToolBar.getCoupling());

        // The trigger sweep mode
        params.set("TRIGSWEEP", triggerCouplingToolBar.getSweepMode());

        // Now send the packet
        parent.sendMessage("TRIGGER", params.toString());
    }

    /**
     * Handles a trigger configuration message. The client's trigger
     * information is updated from the given settings.
     *
     * @param config the map of settings describing the trigger configuration
     */
    public void processTriggerConfig(ParameterMap config) {

        // First set the actual trigger level and delay
        setDelay(config.getDouble("DELAY"));
        // DELAY and TRIGLEVEL are read every time. The mode and coupling keys are optional, and
        // the current settings stay unchanged when they are absent.
        setLevel(config.getDouble("TRIGLEVEL"));

        // If the message contains trigger mode information
        if (config.contains("TRIGMODE")) {

            // Edge
            if (config.getString("TRIGMODE").equals("EDGE")) {
                // Any TRIGMODE other than EDGE is taken as pulse width. The mode and the displayed
                // toolbar are switched together here.
                mode = Mode.EDGE;
                triggerToolBar = edgeTriggerToolBar;
                // Any value other than POS counts as a falling edge.
                edgeTriggerToolBar.setEdge(config.getString("TRIGEDGE").equals("POS"));
                edgeTriggerToolBar.setChannel(config.getInteger("TRIGSOURCE"));
            }

            // Pulse Width
            else {
                mode = Mode.PULSE_WIDTH;
                triggerToolBar = pulseWidthTriggerToolBar;
                pulseWidthTriggerToolBar.setChannel(config.getInteger("TRIGSOURCE"));
                pulseWidthTriggerToolBar.setPositivePolarity(config.getString("TRIGPOL").equals("POS"));
                // The qualifier is true only for the exact text LESS.
                pulseWidthTriggerToolBar.setLessThanQualifier(config.getString("TRIGLESSTHANQUAL").equals("LESS"));
                pulseWidthTriggerToolBar.setLessThanTimeValue(config.getDouble("TRIGLESSTHAN"));
                pulseWidthTriggerToolBar.setGreaterThanTimeValue(config.getDouble("TRIGGREATERTHAN"));
            }
        }

        // If the message contains trigger coupling information
        if (config.contains("TRIGCOUPLE"))
            triggerCouplingToolBar.setCoupling(TriggerCouplingToolbar.Coupling.valueOf(config.getString("TRIGCOUPLE")));
        if (config.contains("TRIGHFREJ"))
            triggerCouplingToolBar.setHFReject(config.getBoolean("TRIGHFREJ"));
        if (config.contains("TRIGNREJ"))
            triggerCouplingToolBar.setRejectNoise(config.getBoolean("TRIGNREJ"));
        // Like TRIGCOUPLE, the name goes through Enum.valueOf, which throws
        // IllegalArgumentException if no constant matches.
        if (config.contains("TRIGSWEEP"))
            triggerCouplingToolBar.setSweepMode(TriggerCouplingToolbar.SweepMode.valueOf(config.getString("TRIGSWEEP")));
    }

    /**
     * Paints detailed information about the trigger to the screen, in
     * the top-right corner of the display
     *
     * @param g the Graphics object to paint to
     */
    public void paintInfo(Graphics2D g) {

        // Set up the font for the following text
        g.setFont(OscilloscopeClient.BIG_FONT);
        // In the top-right corner, the icon is drawn at x=375, the channel number at 392 and the
        // level text at 410.
        g.setColor(Color.BLACK);

        // If the trigger is an Edge trigger, then paint the icon for
        // the edge at which the trigger will occur
        if (mode == Mode.EDGE) {

            // Paint a rising or falling edge icon for the given edge
            if (edgeTriggerToolBar.isRisingEdge())
                g.drawImage(Images.triggerUp, 375, 0, null);
            if (edgeTriggerToolBar.isFallingEdge())
                g.drawImage(Images.triggerDown, 375, 0, null);

            // Paint the channel on which the trigger will be present
            g.drawString(Integer.toString(edgeTriggerToolBar.getChannel()), 392, 13);
        }

        // Otherwise the mode is a pulse width trigger
        else {

            // Paint the appropriate icons for the given polarity
            if (pulseWidthTriggerToolBar.isPositivePolarity())
                g.drawImage(Images.polarityPositive, 375, 0, null);
            if (pulseWidthTriggerToolBar.isNegativePolarity())
                g.drawImage(Images.polarityNegative, 375, 0, null);

            // Paint the channel on which the trigger will be present
            g.drawString(Integer.toString(pulseWidthTriggerToolBar.getChannel()), 392, 13);
        }

        // Now paint the actual trigger level
        g.setColor(Color.BLACK);
        g.setFont(OscilloscopeClient.SMALL_FONT);
        g.drawString(getLevelString(), 410, 12);
    }

    /**
     * Paints the two trigger indicators, and the delay/level lines while the
     * trigger is being adjusted.
     *
     * @param g the Graphics object to paint to
     */
    public void paintTriangles(
            Graphics2D g,
            TimeScale timeScale,
            TimeReference timeReference) {

        // Set a clipping rectangle for the whole set of triangles
        Shape oldClip = g.getClip();
        // Clipped to the grid, the same sizes the scales use, so nothing is drawn outside it.
        g.clipRect(OscilloscopeClient.GRID_X, OscilloscopeClient.GRID_Y,
                OscilloscopeClient.GRID_WIDTH, OscilloscopeClient.GRID_HEIGHT);

        // The time indicator is displayed at the top of the grid
        g.setColor(OscilloscopeClient.TRIG_LEVEL_COLOR);
        // 232 is the grid's horizontal centre (10 + 444/2), because timeToCoordinate returns an
        // offset from the centre. Delay 0 with LEFT at 1ms/div gives 232 - 222 = 10, the left
        // edge.
        float triggerX = 232.0f + (float) timeScale.timeToCoordinate(getDelay(), timeReference);
        // Subtracting half the image width centres the indicator on triggerX.
        g.drawImage(Images.trigReferenceIndicator,
                (int) (triggerX - (Images.trigReferenceIndicator.getWidth() / 2)),
                19, null);

        // If the trigger is being adjusted, then draw a vertical line
        // indicating the time at which the trigger will occur
        if (adjustingTrigger)
            g.draw(new Line2D.Float(triggerX, 22.0f, triggerX, 310.0f));

        // The level indicator uses the voltage scale of the trigger source channel
        if (mode == Mode.EDGE) {
            // Channel numbers run 1-4 while channels is indexed 0-3.
            Channel triggerChannel = channels[edgeTriggerToolBar.getChannel() - 1];
            // With an unknown scale, voltageToCoordinate returns 0 and would put the indicator at
            // the centre whatever the level, so nothing is drawn.
            if (!triggerChannel.getVoltageScale().isUnknown()) {

                // Get the Y-coordinate of the voltage trigger reference indicator
                // for the given channel.
                float triggerY = 164 + 0.5f + (float) triggerChannel.getVoltageScale().voltageToCoordinate(getLevel(), false);
                // triggerY is 164.5, the grid's vertical centre (19 + 291/2), plus the
                // upward-negative offset: a 1V level at 1V/div lands 36.375 pixels up, at 128.125.
                g.drawImage(Images.trigLevelIndicator, 10, (int) (triggerY - (Images.trigLevelIndicator.getHeight() / 2)), null);

                // If the trigger is being adjusted, then draw a line
                // showing the trigger level
                if (adjustingTrigger)
                    g.draw(new Line2D.Float(13.0f, triggerY, 453.0f, triggerY));
            }
        }

        // Otherwise the mode is a pulse width trigger. If the channel in
        // question has no known voltage scale, the level cannot be shown.
        else {

            // Same as edge mode, but using the pulse width toolbar's channel.
            Channel triggerChannel = channels[pulseWidthTriggerToolBar.getChannel() - 1];
            if (!triggerChannel.getVoltageScale().isUnknown()) {

                // Get the Y-coordinate of the voltage trigger reference indicator
                // for the given channel.
                float triggerY = 164 + 0.5f + (float) triggerChannel.getVoltageScale().voltageToCoordinate(getLevel(), false);
                g.drawImage(Images.trigLevelIndicator, 10, (int) (triggerY - (Images.trigLevelIndicator.getHeight() / 2)), null);

                // If the trigger is being adjusted, then draw a line
                // showing the trigger level
                if (adjustingTrigger)
                    g.draw(new Line2D.Float(13.0f, triggerY, 453.0f, triggerY));
            }
        }

        // Now reset the old clipping region
        g.setClip(oldClip);
    }

    public Toolbar getTriggerToolBar() {
        return triggerToolBar;
    }

    public EdgeTriggerToolbar getEdgeTriggerToolBar() {
        return edgeTriggerToolBar;
    }

    public PulseWidthTriggerToolbar getPulseWidthTriggerToolBar() {
        return pulseWidthTriggerToolBar;
    }

    public TriggerCouplingToolbar getTriggerCouplingToolBar() {
        return triggerCouplingToolBar;
    }

    /**
     * Returns its argument so a caller can set and use the toolbar in one expression.
     */
    public Toolbar setTriggerToolBar(Toolbar triggerToolBar) {
        this.triggerToolBar = triggerToolBar;
        return triggerToolBar;
    }

    public void delayKnobTurned(Knob k, TimeScale timeScale) {
        // Set by any delay or level turn and cleared in knobReleased. While it is set,
        // paintTriangles draws the guide lines.
        adjustingTrigger = true;

        // Each step of the knob moves the delay by a fifth of a division
        double dt = timeScale.getSecondsPerDivision() / 5;
        // dt is a fifth of a division, 200us per step at 1ms/div. With an unknown timebase dt is 0
        // and the delay stays put.
        if (k.turnedClockwise())
            setDelay(getDelay() + dt);
        else if (k.turnedAntiClockwise())
            setDelay(getDelay() - dt);
    }

    /**
     * In edge mode the edge toolbar's channel sets the step, otherwise the pulse width toolbar's,
     * as for the level indicator.
     */
    public void levelKnobTurned(Knob k) {
        adjustingTrigger = true;

        // Each step of the knob moves the level by the voltage of one
        // vertical pixel of the trigger source channel
        if (mode == Mode.EDGE) {

            // The scale used is that of the channel whose trigger is
            // being adjusted
            Channel triggerChannel = channels[edgeTriggerToolBar.getChannel() - 1];

            // Negative, as vertical coordinates grow downwards
            double voltsPerPixel = triggerChannel.getVoltageScale().coordinateToVoltage(1, false);
            // voltsPerPixel is negative, so subtracting it raises the level. At 1V/div it is
            // -8/291, about -27.5mV, so a clockwise step adds about 27.5mV. An unknown scale gives
            // 0 and no change.
            if (k.turnedClockwise())
                setLevel(getLevel() - voltsPerPixel);
            else if (k.turnedAntiClockwise())
                setLevel(getLevel() + voltsPerPixel);
        } else {

            // The scale used is that of the channel whose trigger is
            // being adjusted
            Channel triggerChannel = channels[pulseWidthTriggerToolBar.getChannel() - 1];

            // Negative, as vertical coordinates grow downwards
            double voltsPerPixel = triggerChannel.getVoltageScale().coordinateToVoltage(1, false);
            if (k.turnedClockwise())
                setLevel(getLevel() - voltsPerPixel);
            else if (k.turnedAntiClockwise())
                setLevel(getLevel() + voltsPerPixel);
        }
    }

    /**
     * Clears the adjusting state for either knob, which hides the guide lines.
     */
    public void knobReleased(Knob k) {
        adjustingTrigger = false;
    }

}
