/*
 * Holds a grid intensity between 0 and 1 and shows it as a percentage on the only visible button.
 * Each knob step adds or subtracts 0.02, clamps the result to that range and rebuilds the
 * percentage text.
 */
package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Images;
import com.evtatix.client.components.cro54624a.Toolbar;

import java.awt.Color;
import java.awt.Graphics2D;

public class DisplayToolBar extends Toolbar
{
	private float gridIntensity = 1f;
	private String gridIntensityString = "100%";

	public float getGridIntensity()
	{
		return gridIntensity;
	}
	
	public boolean isVisible(int i)
	{
		return i == 0;
	}

	public void paint(Graphics2D g, int i)
	{
		switch(i)
		{
		case 0:
			paintGridPanel(g);
		}
	}

	public void knobTurned(boolean cw)
	{
		if(cw)
		{
			gridIntensity += 0.02f;
			gridIntensity = Math.min(1, gridIntensity);
		}
		else
		{
			gridIntensity -= 0.02f;
			gridIntensity = Math.max(0, gridIntensity);
		}

		// The cast truncates, so an intensity of 0.999 would show as 99%.
		gridIntensityString = Integer.toString((int)(gridIntensity*100)) + "%";
	}
	
	private void paintGridPanel(Graphics2D g)
	{
		g.setFont(FONT);
		g.setColor(Color.BLACK);
		
		g.drawImage(Images.knobIndicatorLit, 10, 5, null);
		g.drawString("Grid", 30, 16);
		
		paintButton(g, "", gridIntensityString);
	}
}
