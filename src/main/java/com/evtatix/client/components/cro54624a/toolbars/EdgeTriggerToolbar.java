/*
 * Holds the trigger's edge direction and its source channel number. Button 0 toggles the edge,
 * buttons 1 to 4 select that channel, and every press then calls the Trigger's sendTriggerMessage.
 * paint(g, i) draws both edge icons with a tick under the chosen one, or a numbered button with a
 * tick when it is the selected channel.
 */
package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Channel;
import com.evtatix.client.components.cro54624a.Images;
import com.evtatix.client.components.cro54624a.Toolbar;
import com.evtatix.client.components.cro54624a.Trigger;

import java.awt.Graphics2D;

public class EdgeTriggerToolbar extends Toolbar
{
	private boolean rising;
	/**
	 * A 1-based channel number equal to the button index, not a position in channels.
	 */
	private int channel;
	private Channel[] channels;

	private Trigger trigger;
	
	public EdgeTriggerToolbar(Trigger trigger, Channel[] channels)
	{
		this.channels = channels;
		this.trigger = trigger;
		setChannel(1);
		setEdge(true);
	}

	public boolean isRisingEdge()
	{
		return rising;
	}

	public boolean isFallingEdge()
	{
		return !rising;
	}

	public void setEdge(boolean rising)
	{
		this.rising = rising;
	}

	public int getChannel()
	{
		return channel;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public void buttonPressed(int i)
	{
		super.buttonPressed(i);
		
		if(i == 0)
		{
			setEdge(!isRisingEdge());
		}
		else if(i < 5)
		{
			// Indexes 5 and above skip both branches but still reach the message below.
			setChannel(i);
		}
		
		trigger.sendTriggerMessage();
	}

	public void paint(Graphics2D g, int i)
	{
		if(i == 0)
		{
			g.drawImage(Images.triggerUp, 10, 4, null);
			g.drawImage(Images.triggerDown, 48, 4, null);
			
			if(isRisingEdge())
			{
				g.drawImage(Images.tickMark, 8, 16, null);
			}
			
			if(isFallingEdge())
			{
				g.drawImage(Images.tickMark, 46, 16, null);
			}
		
		}
		else 
		{
			paintButton(g, Integer.toString(i), "");	
			if(i == getChannel())
			{
				int center = 36;
				g.drawImage(Images.tickMark, center-Images.tickMark.getWidth()/2, 16, null);
			}
		}
	}
	
	public boolean isVisible(int i)
	{
		return i < 5;
	}
}
