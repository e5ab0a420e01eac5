/*
 * Holds one camera's host name, password, image path and preset names, which read parses from a
 * camera XML element. There are no setters. The preset array is copied on construction, and
 * getPresetNames builds a new list on each call, so no caller's array or list is shared with it.
 * isHttpsMode always returns true.
 */
package com.evtatix.client.camera;

import com.evtatix.client.util.XMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class CameraSettings {

  private String[] presetNames;
  private String hostname;
  private String password;
  private String imageFile;
  private boolean httpsMode = true;
  
  public CameraSettings(String[] presetNames, String hostname, String password, String imageFile) {
    this.presetNames = Arrays.copyOf(presetNames, presetNames.length);
    this.hostname = hostname;
    this.password = password;
    this.imageFile = imageFile;
  }
  
  public String getHostName() {
    return hostname;
  }
  
  public String getPassword() {
    return password;
  }
  
  public String getImageFile() {
    return imageFile;
  }
  
  /**
   * The index must be between 0 and getPresetCount()-1, or the array access throws.
   */
  public String getPresetName(int index) {
    return presetNames[index];
  }

  public List<String> getPresetNames() {
    List<String> list = new ArrayList<String>();
    for (String s : presetNames) list.add(s);
    return list;
  }
  
  public int getPresetCount() {
    return presetNames.length;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("CameraSettings[");
    sb.append("hostname=\"").append(hostname).append("\" ");
    // The password is printed as *** when it is set, so logging these settings does not show it.
    sb.append("password=\"").append(password == null ? null : "***").append("\" ");
    sb.append("imageFile=\"").append(imageFile).append("\" ");
    sb.append("presets=\"").append(Arrays.toString(presetNames)).append("\" ");
    sb.append("]");
    return sb.toString();
  }
  
  public static CameraSettings read(XMLStreamReader xml) throws XMLStreamException {
    
    // The cursor must be on a camera start tag, or require throws XMLStreamException.
    xml.require(XMLStreamConstants.START_ELEMENT, null, "camera");
    String hostname = xml.getAttributeValue(null, "hostname");
    String password = xml.getAttributeValue(null, "password");
    String imageFile = xml.getAttributeValue(null, "imagefile");
    // The image path is appended right after the host name to form the image URL, so it needs its
    // leading slash, as the default has.
    if (imageFile == null) imageFile = "/java.jpg";
    List<String> presets = new ArrayList<String>();
    
    // nextTag skips whitespace and comments and stops at the next start or end tag; the loop ends
    // at the first end tag at this level, which must belong to camera.
    while (xml.nextTag() == XMLStreamConstants.START_ELEMENT) {
      if (xml.getLocalName().equals("preset")) {
        // getElementText leaves the cursor on the preset's end tag, so the next nextTag moves to a
        // sibling; presets keep their XML order.
        presets.add(xml.getElementText().trim());
      }
      else {
        XMLUtils.skipToEnd(xml);
      }
    }
    
    xml.require(XMLStreamConstants.END_ELEMENT, null, "camera");
    return new CameraSettings(presets.toArray(new String[presets.size()]), hostname, password, imageFile);
    
  }

  public boolean isHttpsMode() {
    return httpsMode;
  }

}
