/*
 * Implements every InputHandler callback as an empty method and returns null from both tool tip
 * lookups, so a subclass overrides only the events it needs.
 */
package com.evtatix.client.graphics;

public class DefaultInputHandler implements InputHandler
{
  public void begin()
  {
  }
  
  public void end()
  {
  }
  
  public void buttonPressed(Button b)
  {
  }

  public void buttonReleased(Button b)
  {
  }

  public void knobPressed(Knob k)
  {
  }
  
  public void knobTurned(Knob k)
  {
  }
  
  public void knobReleased(Knob k)
  {
  }
  
  public String getToolTipText(Button b) { return null; }
  public String getToolTipText(Knob k)   { return null; }
}
