package com.evtatix.client.components.fg33120a;

class EditableOffset extends GenericEditableValue {

    public EditableOffset() {
        super(2, 5, 4, 4, "VDC", true);

        // derive max/min values based on parameters
        deriveLimits(0.1, false);

        // default to 0V
        setValue(0);
    }


    public void deriveLimits(double Vpp, boolean highZ) {
        // (Vmax - offset) * 2 = Vpp
        // offset = Vmax - (Vpp / 2)

        // lowest/highest OFFSET limits (Vdc +/-), limited by: 50 Ohm max 5V, high-z max 10V
        double Vmax = (highZ ? 10.0 : 5.0);

        // Example at 50 Ohm and 0.1 Vpp: min(5 - 0.05, 0.2) = 0.2, so the offset is limited to
        // +/-0.2 V.
        double max = Math.min(Vmax - (Vpp / 2), 2 * Vpp);
        setMaximum(max);
        setMinimum(-max);
    }
}
