/*
 * Builds the set of owned components from an `inventory` XML element, keyed by each component's
 * `id` attribute. Each `component` child's `type` attribute picks the concrete class. Its `params`
 * attribute, when present, is parsed into a `ParameterMap` that supplies that class's settings.
 * Other children are skipped. The only way to create an instance is `read`, and callers get a
 * read-only view of the map.
 */
package com.evtatix.client.components;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import com.evtatix.client.components.cro54624a.OscilliscopeInventoryComponent;
import com.evtatix.client.components.dmm34401a.DigitalMultimeterInventoryComponent;
import com.evtatix.client.components.fg33120a.FunctionGeneratorInventoryComponent;
import com.evtatix.client.components.flasher.FlasherInventoryComponent;
import com.evtatix.client.components.passives.FixedValuePassiveInventoryComponent;
import com.evtatix.client.components.passives.PassiveComponentType;
import com.evtatix.client.components.passives.Range;
import com.evtatix.client.components.passives.VariablePassiveInventoryComponent;
import com.evtatix.client.components.transformer.TransformerInventoryComponent;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.XMLUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The client's "list of things I own": all {@link InventoryComponent}s, keyed by their unique ID.
 */
public final class Inventory {
    /**
     * Private, so instances come only from `read`.
     */
    private Inventory() {

    }

    private Map<String, InventoryComponent> allComponents = new HashMap<String, InventoryComponent>();

    /**
     * Returns an immutable view on the inventory.
     * 
     * @return an immutable view on the inventory
     */
    public Map<String, InventoryComponent> getComponents() {
        // Callers cannot change the inventory through this view; entries are added only while
        // `read` runs.
        return Collections.unmodifiableMap(allComponents);
    }

    public int size() {
        return allComponents.size();
    }

    /**
     * Reads a {@link Inventory} configuration from an XML stream.
     * 
     * @param xml
     *            XML stream to read from
     * 
     * @return {@link Inventory} object read from an XML stream
     * 
     * @throws XMLStreamException
     *             If an unexpected token is read or the XML stream is malformed
     */
    public static Inventory read(XMLStreamReader xml) throws XMLStreamException {
        Inventory inventory = new Inventory();
        // The reader must sit on the start tag of `inventory`, otherwise `XMLStreamException` is
        // thrown.
        xml.require(START_ELEMENT, null, "inventory");

        // `nextTag` skips whitespace and comments and returns `START_ELEMENT` for each child. The
        // loop ends at the closing `inventory` tag, which is checked afterward.
        while (xml.nextTag() == START_ELEMENT) {
            if (xml.getLocalName().equals("component")) {
                String id = xml.getAttributeValue(null, "id");
                String type = xml.getAttributeValue(null, "type");

                // Stays null when the element has no `params` attribute.
                ParameterMap params = null;
                String parameterString = xml.getAttributeValue(null, "params");
                if (parameterString != null) {
                    params = new ParameterMap(parameterString);
                }
                inventory.add(id, type, params);
                // The loop relies on this leaving the reader at the end of the current child, so
                // the next `nextTag` reaches a sibling or the closing tag.
                XMLUtils.skipToEnd(xml);
            } else {
                XMLUtils.skipToEnd(xml);
            }
        }

        xml.require(END_ELEMENT, null, "inventory");
        return inventory;
    }

    /**
     * An unrecognized type leaves `c` null, so that component is dropped without error. A repeated
     * ID replaces the earlier entry in the map.
     */
    private void add(String id, String type, ParameterMap params) {
        InventoryComponent c = null;
        if (type.equals("FG33120A")) {
            String displayName = params.getString("NAME");
            c = new FunctionGeneratorInventoryComponent(this, id, displayName);
        } else if (type.equals("DMM34401A")) {
            String displayName = params.getString("NAME");
            c = new DigitalMultimeterInventoryComponent(this, id, displayName);
        } else if (type.equals("CRO54624A")) {
            String displayName = params.getString("NAME");
            c = new OscilliscopeInventoryComponent(this, id, displayName);
        } else if (type.equals("PASSIVE")) {
            // Passives need `VARIABLE`, `RANGE` and `TYPE`; only fixed-value passives also read
            // `VALUE`.
            boolean variable = params.getBoolean("VARIABLE");
            Range range = Range.getRange(params.getInteger("RANGE"));

            PassiveComponentType passiveType = params.getEnum("TYPE", PassiveComponentType.class);

            if (variable) {
                c = new VariablePassiveInventoryComponent(this, id, passiveType, range);
            } else {
                double value = params.getDouble("VALUE");
                c = new FixedValuePassiveInventoryComponent(this, id, passiveType, value, range);
            }
        } else if (type.equals("TRANSFORMER")) {
            // Transformers and flashers read no parameters, only their ID.
            c = new TransformerInventoryComponent(this, id);
        } else if (type.equals("FLASHER")) {
            c = new FlasherInventoryComponent(this, id);
        }

        if (c != null) {
            allComponents.put(id, c);
        }
    }
}
