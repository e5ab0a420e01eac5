/*
 * Keeps one channel's menu settings (coupling, bandwidth limit, vernier, invert) and shows them on
 * the toolbar buttons. A button press changes the matching setting and then calls the Channel's
 * sendChannelMessage. paint(g, i) draws each button's label and its current state, using a centred
 * tick mark for the on/off settings. The settings start as DC coupling with all three flags off.
 */
package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Channel;
import com.evtatix.client.components.cro54624a.Images;
import com.evtatix.client.components.cro54624a.Toolbar;

import java.awt.Color;
import java.awt.Graphics2D;

public class ChannelToolBar extends Toolbar
{
	public static enum Coupling
	{
		GND
		{
			public String toString() { return "Ground"; }
		},
		DC
		{
			public String toString() { return "DC"; }
		},
		AC
		{
			public String toString() { return "AC"; }
		};

		/**
		 * Steps through the constants in declaration order and wraps: GND goes to DC, DC to AC,
		 * and AC (ordinal 2) gives (2+1)%3 = 0, which is GND again.
		 */
		Coupling next()
		{
			Coupling[] values = Coupling.values();
			return values[(ordinal()+1)%values.length];
		}
	};

	private Coupling coupling = Coupling.DC;
	private boolean vernier = false;
	private boolean bwLimit = false;
	private boolean invert = false;

	private Channel channel;
	
	public ChannelToolBar(Channel channel)
	{
		this.channel = channel;
	}
	
	public Coupling getCoupling()
	{
		return coupling;
	}

	public void setCoupling(Coupling coupling)
	{
		this.coupling = coupling;
	}
	
	public boolean isBWLimit()
	{
		return bwLimit;
	}

	public void setBWLimit(boolean bwLimit)
	{
		this.bwLimit = bwLimit;
	}

	public boolean isVernier()
	{
		return vernier;
	}

	public void setVernier(boolean vernier)
	{
		this.vernier = vernier;
	}

	public boolean isInvert()
	{
		return invert;
	}

	public void setInvert(boolean invert)
	{
		this.invert = invert;
	}

	public void paint(Graphics2D g)
	{
		super.paint(g);
		
		g.setColor(Color.BLACK);
		g.setFont(FONT);

		String title = "Channel " + channel.getNumber() + " Menu";
		g.drawString(title, 15, 326);
	}
	
	public void buttonPressed(int i)
	{
		super.buttonPressed(i);
		
		// Index 1, index 5 and any other unmatched value change nothing, but the message below is
		// still sent.
		switch(i)
		{
		case 0:
			coupling = coupling.next();
			break;
		case 2:
			bwLimit = !bwLimit;
			break;
		case 3:
			vernier = !vernier;
			break;
		case 4:
			invert = !invert;
			break;
		}
				
		// Called after the switch, so any changed setting is already stored when the channel is
		// called.
		channel.sendChannelMessage();
	}
	
	public boolean isVisible(int i)
	{
		// Any index outside 0 to 5 falls through to the final false.
		switch(i)
		{
		case 0: //coupling
		case 2: //bw limit
		case 4: //invert
		{
			return true;
		} 
		case 1:
		case 3: //vernier
		case 5:
		{
			return false;
		}
		}
		
		return false;
	}

	public void paint(Graphics2D g, int i)
	{
		switch(i)
		{
		case 0:
			paintCoupling(g);
			break;
		case 2:
			paintBWLimit(g);
			break;
		case 3:
			paintVernier(g);
			break;
		case 4:
			paintInvert(g);
			break;
		}
	}
	
	private void paintCoupling(Graphics2D g)
	{
		paintButton(g, "Coupling", coupling.toString());
	}

	private void paintVernier(Graphics2D g)
	{
		paintButton(g, "Vernier", "");
		
		if(vernier)
		{
			// Centres the tick on x = 36; for example, a mark 10 pixels wide is drawn from x = 31.
			g.drawImage(Images.tickMark, 36-Images.tickMark.getWidth()/2, 16, null);
		}
	}

	private void paintBWLimit(Graphics2D g)
	{
		paintButton(g, "BW Limit", "");
		
		if(bwLimit)
		{
			g.drawImage(Images.tickMark, 36-Images.tickMark.getWidth()/2, 16, null);
		}
	}
	
	private void paintInvert(Graphics2D g)
	{
		paintButton(g, "Invert", "");
		
		if(invert)
		{
			g.drawImage(Images.tickMark, 36-Images.tickMark.getWidth()/2, 16, null);
		}
	}
}
