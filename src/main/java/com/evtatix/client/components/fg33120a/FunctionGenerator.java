/*
 * Simulates the front panel of a function generator on an LCD instrument base and keeps its
 * settings in step with a server. All button and knob input goes to whichever input handler is
 * current. The handlers form a state machine: a power-off handler, one edit handler per value
 * (frequency, amplitude, offset, duty cycle), and an ENTER NUM handler that reports back to the
 * edit handler that opened it. Each edit changes the local editable values, re-derives the limits
 * that depend on them, sends the change through the context and increments outstandingMessages.
 * processConfigMessage lowers that counter by the counts the server reports and applies server
 * configuration only once the counter reaches zero; init must run before any edit, because every
 * send uses the context it stores.
 */
package com.evtatix.client.components.fg33120a;

import com.evtatix.client.graphics.Button;
import com.evtatix.client.graphics.DefaultInputHandler;
import com.evtatix.client.graphics.InputHandler;
import com.evtatix.client.graphics.Knob;
import com.evtatix.client.graphics.OverlayButton;
import com.evtatix.client.graphics.SimpleLCDInstrument;
import com.evtatix.client.graphics.TemporaryInputHandler;
import com.evtatix.client.graphics.TranslateButton;
import com.evtatix.client.session.InstrumentServiceClient;
import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.session.ServiceClientContext;
import com.evtatix.client.util.ParameterMap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Also acts as its own service client UI: getServiceClientUI returns this component.
 */
public class FunctionGenerator extends SimpleLCDInstrument implements InstrumentServiceClient {

   /**
    * The top row selects the waveform in the edit handlers; on the ENTER NUM screen AM, FM, FSK,
    * Burst and Sweep enter the digits 1 to 5, ARB toggles the sign and Enter accepts the number.
    */
   private Button btnAM=createButton("fg33120a/am.png",131,241);
   private Button btnFM=createButton("fg33120a/fm.png",210,239);
   private Button btnFSK=createButton("fg33120a/fsk.png",292,239);
   private Button btnBurst=createButton("fg33120a/burst.png",372,239);
   private Button btnSweep=createButton("fg33120a/sweep.png",452,239);
   private Button btnArb=createButton("fg33120a/arb.png",531,239);
   private Button btnEnter=createButton("fg33120a/enter.png",612,241);

   /**
    * On the ENTER NUM screen Freq, Level, Duty, Internal and Store enter 6, 7, 8, 9 and 0, and
    * Cancel enters the decimal point; Shift toggles the shared shift flag in every powered-on
    * handler.
    */
   private Button btnFreq=createButton("fg33120a/freq.png",130,314);
   private Button btnLevel=createButton("fg33120a/level.png",210,314);
   private Button btnDuty=createButton("fg33120a/duty.png",291,314);
   private Button btnInternal=createButton("fg33120a/internal.png",371,314);
   private Button btnStore=createButton("fg33120a/store.png",453,314);
   private Button btnCancel=createButton("fg33120a/cancel.png",532,314);
   private Button btnShift=createButton("fg33120a/shift.png",612,314);
   
   /**
    * Up, Down and Right pick MHz/Vpp, kHz/Vrms and Hz/dBm on the ENTER NUM screen; in the edit
    * handlers Up and Down step the value and Right and Left move the selected digit.
    */
   private Button btnUp=createArrowButton("fg33120a/up.png",701,217);
   private Button btnDown=createArrowButton("fg33120a/down.png",702,258);
   private Button btnRight=createArrowButton("fg33120a/right.png",702,302);
   /**
    * Arrow buttons are built by createArrowButton, which differs from createButton only in passing
    * -2 instead of 2 as the first offset.
    */
   private Button btnLeft=createArrowButton("fg33120a/left.png",703,344);
   
   /**
    * paintAnunciators draws exactly one of these four images at a fixed position, chosen by the
    * current shape.
    */
   private BufferedImage rampImage=loadImage("fg33120a/ramp.png");
   private BufferedImage triangleImage=loadImage("fg33120a/triangle.png");
   private BufferedImage squareImage=loadImage("fg33120a/square.png");
   private BufferedImage sineImage=loadImage("fg33120a/sine.png");
   
   /**
    * The pressed state of this button is the power state: PowerOffInputHandler clears it,
    * EnterNumInputHandler.begin sets it, and paintAnunciators draws nothing while it is released.
    */
   private OverlayButton btnPower=new OverlayButton("fg33120a/power.png",54,265,true,false,true);

