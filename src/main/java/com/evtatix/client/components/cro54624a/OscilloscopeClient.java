/*
 * Runs a four-channel oscilloscope front panel drawn over a background image. Knobs and buttons
 * are registered with the base instrument, and user input goes through one of two input handlers,
 * one for power off and one for power on. Local changes are sent to the service as header/body
 * messages. Incoming CONFIG, DATA and MEAS messages update the channels, time scale, trigger and
 * measurements, and each message triggers a repaint. A count of sent-but-unconfirmed messages
 * holds back incoming configuration so it cannot overwrite local edits. Painting works in
 * screen-relative coordinates, and the active toolbar receives the soft-button and entry-knob
 * input.
 */
package com.evtatix.client.components.cro54624a;

import com.evtatix.client.components.cro54624a.toolbars.CursorsToolBar;
import com.evtatix.client.components.cro54624a.toolbars.DisplayToolBar;
import com.evtatix.client.components.cro54624a.toolbars.MeasureToolBar;
import com.evtatix.client.components.cro54624a.toolbars.SaveRecallToolBar;
import com.evtatix.client.graphics.Button;
import com.evtatix.client.graphics.DefaultInputHandler;
import com.evtatix.client.graphics.Knob;
import com.evtatix.client.graphics.OverlayButton;
import com.evtatix.client.graphics.SimpleInstrument;
import com.evtatix.client.graphics.TranslateButton;
import com.evtatix.client.session.InstrumentServiceClient;
import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.session.ServiceClientContext;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.ValueFormatter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Serves as both the Swing UI returned to the session layer and the receiver of its messages; all
 * mutable panel state lives here and is shared by the inner input handlers.
 */
public class OscilloscopeClient extends SimpleInstrument implements InstrumentServiceClient {

    /**
     * Grid geometry in the coordinate space set by paintCanvas's translate(95, 87), so on the
     * panel the grid's left edge is at 105 and its top at 106.
     */
    public static final int GRID_WIDTH          = 444;
    public static final int GRID_HEIGHT         = 291;
    public static final int GRID_X              = 10;
    public static final int GRID_Y              = 19;

    public static final Font BIG_FONT           = new Font("Arial", Font.BOLD, 16);
    public static final Font SMALL_FONT         = new Font("Arial", Font.PLAIN, 13);
    public static final Font SMALL_FONT2        = new Font("Arial", Font.PLAIN, 12);

    /**
     * BACKGROUND fills the screen area and is also the colour of the grid lines and ticks, drawn
     * over black at the display toolbar's grid intensity.
     */
    public static final Color TRIG_LEVEL_COLOR = new Color(96, 255, 217);
    public static final Color BACKGROUND = new Color(28, 169, 94);

    /**
     * Indexed by channel position, so channel 1 uses the first image and channel 4 the last;
     * paintGroundReferenceImages relies on this matching the channels array order.
     */
    private static final BufferedImage[] groundReferenceImages = {
        Images.groundReference1,
        Images.groundReference2,
        Images.groundReference3,
        Images.groundReference4
    };

    // KNOBS
    private Knob horizScale    = new Knob("cro54624a/big_knob.png",       633, 38,  12);
    private Knob horizTimeRef  = new Knob("cro54624a/small_knob.png",     828, 45,  12);
    private Knob entryKnob     = new Knob("cro54624a/small_knob.png",     609, 157, 12);
    private Knob trigLevel     = new Knob("cro54624a/small_knob.png",    1055, 128, 12);

    /**
     * The small per-channel knobs move the channel offset, and the big ones below change the
     * volts-per-division scale.
     */
    private Knob ch1Sm         = new Knob("cro54624a/small_knob.png",     656, 386, 12);
    private Knob ch2Sm         = new Knob("cro54624a/small_knob.png",     762, 386, 12);
    private Knob ch3Sm         = new Knob("cro54624a/small_knob.png",     874, 386, 12);
    private Knob ch4Sm         = new Knob("cro54624a/small_knob.png",     982, 383, 12);

    private Knob ch1Big        = new Knob("cro54624a/big_knob.png",       645, 249, 12);
    private Knob ch2Big        = new Knob("cro54624a/big_knob.png",       752, 248, 12);
    private Knob ch3Big        = new Knob("cro54624a/big_knob.png",       866, 248, 12);
    private Knob ch4Big        = new Knob("cro54624a/big_knob.png",       972, 248, 12);


    // BUTTONS
    private LightButton ch1_button   = new LightButton("cro54624a/ch1_button_lit.png",   663, 325);
    private LightButton ch2_button   = new LightButton("cro54624a/ch2_button_lit.png",   770, 324);
    private LightButton ch3_button   = new LightButton("cro54624a/ch3_button_lit.png",   882, 326);
    private LightButton ch4_button   = new LightButton("cro54624a/ch4_button_lit.png",   988, 324);
    private LightButton math         = new LightButton("cro54624a/math.png",             708, 331);

