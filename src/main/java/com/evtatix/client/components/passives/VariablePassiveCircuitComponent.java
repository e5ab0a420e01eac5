/*
 * Circuit-board form of a variable passive component, drawn with the passive icon and two
 * terminals, holding the chosen value and a cached display name. showUI gathers the ranges of
 * every available inventory entry of the same passive type in the group and opens the editor
 * dialog. On approval it may rebind this component to a different inventory entry before storing
 * the new value. save keeps only the value; the range is carried by the inventory component this
 * object is bound to.
 */
package com.evtatix.client.components.passives;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Terminal;
import com.evtatix.client.util.Icons;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.ValueFormatter;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class VariablePassiveCircuitComponent extends CircuitComponent {

    
    private double value;
    private String displayName;
    
    public VariablePassiveCircuitComponent(InventoryComponent inventoryComponent, ComponentGroup group, double value) {
        super(
            inventoryComponent, 
            group, 
            Icons.PASSIVE, 
            new Terminal(95, 7, "Terminal 1"), 
            new Terminal(95, 26, "Terminal 2"));

        this.value = value;
        this.updateDisplayName();
    }
    
     @Override
    public VariablePassiveInventoryComponent getInventoryComponent() {
        return (VariablePassiveInventoryComponent) super.getInventoryComponent();
    }
    
    @Override
    public String getDisplayName() {
        return this.displayName;
    }
    
    @Override
    public ParameterMap save() {
        ParameterMap map = new ParameterMap();
        map.set("VALUE", this.value);
        return map;
    }
    
    @Override
    public boolean hasUI() {
        return true;
    }
    
    @Override
    public void showUI(Window parent) {
        
        // Find available ranges of the same passive type
        Set<Range> availableRanges = new TreeSet<>();
        // TreeSet orders ranges by their natural ordering and drops entries that compare equal;
        // adding the current range first ensures the dialog finds it in the list.
        availableRanges.add(this.getInventoryComponent().getRange());
        for (InventoryComponent c : this.getGroup().getAvailableComponents().values()) {
            if (c instanceof VariablePassiveInventoryComponent) {
                VariablePassiveInventoryComponent p = (VariablePassiveInventoryComponent) c;
                if (p.getType() == this.getInventoryComponent().getType()) {
                    availableRanges.add(p.getRange());
                }
            }
        }
        List<Range> rangeList = new ArrayList<>(availableRanges);
       
        VariableComponentEditorDialog d = new VariableComponentEditorDialog(parent, 
                this.getInventoryComponent().getType(), 
                rangeList, 
                this.getInventoryComponent().getRange(), 
                this.value);
        
        d.pack();
        d.setLocationRelativeTo(parent);
        // Blocks here because the dialog is modal, so the code below runs only after OK, Cancel or
        // closing.
        d.setVisible(true);
        
        if (d.approved()) {
            
            Range chosenRange = d.getSelectedRange();
            // Identity comparison works because the dialog returns one of the same Range objects
            // that were placed in rangeList.
            if (chosenRange != this.getInventoryComponent().getRange()) {
                // Change the component to the new variable passive in the inventory
                for (InventoryComponent c : this.getGroup().getAvailableComponents().values()) {
                    if (c instanceof VariablePassiveInventoryComponent) {
                        VariablePassiveInventoryComponent p = (VariablePassiveInventoryComponent) c;
                        if (p.getType() == this.getInventoryComponent().getType() && p.getRange() == chosenRange) {
                            // The old inventory entry is marked available and the matching one
                            // unavailable before the binding moves; if no entry matches, the
                            // binding is left unchanged.
                            this.getGroup().setAvailable(this.inventoryComponent, true);
                            this.getGroup().setAvailable(p, false);
                            this.inventoryComponent = p;
                            break;
                        }
                    }
                }
            }
            
            // The value is stored even when the range did not change, and the display name is
            // rebuilt from the type of the possibly new inventory entry.
            this.value = d.getValue();
            this.updateDisplayName();
        }
    }
    
    private void updateDisplayName() {
        PassiveComponentType type = this.getInventoryComponent().getType();
        // The name is the value formatted with the type's units, then " Variable ", then the
        // type's display name.
        this.displayName = ValueFormatter.format(this.value, type.getUnits() + "") + " Variable " + type.getDisplayName();
    }
}
