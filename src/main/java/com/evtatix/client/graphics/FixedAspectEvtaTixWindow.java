package com.evtatix.client.graphics;

import com.evtatix.client.main.EvtaTixDesktopWindow;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A window with a fixed aspect ratio.
 */
public class FixedAspectEvtaTixWindow extends EvtaTixDesktopWindow
{
  /**
   * The aspect ratio of the content pane.
   */
  private double aspect;
  
  /** The direction the window is being resized. */
  private int resizeDirection;
  
  /** The original x coordinate of the resize region. */
  private int originalX;
  
  /** The original y coordinate of the resize region. */
  private int originalY;
  
  /** The original width of the resize region. */
  private int originalWidth;
  
  /** The original height of the resize region. */
  private int originalHeight;
  
  /**
   * Initialize the EvtaTix desktop window.
   * 
   * @param title The window title.
   * @param content The content pane.
   */
  public FixedAspectEvtaTixWindow(String title, JComponent content)
  {
    super(title);
    setContentPane(content);
    Dimension prefSize = content.getPreferredSize();
    // The ratio comes from the preferred size before the 4-pixel height reduction below, so that
    // reduction does not change it. Example: 570x300 gives 1.9.
    aspect = prefSize.width / (double) prefSize.height;
    // Only the preferred size passed to pack() is reduced. The stored aspect ratio keeps the full
    // height.
    prefSize.height -= 4;
    content.setPreferredSize(prefSize);
    pack();
  }
  
  /**
   * Get the aspect ratio of the content pane.
   * 
   * @return The aspect ratio.
   */
  public double getContentAspectRatio()
  {
    return aspect;
  }

  /**
   * Shrinks the window to the smallest size resizeFrame allows at its aspect ratio, keeping the
   * top-left corner where it is.
   */
  @Override
  public void toSmallSize()
  {
    // Resizing east keeps the top-left corner and derives the height from the width.
    beginResizingFrame(SwingConstants.EAST);
    resizeFrame(getX(), getY(), 0, 0);
  }

  /**
   * The mouse was pressed during a window resize operation.
   * 
   * @param direction The resize direction.
   */
  @Override
  public void beginResizingFrame(int direction)
  {
    resizeDirection = direction;
    originalX = getX();
    originalY = getY();
    originalWidth = getWidth();
    originalHeight = getHeight();
    
    // These steps turn the frame bounds into root pane bounds by removing the border insets.
    // Example: a 600-wide frame with the root pane at x=5 and width 590 gives left and right
    // insets of 5, so the stored width is 590.
    Rectangle rootPaneBounds = getRootPane().getBounds();
    int leftInset = rootPaneBounds.x;
    int topInset = rootPaneBounds.y;
    int rightInset = getWidth() - rootPaneBounds.width - leftInset;
    int bottomInset = getHeight() - rootPaneBounds.height - topInset;
    
    originalX += leftInset;
    originalY += topInset;
    originalWidth -= leftInset + rightInset;
    originalHeight -= topInset + bottomInset;
  }
  
  /**
   * Resize the window.
   * 
   * @param x The new value of x for the window's bounds.
   * @param y The new value of y for the window's bounds.
   * @param width The new value of width for the window's bounds.
   * @param height The new value of height for the window's bounds.
   */
  @Override
  public void resizeFrame(int x, int y, int width, int height)
  {
    // The insets are measured again on every call. The incoming frame bounds are moved into root
    // pane space, fixed to the aspect ratio, then moved back at the end.
    Rectangle rootPaneBounds = getRootPane().getBounds();
    int leftInset = rootPaneBounds.x;
    int topInset = rootPaneBounds.y;
    int rightInset = getWidth() - rootPaneBounds.width - leftInset;
    int bottomInset = getHeight() - rootPaneBounds.height - topInset;
    
    x += leftInset;
    y += topInset;
    width -= leftInset + rightInset;
    height -= topInset + bottomInset;

    // Take one dimension, keep it above the minimum size, and set the other
    // to match the aspect ratio.  The position is then anchored depending on
    // the resize direction (a SwingConstants compass direction).
    // North, north-east, south and north-west take the height as given and derive the width.
    // East, south-east, south-west and west take the width and derive the height. The content is
    // never smaller than 285x150. If the derived side falls under its minimum, it is clamped and
    // the other side is derived again. Example:
    // aspect 1.5 and height 180 give width 270, which is below 285, so width becomes 285 and
    // height 190.
    switch (resizeDirection)
    {
      case SwingConstants.NORTH:
        if (height < 150)
          height = 150;
        width = (int) Math.round(height * aspect);
        if (width < 285)
        {
          width = 285;
          height = (int) Math.round(width / aspect);
        }
        x = originalX;
        // The bottom edge of the content stays where it was when the resize began.
        y = originalY + originalHeight - height;
        break;
        
        
      case SwingConstants.NORTH_EAST:
        if (height < 150)
          height = 150;
        width = (int) Math.round(height * aspect);
        if (width < 285)
        {
          width = 285;
          height = (int) Math.round(width / aspect);
        }
        x = originalX;
        y = originalY + originalHeight - height;
        break;

        
      case SwingConstants.EAST:
        if (width < 285)
          width = 285;
        height = (int) Math.round(width / aspect);
        if (height < 150)
        {
          height = 150;
          width = (int) Math.round(height * aspect);
        }
        // The top-left corner stays fixed.
        x = originalX;
        y = originalY;
        break;

        
      case SwingConstants.SOUTH_EAST:
        if (width < 285)
          width = 285;
        height = (int) Math.round(width / aspect);
        if (height < 150)
        {
          height = 150;
          width = (int) Math.round(height * aspect);
        }
        x = originalX;
        y = originalY;
        break;
        
        
      case SwingConstants.SOUTH:
        if (height < 150)
          height = 150;
        width = (int) Math.round(height * aspect);
        if (width < 285)
        {
          width = 285;
          height = (int) Math.round(width / aspect);
        }
        x = originalX;
        y = originalY;
        break;
        
        
      case SwingConstants.SOUTH_WEST:
        if (width < 285)
          width = 285;
        height = (int) Math.round(width / aspect);
        if (height < 150)
        {
          height = 150;
          width = (int) Math.round(height * aspect);
        }
        // The right edge of the content stays fixed.
        x = originalX + originalWidth - width;
        y = originalY;
        break;
        
        
      case SwingConstants.WEST:
        if (width < 285)
          width = 285;
        height = (int) Math.round(width / aspect);
        if (height < 150)
        {
          height = 150;
          width = (int) Math.round(height * aspect);
        }
        x = originalX + originalWidth - width;
        y = originalY;
        break;
        
        
      case SwingConstants.NORTH_WEST:
        if (height < 150)
          height = 150;
        width = (int) Math.round(height * aspect);
        if (width < 285)
        {
          width = 285;
          height = (int) Math.round(width / aspect);
        }
        x = originalX + originalWidth - width;
        // The bottom-right corner stays fixed.
        y = originalY + originalHeight - height;
        break;
    }
    
    // Add the insets back, because setBounds takes frame bounds, not root pane bounds.
    x -= leftInset;
    y -= topInset;
    width += leftInset + rightInset;
    height += topInset + bottomInset;

    setBounds(x, y, width, height);
  }
}
