package com.evtatix.client.camera;

import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.session.ServiceClient;
import com.evtatix.client.session.ServiceClientContext;
import com.evtatix.client.util.ParameterMap;

/**
 * An API class for encoding and decoding remote camera messages. User interface code
 * and programs can access this class to control camera movement and setting preset
 * views.
 * 
 * <br><br>
 * 
 * Protocol Specification:<br>
 * 
 * The STEPS header sends a message specifying pan/tilt and zoom steps in the parameter/value
 * notation. The P parameter specifies the number of PAN/TILT units a camera motion will move.
 * The Z parameter specifies the number of ZOOM units a camera motion will move. For both
 * parameters higher units specify larger movement steps.<br><br>
 * <ul>
 * <li>STEPS: The receiver should scan for P and Z parameters and change its internal copies of
 * those values. A malformed STEPS message should be discarded.</li>
 * </ul><br>
 * The ADJUST message allows the user to send a single message to the camera to move.<br><br>
 * <ul>
 * <li>ADJUST: The receiver should scan the message body to check one the following strings,
 * all upper-case is significant. <pre>MOVE_N MOVE_NE MOVE_E MOVE_SE MOVE_S MOVE_SW MOVE_W
 * MOVE_NW ZOOM_IN ZOOM_OUT</pre> After scanning the receiver should attempt to match a
 * heading direction or normal zoom effect. If it can it should perform the requested motion
 * using P and Z as step sizes to measure movement in (see STEPS).</li>
 * </ul><br>
 * The PRESET message allows the user to send a preset to the camera to move to. The
 * message body holds the preset number.<br><br>
 * <ul>
 * <li>PRESET: The receiver should read the preset number from the message body. If that
 * preset is available, it should load its tilt, pan, and zoom camera position values and
 * move the camera to match them. (implementation specific code).</li>
 * </ul>
 * 
 */
public class CameraClient implements ServiceClient {
  
  private int panTiltAngle = 1;
  private int zoomStep = 5;
  
  private ServiceClientContext context;
  
  public int getPanTiltAngle() {
    return panTiltAngle;
  }
  
  public int getZoomStep() {
    return zoomStep;
  }

  /**
   * Clamps both values before storing and sending, so out-of-range input never reaches the
   * receiver: setStepSizes(500, 0) stores and sends P=320, Z=1. Requires init to have been called,
   * because the message goes through the context.
   */
  public void setStepSizes(int panTiltAngle, int zoomStep) {
    this.zoomStep = clamp(zoomStep, 1, 100);
    this.panTiltAngle = clamp(panTiltAngle, 1, 320);
    
    ParameterMap params = new ParameterMap();
    params.set("Z", this.zoomStep);
    params.set("P", this.panTiltAngle);
    
    context.sendMessage("STEPS", params.toString());
  }
  
  public void moveToPreset(int number) {
    context.sendMessage("PRESET", Integer.toString(number));
  }
  
  /**
   * The enum constant name becomes the message body, so CameraOp names must match the ADJUST
   * strings in the protocol.
   */
  public void buttonPressed(CameraOp op) {
    context.sendMessage("ADJUST", op.name());
  }
  
  /**
   * Inclusive clamp: clamp(0, 1, 100) returns 1, clamp(150, 1, 100) returns 100, and values
   * inside the range pass through unchanged.
   */
  private int clamp(int value, int min, int max) {
    if (value < min) return min;
    if (value > max) return max;
    return value;
  }

  public void init(ServiceClientContext context) {
    this.context = context;
  }
  
  /**
   * Only STEPS is handled; any other header is ignored. The received P and Z replace the local
   * values as parsed, without the clamping setStepSizes applies.
   */
  public void processMessage(String header, String body) {
    if (header.equals("STEPS")) {
      ParameterMap params = new ParameterMap(body);
      panTiltAngle = params.getInteger("P");
      zoomStep = params.getInteger("Z");
    }
  }
  public void remoteUserOffline(EvtaTixUser user) {}
  public void remoteUserOnline(EvtaTixUser user) {}
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("CameraClient[ ");
    sb.append("panTiltAngle=\"").append(panTiltAngle).append("\" ");
    sb.append("zoomStep=\"").append(zoomStep).append("\" ");
    sb.append("]");
    return sb.toString();
  }

}
