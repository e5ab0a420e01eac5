/*
 * Shows a live camera picture by fetching JPEG frames over HTTP or HTTPS on a background thread
 * and painting the latest frame scaled to the panel. setActive(true) starts a new downloader
 * thread. setActive(false) clears the picture and the error and interrupts that thread. The
 * downloader writes the volatile image field directly and reports failures through error, which
 * applies them on the event thread. paint shows, in order of priority, an error screen, the
 * current image, or a Connecting screen; an inactive pane also shows the Connecting screen.
 */
package com.evtatix.client.camera;

import com.evtatix.client.monitor.BandwidthMonitor;
import com.evtatix.client.monitor.BandwidthMonitorInputStream;
import com.evtatix.client.util.Base64;
import com.evtatix.client.util.ParamRunnable;
import com.evtatix.client.util.UniSAProxySelector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A GUI container that displays the camera image.
 *
 */
class CameraViewPane extends JPanel {

  private CameraSettings settings;
  private Font statusFont = new Font("Dialog", Font.PLAIN, 12);
  private boolean active = false;
  private boolean error = false;
  private volatile Image image = null;
  private String errorDescription = null;
  private Thread downloadThread;
  /**
   * Pause in milliseconds between frames; zero or less fetches the next frame at once.
   */
  private long frameDelay = 1000;
  private BandwidthMonitor bandwidthMonitor;
  
  public CameraViewPane() {
    setPreferredSize(new Dimension(320,240));
  }
  
  public CameraSettings getCameraSettings() {
    return settings;
  }
  
  public void setCameraSettings(CameraSettings settings) {
    this.settings = settings;
  }
  
  public BandwidthMonitor getBandwidthMonitor() {
    return bandwidthMonitor;
  }
  
  public void setBandwidthMonitor(BandwidthMonitor bandwidthMonitor) {
    this.bandwidthMonitor = bandwidthMonitor;
  }
  
  public long getFrameDelay() {
    return frameDelay;
  }
  
  public void setFrameDelay(long frameDelay) {
    this.frameDelay = frameDelay;
  }
  
  public synchronized boolean isActive() {
    return active;
  }
  
  public synchronized void setActive(boolean active) {
    // Only a change of state acts, so activating twice does not start a second thread.
    if (active != this.active) {
      this.active = active;
      if (!active) {
        error = false;
        image = null;
        errorDescription = null;
        if (downloadThread != null) {
          // The downloader ends at its next interrupt check or sleep; a later activation replaces
          // this thread reference with a new thread.
          downloadThread.interrupt();
        }
      }
      else {
        downloadThread = new Thread(new ImageDownloader());
        downloadThread.setName("Camera-Image-Download");
        downloadThread.start();
      }
      repaint();
    }
  }
  
  public void paint(Graphics g) {
    
    int w = getWidth();
    int h = getHeight();
    
    if (error) {
      g.setColor(Color.RED);
      g.fillRect(0,0,w,h);
      String status = "Error!";
      g.setFont(statusFont);
      g.setColor(Color.WHITE);
      FontMetrics fm = g.getFontMetrics();
      // Height of the text block: one line, or two lines with leading between them. For example,
      // ascent 10, descent 3 and leading 2 give 13, or 13+2+13 = 28 with a description. The first
      // baseline is then (h-28)/2+10, which centres the block.
      int height = fm.getAscent() + fm.getDescent();
      if (errorDescription != null) {
        height += fm.getLeading() + height;
      }
      int x = (w - fm.stringWidth(status)) / 2;
      int y = (h - height) / 2 + fm.getAscent();
      g.drawString(status, x, y);
      if (errorDescription != null) {
        // The second baseline sits one descent, leading and ascent below the first.
        y += fm.getDescent() + fm.getLeading() + fm.getAscent();
        x = (w - fm.stringWidth(errorDescription)) / 2;
        g.drawString(errorDescription, x, y);
      }
    }
    else if (image != null) {
      // Scaled to fill the panel, with black behind any transparent pixels.
      g.drawImage(image, 0, 0, w, h, Color.BLACK, this);
    }
    else {
      g.setColor(Color.BLUE);
      g.fillRect(0,0,w,h);
      String status = "Connecting...";
      g.setFont(statusFont);
      g.setColor(Color.WHITE);
      FontMetrics fm = g.getFontMetrics();
      int x = (w - fm.stringWidth(status)) / 2;
      int y = (h - fm.getHeight()) / 2 + fm.getAscent();
      g.drawString(status, x, y);    
    }
    
  }
  
