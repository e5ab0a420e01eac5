/*
 * Manages a pair of time cursors (X1, X2) and a pair of voltage cursors (Y1, Y2), measured against
 * one source channel. Buttons choose the source, which pair the knob moves, and whether it moves
 * the first bar, the second bar or both. knobTurned then shifts the chosen positions by one screen
 * coordinate, converted through the time scale or through the source's voltage scale.
 * updateStrings rebuilds every displayed value after each press and each knob turn, and paint
 * draws only those cached strings.
 */
package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Channel;
import com.evtatix.client.components.cro54624a.Images;
import com.evtatix.client.components.cro54624a.TimeReference;
import com.evtatix.client.components.cro54624a.TimeScale;
import com.evtatix.client.components.cro54624a.Toolbar;
import com.evtatix.client.util.ValueFormatter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

public class CursorsToolBar extends Toolbar
{
	public static enum Pair { X, Y };
	public static enum EditBar { FIRST, SECOND, BOTH };

	private Pair pair = Pair.X;
	private EditBar editBar = EditBar.FIRST;
	
	private Channel[] channels;
	private Channel source;
	private TimeScale timeScale;

	/**
	 * Positions are in seconds and volts; they start at 0 and change only in knobTurned.
	 */
	private double x1, x2;
	private double y1, y2;

	private String x1String, y1String;
	private String x2String, y2String;
	private String deltaXString, deltaYString;
	private String freqString;

	public CursorsToolBar(Channel[] channels, TimeScale timeScale)
	{
		this.channels = channels;
		this.timeScale = timeScale;

		// The channels array must be non-empty, because source starts at its first entry.
		source = channels[0];

		// Filled here so that paint has non-null strings before any button press or knob turn.
		updateStrings();
	}

	public Channel getSource()
	{
		return source;
	}

	public boolean isEditingX1()
	{
		return pair == Pair.X && isEditingFirst();
	}

	public boolean isEditingX2()
	{
		return pair == Pair.X && isEditingSecond();
	}

	public boolean isEditingY1()
	{
		return pair == Pair.Y && isEditingFirst();
	}

	public boolean isEditingY2()
	{
		return pair == Pair.Y && isEditingSecond();
	}

	public boolean isEditingFirst()
	{
		return editBar == EditBar.FIRST || editBar == EditBar.BOTH;
	}

	public boolean isEditingSecond()
	{
		return editBar == EditBar.SECOND || editBar == EditBar.BOTH;
	}

	public double getX1()
	{
		return x1;
	}

	public double getX2()
	{
		return x2;
	}

	public double getY1()
	{
		return y1;
	}

	public double getY2()
	{
		return y2;
	}

	/**
	 * Both the time scale and the source's voltage scale must be known before cursor values are
	 * converted or shown.
	 */
	public boolean isValid()
	{
		return !timeScale.isUnknown() && !source.getVoltageScale().isUnknown();
	}

	public boolean isVisible(int i)
	{
		return true;
	}

	public void paint(Graphics2D g)
	{
		super.paint(g);
		
		g.drawImage(Images.toolbarTop2, 8, 312, null);
		g.drawImage(Images.toolbarTop2, 158, 312, null);
		g.drawImage(Images.toolbarTop2, 308, 312, null);

		g.setColor(Color.BLACK);
		g.setFont(FONT);

		g.drawString(deltaXString, 15, 326);
		g.drawString(freqString, 165, 326);
		g.drawString(deltaYString, 317, 326);
	}

	/**
	 * Button 3 shows bar 1, button 4 shows bar 2 and button 5 shows both; buttonPressed uses the
	 * same mapping.
	 */
	public void paint(Graphics2D g, int i)
	{
		switch(i)
		{
		case 0:
			paintMode(g);
			break;
		case 1:
			paintSource(g);
			break;
		case 2:
			paintXY(g);
			break;
		case 4:
			paintEditBar2(g);
			break;
		case 3:
			paintEditBar1(g);
			break;
		case 5:
			paintEditBar3(g);
			break;
		}
	}

	private void paintMode(Graphics2D g)
	{
		paintButton(g, "Mode", "Normal");
	}

	private void paintSource(Graphics2D g)
	{
		String s = source == null ? "None" : Integer.toString(source.getNumber());
		paintButton(g, "Source", s);
	}

	private void paintXY(Graphics2D g)
	{
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		g.drawString("X", 15, 15);
		g.drawString("Y", 50, 15);

		if(pair == Pair.X)
		{
			g.drawImage(Images.tickMark, 11, 16, null);
		}
		else if(pair == Pair.Y)
		{
			g.drawImage(Images.tickMark, 45, 16, null);
		}
	}