   /**
    * Every handler ignores knobs other than this one.
    */
   private Knob knob=new Knob("fg33120a/knob.png",772,45,25);
   
   /**
    * Annunciator flags read by paintAnunciators. PowerOffInputHandler.begin resets all of them
    * together, and shift is also cleared after most button presses.
    */
   private boolean trig,am,fm,ext,fsk,burst,swp,error,shift,arb;

   /**
    * These four values constrain one another: the shape sets the frequency maximum, the frequency
    * sets the duty limits, shape, offset and highZ set the amplitude limits, and the amplitude in
    * Vpp with highZ sets the offset limits.
    */
   private EditableFrequency frequency=new EditableFrequency();
   private EditableAmplitude amplitude=new EditableAmplitude();
   private EditableDutyCycle dutyCycle=new EditableDutyCycle();
   private EditableOffset offset=new EditableOffset();

   /**
    * Starts as SINE. The shape selects the frequency maximum, the waveform image and the Vpp/Vrms
    * conversion.
    */
   private Shape shape;
   
   /**
    * Set only from server configuration; it feeds both the amplitude and the offset limits.
    */
   private boolean highZ;
   
   /** number of outstanding configuration change messages, that is,
    * the number of change messages that the client has sent and that
    * the server has not yet acknowledged via a config status message. */
   private int outstandingMessages;
   
   /**
    * Stored by init; used for the local user ID and for every sendMessage call.
    */
   private ServiceClientContext context;
   
   public FunctionGenerator() {
      super("fg33120a/funcgen.jpg",117,713,148);
      shape=Shape.SINE;
      highZ=false;
      outstandingMessages=0;
      // The panel starts switched off, so no button except power does anything until it is turned
      // on.
      setInputHandler(new PowerOffInputHandler());
      // The power button is registered with the others, so its presses reach the current handler's
      // buttonPressed like any other button.
      setButtons(new Button[] {btnAM,btnFM,btnFSK,
                               btnBurst,btnSweep,btnArb,btnEnter,
                               btnFreq,btnLevel,btnDuty,btnInternal,
                               btnStore,btnCancel,btnShift,
                               btnUp,btnDown,btnRight,btnLeft,btnPower});
      setKnobs(new Knob[] {knob});
   }
   
   public void init(ServiceClientContext context) {
      this.context=context;
   }
   
   /**
    * Only CONFIG messages are handled; all other headers are ignored.
    */
   public void processMessage(String header,String body) {
      if (header.equals("CONFIG")) {
         processConfigMessage(body);
      }
   }
   
   /**
    * Example: with outstandingMessages at 3 and MSGS reporting 2 for this user, the counter drops
    * to 1 and the rest of the config is ignored. A later report of 1 brings it to 0, and that
    * config is applied. Math.max stops it going below zero when more acknowledgements arrive than
    * are pending, for example 1-3 gives 0.
    */
   private void processConfigMessage(String body) {
      ParameterMap params=new ParameterMap(body);
      if (params.contains("MSGS")) {
         ParameterMap msgCounts=params.getParameterMap("MSGS");
         String userID=Integer.toString(context.getLocalUser().getID());
         if (msgCounts.contains(userID)) {
            int count=msgCounts.getInteger(userID);
            outstandingMessages=Math.max(0,outstandingMessages-count);
         }
      }
      // While this client still has changes the server has not acknowledged, applying the config
      // would overwrite the user's newer local values with older server state.
      if (outstandingMessages>0) {
         return;
      }
      Shape newShape=params.getEnum("SHAPE",Shape.class);
      double newFreq=params.getDouble("FREQ");
      double newAmpl=params.getDouble("AMPL");
      double newOffs=params.getDouble("OFFSET");
      String newUnits=params.getString("UNITS");
      int newDuty=params.getInteger("DUTY");
      boolean newHighZ=params.getBoolean("HIGHZ");
      // The order matters: the shape comes first because it sets the frequency maximum, and each
      // value's limits are derived before its setValue, so every value is set against limits taken
      // from the new configuration.
      highZ=newHighZ;
      shape=newShape;
      frequency.setMaximum(shape.getMaxFrequency());
      frequency.setValue(newFreq);
      amplitude.setUnits(newUnits);
      amplitude.deriveLimits(newShape,newOffs,newHighZ);
      amplitude.setValue(newAmpl);
      // The offset limits come from the amplitude after it has been set, converted to Vpp for the
      // new shape.
      offset.deriveLimits(amplitude.getVppValue(shape),newHighZ);
      offset.setValue(newOffs);
      dutyCycle.deriveLimits(newFreq);
      dutyCycle.setValue(newDuty);
      // A transient message on the display is left alone; only edit handlers show a value, so only
      // they are asked to redraw it.
      if ( !isDisplayMessageVisible()) {
         // if input handler is displaying a value, update the display text
         if (getInputHandler() instanceof EditValueInputHandler) {
            EditValueInputHandler h=(EditValueInputHandler) getInputHandler();
            h.updateText();
         }
      }
   }
   