    /**
     * Lit state of the edge and pulse-width buttons mirrors the trigger mode, and buttonPressed
     * reads it back to choose between toggling the toolbar and switching mode.
     */
    private LightButton edge         = new LightButton("cro54624a/edge.png",         930, 133);
    private LightButton cursors      = new LightButton("cro54624a/cursors.png",      668, 134);
    private LightButton quickMeas    = new LightButton("cro54624a/quickMeas.png",    729, 135);
    private LightButton pulseWidth   = new LightButton("cro54624a/pulse_width.png",  930, 187);
    private LightButton pattern      = new LightButton("cro54624a/pattern.png",      991, 187);
    private LightButton more         = new LightButton("cro54624a/more.png",         1051, 187);

    /**
     * The single button later gets an elliptical hit shape in the constructor.
     */
    private Button single       = new OverlayButton("cro54624a/single.png",      1025, 44,  false, false, true);
    private Button power        = new OverlayButton("cro54624a/power_pressed.png",   535, 516,  true,  false, true);

    /**
     * Soft buttons 1 to 6 are forwarded to the current toolbar as indices 0 to 5.
     */
    private Button soft1        = new OverlayButton("cro54624a/soft1.png",       113, 461, false, false, true);
    private Button soft2        = new OverlayButton("cro54624a/soft2.png",       189, 462, false, false, true);
    private Button soft3        = new OverlayButton("cro54624a/soft3.png",       264, 463, false, false, true);
    private Button soft4        = new OverlayButton("cro54624a/soft4.png",       339, 463, false, false, true);
    private Button soft5        = new OverlayButton("cro54624a/soft5.png",       413, 463, false, false, true);
    private Button soft6        = new OverlayButton("cro54624a/soft6.png",       487, 463, false, false, true);

    private Button autoScale    = new TranslateButton("cro54624a/autoScale.png",         674, 193, -1, -1, false, false);
    private Button mainDelayed  = new TranslateButton("cro54624a/mainDelayed.png",       746, 57,  -1, -1, false, false);
    private Button modeCoupling = new TranslateButton("cro54624a/modeCoupling.png",      996, 138, -1, -1, false, false);

    private Button aquire       = new TranslateButton("cro54624a/aquire.png",       801, 138, -1, -1, false, false);
    private Button display      = new TranslateButton("cro54624a/display.png",      861, 138, -1, -1, false, false);
    private Button utility      = new TranslateButton("cro54624a/utility.png",      861, 191, -1, -1, false, false);
    private Button saveRecall   = new TranslateButton("cro54624a/saveRecall.png",   737, 193, -1, -1, false, false);
    private Button quickPrint   = new TranslateButton("cro54624a/quickPrint.png",   798, 193, -1, -1, false, false);

    private RunStopButton runStop = new RunStopButton(934, 43);

    // CHANNELS
    private Channel channel1 = new Channel(this, 1, Color.YELLOW);
    /**
     * Channel numbers 1 to 4 map to array indexes 0 to 3; parseData and processConfigMessage index
     * with number minus one.
     */
    private Channel channel2 = new Channel(this, 2, Color.GREEN);
    private Channel channel3 = new Channel(this, 3, Color.CYAN);
    private Channel channel4 = new Channel(this, 4, Color.MAGENTA);
    private Channel[] channels = {channel1, channel2, channel3, channel4};

    /**
     * Shared by reference with the save/recall and cursors toolbars, so knob changes here are what
     * they read.
     */
    private TimeScale timeScale = new TimeScale();
    /**
     * Not reassigned anywhere in this class, so cursors and trigger markers are always placed
     * relative to the centre reference.
     */
    private TimeReference timeReference = TimeReference.CENTER;

    // Different states the scope could be in
    private boolean running = true;

    // TOOLBARS
    private SaveRecallToolBar saveRecallToolBar = new SaveRecallToolBar(this, channels, timeScale);
    /**
     * Each of these toolbars becomes the value of the toolbar field when its front-panel button is
     * pressed.
     */
    private DisplayToolBar displayToolBar = new DisplayToolBar();
    private CursorsToolBar cursorsToolBar = new CursorsToolBar(channels, timeScale);
    private MeasureToolBar measureToolBar = new MeasureToolBar(this);
    private Trigger trigger = new Trigger(this, channels);

    /**
     * Toolbar currently shown on screen, or null; the soft buttons and the entry knob act on it.
     */
    private Toolbar toolbar = null;

    /**
     * Set by init; sendMessage uses it, so init must run before power is turned on, since turning
     * power on sends a message.
     */
    private ServiceClientContext context;
    /**
     * Non-null only while a channel offset knob is being turned; paintCanvas draws its text in a
     * popup and knobReleased clears it.
     */
    private AdjustOffsetOp adjustOffsetOp;
    /**
     * Incremented on each send and lowered by the per-user counts in CONFIG messages. Example:
     * after three sends, a CONFIG reporting 2 leaves 1 and is ignored; the next reporting 1 brings
     * it to 0 and that CONFIG is applied.
     */
    private int outstandingMessages = 0;

