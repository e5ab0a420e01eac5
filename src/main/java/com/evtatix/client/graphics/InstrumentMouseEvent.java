/*
 * Holds the data of one mouse event on an instrument, with x and y already converted to the
 * canvas's virtual coordinates. InstrumentCanvas builds it from an AWT MouseEvent and passes it to
 * its mouse handlers and its tool tip lookup. Callers test the type against the constants below
 * and use the boolean helpers for button and modifier state.
 */
package com.evtatix.client.graphics;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class InstrumentMouseEvent
{
  /**
   * These equal the AWT event IDs, so a type copied from MouseEvent.getID() matches them without
   * translation.
   */
  public static final int CLICKED  = MouseEvent.MOUSE_CLICKED;
  public static final int PRESSED  = MouseEvent.MOUSE_PRESSED;
  public static final int RELEASED = MouseEvent.MOUSE_RELEASED;
  public static final int DRAGGED  = MouseEvent.MOUSE_DRAGGED;
  public static final int MOVED    = MouseEvent.MOUSE_MOVED;
  public static final int ENTERED  = MouseEvent.MOUSE_ENTERED;
  public static final int EXITED   = MouseEvent.MOUSE_EXITED;
  
  private InstrumentCanvas source;
  private int type;
  private float x;
  private float y;
  private int clickCount;
  private int button;
  /**
   * Extended modifier bits, as InstrumentCanvas passes from getModifiersEx(), so the checks below
   * test the *_DOWN_MASK flags.
   */
  private int modifiers;
  private boolean popupTrigger;
  
  public InstrumentMouseEvent(InstrumentCanvas source, int type, float x, float y, int clickCount, int button, int modifiers, boolean popupTrigger)
  {
    this.source = source;
    this.type = type;
    this.x = x;
    this.y = y;
    this.clickCount = clickCount;
    this.button = button;
    this.modifiers = modifiers;
    this.popupTrigger = popupTrigger;
  }
  
  public int getType() { return type; }
  public float getX() { return x; }
  public float getY() { return y; }
  public InstrumentCanvas getSource() { return source; }
  public int getClickCount() { return clickCount; }
  /**
   * Button numbers follow MouseEvent: 1 left, 2 middle, 3 right. NOBUTTON (0), as on a move, makes
   * all three checks false.
   */
  public boolean isLeftButton() { return button == MouseEvent.BUTTON1; }
  public boolean isMiddleButton() { return button == MouseEvent.BUTTON2; }
  public boolean isRightButton() { return button == MouseEvent.BUTTON3; }
  public boolean isPopupTrigger() { return popupTrigger; }
  public boolean isShiftDown() { return (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0; }
  public boolean isCtrlDown() { return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0; }
  public boolean isAltDown() { return (modifiers & InputEvent.ALT_DOWN_MASK) != 0; }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("InstrumentMouseEvent[ ");
    
    // This local shadows the field, so the switch reads the field through getType().
    String type;
    switch (getType())
    {
      case CLICKED:
        type = "CLICKED";
        break;
      case PRESSED:
        type = "PRESSED";
        break;
      case RELEASED:
        type = "RELEASED";
        break;
      case MOVED:
        type = "MOVED";
        break;
      case ENTERED:
        type = "ENTERED";
        break;
      case EXITED:
        type = "EXITED";
        break;
      case DRAGGED:
        type = "DRAGGED";
        break;
      // Any ID outside the seven mouse types prints UNKNOWN.
      default:
        type = "UNKNOWN";
        break;
    }

    // Checked in left, middle, right order; any other button value prints "none".
    String button = isLeftButton() ? "left" : isMiddleButton() ? "middle" : isRightButton() ? "right" : "none";
    
    sb.append("button=\"").append(button).append("\" ");
    sb.append("type=\"").append(type).append("\" ");
    sb.append("x=\"").append(getX()).append("\" ");
    sb.append("y=\"").append(getY()).append("\" ");
    sb.append("clickCount=\"").append(getClickCount()).append("\" ");
    sb.append("popupTrig=\"").append(isPopupTrigger()).append("\" ");
    sb.append("shift=\"").append(isShiftDown()).append("\" ");
    sb.append("ctrl=\"").append(isCtrlDown()).append("\" ");
    sb.append("alt=\"").append(isAltDown()).append("\" ");
    sb.append("]");
    
    return sb.toString();
  }
}