   public void remoteUserOffline(EvtaTixUser user) {}
   public void remoteUserOnline(EvtaTixUser user) {}
   
   public JComponent getServiceClientUI() {
      return this;
   }
   
   private TranslateButton createButton(String name,float x,float y) {
      return new TranslateButton(name,x,y,2,2,false,false);
   }
   
   private TranslateButton createArrowButton(String name,float x,float y) {
      return new TranslateButton(name,x,y,-2,2,false,false);
   }
   
   /**
    * When the power is on, Adrs and Rmt are always drawn, Offset only when the offset is nonzero,
    * and Num only while the ENTER NUM handler is current.
    */
   protected void paintAnunciators(Graphics2D g) {
      if ( !btnPower.isPressed()) {
         return;
      }
      g.drawString("Adrs",125,175);
      g.drawString("Rmt",173,175);
      if (trig) {
         g.drawString("Trig",221,175);
      }
      if (am) {
         g.drawString("AM",268,175);
      }
      if (fm) {
         g.drawString("FM",317,175);
      }
      if (ext) {
         g.drawString("Ext",364,175);
      }
      if (fsk) {
         g.drawString("FSK",411,175);
      }
      if (burst) {
         g.drawString("Burst",460,175);
      }
      if (swp) {
         g.drawString("Swp",505,175);
      }
      if (offset.getValue() != 0.0d) {
         g.drawString("Offset",601,175);
      }
      if (shift) {
         g.drawString("Shift",650,175);
      }
      if (getInputHandler() instanceof EnterNumInputHandler) {
         g.drawString("Num",649,84);
      }
      // Each shape has its own row; the images share one x position and differ only in y.
      switch (shape) {
      case SINE:
         g.drawImage(sineImage,693,92,null);
         break;
      case SQUARE:
         g.drawImage(squareImage,693,114,null);
         break;
      case TRIANGLE:
         g.drawImage(triangleImage,693,137,null);
         break;
      case RAMP:
         g.drawImage(rampImage,693,162,null);
         break;
      }
   }
   
   /**
    * Input handler used when function generator is powered off.
    * 
    */
   private class PowerOffInputHandler extends DefaultInputHandler {
      /**
       * Entering the off state clears the display, the flashing, the power button and every
       * annunciator flag, so the next power-on starts clean.
       */
      public void begin() {
         stopFlashing();
         btnPower.setPressed(false);
         setDisplayText(null);
         trig=am=fm=ext=fsk=burst=swp=error=shift=arb=false;
      }
      
      public void buttonPressed(Button b) {
         // Turning the power on always starts in frequency editing.
         if (b==btnPower && b.isPressed()) {
            setInputHandler(new EditFrequencyInputHandler());
         }
      }
      
      public String getToolTipText(Button b) {
         return ((b==btnPower && !b.isPressed()) ? "Turn Power On":null);
      }
   }
   
   /**
    * Input handler for the ENTER NUM screen.
    * 
    */
   private class EnterNumInputHandler extends DefaultInputHandler {
      
      /**
       * Receives the entered number, unit changes and cancellations; each call checks for null, so
       * a null callback leaves them unreported.
       */
      private EnterNumCallBack callback;
      
      /**
       * Holds only the characters '0' to '9' and at most one '.', capped at 15 by enterCharacter.
       */
      private StringBuilder sb;// string builder with numeric characters
      
      /** unit sign; null means no sign has been entered, TRUE
       * means positive sign has been entered, FALSE means
       * negative sign has been entered. */
      private Boolean positive;
      
      public EnterNumInputHandler(EnterNumCallBack callback) {
         this.callback=callback;
      }
      
      /**
       * The entry state is reset on every start, and the power button is forced on, so
       * annunciators keep drawing while numbers are entered.
       */
      public void begin() {
         sb=new StringBuilder();
         positive=null;
         shift=false;
         btnPower.setPressed(true);
         updateText();
      }
      
