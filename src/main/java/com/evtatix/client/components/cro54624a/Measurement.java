/*
 * Names an automatic oscilloscope measurement and the channel it reads. The nested enum lists the
 * measurement kinds and steps through them. Static switches map each kind to a long name, a short
 * label and a unit, and mark DEL and PHAS as needing two channels. An instance pairs a kind with a
 * channel, plus a second channel that appears only in the text for two-channel kinds.
 */
package com.evtatix.client.components.cro54624a;

public class Measurement {
    
    public enum MEASUREMENT {
        VAMP, VAV, VBAS, COUN, DEL,
        DUTY, FALL, FREQ, VMAX, VMIN,
        OVER, VPP, PER, PHAS, PRES,
        RISE, VRMS, VTOP, PWID, NWID,
        XMAX, XMIN,
        /**
         * EMPTY is the last constant. next and prev never step into it from another constant, and
         * getLongName, getShortName and getUnit return an empty string for it.
         */
        EMPTY;
        
        /**
         * Cached once because values() returns a new array on each call.
         */
        private static final MEASUREMENT[] options;
        
        static {
            options = values();
        }
        
        /**
         * Stops at XMIN instead of wrapping. With 23 constants the limit is ordinal 21, so XMAX
         * goes to XMIN, XMIN stays at XMIN, and EMPTY stays at EMPTY.
         */
        public MEASUREMENT next() {
            return options[ordinal() >= options.length - 2 ? ordinal() : ordinal() + 1];
        }
        
        /**
         * Stops at VAMP instead of wrapping; from EMPTY it moves to XMIN.
         */
        public MEASUREMENT prev() {
            return options[ordinal() == 0 ? ordinal() : ordinal() - 1];
        }
        
    }
    
    /**
     * Full display name; a null m throws NullPointerException from the switch.
     */
    public static String getLongName(MEASUREMENT m) {
        switch (m) {
            case VAMP:
                return "Amplitude";
                
            case VAV:
                return "Average";
                
            case VBAS:
                return "Base";
                
            case COUN:
                return "Counter";
                
            case DEL:
                return "Delay";
                
            case DUTY:
                return "Duty Cycle";
                
            case FALL:
                return "Fall Time";
                
            case FREQ:
                return "Frequency";
                
            case VMAX:
                return "Maximum";
                
            case VMIN:
                return "Minimum";
                
            case OVER:
                return "Overshoot";
                
            case VPP:
                return "Peak-Peak";
                
            case PER:
                return "Period";
                
            case PHAS:
                return "Phase";
                
            case PRES:
                return "Preshoot";
                
            case RISE:
                return "Rise Time";
                
            case VRMS:
                return "RMS";
                
            case VTOP:
                return "Top";
                
            case PWID:
                return "+ Width";
                
            case NWID:
                return "- Width";
                
            case XMAX:
                return "X at Max Y";
                
            case XMIN:
                return "X at Min Y";
                
            default:
                return "";
        }
    }
    
    /**
     * Abbreviated label for the same kinds, with the same empty result for EMPTY.
     */
    public static String getShortName(MEASUREMENT m) {
        switch (m) {
            case VAMP:
                return "Ampl";
                
            case VAV:
                return "Avg";
                
            case VBAS:
                return "Base";
                
            case COUN:
                return "Count";
                
            case DEL:
                return "Delay";
                
            case DUTY:
                return "Duty";
                
            case FALL:
                return "Fall";
                
            case FREQ:
                return "Freq";
                
            case VMAX:
                return "Max";
                
            case VMIN:
                return "Min";
                
            case OVER:
                return "Over";
                
            case VPP:
                return "Pk-Pk";
                
            case PER:
                return "Period";
                
            case PHAS:
                return "Phase";
                
            case PRES:
                return "Pre";
                
            case RISE:
                return "Rise";
                
            case VRMS:
                return "RMS";
                
            case VTOP:
                return "Top";
                
            case PWID:
                return "+Wid";
                
            case NWID:
                return "-Wid";
                
            case XMAX:
                return "XatMax";
                
            case XMIN:
                return "XatMin";
                
            default:
                return "";
        }
    }
    
    /**
     * Unit suffix: DUTY has none, OVER and PRES are percentages, PHAS is in degrees, and COUN is
     * in hertz.
     */
    public static String getUnit(MEASUREMENT m) {
        switch (m) {
            case VAMP:
                return "V";
                
            case VAV:
                return "V";
                
            case VBAS:
                return "V";
                
            case COUN:
                return "Hz";
                
            case DEL:
                return "s";
                
            case DUTY:
                return "";
                
            case FALL:
                return "s";
                
            case FREQ:
                return "Hz";
                
            case VMAX:
                return "V";
                
            case VMIN:
                return "V";
                
            case OVER:
                return "%";
                
            case VPP:
                return "V";
                
            case PER:
                return "s";
                
            case PHAS:
                return "\u00b0";
                
            case PRES:
                return "%";
                
            case RISE:
                return "s";
                
            case VRMS:
                return "V";
                
            case VTOP:
                return "V";
                
            case PWID:
                return "s";
                
            case NWID:
                return "s";
                
            case XMAX:
                return "s";
                
            case XMIN:
                return "s";
                
            default:
                return "";
        }
    }
    
    /**
     * Only DEL and PHAS compare two channels; every other kind, EMPTY included, returns false.
     */
    public static boolean usesTwoChannels(MEASUREMENT m) {
        switch (m) {
            case DEL:
                return true;
                
            case PHAS:
                return true;
                
            default:
                return false;
        }
    }
    
    private final MEASUREMENT meas;
    private final int channel;
    
    public MEASUREMENT getMeas() {
        return meas;
    }
    
    public int getChannel() {
        return channel;
    }
    
    /**
     * Defaults to channel 2 and is not part of equals; toString reads it only for two-channel
     * kinds.
     */
    private int secondChannel = 2;
    
    public Measurement(MEASUREMENT meas, int channel) {
        this.meas = meas;
        this.channel = channel;
    }
    
    /**
     * Two measurements match when their kind and channel match, whatever their second channels
     * are; other must be non-null.
     */
    public boolean equals(Measurement other) {
        return other.getMeas() == meas && other.getChannel() == channel;
    }
    
    /**
     * DEL on channel 1 with the default second channel gives "channel 1 to 2 Delay", and FREQ on
     * channel 3 gives "channel 3 Frequency".
     */
    public String toString() {
        if (usesTwoChannels(meas)) {
            return "channel " + channel + " to " + secondChannel + " " +
                    getLongName(meas);
        } else {
            return "channel " + channel + " " + getLongName(meas);
        }
    }
    
    public int getSecondChannel() {
        return secondChannel;
    }
    
    public void setSecondChannel(int secondChannel) {
        this.secondChannel = secondChannel;
    }
    
}
