/*
 * Runs the measurement menu in two modes. MAIN offers the source, a measurement choice by knob or
 * popup, start, clear, and entry to SETTINGS. SETTINGS is entered only for measurements that use
 * two channels, and adds a second source and an edge for each channel. Start and clear build a
 * ParameterMap and send it as a MEASURE message through the parent client. Results come back
 * through parseMeasurementMessage into up to three display slots, which paint draws along the
 * bottom bar. Values change on button press, while mode switches and the popup happen on release.
 */
package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Images;
import com.evtatix.client.components.cro54624a.Measurement;
import com.evtatix.client.components.cro54624a.Measurement.MEASUREMENT;
import com.evtatix.client.components.cro54624a.OscilloscopeClient;
import com.evtatix.client.components.cro54624a.Toolbar;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.ValueFormatter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

public class MeasureToolBar extends Toolbar
{
	public static enum Pair { X, Y };
	public static enum EditBar { FIRST, SECOND, BOTH };

	/**
	 * Declared before measurementStrings so that array's initializer sees 3; swapping the two
	 * fields would give a zero-length array.
	 */
	private int measurementCount = 3;
	private OscilloscopeClient parent;

	/**
	 * A null slot means the slot is empty: paint skips it, and a parsed CLE message resets every
	 * slot to null.
	 */
	private String[] measurementStrings = new String[measurementCount];
	
	private int source = 1;
	private int secondSource = 2;
	private boolean firstRising = true;
	private boolean secondRising = true;
	private MEASUREMENT selectedMeasurement = MEASUREMENT.VAMP;
	
	private enum MODE { MAIN, SETTINGS };
	private MODE mode = MODE.MAIN;
	
	public MeasureToolBar(OscilloscopeClient parent)
	{
		this.parent = parent;
	}
	
	public boolean isVisible(int i)
	{
		// MAIN shows buttons 0 to 4; SETTINGS adds the return button at 5.
		return mode == MODE.MAIN ? i < 5 : i < 6;
	}

	public void paint(Graphics2D g)
	{
		super.paint(g);
		
		g.setColor(Color.BLACK);
		g.setFont(FONT);

		for(int i=0; i<measurementCount; i++)
		{
			if(measurementStrings[i] != null)
			{
				// Slots sit 150 pixels apart; for example, slot 2 draws its background at x = 308
				// and its text at x = 315.
				g.drawImage(Images.toolbarTop2, 8+150*i, 312, null);
				g.drawString(measurementStrings[i], 15+150*i, 326);
			}
		}
	}
	
	public void paint(Graphics2D g, int i)
	{
		if(mode == MODE.MAIN)
		{
			switch(i)
			{
			case 0:
				paintSource(g);
				break;
			case 1:
				paintSelect(g);
				break;
			case 2:
				paintMeasure(g);
				break;
			case 3:
				paintClear(g);
				break;
			case 4:
				paintSettings(g);
				break;
			}
		}
		else if(mode == MODE.SETTINGS)
		{
			switch(i)
			{
			case 0:
				paintSource(g, 1, source);
				break;
			case 1:
				paintEdge(g, firstRising);
				break;
			case 2:
				paintSource(g, 2, secondSource);
				break;
			case 3:
				paintEdge(g, secondRising);
				break;
			case 4:
				paintMeasure(g);
				break;
			case 5:
				paintReturn(g);
				break;
			}
		}
	}

	private void paintSource(Graphics2D g)
	{
		String s = Integer.toString(source);
		paintButton(g, "Source", s);
	}

	private void paintSource(Graphics2D g, int sourceId, int sourceNum)
	{
		String s = Integer.toString(sourceNum);
		paintButton(g, "Source" + sourceId, s);
	}

	private void paintSelect(Graphics2D g)
	{
		Image img = Images.knobIndicatorLit;
		g.drawImage(img, 10, 4, null);
		g.drawString("Select", 30, 15);
		paintButton(g, "", Measurement.getShortName(selectedMeasurement));		
	}

	private void paintMeasure(Graphics2D g)
	{
		paintButton(g, "Measure", Measurement.getShortName(selectedMeasurement));
	}

	private void paintClear(Graphics2D g)
	{
		paintButton(g, "Clear", "Meas");
	}

	private void paintSettings(Graphics2D g)
	{
		// Greyed out for single-channel measurements, which matches buttonReleased entering
		// SETTINGS only for two-channel ones.
		if(Measurement.usesTwoChannels(selectedMeasurement))
		{
			paintButton(g, "Settings", "\u2193", Color.BLACK, FONT);
		}
		else
		{
			paintButton(g, "Settings", "\u2193", Color.GRAY, FONT);
		}
		
	}	

	private void paintEdge(Graphics2D g, boolean isRising)
	{
		g.drawImage(Images.triggerUp, 10, 4, null);
		g.drawImage(Images.triggerDown, 48, 4, null);
		if(isRising)
		{
			g.drawImage(Images.tickMark, 8, 16, null);
		}
		else
		{
			g.drawImage(Images.tickMark, 46, 16, null);
		}
	}

	private void paintReturn(Graphics2D g)
	{
		Image img = Images.returnIcon;
		g.drawImage(img, 21, 2, null);
	}

