/*
 * Draws a front panel for a bench multimeter on an LCD instrument and links it to a remote
 * instrument service. Button presses become FUNCTION, RANGE, AUTORANGING and TRIGGER messages sent
 * through the service context. Incoming VALUE and CONFIG messages update the reading, the range
 * and the annunciators. Two inner input handlers act as the power states: the power-off handler
 * reacts only to the power and terminals buttons, and the power-on handler handles every key. Both
 * handlers, the painting code and the message handlers share the same fields. ignoreValue drops
 * readings that arrive after a local change until a CONFIG message confirms the new settings.
 */
package com.evtatix.client.components.dmm34401a;

import com.evtatix.client.graphics.Button;
import com.evtatix.client.graphics.DefaultInputHandler;
import com.evtatix.client.graphics.OverlayButton;
import com.evtatix.client.graphics.SimpleLCDInstrument;
import com.evtatix.client.graphics.TranslateButton;
import com.evtatix.client.session.InstrumentServiceClient;
import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.session.ServiceClientContext;
import com.evtatix.client.util.ParameterMap;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;

public class DigitalMultimeterClient extends SimpleLCDInstrument implements InstrumentServiceClient
{
  private Button btnDC     = createButton("dmm34401a/dc.png",       136, 239);
  private Button btnAC     = createButton("dmm34401a/ac.png",       220, 239);
  private Button btnOhm    = createButton("dmm34401a/ohm.png",      303, 239);
  private Button btnFreq   = createButton("dmm34401a/freq.png",     386, 239);
  private Button btnCont   = createButton("dmm34401a/cont.png",     471, 239);
  private Button btnNull   = createButton("dmm34401a/null.png",     555, 239);
  private Button btnMinMax = createButton("dmm34401a/min.png",      639, 239);
  private Button btnLeft   = createButton("dmm34401a/left.png",     136, 314);
  private Button btnRight  = createButton("dmm34401a/right.png",    220, 314);
  private Button btnUp     = createButton("dmm34401a/up.png",       303, 314);
  private Button btnDown   = createButton("dmm34401a/down.png",     388, 314);
  private Button btnAuto   = createButton("dmm34401a/auto.png",     471, 314);
  private Button btnSingle = createButton("dmm34401a/sing.png",     556, 313);
  private Button btnShift  = createButton("dmm34401a/shft.png",     640, 313);

  /**
   * btnPower's pressed state is set only by the input handlers, and paintAnunciators reads it to
   * mean that the power is on.
   */
  private Button btnPower     = new OverlayButton("dmm34401a/power.png",     52, 265, true, false, false);
  private Button btnTerminals = new OverlayButton("dmm34401a/terminals.png", 760, 263, false, false, false);

  private BufferedImage measureIcon    = loadImage("dmm34401a/measure.png");
  private BufferedImage diodeIcon      = loadImage("dmm34401a/diode.png");
  private BufferedImage continuityIcon = loadImage("dmm34401a/continuity.png");

  /**
   * Set when a trigger command is sent and cleared when a VALUE arrives. It lights the measure
   * icon for a manual trigger until the reading comes back.
   */
  private boolean measurement;
  /**
   * In the code shown, mem, ratio, error and rear are only reset at power-off.
   */
  private boolean mem;
  private boolean ratio;
  private boolean error;
  private boolean shift;
  private boolean rear;

  /**
   * function and ranges stay null until a function key is pressed or a CONFIG arrives. While
   * function is null the display stays blank, and while ranges is null the range keys do nothing.
   */
  private Function function = null;
  private BigDecimal value = null;
  private RangeIterator ranges = null;
  private Trigger trigger = Trigger.MANUAL;

  /**
   * The left and right keys keep this value between 4 and 7.
   */
  private int displayDigits = 6;
  private boolean autoRanging = true;
  private boolean grouping = true;

  /**
   * Keeps one RangeIterator per function, so returning to a function restores the range it last
   * used.
   */
  private Map<Function,RangeIterator> functionRanges = new EnumMap<Function,RangeIterator>(Function.class);

  private ServiceClientContext context;
  /**
   * Starts true, so readings that arrive before the first CONFIG are dropped.
   */
  private boolean ignoreValue = true;

  public DigitalMultimeterClient()
  {
    // Create multimeter with power off
    super("dmm34401a/multimeter.jpg", 138, 664, 138);
    setInputHandler(new PowerOffInputHandler());
    setButtons(new Button[] { btnPower, btnDC, btnAC, btnOhm, btnFreq, btnCont, btnNull,
        btnMinMax, btnLeft, btnRight, btnUp, btnDown, btnAuto, btnSingle, btnShift, btnTerminals });
  }

  private TranslateButton createButton(String name, float x, float y)
  {
    return new TranslateButton(name, x, y, -1, 1, false, false);
  }

