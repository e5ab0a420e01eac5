/*
 * Lays out a camera view in a desktop window, with a control panel below it that starts hidden.
 * The monitor, client, settings and frame delay are passed through to whichever of the two panes
 * uses each. An internal frame listener turns the view on when the window opens and off when it
 * closes. Showing or hiding the controls resizes the window to its new preferred size.
 */
package com.evtatix.client.camera;

import com.evtatix.client.main.EvtaTixDesktopWindow;
import com.evtatix.client.monitor.BandwidthMonitor;

import java.awt.BorderLayout;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The laboratory camera's desktop window: the camera view, with the control panel below it when
 * shown. Frames are fetched only while the window is open on the desktop.
 */
public class CameraWindow extends EvtaTixDesktopWindow {

  private CameraViewPane view = new CameraViewPane();
  private CameraControlPanel controls = new CameraControlPanel();

  public CameraWindow() {
    super("Laboratory Camera");
    add(view, BorderLayout.CENTER);
    add(controls, BorderLayout.SOUTH);
    // Hidden before pack, so the first size fits the view alone.
    controls.setVisible(false);
    pack();
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameOpened(InternalFrameEvent e) {
        view.setActive(true);
      }

      public void internalFrameClosed(InternalFrameEvent e) {
        view.setActive(false);
      }
    });
  }

  public void setBandwidthMonitor(BandwidthMonitor bandwidthMonitor) {
    view.setBandwidthMonitor(bandwidthMonitor);
  }

  public void setCameraClient(CameraClient client) {
    controls.setCameraClient(client);
  }

  public void setCameraSettings(CameraSettings settings) {
    view.setCameraSettings(settings);
  }

  public long getFrameDelay() {
    return view.getFrameDelay();
  }

  public void setFrameDelay(long frameDelay) {
    view.setFrameDelay(frameDelay);
  }

  public boolean isControlsVisible() {
    return controls.isVisible();
  }

  public void setControlsVisible(boolean visible) {
    controls.setVisible(visible);
    setSize(getPreferredSize());
  }

  public void beginResizingFrame(int direction) {
  }

  /**
   * The requested bounds are applied exactly as given, with no aspect or minimum size kept.
   */
  public void resizeFrame(int newX, int newY, int newWidth, int newHeight) {
    setBounds(newX, newY, newWidth, newHeight);
  }
}
