/*
 * Holds one oscilloscope channel's samples, vertical offset, voltage scale and display state, and
 * turns the samples into drawable paths. Samples arrive through setData or setDataPoint.
 * updateTimebaseWaveShape then builds a path across the grid width, while createXYShape plots one
 * channel against another. sendChannelMessage reports the settings, including ChannelToolBar
 * state, to the parent OscilloscopeClient as a CHANNEL message, and processChannelMessage applies
 * incoming settings and rebuilds the wave shape.
 */
package com.evtatix.client.components.cro54624a;

import com.evtatix.client.components.cro54624a.toolbars.ChannelToolBar;
import com.evtatix.client.util.ParameterMap;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;

public class Channel {
    
    private int number;
    private Color color;
    private boolean visible = false;
    /**
     * Starts as 500 zeroed samples; setData(null) replaces it with null.
     */
    private double data[] = new double[500];
    /**
     * Cached path rebuilt only by updateTimebaseWaveShape; null while the channel cannot be drawn.
     */
    private Shape waveShape;
    private double offset;
    private VoltageScale voltageScale = new VoltageScale();
    /**
     * Set by callers once the samples hold real values; the timebase shape is built only when this
     * is true.
     */
    private boolean dataValid = false;
    
    private OscilloscopeClient parent;
    private ChannelToolBar toolbar;
    
    public Channel(OscilloscopeClient parent, int number, Color color) {
        this.parent = parent;
        this.color = color;
        this.number = number;
        // The toolbar is created last, so the channel it receives already has parent, color and
        // number assigned.
        toolbar = new ChannelToolBar(this);
    }
    
    public int getNumber() {
        return number;
    }
    
    public Color getColor() {
        return color;
    }
    
    public VoltageScale getVoltageScale() {
        return voltageScale;
    }
    
    public ChannelToolBar getToolBar() {
        return toolbar;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Copies the samples so later changes to the caller's array do not reach this channel; the
     * buffer is reallocated only when its length differs.
     */
    public void setData(double[] data) {
        if (data == null) {
            this.data = null;
            
        } else {
            if (this.data == null || data.length != this.data.length) {
                this.data = new double[data.length];
            }
            
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }
    
    public Shape getWaveShape() {
        return waveShape;
    }
    
    public double getOffset() {
        return offset;
    }
    
    public void setOffset(double offset) {
        this.offset = offset;
    }
    
    /**
     * Resizes the buffer only when the count changes. A new buffer is all zeros, while an
     * unchanged size keeps the old samples.
     */
    public void setDataPointCount(int size) {
        if (data == null || size != data.length) {
            data = new double[size];
        }
    }
    
    public int getDataPointCount() {
        return data.length;
    }
    
    public double getDataPoint(int index) {
        return data[index];
    }
    
    public void setDataPoint(int index, double value) {
        data[index] = value;
    }
    
    public boolean isDataValid() {
        return dataValid;
    }
    
    public void setDataValid(boolean valid) {
        dataValid = valid;
    }
    
    /**
     * Rebuilds waveShape only when the channel is visible, its scale is known and the data is
     * valid; otherwise it clears it to null.
     */
    public void updateTimebaseWaveShape() {
        if (isVisible() && !voltageScale.isUnknown() && dataValid) {
            Path2D.Float path = new Path2D.Float();
            
            for (int i = 0; i < data.length; ++i) {
                
                // width of the screen grid
                float w = OscilloscopeClient.GRID_WIDTH;
                
                // Spreads the samples evenly over a grid centered on zero. With 500 points, sample
                // 0 sits at -w/2, sample 250 at 0 and sample 499 at w/2 minus w/500.
                float x = ((float) i / data.length) * w -
                        w / 2.0f;
                // The offset is subtracted from each sample before it is converted to a
                // coordinate.
                float y = (float) voltageScale.voltageToCoordinate(
                        data[i] - offset, false);
                
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            
            waveShape = path;
            
        } else {
            waveShape = null;
        }
    }
    
    /**
     * Pairs sample i of chX as x with sample i of chY as y. Returns null when either channel is
     * null or has an unknown scale, and, unlike the timebase shape, ignores visibility and
     * dataValid.
     */
    public static Shape createXYShape(Channel chX, Channel chY) {
        if (chX != null && !chX.getVoltageScale().isUnknown() &&
                chY != null && !chY.getVoltageScale().isUnknown()) {
            
            // Throws IllegalArgumentException when the two sample counts differ.
            if (chX.data.length != chY.data.length) {
                throw new IllegalArgumentException("Channels have different numbers " +
                        "of data points.");
            }
            
            Path2D.Float path = new Path2D.Float();
            
            for (int i = 0; i < chX.data.length; ++i) {
                double xVoltage = chX.data[i] - chX.offset;
                double yVoltage = chY.data[i] - chY.offset;
                
                float x =
                        (float) chX.getVoltageScale().voltageToCoordinate(xVoltage, true);
                float y =
                        (float) chY.getVoltageScale().voltageToCoordinate(yVoltage, true);
                
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            
            return path;
        }
        
        return null;
    }
    
    public void sendChannelMessage() {
        ParameterMap params = new ParameterMap();
        
        params.set("CH", getNumber());
        params.set("VISIBLE", isVisible());
        
        // OFFSET, SCALE and the toolbar settings are sent only for a visible channel, while CH and
        // VISIBLE are always sent.
        if (isVisible()) {
            params.set("OFFSET", getOffset());
            if (getVoltageScale().isUnknown()) {
                // An unknown scale is reported as 0.1 volts per division.
                params.set("SCALE", 0.1);
            } else {
                params.set("SCALE", getVoltageScale().getVoltsPerDivision());
            }
            params.set("BWLIMIT", toolbar.isBWLimit());
            params.set("VERNIER", toolbar.isVernier());
            params.set("INVERT", toolbar.isInvert());
            params.set("COUPLING", toolbar.getCoupling());
        }
        
        parent.sendMessage("CHANNEL", params.toString());
    }
    
    /**
     * Applies only the keys present in config, in the order written, then rebuilds the wave shape.
     */
    public void processChannelMessage(ParameterMap config) {
        if (config.contains("OFFSET")) {
            double newOffset = config.getDouble("OFFSET");
            setOffset(newOffset);
        }
        
        if (config.contains("SCALE")) {
            double newScale = config.getDouble("SCALE");
            getVoltageScale().setVoltsPerDivision(newScale);
        }
        
        if (config.contains("VISIBLE")) {
            boolean newVisible = config.getBoolean("VISIBLE");
            setVisible(newVisible);
        }
        
        if (config.contains("BWLIMIT")) {
            boolean newBWLimit = config.getBoolean("BWLIMIT");
            toolbar.setBWLimit(newBWLimit);
        }
        
        if (config.contains("VERNIER")) {
            boolean newVernier = config.getBoolean("VERNIER");
            toolbar.setVernier(newVernier);
        }
        
        if (config.contains("INVERT")) {
            boolean newInvert = config.getBoolean("INVERT");
            toolbar.setInvert(newInvert);
        }
        
        if (config.contains("COUPLING")) {
            String cplgStr = config.getString("COUPLING");
            // valueOf throws IllegalArgumentException for an unrecognized name. By then the
            // earlier keys have already been applied, and the shape has not been rebuilt.
            ChannelToolBar.Coupling newCoupling = ChannelToolBar.Coupling.valueOf(cplgStr);
            toolbar.setCoupling(newCoupling);
        }
        
        // Done last so the new offset, scale and visibility all show in waveShape.
        updateTimebaseWaveShape();
    }
    
}