  @Override
  public void init(ServiceClientContext context)
  {
    // sendCommand silently drops commands until a context has been set here.
    this.context = context;
  }

  @Override
  public void remoteUserOffline(EvtaTixUser user)
  {
  }

  @Override
  public void remoteUserOnline(EvtaTixUser user)
  {
  }

  @Override
  public void processMessage(String header, String body)
  {
    // Messages with any other header are ignored.
    if(header.equals("VALUE"))
    {
      processValueMessage(body);
    }
    else if(header.equals("CONFIG"))
    {
      processConfigMessage(body);
    }
  }

  private void processValueMessage(String body)
  {
    // Update display
    if(ignoreValue) return;
    // The reading goes through a double, so new BigDecimal keeps its exact binary value; for
    // example "0.1" becomes 0.1000000000000000055511…. If the body cannot be parsed, the previous
    // value stays, but the measuring flag is still cleared and the display redrawn.
    try { value = new BigDecimal(Double.parseDouble(body)); } catch(NumberFormatException ex) { }
    measurement = false;
    updateValueDisplay();
    repaint();
  }

  private void processConfigMessage(String body)
  {
    try
    {
      // If reading FUNCTION or TRIGGER throws, no field has been assigned yet, and the catch below
      // discards the whole message.
      ParameterMap params = new ParameterMap(body);
      Function func = params.getEnum("FUNCTION", Function.class);
      Trigger trigger = params.getEnum("TRIGGER", Trigger.class);
      Double range = null;
      if(params.contains("RANGE"))
        range = params.getDouble("RANGE");

      // Check if function changed
      boolean funcChanged = func != function;

      // Update settings from message
      function = func;
      this.trigger = trigger;

      // Uses the same cache lookup as functionButton, so a function chosen remotely shares its
      // range state with one chosen locally.
      ranges = functionRanges.get(function);
      if(ranges == null)
      {
        ranges = function.ranges();
        functionRanges.put(function, ranges);
      }
      // An explicit RANGE means manual ranging. Without it the meter is autoranging, and the range
      // follows the last reading, unless the function just changed and the reading is the old
      // function's, which is cleared only below.
      if(range != null)
      {
        // Set range
        ranges.setRangeFromRangeValue(range);
        autoRanging = false;
      }
      else
      {
        // Select based on current value
        if(value != null && !funcChanged)
          ranges.setRangeFromValue(value.doubleValue());
        autoRanging = true;
      }
      // The service now reflects the current settings, so readings are accepted again.
      ignoreValue = false;

      // Clear displayed value if different function
      if(funcChanged)
      {
        // The display must be rebuilt here: the old function's reading would otherwise stay on
        // screen until the next VALUE.
        value = null;
        updateValueDisplay();
      }
      repaint();
    }
    catch(Exception ex)
    {
    }
  }

  @Override
  public JComponent getServiceClientUI()
  {
    return this;
  }

  @Override
  protected void paintAnunciators(Graphics2D g)
  {
    // Nothing is drawn while the meter is off.
    if(!btnPower.isPressed()) return;
    // Every coordinate below is relative to this offset, and it is undone at the end; a return
    // between the two would leave later painting shifted.
    g.translate(145, 95);

    // Draw measurement indicator
    if(measurement || trigger == Trigger.AUTO)
      g.drawImage(measureIcon, 19, 80 - measureIcon.getHeight(), null);

    // "Adrs" and "Rmt" are drawn whenever the power is on.
    g.drawString("Adrs", 55 - 1, 80);
    g.drawString("Rmt", 102 - 1, 80);
    if(!autoRanging) g.drawString("Man", 144 - 1, 80);
    if(trigger == Trigger.MANUAL) g.drawString("Trig", 188 - 1, 80);
    if(mem) g.drawString("Mem", 274 - 1, 80);
    if(ratio) g.drawString("Ratio", 315 - 1, 80);

    if(error)
    {
      // Draw error anunciator
      g.drawString("Error", 404 - 1, 80);
      Rectangle2D rect = g.getFontMetrics().getStringBounds("Error", g);
      // Frames the Error text drawn at (403, 80). The box x is 400 plus the bounds' x, which is 3
      // px left of the text, and 6 extra width gives 3 px on each side. The box y is 79 plus the
      // bounds' y (minus the ascent), which is 1 px above the text, and 2 extra height leaves 1 px
      // below the descent.
      rect.setRect(rect.getX() + 533 - 3 - 130, rect.getY() + 79, rect.getWidth() + 6, rect.getHeight() + 2);
      g.draw(rect);
    }

    if(rear) g.drawString("Rear", 447, 80);
    if(shift) g.drawString("Shift", 489, 80);
    // Function indicators share the right-hand column at x 527.
    if(function == Function.RESISTANCE_4W) g.drawString("4W", 527 - 1, 21);
    if(function == Function.CONTINUITY_TEST) g.drawImage(continuityIcon, 527, 28, null);
    if(function == Function.DIODE_TEST) g.drawImage(diodeIcon, 527, 47, null);

    g.translate(-145, -95);
  }

