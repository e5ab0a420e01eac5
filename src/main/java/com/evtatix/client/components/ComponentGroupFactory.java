/*
 * Sorts an inventory's components into palette groups and returns them in a fixed order. There is
 * one group each for oscilloscopes, function generators, multimeters, the three variable passive
 * kinds, transformers and flashers. Fixed-value resistors, capacitors and inductors get one group
 * per distinct value, held in sorted maps. The list always holds those eight shared groups, even
 * when they are empty, followed by the fixed-value groups in ascending value.
 */
package com.evtatix.client.components;

import com.evtatix.client.components.cro54624a.OscilliscopeInventoryComponent;
import com.evtatix.client.components.dmm34401a.DigitalMultimeterInventoryComponent;
import com.evtatix.client.components.fg33120a.FunctionGeneratorInventoryComponent;
import com.evtatix.client.components.flasher.FlasherInventoryComponent;
import com.evtatix.client.components.passives.FixedValuePassiveInventoryComponent;
import com.evtatix.client.components.passives.VariablePassiveInventoryComponent;
import com.evtatix.client.components.transformer.TransformerInventoryComponent;
import com.evtatix.client.util.Icons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Classifies a given {@link Inventory} into groups of function-identical components.
 * 
 */
public final class ComponentGroupFactory {
    /**
     * Private so the class is used only through its static method.
     */
    private ComponentGroupFactory() {
    }

    /**
     * Returns a list of component groups for the given inventory.
     * 
     * @param inventory
     *            {@link Inventory} to classify the components of
     * 
     * @return A list of component groups for the given inventory.
     * 
     * 
     */
    public static List<ComponentGroup> createGroups(Inventory inventory) {
        if (inventory == null) {
            throw new NullPointerException("Inventory was null.");
        }

        List<ComponentGroup> groups = new ArrayList<ComponentGroup>();

        // Classify components
        // Many of these components could have multiple instances.
        ComponentGroup cros = new ComponentGroup(Icons.CRO54624A, "Oscilloscope");
        ComponentGroup fgs = new ComponentGroup(Icons.FG33210A, "Function Generator");
        ComponentGroup dmms = new ComponentGroup(Icons.DMM34401A, "Digital Multimeter");
        ComponentGroup varResistors = new ComponentGroup(Icons.PASSIVE, "Variable Resistor");
        ComponentGroup varCapacitors = new ComponentGroup(Icons.PASSIVE, "Variable Capacitor");
        ComponentGroup varInductors = new ComponentGroup(Icons.PASSIVE, "Variable Inductor");

        // `TreeMap` keys iterate in ascending order. Example: resistors of 1000.0, 100.0 and
        // 1000.0 give two groups, the 100.0 group first, with the 1000.0 group holding two
        // components.
        SortedMap<Double, ComponentGroup> fixedResistors = new TreeMap<Double, ComponentGroup>();
        SortedMap<Double, ComponentGroup> fixedCapacitors = new TreeMap<Double, ComponentGroup>();
        SortedMap<Double, ComponentGroup> fixedInductors = new TreeMap<Double, ComponentGroup>();

        ComponentGroup transformers = new ComponentGroup(Icons.TRANSFORMER, "Transformer");
        ComponentGroup flashers = new ComponentGroup(Icons.FLASHER, "LED Flasher");

        // Each component lands in at most one group; a component matching none of these types
        // appears in no group.
        for (InventoryComponent c : inventory.getComponents().values()) {
            if (c instanceof OscilliscopeInventoryComponent) {
                cros.assign(c);
            } else if (c instanceof FunctionGeneratorInventoryComponent) {
                fgs.assign(c);
            } else if (c instanceof DigitalMultimeterInventoryComponent) {
                dmms.assign(c);
            } else if (c instanceof FixedValuePassiveInventoryComponent) {
                Map<Double, ComponentGroup> map = null;
                FixedValuePassiveInventoryComponent passive = (FixedValuePassiveInventoryComponent) c;

                switch (passive.getType()) {
                    case RESISTOR:
                        map = fixedResistors;
                        break;
                    case INDUCTOR:
                        map = fixedInductors;
                        break;
                    case CAPACITOR:
                        map = fixedCapacitors;
                        break;

                    default:
                        break;
                }

                // Components with equal values share one group. The group's name comes from the
                // first such component met, and since the inventory is a `HashMap`, which one
                // comes first is unspecified.
                ComponentGroup group = map.get(passive.getValue());
                if (group == null) {
                    group = new ComponentGroup(Icons.PASSIVE, passive.getDisplayName());
                    map.put(passive.getValue(), group);
                }

                // `assign` ignores a component whose ID the group already holds.
                group.assign(passive);
            } else if (c instanceof VariablePassiveInventoryComponent) {
                VariablePassiveInventoryComponent passive = (VariablePassiveInventoryComponent) c;

                // Types other than the three listed fall through and are assigned to no group.
                switch (passive.getType()) {
                    case RESISTOR:
                        varResistors.assign(passive);
                        break;
                    case INDUCTOR:
                        varInductors.assign(passive);
                        break;
                    case CAPACITOR:
                        varCapacitors.assign(passive);
                        break;
                }
            } else if (c instanceof TransformerInventoryComponent) {
                transformers.assign(c);
            } else if (c instanceof FlasherInventoryComponent) {
                flashers.assign(c);
            }
        }

        // assemble component list
        groups.add(cros);
        groups.add(fgs);
        groups.add(dmms);
        groups.add(varResistors);
        groups.add(varCapacitors);
        groups.add(varInductors);

        // Resistor groups are added first, then capacitors, then inductors, each in ascending
        // value.
        for (ComponentGroup g : fixedResistors.values()) {
            groups.add(g);
        }

        for (ComponentGroup g : fixedCapacitors.values()) {
            groups.add(g);
        }

        for (ComponentGroup g : fixedInductors.values()) {
            groups.add(g);
        }

        groups.add(transformers);
        groups.add(flashers);

        return groups;
    }
}