    public OscilloscopeClient() {
        super("cro54624a/background.jpg");

        // The knob array registers every knob with the base instrument, and the handlers below
        // compare the knob they receive against these fields by identity.
        setKnobs(new Knob[] {
            horizScale,
            horizTimeRef,
            entryKnob,
            trigLevel,
            ch1Sm,
            ch2Sm,
            ch3Sm,
            ch4Sm,
            ch1Big,
            ch2Big,
            ch3Big,
            ch4Big});

        // Every button, including runStop and power, must be registered here or its presses never
        // reach the input handlers.
        setButtons(new Button[] {
            ch1_button,
            ch2_button,
            ch3_button,
            ch4_button,
            math,
            cursors,
            quickMeas,
            single,
            edge,
            pulseWidth,
            pattern,
            more,
            soft1,
            soft2,
            soft3,
            soft4,
            soft5,
            soft6,
            autoScale,
            mainDelayed,
            modeCoupling,
            aquire,
            display,
            utility,
            saveRecall,
            quickPrint,
            runStop,
            power
        });

        // Replaces the default hit area with an ellipse of the button's bounds, so clicks in the
        // image's corners are not counted.
        single.setShape(new Ellipse2D.Float(single.getX(), single.getY(),
            single.getWidth(), single.getHeight()));

        // The panel starts powered off; only the power button responds until it switches to the
        // powered-on handler.
        setInputHandler(new PowerOffInputHandler());
    }

    @Override
    public void init(ServiceClientContext context) {
        // Stored for later sends and for looking up the local user's ID when matching message
        // counts.
        this.context = context;
    }

    /**
     * User presence changes have no effect on the panel.
     */
    @Override
    public void remoteUserOffline(EvtaTixUser user) {
    }

    @Override
    public void remoteUserOnline(EvtaTixUser user) {
    }

    /**
     * Dispatches on the exact header string; an unknown header is ignored but still causes a
     * repaint.
     */
    @Override
    public void processMessage(String header, String body) {
        if (header.equals("CONFIG")) {
            processConfigMessage(body);
        } else if (header.equals("DATA1")) {
            parseData(1, body);
        } else if (header.equals("DATA2")) {
            parseData(2, body);
        } else if (header.equals("DATA3")) {
            parseData(3, body);
        } else if (header.equals("DATA4")) {
            parseData(4, body);
        } else if (header.equals("MEAS")) {
            measureToolBar.parseMeasurementMessage(body);
        }
        repaint();
    }

    /**
     * Replaces a channel's samples with the comma-separated numbers in the body, e.g.
     * "0.1,0.2,-0.3" gives three points. Double.parseDouble throws NumberFormatException on any
     * item that is not a number, including the single empty item produced by an empty body.
     */
    private void parseData(int channel, String body) {
        String[] pointStrings = body.split(",");
        Channel c = channels[channel-1];
        // Resizing before the loop makes the point count equal the number of items received.
        c.setDataPointCount(pointStrings.length);
        for (int i = 0; i < pointStrings.length; i++) {
            c.setDataPoint(i, Double.parseDouble(pointStrings[i]));
        }
        // Marking the data valid before rebuilding the shape lets the rebuilt shape include the
        // new points.
        c.setDataValid(true);
        c.updateTimebaseWaveShape();
    }

    /**
     * Each send counts as outstanding until a CONFIG message reports it processed, which gates
     * processConfigMessage.
     */
    public void sendMessage(String header, String body) {
        context.sendMessage(header, body);
        outstandingMessages++;
    }

    /**
     * Applies a full configuration from the service, but only once every message this client sent
     * has been accounted for. Otherwise it would snap knobs and buttons back to values from before
     * the user's pending changes.
     */
    private void processConfigMessage(String body) {
        ParameterMap config = new ParameterMap(body);

        // See if anybody's messages have been processed.
        // If they have, decrease the outstanding message count.
        if (config.contains("MSGS")) {
            ParameterMap msgCounts = config.getParameterMap("MSGS");
            // The MSGS map is keyed by the user ID as a decimal string.
            String userID = Integer.toString(context.getLocalUser().getID());
            if (msgCounts.contains(userID)) {
                int count = msgCounts.getInteger(userID);
                // Clamped at zero so a report of more processed messages than were counted here
                // cannot make the counter negative.
                outstandingMessages = Math.max(0, outstandingMessages-count);
            }
        }

        // If we still have outstanding messages, ignore this configuration
        // until all messages are accounted for.
        if (outstandingMessages > 0) {
            // Returning here also skips updateLightButtons, so the lights keep showing the local
            // state.
            return;
        }

        // Channel information
        for (int i = 1; i <= 4; i++) {
            // Each channel section is optional; a channel with no CH entry keeps its current
            // settings.
            if (config.contains("CH"+i)) {
                ParameterMap chConfig = config.getParameterMap("CH"+i);
                Channel c = channels[i-1];
                c.processChannelMessage(chConfig);
            }
        }

        // Time scale
        timeScale.setSecondsPerDivision(config.getDouble("TIMESCALE"));

        // Trigger info
        trigger.processTriggerConfig(config);

        // Run/Stop
        if (config.contains("RUNNING")) {
            // Overrides the local run flag, including one the run/stop button toggled before the
            // service confirmed it.
            running = config.getBoolean("RUNNING");
        }

        // Refreshed last so the lights reflect the newly applied channel, trigger and run state.
        updateLightButtons();
    }