      public void buttonPressed(Button b) {
         // Power-off is checked before shift so that it takes effect in any state.
         if (b==btnPower && !b.isPressed()) {
            setInputHandler(new PowerOffInputHandler());
            return;
         }
         if (b==btnShift) {
            shift=!shift;
            return;
         }
         if (b==btnArb) {
            // The first ARB press sets the sign negative, and later presses toggle it, so the sign
            // is never shown as '+' until ARB has been pressed twice.
            if (positive==null) {
               positive=Boolean.FALSE;
            } else {
               positive=!positive;
            }
         } else if (b==btnEnter) {
            if (isValid()) {
               accept(EnterNumCallBack.ENTER);
            }
            return;
         } else if (b==btnUp) {
            if (isValid()) {
               accept(EnterNumCallBack.MHZ_VPP);
               return;
            } else if (isFlashingEnterNum()) {
               changeUnits(EnterNumCallBack.MHZ_VPP);
               return;
            }
            return;
         } else if (b==btnDown) {
            if (isValid()) {
               accept(EnterNumCallBack.KHZ_VRMS);
               return;
            }
            if (isFlashingEnterNum()) {
               changeUnits(EnterNumCallBack.KHZ_VRMS);
               return;
            }
            return;
         } else if (b==btnRight) {
            if (isValid()) {
               accept(EnterNumCallBack.HZ_DBM);
               return;
            }
            if (isFlashingEnterNum()) {
               changeUnits(EnterNumCallBack.HZ_DBM);
               return;
            }
            return;
         } else if (b==btnLeft) {
            // Shift+Left, or Left with nothing typed, leaves the screen. Otherwise Left deletes
            // the last character, and once no characters remain it clears the sign.
            if (shift) {
               cancel();
               return;
            }
            // cancel the ENTER NUM input screen
            if (isFlashingEnterNum()) {
               cancel();
               return;
            }
            // remove a character from the number being entered
            if (sb.length()==0) {
               positive=null;
            } else {
               sb.setLength(sb.length()-1);
            }
         } else if (b==btnCancel) {
            // if shift, cancel the current operation
            if (shift) {
               cancel();
               return;
            }
            // enter decimal point
            if ( !isDecimalPointEntered()) {
               enterCharacter('.');
            }
         } else if (b==btnAM) {
            enterCharacter('1');
         } else if (b==btnFM) {
            enterCharacter('2');
         } else if (b==btnFSK) {
            enterCharacter('3');
         } else if (b==btnBurst) {
            enterCharacter('4');
         } else if (b==btnSweep) {
            enterCharacter('5');
         } else if (b==btnFreq) {
            enterCharacter('6');
         } else if (b==btnLevel) {
            enterCharacter('7');
         } else if (b==btnDuty) {
            enterCharacter('8');
         } else if (b==btnInternal) {
            enterCharacter('9');
         } else if (b==btnStore) {
            enterCharacter('0');
         }
         // always turn off shift if it hasn't been turned off!
         shift=false;
         updateText();
      }
      
      private void enterCharacter(char c) {
         if (shift) {
            return;
         }
         // The limit of 15 characters caps the entry; the display shows only the last 10 of them.
         if (sb.length()<15) {
            sb.append(c);
         }
      }
      
      private void accept(int button) {
         // isValid has already excluded an empty entry and a lone "." so the text always parses;
         // "5." gives 5.0 and ".5" gives 0.5.
         double value=Double.parseDouble(sb.toString());
         // apply the sign entered with the ARB button
         if (Boolean.FALSE.equals(positive)) {
            value=-value;
         }
         if (callback != null) {
            callback.numberEntered(value,button);
         }
      }
      
      private void changeUnits(int button) {
         if (callback != null) {
            callback.changeUnits(button);
         }
      }
      
      /**
       * Shift is cleared before the callback runs, so the handler the callback installs does not
       * start shifted.
       */
      private void cancel() {
         shift=false;
         if (callback != null) {
            callback.cancel();
         }
      }
      
      /**
       * Returns TRUE if the "ENTER NUM" command on the leftmost
       * line of the text display is flashing.
       */
      private boolean isFlashingEnterNum() {
         // True only when neither a character nor a sign has been entered; then the display
         // flashes " Enter Num  " and the unit keys act as unit changes.
         return sb.length()==0 && positive==null;
      }
      
      private boolean isDecimalPointEntered() {
         return sb.indexOf(".")>-1;
      }
      
