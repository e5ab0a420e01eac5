/*
 * Camera commands, ordered to match the control panel's button array.
 */
package com.evtatix.client.camera;

enum CameraOp {
  MOVE_N,
  MOVE_NE,
  MOVE_E,
  MOVE_SE,
  MOVE_S,
  MOVE_SW,
  MOVE_W,
  MOVE_NW,
  ZOOM_IN,
  ZOOM_OUT  
}