    private void updateLightButtons() {
        // Power state is inferred from which input handler is installed rather than from a
        // separate flag.
        boolean powerOn = !(getInputHandler() instanceof PowerOffInputHandler);

        ch1_button.setLit(powerOn && channel1.isVisible());
        ch2_button.setLit(powerOn && channel2.isVisible());
        ch3_button.setLit(powerOn && channel3.isVisible());
        ch4_button.setLit(powerOn && channel4.isVisible());
        // Math, pattern and more are never lit, matching the presses that only show a
        // not-supported dialog.
        math.setLit(false);
        edge.setLit(powerOn && trigger.getMode() == Trigger.Mode.EDGE);
        pulseWidth.setLit(powerOn && trigger.getMode() == Trigger.Mode.PULSE_WIDTH);
        cursors.setLit(powerOn && toolbar == cursorsToolBar);
        quickMeas.setLit(powerOn && toolbar == measureToolBar);
        pattern.setLit(false);
        more.setLit(false);

        // Run/stop is switched off entirely when power is off rather than shown as stopped.
        if (powerOn) {
            runStop.setRunning(running);
        } else {
            runStop.off();
        }
    }

    @Override
    public JComponent getServiceClientUI() {
        // The instrument component itself is the UI handed to the session layer.
        return this;
    }

    @Override
    public void paintCanvas(Graphics2D g) {
        // The panel image is always painted; when powered off the method returns before anything
        // on the screen is drawn.
        super.paintCanvas(g);

        if (getInputHandler() instanceof PowerOffInputHandler) {
            return;
        }

        paintScreenBackground(g);

        // From here on, coordinates are relative to the screen's corner; the matching translate at
        // the end must stay balanced, or later painting would be shifted.
        g.translate(95, 87);

        // With an unknown time scale the traces, grid, cursors and scale labels are all skipped,
        // but the toolbar and offset popup still appear.
        if (!timeScale.isUnknown()) {
            paintVoltageScales(g);
            g.setFont(SMALL_FONT);
            g.setColor(Color.BLACK);
            g.drawString(trigger.getDelayString(), 260, 12);
            g.drawString(timeScale.toString(), 310, 12);
            trigger.paintInfo(g);

            // The grid is drawn with 10 divisions across and 8 down.
            paintGrid(g, 10, 8);
            paintWaveforms(g);
            paintCursors(g);
            trigger.paintTriangles(g, timeScale, timeReference);
            paintGroundReferenceImages(g);
        }

        // The toolbar is painted after the waveforms so it sits on top of them.
        if (toolbar != null) {
            toolbar.paint(g);
        }

        if (adjustOffsetOp != null) {
            g.drawImage(Images.messageBackground, 280, 63, null);

            g.setColor(Color.BLACK);
            g.setFont(SMALL_FONT2);
            g.drawString(adjustOffsetOp.text, 300, 77);
        }

        g.translate(-95, -87);
    }

    /**
     * Handles input while powered off and ignores every control except the power button.
     */
    private class PowerOffInputHandler extends DefaultInputHandler {
        @Override
        public void begin() {
            // Refreshes lights and turns off run/stop so the panel shows nothing lit.
            updateLightButtons();
            runStop.off();
        }

        @Override
        public void buttonPressed(Button b) {
            // Switches on only when power is pressed into its pressed state.
            if (b == power && b.isPressed()) {
                setInputHandler(new DefaultOscilliscopeInputHandler());
            }
        }

        @Override
        public String getToolTipText(Button b) {
            // A tooltip is shown only on the power button while it is not pressed.
            if (b == power && !b.isPressed()) {
                return "Turn Power On";
            } else {
                return null;
            }
        }
    }

    /**
     * Handles all panel input while powered on. Turning a knob changes only local state and
     * repaints, and releasing it sends the resulting message to the service.
     */
    private class DefaultOscilliscopeInputHandler extends DefaultInputHandler {
        @Override
        public void begin() {
            updateLightButtons();
            // Powering on sends the same SINGLE message as the single button.
            sendMessage("SINGLE", "SINGLE");
        }

        @Override
        public void knobPressed(Knob k) {
            if (k == entryKnob) {
                if (toolbar != null) {
                    toolbar.knobPressed();
                }
            }
        }

        /**
         * Dispatches by knob identity; the entry knob passes only the direction, true for
         * clockwise, to the current toolbar.
         */
        @Override
        public void knobTurned(Knob k) {
            if (k == horizScale) {
                timescaleKnobTurned(k);
            } else if (k == horizTimeRef) {
                trigger.delayKnobTurned(k, timeScale);
            } else if (k == entryKnob) {
                if (toolbar != null) {
                    if (k.turnedClockwise()) {

                        toolbar.knobTurned(true);

                    } else if (k.turnedAntiClockwise()) {

                        toolbar.knobTurned(false);
                    }
                }
            } else if (k == trigLevel) {
                trigger.levelKnobTurned(k);
             } else if (k == ch1Sm) {
                offsetKnobTurned(k, channel1);
            } else if (k == ch2Sm) {
                offsetKnobTurned(k, channel2);
            } else if (k == ch3Sm) {
                offsetKnobTurned(k, channel3);
            } else if (k == ch4Sm) {
                offsetKnobTurned(k, channel4);
            } else if (k == ch1Big) {
                voltageScaleKnobTurned(k, channel1);
            } else if (k == ch2Big) {
                voltageScaleKnobTurned(k, channel2);
            } else if (k == ch3Big) {
                voltageScaleKnobTurned(k, channel3);
            } else if (k == ch4Big) {
                voltageScaleKnobTurned(k, channel4);
            }
        }