      /**
       * Valid means at least one character that is not just a lone decimal point; "0." or "."
       * followed by a digit counts as valid.
       */
      private boolean isValid() {
         if (sb.length()==1 && sb.charAt(0)=='.') {
            return false;
         }
         return sb.length()>0;
      }
      
      private void updateText() {
         String text;
         if (isFlashingEnterNum()) {
            text=" Enter Num  ";
         } else {
            char firstChar=' ';
            if (positive != null) {
               firstChar=(positive ? '+':'-');
            }
            String visibleNum;
            // Example: for "123456789012" (12 characters) the last 10, "3456789012", are shown,
            // and the sign is replaced by '<' to mark hidden digits.
            if (sb.length()>10) {
               visibleNum=sb.substring(sb.length()-10,sb.length());
               firstChar='<';
            } else {
               visibleNum=sb.toString();
            }
            text=firstChar+visibleNum;
            stopFlashing();
         }
         setDisplayText(text);
         // Flashing depends on the final text; a number can never match the prompt text, because
         // it holds only digits, a sign and a point.
         if (text.equals(" Enter Num  ")) {
            beginFlashingDisplayText();
         } else {
            stopFlashing();
         }
      }
      
      public String getToolTipText(Button b) {
         String s=null;
         if (b==btnAM) {
            s="Enter 1";
         } else if (b==btnFM) {
            s="Enter 2";
         } else if (b==btnFSK) {
            s="Enter 3";
         } else if (b==btnBurst) {
            s="Enter 4";
         } else if (b==btnSweep) {
            s="Enter 5";
         } else if (b==btnFreq) {
            s="Enter 6";
         }
         // This chain starts over with if rather than else if, but the two chains test different
         // buttons, so each button gets at most one text.
         if (b==btnLevel) {
            s="Enter 7";
         } else if (b==btnDuty) {
            s="Enter 8";
         } else if (b==btnInternal) {
            s="Enter 9";
         } else if (b==btnStore) {
            s="Enter 0";
         } else if (b==btnCancel) {
            // No tooltip is shown once a decimal point is present, which matches the Cancel button
            // ignoring a second point.
            if ( !isDecimalPointEntered()) {
               s="Enter Decimal Point";
            }
         } else if (b==btnArb) {
            if (positive != null && !positive) {
               s="Make Positive";
            } else {
               s="Make Negative";
            }
         } else if (b==btnPower) {
            // Returns at once; power-off is reached through btnPower on every screen.
            return "Turn Power Off";
         }
         return s;
      }
   }
   
   /**
    * Default input handler for the function generator state machine.
    * This class provides basic implementations of the public methods
    * such as button listeners.  It does not provide any tooltips and
    * does not provide an implementation for any knob listeners.
    * 
    */
   private class DefaultFunctionGeneratorInputHandler extends DefaultInputHandler {
      
      public void buttonPressed(Button b) {
         // Runs before any other handling, on every press that reaches this handler.
         cancelTemporaryInputHandler();
         if (b==btnPower && !b.isPressed()) {
            setInputHandler(new PowerOffInputHandler());
            return;
         }
         if (b==btnShift) {
            shift=!shift;
            return;
         }
         // Unshifted Enter does nothing here; ENTER NUM is the only screen where Enter accepts
         // input.
         if (b==btnEnter) {
            if (shift) {
               showDialogMessage("Menus are not supported.");
            }
         } else if (b==btnAM) {
            // Unshifted AM, FM, FSK and Burst select sine, square, triangle and ramp; shifted,
            // they show a dialog saying modulation is unsupported.
            if (shift) {
               showDialogMessage("Signal Modulation is not supported.");
            } else {
               changeShape(Shape.SINE);
            }
         } else if (b==btnFM) {
            if (shift) {
               showDialogMessage("Signal Modulation is not supported.");
            } else {
               changeShape(Shape.SQUARE);
            }
         } else if (b==btnFSK) {
            if (shift) {
               showDialogMessage("Signal Modulation is not supported.");
            } else {
               changeShape(Shape.TRIANGLE);
            }
         } else if (b==btnBurst) {
            if (shift) {
               showDialogMessage("Signal Modulation is not supported.");
            } else {
               changeShape(Shape.RAMP);
            }
         } else if (b==btnSweep) {
            if (shift) {
               showDialogMessage("Sweep mode is not supported.");
            } else {
               showDialogMessage("Noise mode is not supported.");
            }
         } else if (b==btnArb) {
            showDialogMessage("Arbitrary waveforms are not supported.");
         } else if (b==btnFreq) {
            if (shift) {
               // Shifted Freq and Level show "SELECT AM,FM" only while both am and fm are false.
               if ( !am && !fm) {
                  displayMessage("SELECT AM,FM");
               }
            } else if ( !(this instanceof EditFrequencyInputHandler)) {
               setInputHandler(new EditFrequencyInputHandler());
            }
         } else if (b==btnLevel) {
            if (shift) {
               if ( !am && !fm) {
                  displayMessage("SELECT AM,FM");
               }
            } else if ( !(this instanceof EditAmplitudeInputHandler)) {
               setInputHandler(new EditAmplitudeInputHandler());
            }
         } else if (b==btnDuty) {
            if (shift) {
               // The duty cycle can be edited only for a square wave. The current handler is
               // passed as the return handler, so a temporary duty edit can go back to it.
               if (shape==Shape.SQUARE) {
                  if ( !(this instanceof EditDutyCycleInputHandler)) {
                     setInputHandler(new EditDutyCycleInputHandler(this));
                  }
               } else {
                  displayMessage("SQUARE ONLY");
               }
            } else if ( !(this instanceof EditOffsetInputHandler)) {
               setInputHandler(new EditOffsetInputHandler());
            }
         } else if (b==btnInternal) {
            showDialogMessage("Triggering is not supported.");
         } else if (b==btnStore) {
            showDialogMessage("Store and Recall is not supported.");
         }
         // Shift is cleared after each handled press; presses that change the handler or toggle
         // shift return earlier.
         shift=false;
      }

