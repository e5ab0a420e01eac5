/*
 * Holds the trigger's coupling, sweep mode, noise reject and HF reject settings and exposes them
 * as four toolbar buttons. Each press cycles an enum or toggles a flag, then sends the trigger
 * message through the shared Trigger, which presumably reads these getters. Painting shows each
 * setting's display text or a tick mark. The HF Reject button is hidden while coupling is LF, and
 * presses on it are then ignored.
 */
package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Images;
import com.evtatix.client.components.cro54624a.Toolbar;
import com.evtatix.client.components.cro54624a.Trigger;

import java.awt.Graphics2D;

public class TriggerCouplingToolbar extends Toolbar {

    public static enum Coupling {
        AC, DC,
        LF {
            @Override
            public String toString() {
                return "LF Reject";
            }
        };

        /**
         * Wraps around through declaration order: AC to DC, DC to LF, LF back to AC.
         */
        Coupling next() {
            Coupling[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public static enum SweepMode {
        AUTL {
            @Override
            public String toString() {
                return "Auto Level";
            }
        },
        AUTO {
            @Override
            public String toString() {
                return "Auto";
            }
        };

        /**
         * With two values this toggles, so AUTO gives AUTL and AUTL gives AUTO.
         */
        SweepMode next() {
            SweepMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    private Coupling coupling;
    private SweepMode sweepMode;
    private boolean rejectNoise;
    private boolean rejectHF;
    private Trigger trigger;

    /**
     * Defaults are DC coupling and Auto mode, with both rejects off.
     */
    public TriggerCouplingToolbar(Trigger trigger) {
        coupling = Coupling.DC;
        sweepMode = SweepMode.AUTO;
        rejectNoise = false;
        rejectHF = false;
        this.trigger = trigger;
    }

    public Coupling getCoupling() {
        return coupling;
    }

    public void setCoupling(Coupling coupling) {
        this.coupling = coupling;
    }

    public SweepMode getSweepMode() {
        return sweepMode;
    }

    public void setSweepMode(SweepMode mode) {
        this.sweepMode = mode;
    }

    public boolean isHFReject() {
        return rejectHF;
    }

    public void setHFReject(boolean rejectHF) {
        this.rejectHF = rejectHF;
    }

    public boolean isNoiseReject() {
        return rejectNoise;
    }

    public void setRejectNoise(boolean rejectNoise) {
        this.rejectNoise = rejectNoise;
    }

    public void buttonPressed(int index) {
        super.buttonPressed(index);
        switch (index) {
        case 0:
            setSweepMode(getSweepMode().next());
            break;
        case 1:
            setCoupling(getCoupling().next());
            break;
        case 2:
            setRejectNoise(!isNoiseReject());
            break;
        case 3:
            // The flag is toggled only when the button is shown, so a hidden HF Reject under LF
            // coupling stays unchanged.
            if (isVisible(3)) {
                setHFReject(!isHFReject());
            }
            break;
        }

        // Sent after every press, including indices that change nothing.
        trigger.sendTriggerMessage();
    }

    /**
     * Buttons 0 to 2 are always shown, button 3 unless coupling is LF, and any other index is
     * hidden.
     */
    public boolean isVisible(int index) {
        switch (index) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            break;
        case 3:
            if (getCoupling().equals(Coupling.LF)) {
                return false;
            }
            break;
        default:
            return false;
        }
        return true;
    }

    public void paint(Graphics2D g2, int index) {
        switch (index) {
        case 0:
            paintMode(g2);
            break;
        case 1:
            paintCoupling(g2);
            break;
        case 2:
            paintNoiseReject(g2);
            break;
        case 3:
            paintHFReject(g2);
            break;
        }
    }

    private void paintMode(Graphics2D g2) {
        paintButton(g2, "Mode", getSweepMode().toString());
    }

    private void paintCoupling(Graphics2D g2) {
        paintButton(g2, "Coupling", getCoupling().toString());
    }

    private void paintNoiseReject(Graphics2D g2) {
        paintButton(g2, "Noise Rej", "");
        if (isNoiseReject()) {
            // The tick is centred on x 36, so a 10-pixel-wide image is drawn from x 31.
            g2.drawImage(Images.tickMark, 36 - Images.tickMark.getWidth() / 2, 16,
                    null);
        }
    }

    private void paintHFReject(Graphics2D g2) {
        paintButton(g2, "HF Reject", "");
        if (isHFReject()) {
            g2.drawImage(Images.tickMark, 36 - Images.tickMark.getWidth() / 2, 16,
                    null);
        }
    }
}
