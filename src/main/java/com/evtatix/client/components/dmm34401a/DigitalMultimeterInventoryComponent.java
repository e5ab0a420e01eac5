/*
 * Describes a stocked 34401A multimeter by its inventory id and display name, and creates its
 * circuit component. The display name must not be null, and any parameters passed in are ignored
 * when placing it.
 */
package com.evtatix.client.components.dmm34401a;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.util.ParameterMap;

public final class DigitalMultimeterInventoryComponent extends InventoryComponent
{
  private String displayName;

  public DigitalMultimeterInventoryComponent(Inventory inventory, String id, String displayName)
  {
    super(inventory, id);
    // The name is checked here, so getDisplayName, toString and the circuit component's
    // getDisplayName never see null.
    if(displayName == null) throw new NullPointerException("Display name was null.");
    this.displayName = displayName;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("DigitalMultimeterInventoryComponent[");
    sb.append("id=\"").append(getID()).append("\" ");
    sb.append("displayName=\"").append(getDisplayName()).append("\" ");
    sb.append("]");
    return sb.toString();
  }

  @Override
  public CircuitComponent createCircuitComponent(ComponentGroup group)
  {
    return new DigitalMultimeterCircuitComponent(this, group);
  }

  @Override
  public CircuitComponent createCircuitComponent(ComponentGroup group, ParameterMap params)
  {
    // The params are ignored, so a restored multimeter is the same as a newly placed one.
    return createCircuitComponent(group);
  }
}