      public String getToolTipText(Button b) { return null; }
      
      /**
       * The current amplitude is read as Vpp under the old shape before the shape changes, because
       * the Vpp/Vrms conversion depends on the shape.
       */
      private void changeShape(Shape newShape) {
         // setup before changing the shape
         double currAmpl=amplitude.getVppValue(shape);
         // change the shape
         shape=newShape;
         double maxFreq=shape.getMaxFrequency();
         double currentFreq=frequency.getValue();
         frequency.setMaximum(maxFreq);
         // Comparing the frequency before and after setMaximum shows whether the new maximum
         // changed it, and the user is then told with FREQ LIMIT.
         if (frequency.getValue() != currentFreq) {
            displayMessage("FREQ LIMIT");
         }
         // Duty and amplitude limits are re-derived for the new shape and frequency before the
         // amplitude is restored.
         dutyCycle.deriveLimits(frequency.getValue());
         amplitude.deriveLimits(shape,offset.getValue(),highZ);
         // carry the current peak-to-peak amplitude over to the new
         // shape, converted to Vrms if the amplitude is shown in Vrms
         if (amplitude.isVrms()) {
            // The carried value is in Vpp, so it is converted to Vrms for the new shape when Vrms
            // is the display unit.
            currAmpl=VoltageConverter.VppToVrms(shape,currAmpl);
         }
         amplitude.setValue(currAmpl);
         // The carried value is compared with the new limits to decide whether to show AMPL LIMIT.
         if (currAmpl>amplitude.getMaximum()) {
            displayMessage("AMPL LIMIT");
         } else if (currAmpl<amplitude.getMinimum()) {
            displayMessage("AMPL LIMIT");
         }
         // The offset limits follow the amplitude as it now stands, in Vpp for the new shape.
         offset.deriveLimits(amplitude.getVppValue(shape),highZ);
         // Only the shape is sent; each send adds one to outstandingMessages, which the server's
         // MSGS counts later reduce.
         context.sendMessage("SHAPE",shape.name());
         outstandingMessages++;
      }
   }
   
   /**
    * Encapsulates primary editing functions for the Function
    * generator input handlers. This class is extends the default
    * input handler and adds the ability to listen for knob motions
    * and entry of numbers.  It also provides prompts concerning
    * value limiting when editing values.
    * 
    */
   private abstract class EditValueInputHandler extends DefaultFunctionGeneratorInputHandler implements EnterNumCallBack {
      
      /** index of the left-most digit that is blinking. */
      
      /** the editable value. */
      protected EditableValue value;
      
      /**
       * One handler class is shared by all four values; subclasses add unit handling, limit
       * propagation through valueChanged, and the message sent by editComplete.
       */
      protected EditValueInputHandler(EditableValue value) {
         this.value=value;
      }
      
      public void begin() {
         updateText();
      }
      
      /**
       * Only the digits selected for editing flash, from getEditStartIndex for getEditLength
       * characters.
       */
      public void updateText() {
         setDisplayText(value.toString());
         beginFlashingDisplayText(value.getEditStartIndex(),value.getEditLength());
      }
      
