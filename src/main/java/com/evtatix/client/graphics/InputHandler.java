package com.evtatix.client.graphics;

/**
 * Defines general behavior on user input.
 */
public interface InputHandler
{
  /**
   * Called when the animation begins for the instrument.
   */
  public void begin();
  
  /**
   * Called when the animation ends for the instrument.
   */
  public void end();
  
  /**
   * A button was pressed.
   * 
   * @param b The button.
   */
  public void buttonPressed(Button b);
  
  /**
   * A button was released.
   * 
   * @param b The button.
   */
  public void buttonReleased(Button b);
  
  /**
   * A knob was pressed.
   * 
   * @param k The knob.
   */
  public void knobPressed(Knob k);
  
  /**
   * A knob was turned.
   * 
   * @param k The knob.
   */
  public void knobTurned(Knob k);
  
  /**
   * A knob was released.
   * 
   * @param k The knob.
   */
  public void knobReleased(Knob k);
  
  /**
   * Get the tool tip text to display when hovering over a button.
   * 
   * @param b The button.
   * @return The tool tip text, or null if no tool tip should be displayed.
   */
  public String getToolTipText(Button b);
  
  /**
   * Get the tool tip text to display when hovering over a knob.
   * 
   * @param k The knob.
   * @return The tool tip text, or null if no tool tip should be displayed.
   */
  public String getToolTipText(Knob k);
}
