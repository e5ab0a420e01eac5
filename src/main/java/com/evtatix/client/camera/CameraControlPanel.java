/*
 * Draws a ten-button camera control pad centred in the panel and turns left-button presses on a
 * button's opaque pixels into camera commands. Each button holds its normal and pressed icons, its
 * position within a 192 by 182 layout, and its tooltip. Hit-testing and painting both shift that
 * layout by the same centring offset. A press marks the button pressed, repaints, and sends the
 * CameraOp at the button's array index if a CameraClient has been set. A release only clears the
 * pressed look.
 */
package com.evtatix.client.camera;

import com.evtatix.client.util.ImageConverter;
import com.evtatix.client.util.ImageLoader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

class CameraControlPanel extends JPanel {

  private static final String BASE_PACKAGE      = "com.evtatix.client.camera";
  /**
   * Size of the button layout; the panel asks for 20 more pixels each way, and the layout is
   * centred in whatever space it gets.
   */
  private static final int   PREFERRED_WIDTH = 192;
  private static final int   PREFERRED_HEIGHT = 182;
  
  /**
   * Order matters: a button's index here is used as an index into CameraOp.values(), so top maps
   * to MOVE_N, top_left to MOVE_NW and zoom_out to ZOOM_OUT. Reordering either list changes which
   * command a button sends. Coordinates are each icon's top-left corner within the layout.
   */
  private IconButton[]       buttons = {
  new IconButton("top",          66,   0, "Move North"),
  new IconButton("top_right",    132,  0, "Move North-East"),
  new IconButton("right",        132, 63, "Move East"),
  new IconButton("bottom_right", 132,127, "Move South-East"),
  new IconButton("bottom",       66, 127, "Move South"),
  new IconButton("bottom_left",  0,  127, "Move South-West"),
  new IconButton("left",         0,  63,  "Move West"),
  new IconButton("top_left",     0,  0,   "Move North-West"),
  new IconButton("zoom_in",      66, 63,  "Zoom In"),
  new IconButton("zoom_out",     66, 94, "Zoom Out")
                             };
  
  /**
   * Button held down by the left mouse, or null when none is held.
   */
  private IconButton         pressedButton;
  private CameraClient       camera;
  
  public CameraControlPanel() {
    
    setPreferredSize(new Dimension(PREFERRED_WIDTH + 20, PREFERRED_HEIGHT + 20));
    addMouseListener(new MouseHandler());
    // Registering makes Swing ask getToolTipText at each mouse position, so each button can show
    // its own tooltip.
    ToolTipManager.sharedInstance().registerComponent(this);
    
  }
  
  public CameraClient getCameraClient() {
    return camera;
  }
  
  public void setCameraClient(CameraClient camera) {
    this.camera = camera;
  }

  public void paint(Graphics g) {
    super.paint(g);

    for (IconButton btn : buttons) {
      btn.paint(g);
    }
    
    // Draws a dark line with a light line beneath it across the top edge, after the buttons so the
    // lines lie over them.
    g.setColor(getBackground().darker());
    g.drawLine(0,0,getWidth()-1,0);
    g.setColor(getBackground().brighter());
    g.drawLine(0,1,getWidth()-1,1);
    
  }
  
  /**
   * Returns the index of o in arr by identity, or -1; in mousePressed btn always comes from
   * buttons, so the index is in range.
   */
  private int find(Object o, Object[] arr) {
    for (int i=0;i<arr.length;i++) {
      if (o == arr[i]) return i;
    }
    return -1;
  }
  
  public String getToolTipText(MouseEvent e) {
    for (IconButton btn : buttons) {
      // The first button with an opaque pixel under the cursor wins; returning null outside every
      // button shows no tooltip.
      if (btn.contains(e.getX(), e.getY())) return btn.getToolTip();
    }
    return null;
  }
  
  private class MouseHandler extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
      if (SwingUtilities.isLeftMouseButton(e)) {
        for (IconButton btn : buttons) {
          if (btn.contains(e.getX(), e.getY())) {
            pressedButton = btn;
            pressedButton.setPressed(true);
            // Without a client the button still shows as pressed, but no command is sent.
            if (camera != null) {
              camera.buttonPressed(CameraOp.values()[find(btn, buttons)]);
            }
            repaint();
            // Stops at the first hit, so one press sends one command.
            return;
          }
        }
      }
    }
    
    public void mouseReleased(MouseEvent e) {
      // The release is handled wherever the mouse is, so a button does not stay drawn pressed; no
      // command is sent on release.
      if (pressedButton != null) {
        pressedButton.setPressed(false);
        pressedButton = null;
        repaint();
      }
    }

  }
  
  private class IconButton {
    
    private BufferedImage normalIcon;
    private BufferedImage pressedIcon;
    private int x, y;
    private boolean pressed = false;
    private boolean firstPaint = true;
    private String tooltip;
    
    public IconButton(String name, int x, int y, String tooltip) {
      normalIcon = ImageLoader.loadImage(BASE_PACKAGE, name + ".png");
      pressedIcon = ImageLoader.loadImage(BASE_PACKAGE, name + "_pressed.png");
      this.x = x;
      this.y = y;
      this.tooltip = tooltip;
    }
    
    public String getToolTip() {
      return tooltip;
    }
    
    public boolean contains(int x, int y) {
      // Offset that centres the layout: a 212 by 202 panel gives dx = (212-192)/2 = 10 and dy =
      // 10, so the "right" button at 132,63 starts at x 142.
      int dx = (getWidth() - PREFERRED_WIDTH) / 2;
      int dy = (getHeight() - PREFERRED_HEIGHT) / 2;
      BufferedImage icon = pressed ? pressedIcon : normalIcon;
      if (new Rectangle(this.x + dx, this.y + dy, icon.getWidth(), icon.getHeight()).contains(x, y)) {
        // A point counts only if that pixel has nonzero alpha, so clicks on transparent parts of
        // an icon fall through to later buttons in the loop.
        int argb = icon.getRGB(x - this.x - dx, y - this.y - dy);
        return ((argb & 0xFF000000) != 0); // contains if not transparent
      }
      else {
        return false;
      }
    }
    
    public boolean isPressed() {
      return pressed;
    }
    
    public void setPressed(boolean pressed) {
      this.pressed = pressed;
    }
    
    public void paint(Graphics g) {
      
      // Icons are converted once, on the first paint, because the conversion needs a Graphics;
      // later paints and hit tests use the converted images.
      if (firstPaint) {
        normalIcon = ImageConverter.convert(normalIcon, g, Transparency.BITMASK);
        pressedIcon = ImageConverter.convert(pressedIcon, g, Transparency.BITMASK);
        firstPaint = false;
      }
      
      int dx = (getWidth() - PREFERRED_WIDTH) / 2;
      int dy = (getHeight() - PREFERRED_HEIGHT) / 2;      
      BufferedImage icon = pressed ? pressedIcon : normalIcon;
      g.drawImage(icon, x + dx, y + dy, null);
    }
    
  }
  
}