      public void buttonPressed(Button b) {
         // Unshifted Cancel opens ENTER NUM with this handler as its callback, so the entered
         // number comes back to numberEntered.
         if (b==btnCancel) {
            if ( !shift) {
               setInputHandler(new EnterNumInputHandler(this));
            }
         } else if (b==btnUp) {
            // Up and Down step the value and send it at once, while Right and Left only move the
            // selected digit and send nothing.
            if ( !shift) {
               value.increment();
               updateText();
               valueChanged();
               editComplete();
            }
         } else if (b==btnDown) {
            if ( !shift) {
               value.decrement();
               updateText();
               valueChanged();
               editComplete();
            }
         } else if (b==btnRight) {
            if ( !shift) {
               value.nextDigit();
               updateText();
            }
         } else if (b==btnLeft) {
            if ( !shift) {
               value.previousDigit();
               updateText();
            }
         } else {
            super.buttonPressed(b);
            return;
         }
         shift=false;
      }
      
      // knob listeners
      public void knobTurned(Knob k) {
         if (k==knob) {
            // Turning the knob updates the value and its dependent limits but sends nothing; the
            // single message goes out in knobReleased, however many steps were turned.
            if (k.turnedClockwise()) {
               value.increment();
               updateText();
               valueChanged();
            } else if (k.turnedAntiClockwise()) {
               value.decrement();
               updateText();
               valueChanged();
            }
         }
      }
      public void knobReleased(Knob k) {
         if (k==knob) {
            editComplete();
            return;
         }
      }
      
      public void end() {}
      public String getToolTipText(Button b) { return null; }
      public String getToolTipText(Knob k) {
         if (k==knob) {
            return "Adjust Selected Digit";
         }
         return null;
      }

      /**
       * Called from the ENTER NUM screen; it puts this handler back without changing the value.
       */
      public void cancel() {
         setInputHandler(this);
      }
      public void changeUnits(int button) {}
      
      public void numberEntered(double newValue,int button) {
         // An out-of-range number still goes to setValue after the MAX VALUE or MIN VALUE message;
         // the message only tells the user about the limit.
         if (newValue>value.getMaximum()) {
            displayMessage(" MAX VALUE ");
         } else if (newValue<value.getMinimum()) {
            displayMessage(" MIN VALUE ");
         }
         value.setValue(newValue);
         // This handler is put back before valueChanged and editComplete, so the display returns
         // to the edited value.
         setInputHandler(this);
         valueChanged();
         editComplete();
      }
      
      /**
       * Called after the value changes, before taking effect.
       */
      public void valueChanged() {}
      
      /**
       * Called after the value is changed by the user, to send the
       * change to the server.
       */
      public void editComplete() {}
   }
   
   /**
    * Utility input handler used to edit the frequency of the function
    * generator based on a value input by the user, for example, using
    * the knob and UP, DOWN, LEFT, RIGHT buttons.
    * 
    */
   private class EditFrequencyInputHandler extends EditValueInputHandler {
      public EditFrequencyInputHandler() {
         super(frequency);
      }
      
      public void numberEntered(double value,int button) {
         // The number is scaled to Hz before the shared handling. Example: 2.5 with MHz gives
         // 2500000, 2.5 with kHz gives 2500, and Hz or ENTER leaves it unchanged.
         switch (button) {
         case MHZ_VPP:
            // mhz
            value*=1e6;
            break;
         case KHZ_VRMS:
            // khz
            value*=1000d;
            break;
         case HZ_DBM:
            break;
         case ENTER:
            break;
         }
         super.numberEntered(value,button);
      }
      
      public void valueChanged() {
         double value=frequency.getValue();
         // The duty limits depend on frequency only for a square wave. Duty is compared as a
         // truncated int before and after re-deriving, and DUTY LIMIT appears only if it changed.
         if (shape==Shape.SQUARE) {
            // if change in frequency causes a change in duty cycle,
            // mention it to the user
            int currentDuty=(int) dutyCycle.getValue();
            dutyCycle.deriveLimits(value);
            int newDuty=(int) dutyCycle.getValue();
            if (newDuty != currentDuty) {
               displayMessage("DUTY LIMIT");
            }
         }
      }
      
      public void editComplete() {
         // The frequency goes out as a decimal string and is counted as unacknowledged until the
         // server confirms it.
         context.sendMessage("FREQ",Double.toString(frequency.getValue()));
         outstandingMessages++;
      }
   }

