package com.evtatix.client.graphics;

/**
 * A knob that can only take on a fixed number of values.
 */
public class FixedValuesKnob extends Knob
{
  /** The angle for each knob position. */
  private double[] angles;
  
  /** The knob division index. */
  private int idx = 0;
  
  /**
   * Initialize the knob.
   * 
   * @param name The knob name.
   * @param x The x coordinate center for the knob.
   * @param y The y coordinate center for the knob.
   * @param angles The array of angles for each possible position, in
   * ascending order.
   */
  public FixedValuesKnob(String name, float x, float y, double[] angles)
  {
    super(name, x, y);
    this.angles = angles;
  }
  
  /**
   * Calculate mouse dragged behavior.
   * 
   * @param x The x coordinate for the mouse.
   * @param y The y coordinate for the mouse.
   */
  @Override
  public void mouseDragged(float x, float y)
  {
    // Cleared on every drag, so it reports only a step made by this event.
    valueChanged = false;
    double currentAngle = getAngle(x, y);
    double dTheta = angleDifference(lastAngle, currentAngle);
    theta = adjustAngle(theta + dTheta);
    lastAngle = currentAngle;
    clockwise = dTheta > 0;
    
    // Because the positions span 6.28 and 0 radians, this can get funky.
    // Just special case the wrap-around.
    if (idx == angles.length - 1)
    {
      // From the last position, the knob steps back only when turning counterclockwise into the
      // band between the second- and third-to-last angles. This needs at least three angles.
      if (!clockwise && theta < angles[angles.length - 2] && theta > angles[angles.length - 3])
      {
        idx--;
        valueChanged = true;
      }
    }
    else if (idx == 0)
    {
      // From position 0, the knob steps forward only when turning clockwise into the band between
      // angles[1] and angles[2].
      if (clockwise && theta > angles[1] && theta < angles[2])
      {
        idx++;
        valueChanged = true;
      }
    }
    else if (clockwise)
    {
      // At most one position is stepped per drag event, however far the angle moved.
      if (theta > angles[idx + 1])
      {
        idx++;
        valueChanged = true;
      }
    }
    else
    {
      if (idx == 1)
      {
        // Leaving position 1 backwards also accepts an angle above 3π/2, which an angle wrapping
        // past zero would produce.
        if (theta < angles[0] || theta > 3 * Math.PI / 2)
        {
          idx--;
          valueChanged = true;
        }
      }
      else if (theta < angles[idx - 1])
      {
        idx--;
        valueChanged = true;
      }
    }
  }
  
  /**
   * Get the knob division.
   * 
   * @return The knob division.
   */
  @Override
  public int getDivision() { return idx; }
  
  /**
   * Get the angle for the current knob division.
   * 
   * @return The angle.
   */
  @Override
  public double getTheta() { return angles[idx]; }
}
