package com.evtatix.client.components.fg33120a;

// NOTE: For amplitude, units are either VPP or VRMS.
// Switching units converts the value and the limits to the new units.
class EditableAmplitude extends GenericEditableValue {

    // The editable amplitude has VRMS and VPP units.
    // Need to keep track of the unrounded value and limits because VPP<->VRMS conversions may have rounding issues

    private double valueUnRounded;
    private double minUnRounded;
    private double maxUnRounded;

    public EditableAmplitude()
    {
        super(2, 5, 4, 4, "VPP", false);

        // derive max/min values based on parameters
        deriveLimits(Shape.SINE, 0, false);

        // default to 100 mV peak-to-peak
        setValue(0.1);
    }

    /**
     * Converts from the unrounded copies, not the displayed values, so switching VPP and VRMS back
     * and forth does not pile up rounding error. Does nothing if the units are already VRMS.
     */
    public void toVrms(Shape shape) {
        if (isVpp()) {
            // get the converted values
            double val = VoltageConverter.VppToVrms(shape, valueUnRounded);
            double max = VoltageConverter.VppToVrms(shape, maxUnRounded);
            double min = VoltageConverter.VppToVrms(shape, minUnRounded);

            setUnits("VRMS");

            // set the converted values
            setMaximum(max);
            // The value is set last so that it is clamped against the converted limits, not the
            // old ones.
            setMinimum(min);
            setValue(val);
        }
    }

    /**
     * Inverse of toVrms. Does nothing if the units are already VPP.
     */
    public void toVpp(Shape shape) {
        if (isVrms()) {
            // get the converted values
            double val = VoltageConverter.VrmsToVpp(shape, valueUnRounded);
            double max = VoltageConverter.VrmsToVpp(shape, maxUnRounded);
            double min = VoltageConverter.VrmsToVpp(shape, minUnRounded);

            setUnits("VPP");

            // set the converted values
            setMaximum(max);
            setMinimum(min);
            setValue(val);
        }
    }

    public boolean isVpp() {
        return getUnits().equalsIgnoreCase("VPP");
    }

    public boolean isVrms() {
        return getUnits().equalsIgnoreCase("VRMS");
    }

    public double getVppValue(Shape shape) {
        double value = getValue();
        return isVpp() ? value : VoltageConverter.VrmsToVpp(shape, value);
    }

    /**
     * Example at 50 Ohm with offset -2 V: the sign is dropped, so maxV = min((5-2)*2, 10) = 6 Vpp
     * and minV = max(1, 0.05) = 1 Vpp.
     */
    public void deriveLimits(Shape shape, double offset, boolean highZ) {
        // lowest/highest AMPLITUDE limits (Vpp), limited by: 50 Ohm max 5V, high-z max 10V
        double min = (highZ ? 0.1 : 0.05);
        double max = (highZ ? 20.0 : 10.0);

        // derived max limits;   e.g., if 5V Vmax, 5V offset, then maxV = 0
        double Vmax = (highZ ? 10.0 : 5.0);
        offset = Math.abs(offset);
        double maxV = Math.min((Vmax - offset) * 2, max);

        // derived min limits
        double minV = Math.max(offset / 2, min);

        // Limits are worked out in Vpp, so they are converted when VRMS is shown.
        if (isVrms()) {
            maxV = VoltageConverter.VppToVrms(shape, maxV);
            minV = VoltageConverter.VppToVrms(shape, minV);
        }

        setMaximum(maxV);
        setMinimum(minV);
    }

    @Override
    public void setMaximum(double max) {
        super.setMaximum(max);
        maxUnRounded = max;
        // A lower maximum also pulls the unrounded value down, so the next unit switch starts in
        // range.
        if (valueUnRounded > maxUnRounded)
            valueUnRounded = maxUnRounded;
    }

    @Override
    public void setMinimum(double min) {
        super.setMinimum(min);
        minUnRounded = min;
        if (valueUnRounded < minUnRounded)
            valueUnRounded = minUnRounded;
    }

    @Override
    public void setValue(double value) {
        super.setValue(value);
        // set the unrounded value
        valueUnRounded = value;
        // The unrounded value is clamped to the unrounded limits.
        if (valueUnRounded > maxUnRounded)
            valueUnRounded = maxUnRounded;
        else if (valueUnRounded < minUnRounded)
            valueUnRounded = minUnRounded;
    }

    @Override
    public void increment() {
        super.increment();
        // After a step, the rounded shown value becomes the exact value.
        valueUnRounded = getValue();    // keep synchronized
    }

    @Override
    public void decrement() {
        super.decrement();
        valueUnRounded = getValue();    // keep synchronized
    }
}