  private void updateValueDisplay()
  {
    String displayText;
    // The power state is taken from the current handler type, so a value that arrives while the
    // meter is off still leaves the screen blank.
    if(function == null || getInputHandler() instanceof PowerOffInputHandler)
    {
      displayText = null;
    }
    else
    {
      if(function == Function.CONTINUITY_TEST || function == Function.DIODE_TEST)
        displayText = DisplayFormat.formatTest(value, function);
      else
        displayText = DisplayFormat.formatReading(value, function, autoRanging ? null : ranges.current(), displayDigits, grouping);
    }
    setDisplayText(displayText);
  }

  private void sendCommand(String header, String body)
  {
    if(context != null)
      context.sendMessage(header, body);
  }

  private void terminalsButtonPressed()
  {
    showDialogMessage("The selected input terminals cannot be changed remotely.");
  }

  private void menuButtonPressed()
  {
    showDialogMessage("The multimeter menus are not yet implemented.");
  }

  private void mathButtonPressed()
  {
    showDialogMessage("The multimeter math functions are not yet implemented.");
  }

  private class PowerOffInputHandler extends DefaultInputHandler
  {
    @Override
    public void begin()
    {
      // Resets the power button and the annunciator flags. function, ranges, value and trigger are
      // kept, so powering on again shows the previous setup.
      btnPower.setPressed(false);
      setDisplayText(null);

      measurement = false;
      mem = false;
      ratio = false;
      error = false;
      rear = false;
      shift = false;
    }

    @Override
    public void buttonPressed(Button b)
    {
      // Every other key is ignored while the power is off.
      if(b == btnPower)
      {
        // Turn multimeter on normally
        setInputHandler(new DefaultMultimeterInputHandler());
      }
      else if(b == btnTerminals)
      {
        terminalsButtonPressed();
      }
    }

    @Override
    public String getToolTipText(Button b)
    {
      if(b == btnPower) return "Turn Power On";
      else if(b == btnTerminals) return "Select Front or Rear Input Terminals";
      else return null;
    }

    @Override
    public void end()
    {
    }
  }

  private class DefaultMultimeterInputHandler extends DefaultInputHandler
  {
    @Override
    public void begin()
    {
      btnPower.setPressed(true);
      // Redraws the reading that was kept while the power was off.
      updateValueDisplay();
    }

