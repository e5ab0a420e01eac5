/*
 * Places the 34401A multimeter in a circuit as an icon with three terminals, and takes its display
 * name from the inventory entry it was created from. It keeps no circuit settings of its own and
 * has no settings window.
 */
package com.evtatix.client.components.dmm34401a;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Terminal;
import com.evtatix.client.util.Icons;
import com.evtatix.client.util.ParameterMap;

import java.awt.Window;

public class DigitalMultimeterCircuitComponent extends CircuitComponent
{
  public DigitalMultimeterCircuitComponent(InventoryComponent inventoryComponent, ComponentGroup group)
  {
    // Terminals are given in the order ground, voltage input, current input; all sit at y 55, ten
    // units apart in x (96, 86, 76).
    super(inventoryComponent, group, Icons.DMM34401A, new Terminal(96, 55, "Ground Reference"), new Terminal(86, 55, "Voltage Input"), new Terminal(76, 55, "Current Input"));
  }

  @Override
  public DigitalMultimeterInventoryComponent getInventoryComponent()
  {
    // This cast holds only if the constructor was given a DigitalMultimeterInventoryComponent. Any
    // other InventoryComponent makes this call, and so getDisplayName, throw ClassCastException.
    return (DigitalMultimeterInventoryComponent)super.getInventoryComponent();
  }

  @Override
  public String getDisplayName()
  {
    return getInventoryComponent().getDisplayName();
  }

  @Override
  public ParameterMap save()
  {
    return null;
  }

  public void setCircuitParams(ParameterMap params)
  {
  }

  @Override
  public boolean hasUI()
  {
    return false;
  }

  @Override
  public void showUI(Window parent)
  {
  }
}