	public void buttonPressed(int i)
	{
		super.buttonPressed(i);
		
		if(mode == MODE.MAIN)
		{
			switch(i)
			{
			case 0:
				// Cycles 1, 2, 3, 4 and back again, since (4%4)+1 = 1.
				source = (source%4)+1;
				break;
			case 2:
				startMeasurement();
				break;
			case 3:
				clearMeasurement();
				break;
			}
		}
		else if(mode == MODE.SETTINGS)
		{
			switch(i)
			{
			case 0:
				source = (source%4)+1;
				break;
			case 1:
				firstRising = !firstRising;
				break;
			case 2:
				secondSource = (secondSource%4)+1;
				break;
			case 3:
				secondRising = !secondRising;
				break;
			case 4:
				startMeasurement();
				break;
			}
		}
	}
	
	private void clearMeasurement()
	{
		// The displayed results are not cleared here; they are cleared only when a message with
		// MEAS=CLE is parsed.
		ParameterMap params = new ParameterMap();
		params.set("MEAS", "CLE");
		parent.sendMessage("MEASURE", params.toString());		
	}
	
	private void startMeasurement()
	{
		ParameterMap params = new ParameterMap();
		params.set("MEAS", selectedMeasurement.toString());
		params.set("CH", source);
		// CH2 and the edges picked in Settings (POS or NEG, as for the trigger's edge) are sent
		// only when the measurement needs a second channel.
		if(Measurement.usesTwoChannels(selectedMeasurement))
		{
			params.set("CH2", secondSource);
			params.set("EDGE", firstRising ? "POS" : "NEG");
			params.set("EDGE2", secondRising ? "POS" : "NEG");
		}

		parent.sendMessage("MEASURE", params.toString());
	}
	
	public void parseMeasurementMessage(String body)
	{
		ParameterMap params = new ParameterMap(body);
		
		String measName = params.getString("MEAS");
		if(measName.equals("CLE"))
		{
			for(int i=0; i<measurementCount; i++)
			{
				measurementStrings[i] = null;
			}
		}
		else
		{
			int index = params.getInteger("INDEX");
			// valueOf throws IllegalArgumentException for a name with no matching constant, and
			// this happens before the index is checked.
			MEASUREMENT m = MEASUREMENT.valueOf(measName);
			// An index outside 0 to 2 is ignored and leaves every slot unchanged.
			if(index >= 0 && index < measurementCount)
			{
				int ch = params.getInteger("CH");
				String data = params.getString("DATA");
				Double value = Double.parseDouble(data);
				String unit = Measurement.getUnit(m);
				
				// Falls back to channel 2 when the message carries no CH2.
				int ch2 = 2;
				if(params.contains("CH2"))
				{
					ch2 = params.getInteger("CH2");
				}				
								
				// values this large mean no valid measurement was possible
				if(value > 9E37)
				{
					measurementStrings[index] = Measurement.getShortName(m) + "(" + ch + "):Low signal";
				}
				else
				{
					if(Measurement.usesTwoChannels(m))
					{
						// A two-channel result reads as the short name, then (ch→ch2), then the
						// formatted value with the measurement's unit.
						measurementStrings[index] = Measurement.getShortName(m) + "(" + ch + "\u2192" + ch2 + "): " + ValueFormatter.format(value, unit);
					}
					else
					{
						measurementStrings[index] = Measurement.getShortName(m) + "(" + ch + "): " + ValueFormatter.format(value, unit);
					}
				}
			}
		}
	}
	
	public void buttonReleased(int i)
	{
		super.buttonReleased(i);
		
		if(mode == MODE.MAIN && i == 1)
		{
			// The popup is rebuilt on each release and lists every measurement except EMPTY, shown
			// at a fixed position.
			JPopupMenu popup = new JPopupMenu();
			for(MEASUREMENT m : MEASUREMENT.values())
			{
				if(m != MEASUREMENT.EMPTY)
				{
					popup.add(new SelectMeasurementAction(m));
				}
			}
			parent.showPopup(popup, 113, 445);
		}
		else if(mode == MODE.MAIN && i == 4)
		{
			// Ignored for single-channel measurements, so the mode stays MAIN.
			if(Measurement.usesTwoChannels(selectedMeasurement))
			{
				mode = MODE.SETTINGS;
			}
		}
		else if(mode == MODE.SETTINGS && i == 5)
		{
			mode = MODE.MAIN;
		}
	}
	
	public void knobTurned(boolean cw)
	{
		if(cw)
		{
			// Only the selection changes here; nothing is sent until Measure is pressed.
			selectedMeasurement = selectedMeasurement.next();
		}
		else
		{
			selectedMeasurement = selectedMeasurement.prev();
		}
	}
	
	private class SelectMeasurementAction extends AbstractAction
	{
		private MEASUREMENT measurement;

		public SelectMeasurementAction(MEASUREMENT measurement)
		{
			this.measurement = measurement;
			putValue(Action.NAME, Measurement.getLongName(measurement));
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Writes the enclosing toolbar's selection, then asks the parent to repaint so the
			// buttons can show the new name.
			selectedMeasurement = measurement;
			parent.repaint();
		}
	}
}