        @Override
        public void knobReleased(Knob k) {
            // Cleared for every knob release, which hides the offset popup whichever knob was let
            // go.
            adjustOffsetOp = null;

            // The trigger sees every release before the per-knob dispatch.
            trigger.knobReleased(k);

            if (k == entryKnob) {
                if (toolbar != null) {
                    toolbar.knobReleased();
                }
            } else if (k == horizScale) {
                // Both horizontal knobs send the same TIME message carrying scale and delay
                // together.
                sendTimeMessage();
            } else if (k == horizTimeRef) {
                sendTimeMessage();
            } else if (k == trigLevel) {
                trigger.sendTriggerMessage();
            } else if (k == ch1Sm) {
                offsetKnobReleased(k, channel1);
            } else if (k == ch2Sm) {
                offsetKnobReleased(k, channel2);
            } else if (k == ch3Sm) {
                offsetKnobReleased(k, channel3);
            } else if (k == ch4Sm) {
                offsetKnobReleased(k, channel4);
            } else if (k == ch1Big) {
                voltageScaleKnobReleased(k, channel1);
            } else if (k == ch2Big) {
                voltageScaleKnobReleased(k, channel2);
            } else if (k == ch3Big) {
                voltageScaleKnobReleased(k, channel3);
            } else if (k == ch4Big) {
                voltageScaleKnobReleased(k, channel4);
            }
        }

        /**
         * Handles a press and then refreshes every light, so lit states always follow changes made
         * here.
         */
        @Override
        public void buttonPressed(Button b) {
            if (b == power) {
                setInputHandler(new PowerOffInputHandler());
            } else if (b == math) {
                showDialogMessage("Math is not supported.");
            } else if (b == pattern || b == more) {
                showDialogMessage("Option is not supported.");
            } else if (b == quickMeas) {
                toolbar = measureToolBar;
            } else if (b == autoScale) {
                // Autoscale marks all four channels visible with an unknown scale and no valid
                // data. With the scale unknown, nothing is painted for those channels until the
                // service replies.
                for (int i = 0; i < 4; i++) {
                    channels[i].setVisible(true);
                    channels[i].getVoltageScale().setToUnknown();
                    channels[i].setDataValid(false);
                    channels[i].updateTimebaseWaveShape();
                }
                sendMessage("AUTOSCALE", "AUTOSCALE");
            } else if (b == single) {
                sendMessage("SINGLE", "SINGLE");
            } else if (b == display) {
                toolbar = displayToolBar;
            } else if (b == saveRecall) {
                toolbar = saveRecallToolBar;
            } else if (b == cursors) {
                // Cursors toggles its toolbar, while quick measure, display and save/recall only
                // open theirs.
                toolbar = (toolbar == cursorsToolBar) ? null : cursorsToolBar;
            } else if (b == edge) {
                // A lit edge button means the trigger is already in edge mode, so the press only
                // toggles the toolbar; otherwise the mode changes and is sent at once.
                if (edge.isLit()) {
                    if (toolbar == trigger.getEdgeTriggerToolBar()) {
                        toolbar = null;
                    } else {
                        toolbar = trigger.getEdgeTriggerToolBar();
                    }
                } else if (!edge.isLit()) {
                    toolbar = trigger.getEdgeTriggerToolBar();
                    trigger.setMode(Trigger.Mode.EDGE);
                    trigger.sendTriggerMessage();
                }
            } else if (b == pulseWidth) {
                // Same pattern as edge, applied to pulse-width mode and its toolbar.
                if (pulseWidth.isLit()) {
                    if (toolbar == trigger.getPulseWidthTriggerToolBar()) {
                        toolbar = null;
                    } else {
                        toolbar = trigger.getPulseWidthTriggerToolBar();
                    }
                } else if (!pulseWidth.isLit()) {
                    toolbar = trigger.getPulseWidthTriggerToolBar();
                    trigger.setMode(Trigger.Mode.PULSE_WIDTH);
                    trigger.sendTriggerMessage();
                }
            } else if (b == modeCoupling) {
                // The toolbar shown is whatever setTriggerToolBar returns for the coupling
                // toolbar.
                toolbar = trigger.setTriggerToolBar(trigger.getTriggerCouplingToolBar());
            } else if (b == soft1) {
                if (toolbar != null) {
                    toolbar.buttonPressed(0);
                }
            } else if (b == soft2) {
                if (toolbar != null) {
                    toolbar.buttonPressed(1);
                }
            } else if (b == soft3) {
                if (toolbar != null) {
                    toolbar.buttonPressed(2);
                }
            } else if (b == soft4) {
                if (toolbar != null) {
                    toolbar.buttonPressed(3);
                }
            } else if (b == soft5) {
                if (toolbar != null) {
                    toolbar.buttonPressed(4);
                }
            } else if (b == soft6) {
                if (toolbar != null) {
                    toolbar.buttonPressed(5);
                }
            } else if (b == ch1_button) {
                channelButtonPressed(ch1_button, channel1);
            } else if (b == ch2_button) {
                channelButtonPressed(ch2_button, channel2);
            } else if (b == ch3_button) {
                channelButtonPressed(ch3_button, channel3);
            } else if (b == ch4_button) {
                channelButtonPressed(ch4_button, channel4);
            } else if (b == runStop) {
                // Flips the local run flag before the service confirms it, so the light changes at
                // once; a later CONFIG with RUNNING may reset it.
                if (running) {
                    running = false;
                    sendMessage("STOP", "STOP");
                } else {
                    running = true;
                    sendMessage("RUN", "RUN");
                }
            }

            updateLightButtons();
        }