   private class EditAmplitudeInputHandler extends EditValueInputHandler {
      public EditAmplitudeInputHandler() {
         super(amplitude);
      }
      
      public void numberEntered(double value,int button) {
         // With the dBm key the entered number is dropped; otherwise the existing amplitude is
         // first converted to the chosen units, so the new number is taken in those units.
         if (applyUnits(button)) {
            super.numberEntered(value,button);
         }
      }
      
      /**
       * Reached when a unit key is pressed with nothing entered: the current amplitude is
       * converted and sent, the offset limits follow, and editing resumes.
       */
      public void changeUnits(int button) {
         if (applyUnits(button)) {
            valueChanged();
            setInputHandler(this);
         }
      }
      
      /**
       * Vpp and Vrms convert the stored amplitude and send it at once. So a number entered with a
       * unit key sends two AMPL messages, each counted in outstandingMessages. ENTER keeps the
       * units and returns true.
       */
      private boolean applyUnits(int button) {
         switch (button) {
         case MHZ_VPP:
            amplitude.toVpp(shape);
            editComplete();
            break;
         case KHZ_VRMS:
            amplitude.toVrms(shape);
            editComplete();
            break;
         case HZ_DBM:
            showDialogMessage("Amplitude units dBm is not supported.");
            return false;
         }
         return true;
      }

      public void valueChanged() {
         // The offset range is derived from the amplitude in Vpp, so it is recomputed after every
         // amplitude change.
         double vpp=amplitude.getVppValue(shape);
         offset.deriveLimits(vpp,highZ);
      }
      
      public void editComplete() {
         // The value and its units travel together, because the value is held in whichever units
         // are shown.
         ParameterMap params=new ParameterMap();
         params.set("VALUE",amplitude.getValue());
         params.set("UNITS",amplitude.getUnits());
         context.sendMessage("AMPL",params.toString());
         outstandingMessages++;
      }
   }
   
   /**
    * A temporary handler whose return handler is the one active when shift+Duty was pressed.
    */
   private class EditDutyCycleInputHandler extends EditValueInputHandler implements TemporaryInputHandler {
      
      private InputHandler returnHandler;
      
      public EditDutyCycleInputHandler(InputHandler returnHandler) {
         super(dutyCycle);
         this.returnHandler=returnHandler;
      }
      
      public InputHandler getReturnHandler() {
         return returnHandler;
      }
      
      /**
       * Nothing depends on the duty cycle, so no limits need re-deriving here.
       */
      public void valueChanged() {}
      
      public void editComplete() {
         // The duty cycle is sent as an integer taken from getDutyCycle.
         context.sendMessage("DUTY",Integer.toString(dutyCycle.getDutyCycle()));
         outstandingMessages++;
      }
   }
   
   private class EditOffsetInputHandler extends EditValueInputHandler {
      public EditOffsetInputHandler() {
         super(offset);
      }
      
      public void valueChanged() {
         // The amplitude limits depend on the offset, so they are re-derived on every offset
         // change.
         amplitude.deriveLimits(shape,offset.getValue(),highZ);
      }
      
      public void editComplete() {
         // The offset is sent as a decimal string and counted like every other edit.
         context.sendMessage("OFFSET",Double.toString(offset.getValue()));
         outstandingMessages++;
      }
   }

   /**
    * Used to receive callbacks from the "ENTER NUM" screen.  This
    * callback interface is used by the enter number screen to send
    * entered numbers, unit changes and cancellations to the input
    * handler that initiated the ENTER NUM screen. 
    * 
    */
   private interface EnterNumCallBack {
      
      /** number was entered in MHz units with amplitude units of
       * Vpp. */
      public static final int MHZ_VPP=0;
      
      /** number was entered in kHz units with amplitude units of
       * Vrms. */
      public static final int KHZ_VRMS=1;
      
      /** frequency units Hz and amplitude units dBm. */
      public static final int HZ_DBM=2;
      
      /** hit the enter key. */
      public static final int ENTER=3;
      
      /**
       * Indicates that a number was entered in the given units.  See
       * "units" options defined by this interface.
       * 
       * @param value  the numeric value which was entered.
       * @param units  the units which were entered.
       */
      public void numberEntered(double value,int units);
      
      /**
       * Indicates that a units button was pressed without a number
       * having been entered.
       */
      public void changeUnits(int button);
      
      /**
       * Allows input handlers to cancel an edit operation that was
       * initiated using the enter number screen.
       */
      public void cancel();
   }
}
