package com.evtatix.client.graphics;

import com.evtatix.client.util.ImageConverter;
import com.evtatix.client.util.ImageLoader;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * The instrument canvas represents the painting area on which an instrument
 * is displayed.  This is where all paint operations should take place.  The
 * paintCanvas method is called to do all of the painting of the instrument.
 * 
 * The canvas works on a virtual coordinate system, so the instruments can
 * be created more independent of the pixel size of the component.  This makes
 * it easy to resize the instrument canvas without having to rescale image
 * coordinates.
 */
public abstract class InstrumentCanvas extends JPanel
{
  /** The image for the background, used to get the size. */
  private BufferedImage background;
  
  /** A scaled image.  This is a cache of the last scaled image. */
  private BufferedImage backgroundScaled;
  
  /**
   * The original background is replaced once by its converted copy, the first time it is drawn
   * stretched during a resize.
   */
  private boolean backgroundConverted = false;
  
  /**
   * Set only on the event dispatch thread by the delayed task. The next paint then rebuilds the
   * scaled image.
   */
  private boolean recreateImage = false;
  
  /**
   * This single scheduler thread only times the rebuild delay. The actual work is posted back to
   * the event dispatch thread. The thread ends once idle, so no canvas keeps one alive.
   */
  private ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
  
  /**
   * The pending rebuild task. It is cancelled and replaced on each size change, so only the last
   * change within 300 ms triggers a rebuild.
   */
  private ScheduledFuture<?> future = null;
  
  /**
   * Keep track of the last paint width and height so that we can determine
   * when an image scale is required.
   */
  private int lastPaintW = -1;
  /**
   * Starting at -1 means no real size can match before the first paint.
   */
  private int lastPaintH = -1;
  
  /**
   * True from a size change until the next rebuild. While true, the original image is stretched on
   * every paint instead of using the cached copy.
   */
  private boolean useOriginal = false;
  
  private boolean accelerated = false;
  
  /**
   * Initialize the instrument canvas.
   * 
   * @param backgroundImage The filename of the background image to use.
   */
  public InstrumentCanvas(String backgroundImage)
  {
    // The background pixel size defines the canvas coordinate system and the preferred size.
    background = loadImage(backgroundImage);
    exec.allowCoreThreadTimeOut(true);
    
    // Registration makes Swing call getToolTipText(MouseEvent) even though no tool tip text is
    // set.
    ToolTipManager.sharedInstance().registerComponent(this);
    
    setPreferredSize(new Dimension(background.getWidth(), background.getHeight()));
    setLayout(null);
    setOpaque(true);
    setFocusable(true);
    // Enabling these events makes processMouseEvent and processMouseMotionEvent run even when no
    // listeners are registered.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    
    // Draw the background directly when the OpenGL or Direct3D pipeline is
    // enabled.
    accelerated = "true".equalsIgnoreCase(System.getProperty("sun.java2d.opengl")) ||
                  "true".equalsIgnoreCase(System.getProperty("sun.java2d.d3d"));
  }
  
  /**
   * Load an image from the class resources.
   */
  public BufferedImage loadImage(String name)
  {
    return ImageLoader.loadImage(name);
  }
  
  /**
   * Get the canvas width.
   */
  public float getCanvasWidth() { return background.getWidth(); }
  
  /**
   * Get the canvas height.
   */
  public float getCanvasHeight() { return background.getHeight(); }
  
  /**
   * Paint the canvas.
   * Note that this is done by scaling the graphics so that the canvas
   * coordinate system, which is based on the size of the background image,
   * fills the component.  The component may be resized to any size, but
   * everything on the component is scaled from the original canvas size.
   * 
   * @param g The graphics handle.
   */
  @Override
  public void paint(Graphics g)
  {
    Graphics2D g2d = (Graphics2D) g;
    
    // Paint the background.
    if (accelerated)
      paintBackgroundAccelerated(g2d);
    else
      paintBackground(g2d);
    
    // Use just the canvas coordinates for scaling.
    float scaleX = getWidth() / (float) background.getWidth();
    float scaleY = getHeight() / (float) background.getHeight();
    g2d.scale(scaleX, scaleY);
    
    applyDefaultRenderingHints(g2d);
    
    // Paint any components.
    paintCanvas(g2d);
    
    // Undo the scale before returning the Graphics. The rendering hints set above stay applied.
    g2d.scale(1.0f / scaleX, 1.0f / scaleY);
  }
  
  private void paintBackgroundAccelerated(Graphics2D g2d)
  {
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.drawImage(background, 0, 0, getWidth(), getHeight(), null);
  }
  
  protected void applyDefaultRenderingHints(Graphics2D g)
  {
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
  }
  