        @Override
        public void buttonReleased(Button b) {
            // Only soft button releases are forwarded, with the same 0-based indices used for
            // presses.
            if (b == soft1) {
                if (toolbar != null) {
                    toolbar.buttonReleased(0);
                }
            } else if (b == soft2) {
                if (toolbar != null) {
                    toolbar.buttonReleased(1);
                }
            } else if (b == soft3) {
                if (toolbar != null) {
                    toolbar.buttonReleased(2);
                }
            } else if (b == soft4) {
                if (toolbar != null) {
                    toolbar.buttonReleased(3);
                }
            } else if (b == soft5) {
                if (toolbar != null) {
                    toolbar.buttonReleased(4);
                }
            } else if (b == soft6) {
                if (toolbar != null) {
                    toolbar.buttonReleased(5);
                }
            }
        }

        /**
         * Pressing a channel button whose toolbar is already shown hides the channel and closes
         * the toolbar; otherwise it opens the toolbar and, if the channel was hidden, shows it
         * with its data marked invalid until fresh DATA arrives. A message is sent only when
         * visibility changes.
         */
        private void channelButtonPressed(Button b, Channel c) {
            if (toolbar == c.getToolBar()) {
                c.setVisible(false);
                toolbar = null;
                c.sendChannelMessage();
            } else {
                toolbar = c.getToolBar();
                if (!c.isVisible()) {
                    c.setVisible(true);
                    c.setDataValid(false);
                    c.updateTimebaseWaveShape();
                    c.sendChannelMessage();
                }
            }
        }

        /**
         * Changes the volts per division while keeping the offset at the same screen position. It
         * records the offset's pixel coordinate, steps the scale (clockwise means smaller), then
         * converts that coordinate back to volts as the new offset.
         */
        private void voltageScaleKnobTurned(Knob k, Channel ch) {
            // Ignored for hidden channels or an unknown scale, since neither coordinate conversion
            // would be meaningful.
            if (ch.isVisible() && !ch.getVoltageScale().isUnknown()) {
                double y = ch.getVoltageScale().voltageToCoordinate(ch.getOffset(), false);

                if (k.turnedClockwise()) {
                    ch.getVoltageScale().smaller();
                } else if (k.turnedAntiClockwise()) {
                    ch.getVoltageScale().larger();
                }

                ch.setOffset(ch.getVoltageScale().coordinateToVoltage(y, false));
                ch.updateTimebaseWaveShape();
            }
        }

        /**
         * Moves the offset by the voltage worth one pixel at the current scale, so each step
         * shifts the trace by one pixel; clockwise lowers the offset.
         */
        private void offsetKnobTurned(Knob k, Channel ch) {
            if (ch.isVisible() && !ch.getVoltageScale().isUnknown()) {
                double voltsPerPixel = ch.getVoltageScale().coordinateToVoltage(1, false);

                if (k.turnedClockwise()) {
                    ch.setOffset(ch.getOffset() - voltsPerPixel);
                } else if (k.turnedAntiClockwise()) {
                    ch.setOffset(ch.getOffset() + voltsPerPixel);
                }
                // A new popup object is built on each step so its text shows the current offset
                // value.
                adjustOffsetOp = new AdjustOffsetOp(ch);
                ch.updateTimebaseWaveShape();
            }
        }

        /**
         * Clockwise makes the time scale larger, the opposite direction from the voltage knobs;
         * the change is sent only on release.
         */
        private void timescaleKnobTurned(Knob k) {
            if (k.turnedClockwise()) {
                timeScale.larger();
            } else if (k.turnedAntiClockwise()) {
                timeScale.smaller();
            }
        }

        /**
         * Scale and offset releases both send the channel's full message.
         */
        private void voltageScaleKnobReleased(Knob k, Channel c) {
            c.sendChannelMessage();
        }

        private void offsetKnobReleased(Knob k, Channel c) {
            c.sendChannelMessage();
        }

        /**
         * Sends the scale and the trigger delay together, so a change to either horizontal knob
         * carries both values.
         */
        private void sendTimeMessage() {
            ParameterMap params = new ParameterMap();
            params.set("SCALE", timeScale.getSecondsPerDivision());
            params.set("DELAY", trigger.getDelay());
            sendMessage("TIME", params.toString());
        }
    }