  private void error(String message) {
    // A downloader stopped by setActive(false) posts no error, so the state it cleared is not
    // overwritten.
    if (Thread.currentThread().isInterrupted()) return;
    // The fields are changed on the event thread, where paint reads them.
    SwingUtilities.invokeLater(new ParamRunnable<String>(message) {
      @Override
      public void run() {
        error = true;
        errorDescription = param;
        image = null;
        repaint();
      }
    });
  }

  private class ImageDownloader implements Runnable {
    
    /** True while retrying after an image that could not be read. */
    private boolean retrying = false;
    
    public void run() {
      
      if (settings == null) {
        error("Camera is disabled!");
        return;
      }
      
      ProxySelector ps = ProxySelector.getDefault();
      if (ps instanceof UniSAProxySelector) {
        ((UniSAProxySelector)ps).reset();
      }
      
      URL camera;
      HttpURLConnection conn;
      try {
        camera = new URL((settings.isHttpsMode() ? "https://" : "http://") + settings.getHostName() + settings.getImageFile());
        conn = null;
      }
      catch (MalformedURLException e) {
        error("Invalid Camera URL.");
        return;
      }
      
      try {
      
        do {

          // Opens a new connection for each frame, with 10 second connect and read timeouts and
          // caching off.
          conn = (HttpURLConnection)camera.openConnection();
          conn.setConnectTimeout(10000);
          conn.setReadTimeout(10000);
          conn.setUseCaches(false);

          // Basic authentication with the fixed user name "username" and the configured password,
          // Base64-encoded.
          String login = "username:" + settings.getPassword();
          String encoding = Base64.encode(login.getBytes());   
          conn.setRequestProperty("Authorization", "Basic " + encoding);   
          
          InputStream in = conn.getInputStream();
          BandwidthMonitor bandwidthMonitor = getBandwidthMonitor();
          if (bandwidthMonitor != null) {
            in = new BandwidthMonitorInputStream(bandwidthMonitor, in);
          }
          in = new BufferedInputStream(in);

          // next() throws NoSuchElementException if no JPEG reader is available; the final
          // Exception handler catches it.
          ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
          ImageReadParam param = reader.getDefaultReadParam();         
          ImageInputStream stream = ImageIO.createImageInputStream(in) ;
          reader.setInput(stream, true, true);
          BufferedImage image;
          try {
            image = reader.read(0, param);
          }
          finally {
            // The reader and streams are released even when read throws.
            reader.dispose();
            stream.close();
            in.close();
          }
          // Checked after the blocking read, so a deactivated pane does not receive a new frame.
          if (Thread.currentThread().isInterrupted()) return;
          // A good frame restores the single retry, so only two unreadable frames in a row end in
          // an error.
          retrying = false;
          CameraViewPane.this.image = image;
          repaint();
          
          if (frameDelay > 0) {
            try {
              Thread.sleep(frameDelay);  
            }
            catch (InterruptedException e) {
              // An interrupt during the pause also ends the thread.
              return;
            }
          }
          
        } while (!Thread.currentThread().isInterrupted());
      
      }
      catch (IIOException e) {
        // retry once with a fresh connection; a second unreadable image in a row is an error
        if (conn != null) {
          conn.disconnect();
          conn = null;
        }
        if (retrying) {
          error("The camera's image could not be read.");
          return;
        }
        retrying = true;
        // run is called again on this same object, so retrying stays set; the new call rebuilds
        // the URL and connection, and this call's finally then finds conn null.
        run();
        return;
      }
      catch (UnknownHostException e) {
        // These IOException subclasses are caught before IOException itself, so each gets its own
        // message.
        error("The host could not be found.");
        return;
      }
      catch (SocketTimeoutException e) {
        error("The connection timed out.");
        return;
      }
      catch (NoRouteToHostException e) {
        error("No Route To Host.");
        return;
      }
      catch (ConnectException e) {
        error("The server refused the connection.");
        return;
      }
      catch (IOException e) {
        error("Connection Lost:" + e.toString());
        return;
      }
      catch (Exception e) {
        // Any other failure, such as a missing JPEG reader, ends the thread and shows its text.
        error("Connection Lost:" + e.toString());
        return;
      }
      finally {
        // Disconnects the last connection however the loop ends, including a normal return after
        // an interrupt.
        if (conn != null) {
          conn.disconnect();
        }
      }
      
    }

  }
  
}