  /**
   * Paint the background.  This is done with a scaled version of the background
   * image, which is only recreated a short while after the size stops
   * changing.  While resizing, the original image is drawn scaled instead.
   * 
   * @param g2d The graphics handle.
   */
  private void paintBackground(Graphics2D g2d)
  {
    int width = getWidth();
    int height = getHeight();
    float scaleX = (float) width / background.getWidth();
    float scaleY = (float) height / background.getHeight();
    
    // If there's no image, or a rescale was requested, create a new scaled
    // image.
    if (backgroundScaled == null || recreateImage)
    {
      if (backgroundScaled != null)
        backgroundScaled.flush();
      
      GraphicsConfiguration config = g2d.getDeviceConfiguration();
      // The cache is built at the exact component size, so it is later drawn at 0,0 without
      // scaling.
      backgroundScaled = config.createCompatibleImage(getWidth(), getHeight());
      Graphics2D g2 = backgroundScaled.createGraphics();
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2.drawImage(background, 0, 0, backgroundScaled.getWidth(), backgroundScaled.getHeight(), null);
      g2.dispose();
      recreateImage = false;
      useOriginal = false;
    }
    
    // If the size changed, use the original while waiting 300 ms before
    // creating a new scaled image.
    else if (width != lastPaintW || height != lastPaintH)
    {
      // Each size change pushes the rebuild back by another 300 ms.
      useOriginal = true;
      
      // Cancel any pending scale tasks.
      if (future != null)
        future.cancel(false);
      
      // Add a new scale task.
      future = exec.schedule(new Runnable() {
        public void run() {
          // The task runs on the scheduler thread, so it re-posts itself to the event dispatch
          // thread. As a result, recreateImage is only written there.
          if (SwingUtilities.isEventDispatchThread())
          {
            recreateImage = true;
            repaint();
          }
          else
            SwingUtilities.invokeLater(this);
        }
      }, 300, TimeUnit.MILLISECONDS);
    }

    // Paint the scaled image.
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    if (useOriginal)
    {
      if (!backgroundConverted)
      {
        // After this, background refers to the converted image, and every size calculation reads
        // from it.
        background = ImageConverter.convert(background, g2d, Transparency.OPAQUE);
        backgroundConverted = true;
      }
      g2d.drawImage(background, 0, 0, width, height, null);
    }
    else
      g2d.drawImage(backgroundScaled, 0, 0, null);
    // Recorded after painting so the next paint can detect a size change.
    lastPaintW = width;
    lastPaintH = height;
  }
  
  /**
   * Get the painting graphics handle for the canvas.  This will return the
   * Graphics2D context for the canvas, but will be scaled in the same way that
   * the paint() method scales the graphics.  It is the caller's responsibility
   * to ensure that the scale is unapplied later.
   * 
   * @return The scaled graphics handle, or null if no graphics are available
   * because the canvas is not showing at the time of the call.
   */
  public Graphics2D getCanvasGraphics()
  {
    // getGraphics returns null when the canvas is not displayable. The caller must undo the scale
    // and dispose the handle.
    Graphics2D g2d = (Graphics2D) getGraphics();
    if (g2d == null)
      return null;
    
    int width = getWidth();
    int height = getHeight();
    float scaleX = (float) width / background.getWidth();
    float scaleY = (float) height / background.getHeight();
    g2d.scale(scaleX, scaleY);
    
    applyDefaultRenderingHints(g2d);
    return g2d;
  }
  
  /**
   * Paint the canvas.  This is run with the coordinate system scaled such that
   * the width and height of the canvas are the width and height of the canvas
   * coordinates, regardless of the actual pixel width and size.
   * 
   * @param g The Graphics2D context, with the non-uniform scale applied.
   */
  public abstract void paintCanvas(Graphics2D g);
  
  /**
   * Mouse event handling in the canvas.
   */
  
  /**
   * Process a mouse event.
   * 
   * @param e The mouse event.
   */
  @Override
  protected void processMouseEvent(MouseEvent e)
  {
    // Registered listeners receive the raw pixel event before the canvas handlers receive the
    // converted one.
    super.processMouseEvent(e);
    handleMouseEvent(e);
  }
  
  /**
   * Process a mouse motion event.
   * 
   * @param e The mouse event.
   */
  @Override
  protected void processMouseMotionEvent(MouseEvent e)
  {
    super.processMouseMotionEvent(e);
    handleMouseEvent(e);
  }
  
  private void handleMouseEvent(MouseEvent e)
  {
    // Mouse wheel IDs match no case below and are ignored.
    InstrumentMouseEvent ev = convertMouseEvent(e);
    switch (e.getID())
    {
      case MouseEvent.MOUSE_CLICKED:
        mouseClicked(ev);
        break;
        
      case MouseEvent.MOUSE_PRESSED:
        mousePressed(ev);
        break;
        
      case MouseEvent.MOUSE_RELEASED:
        mouseReleased(ev);
        break;
        
      case MouseEvent.MOUSE_MOVED:
        mouseMoved(ev);
        break;
        
      case MouseEvent.MOUSE_ENTERED:
        mouseEntered(ev);
        break;
        
      case MouseEvent.MOUSE_EXITED:
        mouseExited(ev);
        break;
        
      case MouseEvent.MOUSE_DRAGGED:
        mouseDragged(ev);
        break;
    }
  }
  