	private void paintEditBar1(Graphics2D g)
	{
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		
		Image img = editBar == EditBar.FIRST? Images.knobIndicatorLit : Images.knobIndicatorDim;
		g.drawImage(img, 10, 4, null);
		
		g.drawString(pair == Pair.X ? "X1" : "Y1", 30, 15);

		paintButton(g, "", pair == Pair.X ? x1String : y1String);
	}

	private void paintEditBar2(Graphics2D g)
	{
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		
		Image img = editBar == EditBar.SECOND ? Images.knobIndicatorLit : Images.knobIndicatorDim;
		g.drawImage(img, 10, 4, null);

		g.drawString(pair == Pair.X ? "X2" : "Y2", 30, 15);

		paintButton(g, "", pair == Pair.X ? x2String : y2String);
	}

	private void paintEditBar3(Graphics2D g)
	{
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		
		Image img = editBar == EditBar.BOTH ? Images.knobIndicatorLit : Images.knobIndicatorDim;
		g.drawImage(img, 10, 5, null);
		
		g.drawString(pair == Pair.X ? "X1 X2" : "Y1 Y2", 30, 18);
	}

	public void buttonPressed(int i)
	{
		super.buttonPressed(i);

		switch(i)
		{
		case 0:
			break;
		case 1:
			{
				// Channel numbers are treated as 1-based array positions, and the step wraps over
				// four channels: channel 4 gives index 3, then (3+1)%4 = 0, which selects
				// channels[0]. This needs at least four entries in channels.
				int index = source.getNumber()-1;
				index = (index+1)%4;
				source = channels[index];
			}
			break;
		case 2:
			pair = pair == Pair.X ? Pair.Y : Pair.X;
			
			break;
		case 3:
			 editBar = EditBar.FIRST;
			break;
		case 4:
			editBar = EditBar.SECOND;
			break;
		case 5:
			editBar = EditBar.BOTH;
			break;
		}

		updateStrings();
	}

	public void knobTurned(boolean cw)
	{
		// While a scale is unknown the positions stay where they are, but the strings are still
		// refreshed below.
		if(isValid())
		{
			if(pair == Pair.X)
			{
				// This is the time spanned by one coordinate step, taken relative to the centre
				// reference. With BOTH selected, both bars move by the same amount, so ΔX does not
				// change.
				double dt = timeScale.coordinateToTime(1, TimeReference.CENTER);

				if(!cw)
				{
					dt = -dt;
				}

				if(isEditingFirst())
				{
					x1 += dt;
				}

				if(isEditingSecond())
				{
					x2 += dt;
				}
			}
			else if(pair == Pair.Y)
			{
				double dv = source.getVoltageScale().coordinateToVoltage(1, false);

				if(!cw)
				{
					dv = -dv; 
				}

				if(isEditingFirst())
				{
					y1 += dv;
				}

				if(isEditingSecond())
				{
					y2 += dv;
				}
			}
		}
		
		updateStrings();
	}

	private void updateStrings()
	{
		if(isValid())
		{
			x1String = ValueFormatter.format(x1, "s");
			x2String = ValueFormatter.format(x2, "s");
			
			y1String = ValueFormatter.format(y1, "V");
			y2String = ValueFormatter.format(y2, "V");
			
			deltaXString = "\u0394X = " + ValueFormatter.format(Math.abs(x2-x1), "s");
			
			deltaYString = "\u0394Y = " + ValueFormatter.format(Math.abs(y2-y1), "V");

			// Equal cursors give 1/0, which in double arithmetic is Infinity rather than an
			// exception, so it needs its own branch. With 1 ms between the cursors the result is
			// 1000 Hz.
			double freq = 1/Math.abs(x2-x1);
			if(Double.isInfinite(freq))
			{
				freqString = "1/\u0394X = Infinity";
			}
			else
			{
				freqString = "1/\u0394X = " + ValueFormatter.format(1/Math.abs(x2-x1), "Hz");
			}
		}
		else
		{
			// The labels keep their prefixes, so the bottom bar still reads ΔX =, ΔY = and 1/ΔX =
			// with no value after them.
			x1String = "";
			x2String = "";
			y1String = "";
			y2String = "";
			deltaXString = "\u0394X = ";
			deltaYString = "\u0394Y = ";
			freqString = "1/\u0394X = ";
		}
	}
}