    /**
     * Called before the translate in paintCanvas, so these are panel coordinates; the rounded
     * rectangle starts 6 and 8 pixels before the translated origin.
     */
    private void paintScreenBackground(Graphics2D g) {
        g.setColor(BACKGROUND);
        g.fillRoundRect(89, 79, 475, 379, 25, 25);

        g.setStroke(new BasicStroke(1.5f));
        g.setColor(Color.BLACK);
        g.drawRoundRect(89, 79, 475, 379, 25, 25);
        // The default stroke is restored so later drawing is not drawn at 1.5 px.
        g.setStroke(new BasicStroke());
    }

    /**
     * Draws a black grid area with division lines and centre tick marks, blended at the display
     * toolbar's grid intensity. Example with 10 across: lines every 44.4 px at the 9 interior
     * positions, then 50 subdivisions 8.88 px apart for ticks.
     */
    private void paintGrid(Graphics2D g, int horizontalDivisions, int verticalDivisions) {
        // grid
        g.setColor(Color.BLACK);
        g.fillRect(GRID_X, GRID_Y, GRID_WIDTH, GRID_HEIGHT);

        Composite oldComposite = g.getComposite();
        // The alpha composite applies only to the lines and ticks; the black fill above is drawn
        // opaque.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, displayToolBar.getGridIntensity()));
        g.setColor(BACKGROUND);

        Line2D.Float line = new Line2D.Float();

        // Horizontal Divisions
        for (int i = 0; i < horizontalDivisions - 1; i++) {
            line.x1 = line.x2 = GRID_X + (i + 1) * ((float)GRID_WIDTH / (float)horizontalDivisions);
            line.y1 = GRID_Y;
            line.y2 = GRID_Y + GRID_HEIGHT;
            g.draw(line);
        }

        // Vertical Divisions
        for (int i = 0; i < verticalDivisions - 1; i++) {
            line.y1 = line.y2 = GRID_Y + (i + 1) * ((float)GRID_HEIGHT / (float)verticalDivisions);
            line.x1 = GRID_X;
            line.x2 = GRID_X + GRID_WIDTH;
            g.draw(line);
        }

        // Horizontal tick marks
        horizontalDivisions *= 5;
        // Ticks are 6 px long, centred on the horizontal centre line: 19 + 145.5 - 3 = 161.5.
        float y = GRID_Y + (float)GRID_HEIGHT / 2f - 3f;
        for (int i = 0; i < horizontalDivisions - 1; i++) {
            // Every fifth subdivision lands on a division line already drawn, so it is skipped.
            if ((i + 1) % 5 != 0) {
                line.x1 = line.x2 = GRID_X + (i + 1) * ((float)GRID_WIDTH / (float)horizontalDivisions);
                line.y1 = y;
                line.y2 = y + 6;
                g.draw(line);
            }
        }

        // Vertical tick marks
        verticalDivisions *= 5;
        // Vertical ticks span 6 px about the vertical centre line; with 8 divisions there are 40
        // subdivisions 7.275 px apart.
        float x = GRID_X + (float)GRID_WIDTH / 2f - 3f;
        for (int i = 0; i < verticalDivisions - 1; i++) {
            if ((i + 1) % 5 != 0) {
                line.y1 = line.y2 = GRID_Y + (i + 1) * ((float)GRID_HEIGHT / (float)verticalDivisions);
                line.x1 = x;
                line.x2 = x + 6;
                g.draw(line);
            }
        }

        // Restoring the composite keeps the grid transparency from reaching the waveforms.
        g.setComposite(oldComposite);
    }

    /**
     * Draws each visible channel's number and scale along the top. Channel 1 starts at x 3 and the
     * others at 65, 130 and 195, with the scale text 12 px to the right of the number.
     */
    private void paintVoltageScales(Graphics2D g) {
        for (int i = 0; i < channels.length; i++) {
            int x = (i == 0 ? 3 : i * 65);
            Channel channel = channels[i];

            if (channel.isVisible()) {
                g.setColor(channel.getColor());
                g.setFont(BIG_FONT);
                g.drawString(Integer.toString(channel.getNumber()), x, 12);

                if (!channel.getVoltageScale().isUnknown()) {
                    g.setFont(SMALL_FONT);
                    String s = channel.getVoltageScale().toString();
                    if (s != null) {
                        g.drawString(s, x+12, 12);
                    }
                }
            }
        }
    }

    /**
     * Clips to the grid and moves the origin to its centre (232, 164.5), since wave shapes are in
     * coordinates relative to the grid centre; the clip, stroke and transform are restored
     * afterwards.
     */
    private void paintWaveforms(Graphics2D g) {
        Shape oldClip = g.getClip();
        Stroke oldStroke = g.getStroke();

        g.clipRect(GRID_X, GRID_Y, GRID_WIDTH, GRID_HEIGHT);
        g.setStroke(new BasicStroke(1.2f));

        g.translate(GRID_X + GRID_WIDTH/2d, GRID_Y + GRID_HEIGHT/2d);
        for (int i = 0; i < channels.length; i++) {
            Channel channel = channels[i];

            if (channel.isVisible() && !channel.getVoltageScale().isUnknown()) {
                Shape waveShape = channel.getWaveShape();
                if (waveShape != null) {
                    g.setColor(channel.getColor());
                    g.draw(waveShape);
                }
            }
        }
        g.translate(-(GRID_X + GRID_WIDTH/2d), -(GRID_Y + GRID_HEIGHT/2d));

        g.setStroke(oldStroke);
        g.setClip(oldClip);
    }