    @Override
    public void buttonPressed(Button b)
    {
      // Handle basic buttons
      if(b == btnPower)
      {
        // Power and terminals return early, so a pending shift survives them.
        setInputHandler(new PowerOffInputHandler());
        return;
      }
      else if(b == btnTerminals)
      {
        terminalsButtonPressed();
        return;
      }

      // Handle function and math buttons
      if(b == btnDC)
        functionButton(Function.CURRENT_DC, Function.VOLTAGE_DC);
      else if(b == btnAC)
        functionButton(Function.CURRENT_AC, Function.VOLTAGE_AC);
      else if(b == btnOhm)
        functionButton(Function.RESISTANCE_4W, Function.RESISTANCE_2W);
      else if(b == btnFreq)
        functionButton(Function.PERIOD, Function.FREQUENCY);
      else if(b == btnCont)
        functionButton(Function.DIODE_TEST, Function.CONTINUITY_TEST);
      else if(b == btnNull)
        mathButtonPressed();
      else if(b == btnMinMax)
        mathButtonPressed();

      // Handle display digits and menu buttons
      else if(b == btnLeft)
      {
        // With shift, the left and right keys open the menu dialog; otherwise they change the
        // digit count within 4 to 7. For example, at 4 digits the left key does nothing.
        if(shift) menuButtonPressed();
        else if(displayDigits > 4) displayDigits--;
      }
      else if(b == btnRight)
      {
        if(shift) menuButtonPressed();
        else if(displayDigits < 7) displayDigits++;
      }

      // Handle autorange and digits buttons
      else if(b == btnUp)
      {
        if(shift)
        {
          digitsButton(4);
        }
        // The range is unknown until a function is chosen or reported.
        else if(ranges != null)
        {
          // When leaving autorange, the iterator is first moved to the range of the last reading.
          // Up then steps one range above the reading, not above a stale position.
          if(autoRanging) { autoRanging = false; if(value != null) ranges.setRangeFromValue(value.doubleValue()); }
          // Clearing the value and then setting ignoreValue keeps readings from the old range off
          // the screen until the service echoes the change in a CONFIG.
          value = null;
          ranges.higher();
          sendCommand("RANGE", Double.toString(ranges.current().getScaledValue()));
          ignoreValue = true;
          updateValueDisplay();
        }
      }
      else if(b == btnDown)
      {
        if(shift)
        {
          digitsButton(5);
        }
        else if(ranges != null)
        {
          if(autoRanging) { autoRanging = false; if(value != null) ranges.setRangeFromValue(value.doubleValue()); }
          value = null;
          ranges.lower();
          sendCommand("RANGE", Double.toString(ranges.current().getScaledValue()));
          ignoreValue = true;
          updateValueDisplay();
        }
      }
      else if(b == btnAuto)
      {
        if(shift)
        {
          digitsButton(6);
        }
        else if(ranges != null)
        {
          // The Auto key toggles the mode. Going to manual fixes the range around the last
          // reading; going to auto hands range selection to the service.
          if(autoRanging)
          {
            autoRanging = false;
            if(value != null) ranges.setRangeFromValue(value.doubleValue());
            sendCommand("RANGE", Double.toString(ranges.current().getScaledValue()));
            ignoreValue = true;
            updateValueDisplay();
          }
          else
          {
            autoRanging = true;
            sendCommand("AUTORANGING", "ON");
            ignoreValue = true;
            updateValueDisplay();
          }
        }
      }

      // Handle trigger buttons
      else if(b == btnSingle)
      {
        if(shift)
        {
          // Shift with Single while already on auto trigger returns early. That skips the trigger
          // command and the common shift reset, so shift is cleared here.
          if(trigger == Trigger.AUTO)
          {
            showDialogMessage("Reading hold is not supported.");
            shift = false;
            return;
          }
          else
          {
            trigger = Trigger.AUTO;
          }
        }
        else
        {
          trigger = Trigger.MANUAL;
        }
        sendCommand("TRIGGER", trigger.name());
        // Lights the measure annunciator until the next VALUE arrives.
        measurement = true;
      }

      // Toggle shift
      else if(b == btnShift)
      {
        // The return skips the shift reset below, so the toggled state carries over to the next
        // key.
        shift = !shift;
        return;
      }

      // Any other key uses up a pending shift.
      shift = false;
      updateValueDisplay();
    }

    private void functionButton(Function shiftFunc, Function nonShiftFunc)
    {
      // Shift picks the alternate function; for example, Shift then DC selects CURRENT_DC, while
      // DC alone selects VOLTAGE_DC.
      function = shift ? shiftFunc : nonShiftFunc;
      ranges = functionRanges.get(function);
      if(ranges == null)
      {
        ranges = function.ranges();
        functionRanges.put(function, ranges);
      }

      // The reading is cleared before ignoreValue is set and the command sent, so no old-function
      // reading is shown again.
      value = null;
      updateValueDisplay();
      ignoreValue = true;
      sendCommand("FUNCTION", function.name());
    }

    private void digitsButton(int numDigits)
    {
      showDialogMessage("The measurement resolution cannot be adjusted.");
    }

    @Override
    public String getToolTipText(Button b)
    {
      // Tooltips follow shift and autoRanging, so the text changes with the panel state.
      if(b == btnPower) return "Turn Power Off";
      else if(b == btnTerminals) return "Select Front or Rear Input Terminals";
      else if(b == btnDC) return shift ? "Measure DC Current" : "Measure DC Voltage";
      else if(b == btnAC) return shift ? "Measure AC Current" : "Measure AC Voltage";
      else if(b == btnOhm) return shift ? "Measure Resistance (4 Wire)" : "Measure Resistance (2 Wire)";
      else if(b == btnFreq) return shift ? "Measure Period" : "Measure Frequency";
      else if(b == btnCont) return shift ? "Diode Test" : "Continuity Test";
      else if(b == btnNull) return shift ? "Calculate dB (not implemented)" : "Null Test (not implemented)";
      else if(b == btnMinMax) return shift ? "Calculate dBm (not implemented)" : "Min-Max (not implemented)";
      else if(b == btnLeft) return shift ? "Menu (not implemented)" : "Fewer Display Digits";
      else if(b == btnRight) return shift ? "Recall Menu (not implemented)" : "More Display Digits";
      else if(b == btnUp) return shift ? "4 1/2 Digit Accuracy" : "Increase Range";
      else if(b == btnDown) return shift ? "5 1/2 Digit Accuracy" : "Decrease Range";
      else if(b == btnAuto) return shift ? "6 1/2 Digit Accuracy" : (autoRanging ? "Manual Ranging" : "Auto Ranging");
      else if(b == btnSingle) return shift ? "Auto Triggering" : "Manual Trigger";
      else if(b == btnShift) return "Turn Shift " + (shift ? "Off" : "On");
      else return null;
    }
  }
}