  /*
   * When a mouse event occurs on the canvas, notify with an InstrumentMouseEvent.
   * The InstrumentMouseEvent converts the mouse coordinates to canvas
   * coordinates, but otherwise the same information is available as with a
   * regular mouse event.
   * 
   * The default for these functions is no-op so that each subclass can
   * implement as much or as little as it needs.
   */
  
  /**
   * Handle a mouse clicked event.
   * 
   * @param e The converted mouse event.
   */
  protected void mouseClicked(InstrumentMouseEvent e)
  {
  }
  
  /**
   * Handle a mouse pressed event.
   * 
   * @param e The converted mouse event.
   */
  protected void mousePressed(InstrumentMouseEvent e)
  {
  }
  
  /**
   * Handle a mouse released event.
   * 
   * @param e The converted mouse event.
   */
  protected void mouseReleased(InstrumentMouseEvent e)
  {
  }
  
  /**
   * Handle a mouse dragged event.
   * 
   * @param e The converted mouse event.
   */
  protected void mouseDragged(InstrumentMouseEvent e)
  {
  }
  
  /**
   * Handle a mouse moved event.
   * 
   * @param e The converted mouse event.
   */
  protected void mouseMoved(InstrumentMouseEvent e)
  {
  }
  
  /**
   * Handle a mouse entered event.
   * 
   * @param e The converted mouse event.
   */
  protected void mouseEntered(InstrumentMouseEvent e)
  {
  }
  
  /**
   * Handle a mouse exited event.
   * 
   * @param e The converted mouse event.
   */
  protected void mouseExited(InstrumentMouseEvent e)
  {
  }
  
  /**
   * Override JComponent to pass the converted event to the canvas tool tip
   * handler.
   */
  @Override
  public String getToolTipText(MouseEvent e)
  {
    // Tool tip lookups receive canvas coordinates, just like the mouse handlers.
    return getToolTipText(convertMouseEvent(e));
  }
  
  /**
   * Return the tool tip text for the event.
   * 
   * @param e The converted mouse event.
   * @return The tool tip text, or null for none.
   */
  public abstract String getToolTipText(InstrumentMouseEvent e);
  
  /**
   * Display a modal dialog with the given message.  This method is to make
   * it easier for subclasses to display messages to the user.
   * 
   * @param message The message to display.
   */
  public void showDialogMessage(String message)
  {
    Window parent = SwingUtilities.windowForComponent(this);
    JOptionPane.showMessageDialog(parent, message, "EvtaTix", JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * Convert mouse coordinates in physical pixel values to the scaled values
   * used in the virtual coordinate system of the canvas.
   * 
   * @param x The x coordinate of the mouse.
   * @param y The y coordinate of the mouse.
   * @return The float point in the scaled coordinates.
   */
  protected Point2D.Float convertMouseCoordinates(int x, int y)
  {
    float scaleX = getWidth() / (float) background.getWidth();
    float scaleY = getHeight() / (float) background.getHeight();
    // This is the inverse of the paint scale. Example: with scale 2.0 and 1.5, pixel (200,150)
    // maps to canvas (100,100).
    return new Point2D.Float(x / scaleX, y / scaleY);
  }
  
  /**
   * Convert canvas coordinates in floating point values to screen pixels.
   * 
   * @param x The x coordinate of the point.
   * @param y The y coordinate of the point.
   * @return The point in screen coordinates.
   */
  protected Point convertCanvasCoordinates(float x, float y)
  {
    float scaleX = getWidth() / (float) background.getWidth();
    float scaleY = getHeight() / (float) background.getHeight();
    // Rounded to the nearest pixel, so a round trip through convertMouseCoordinates can be off by
    // a fraction of a canvas unit.
    return new Point(Math.round(x * scaleX), Math.round(y * scaleY));
  }
  
  /**
   * Convert a MouseEvent into an InstrumentMouseEvent, which returns its
   * coordinates in the virtual canvas coordinate system.
   * 
   * @param e The mouse event.
   * @return The instrument's mouse event.
   */
  private InstrumentMouseEvent convertMouseEvent(MouseEvent e)
  {
    Point2D.Float p = convertMouseCoordinates(e.getX(), e.getY());
    // The extended modifiers are passed in, which matches the *_DOWN_MASK tests in
    // InstrumentMouseEvent.
    return new InstrumentMouseEvent(this, e.getID(), p.x, p.y, e.getClickCount(), e.getButton(), e.getModifiersEx(), e.isPopupTrigger());
  }
  
  /**
   * Show a popup menu in the coordinate system of the canvas.  The JPopupMenu
   * should be prepared by the caller.
   * 
   * @param popup The JPopupMenu.
   * @param x The x coordinate of the popup.
   * @param y The y coordinate of the popup.
   */
  public void showPopup(JPopupMenu popup, float x, float y)
  {
    Point p = convertCanvasCoordinates(x, y);
    popup.show(this, p.x, p.y);
  }
}