    /**
     * Draws each channel's ground marker in the 10 px strip left of the grid, at the height of its
     * offset. The vertical position is the grid centre minus the offset's coordinate, so a larger
     * coordinate moves the marker up.
     */
    private void paintGroundReferenceImages(Graphics2D g) {
        Shape oldClip = g.getClip();
        g.clipRect(0, 0, GRID_X, 329);

        float vpos;
        AffineTransform t = new AffineTransform();

        for (int i = 0; i < channels.length; i++) {
            Channel channel = channels[i];

            if (channel.isVisible() && !channel.getVoltageScale().isUnknown()) {
                vpos = GRID_Y + GRID_HEIGHT/2f -
                    (float)channel.getVoltageScale().voltageToCoordinate(channel.getOffset(), false);
                // The transform is reset after each draw so that translations do not build up from
                // one channel to the next.
                t.translate(-1, vpos - 9);
                g.drawImage(groundReferenceImages[i], t, null);
                t.setToIdentity();
            }
        }

        g.setClip(oldClip);
    }

    /**
     * Draws cursor lines only while the cursors toolbar is shown and valid. The cursor being
     * edited is drawn at full opacity and the others at 60% alpha, so the active one stands out.
     */
    private void paintCursors(Graphics2D g) {
        if (toolbar != cursorsToolBar || !cursorsToolBar.isValid()) {
            return;
        }

        Shape oldClip = g.getClip();
        Stroke oldStroke = g.getStroke();
        Composite oldComposite = g.getComposite();

        Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);

        g.setColor(Color.PINK);
        g.setStroke(new BasicStroke());
        g.setComposite(alphaComposite);

        g.clipRect(GRID_X, GRID_Y, GRID_WIDTH, GRID_HEIGHT);

        Composite x1Comp = cursorsToolBar.isEditingX1() ? oldComposite : alphaComposite;
        Composite x2Comp = cursorsToolBar.isEditingX2() ? oldComposite : alphaComposite;
        Composite y1Comp = cursorsToolBar.isEditingY1() ? oldComposite : alphaComposite;
        Composite y2Comp = cursorsToolBar.isEditingY2() ? oldComposite : alphaComposite;

        // Time cursors are placed relative to the grid's horizontal centre using the fixed time
        // reference.
        float x1 = (GRID_WIDTH/2f) + (float)timeScale.timeToCoordinate(cursorsToolBar.getX1(), timeReference);
        float x2 = (GRID_WIDTH/2f) + (float)timeScale.timeToCoordinate(cursorsToolBar.getX2(), timeReference);

        g.translate(GRID_X, GRID_Y);
            g.setComposite(x1Comp);
            g.draw(new Line2D.Float(x1, 0, x1, GRID_HEIGHT));
            g.setComposite(x2Comp);
            g.draw(new Line2D.Float(x2, 0, x2, GRID_HEIGHT));
        g.translate(-GRID_X, -GRID_Y);

        Channel ySrc = cursorsToolBar.getSource();
        double offset = ySrc.getOffset();
        VoltageScale scale = ySrc.getVoltageScale();

        // Voltage cursors are taken relative to the source channel's offset and measured from the
        // grid's vertical centre.
        float y1 = (float)scale.voltageToCoordinate(cursorsToolBar.getY1()-offset, false);
        float y2 = (float)scale.voltageToCoordinate(cursorsToolBar.getY2()-offset, false);

        // Horizontal cursors are skipped when the source channel's scale is unknown, while the
        // vertical time cursors are still drawn.
        if (!ySrc.getVoltageScale().isUnknown()) {
            g.translate(GRID_X, GRID_HEIGHT/2 + GRID_Y);
                g.setComposite(y1Comp);
                g.draw(new Line2D.Float(0, y1, GRID_WIDTH, y1));
                g.setComposite(y2Comp);
                g.draw(new Line2D.Float(0, y2, GRID_WIDTH, y2));
            g.translate(-GRID_X, -(GRID_HEIGHT/2 + GRID_Y));
        }

        g.setComposite(oldComposite);
        g.setStroke(oldStroke);
        g.setClip(oldClip);
    }

    /**
     * Holds the popup text for an offset adjustment, built once at construction, e.g. "Channel 2 =
     * " followed by the offset formatted with a V unit.
     */
    private class AdjustOffsetOp {
        String text;
        Channel channel;

        public AdjustOffsetOp(Channel channel) {
            this.channel = channel;

            StringBuilder sb = new StringBuilder();
            sb.append("Channel ");
            sb.append(channel.getNumber());
            sb.append(" = ");
            sb.append(ValueFormatter.format(channel.getOffset(), "V"));
            this.text = sb.toString();
        }
    }

    /**
     * Returns the local run flag, which may already show a toggle the service has not yet
     * confirmed.
     */
    public boolean isRunning() {
        return running;
    }
}
