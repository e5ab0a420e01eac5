/*
 * Captures a circuit as plain data and moves it to and from XML. save takes live CircuitComponents
 * and Leads and records each component by inventory ID, position and saved parameters, and each
 * lead by its two component IDs, terminal indices and color. write emits that as a circuit element
 * with a components child and a leads child. read parses such an element back, then calls
 * validate, which rebuilds components from an Inventory and checks every lead against them. Both
 * save and read replace the lists and the map with unmodifiable views before handing the circuit
 * out.
 */
package com.evtatix.client.components;

import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.XMLUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class SavedCircuit {
    
    /**
     * A lead held without object references: each end is a component's inventory ID plus the
     * terminal's position in that component, as found by terminalIndex.
     */
    public static final class SavedLead {
        
        private String id1;
        private String id2;
        private int terminal1;
        private int terminal2;
        private Color color;
        
        /**
         * No checks run here, so a terminal index of -1 from terminalIndex is stored as is; only
         * validate rejects it.
         */
        SavedLead(String id1, String id2, int terminal1, int terminal2,
                    Color color) {
            this.id1 = id1;
            this.id2 = id2;
            this.terminal1 = terminal1;
            this.terminal2 = terminal2;
            this.color = color;
        }
        
        public String getFirstID() {
            return id1;
        }
        
        public String getSecondID() {
            return id2;
        }
        
        public int getFirstTerminalIndex() {
            return terminal1;
        }
        
        public int getSecondTerminalIndex() {
            return terminal2;
        }
        
        public Color getColor() {
            return color;
        }
        
        public String toString() {
            StringBuilder sb = new StringBuilder();
            
            sb.append("SavedLead[");
            
            sb.append(id1).append("(").append(terminal1).append(") ");
            sb.append(id2).append("(").append(terminal2).append(") ");
            sb.append(color);
            
            sb.append("]");
            
            return sb.toString();
        }
        
    }
    
    /**
     * One placed component: its inventory ID, x and y position, and a parameter map that may be
     * null.
     */
    public static final class SavedComponent {
        
        private String id;
        private int x;
        private int y;
        private ParameterMap params;
        
        /**
         * The map is cloned so later changes to the caller's map do not alter the snapshot; a null
         * map stays null.
         */
        SavedComponent(String id, int x, int y, ParameterMap params) {
            this.id = id;
            this.x = x;
            this.y = y;
            if (params != null) {
                this.params = params.clone();
            }
        }
        
        public String getID() {
            return id;
        }
        
        public int getX() {
            return x;
        }
        
        public int getY() {
            return y;
        }
        
        /**
         * Returns a fresh clone on each call, so callers such as validate cannot modify the stored
         * parameters.
         */
        public ParameterMap getParameters() {
            return params == null ? null : params.clone();
        }
        
        public String toString() {
            StringBuilder sb = new StringBuilder();
            
            sb.append("SavedComponent[");
            
            sb.append("id=\"").append(id).append("\" ");
            sb.append("x=\"").append(x).append("\" ");
            sb.append("y=\"").append(y).append("\" ");
            sb.append("params=\"").append(params).append("\" ");
            
            sb.append("]");
            
            return sb.toString();
        }
        
    }
    
    /**
     * Set to a random UUID by save and parsed from the uuid attribute by read; write needs it
     * non-null.
     */
    private UUID uuid;
    /**
     * These three collections stay mutable only while save or read fills them; they are then
     * replaced by unmodifiable views, so the getters' results throw on modification.
     */
    private List<SavedLead> leadList = new ArrayList<SavedLead>();
    private List<SavedComponent> componentList = new ArrayList<SavedComponent>();
    /**
     * Keyed by inventory ID. When two components share an ID, the later one replaces the earlier
     * here while componentList keeps both.
     */
    private Map<String,SavedComponent> componentMap = new HashMap<String,SavedComponent>();
    
    /**
     * Private, so instances come only from save or read, which set the UUID and seal the
     * collections.
     */
    private SavedCircuit() {
    }
    
    public UUID getUUID() {
        return uuid;
    }
    
    public Map<String,SavedComponent> getComponentMap() {
        return componentMap;
    }
    
    public List<SavedComponent> getComponentList() {
        return componentList;
    }
    
    public List<SavedLead> getLeads() {
        return leadList;
    }
    
    /**
     * Writes one circuit element holding a components element and a leads element. out must be at
     * a point where an element may start, and the caller opens and closes the document.
     */
    public void write(XMLStreamWriter out) throws XMLStreamException {
        out.writeStartElement("circuit");
        out.writeAttribute("uuid", uuid.toString());
        
        {
            out.writeStartElement("components");
            {
                // Every component is written, in componentList order, even two with one ID.
                for (SavedComponent c : componentList) {
                    out.writeStartElement("component");
                    
                    out.writeAttribute("id", c.id);
                    out.writeAttribute("x", Integer.toString(c.x));
                    out.writeAttribute("y", Integer.toString(c.y));
                    // The params attribute is left out for a null map, and readSavedComponent
                    // turns a missing attribute back into null.
                    if (c.params != null) {
                        out.writeAttribute("params", c.params.toString());
                    }
                    
                    out.writeEndElement();
                }
            }
            out.writeEndElement();
        }
        
        {
            out.writeStartElement("leads");
            {
                for (SavedLead l : leadList) {
                    out.writeStartElement("lead");
                    
                    out.writeAttribute("c1", l.id1);
                    out.writeAttribute("c2", l.id2);
                    out.writeAttribute("t1", Integer.toString(l.terminal1));
                    out.writeAttribute("t2", Integer.toString(l.terminal2));
                    // The color is written as the decimal form of getRGB(), which read passes to
                    // Color.decode.
                    out.writeAttribute("color",
                            Integer.toString(l.color.getRGB()));
                    
                    out.writeEndElement();
                }
            }
            out.writeEndElement();
        }
        
        out.writeEndElement();
    }
    
    /**
     * Finds the terminal's index by identity among its owning component's terminals, or -1 when
     * the component does not list it. For a component with three terminals whose third is t, the
     * result is 2.
     */
    private static int terminalIndex(Terminal t) {
        CircuitComponent c = t.getComponent();
        
        int count = c.getTerminalCount();
        
        for (int i = 0; i < count; ++i) {
            if (c.getTerminal(i) == t) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Parses a circuit element at the reader's current start tag, then validates it against
     * inventory and throws XMLStreamException when they do not match.
     */
    public static SavedCircuit read(XMLStreamReader in,
            Inventory inventory) throws XMLStreamException {
        // Fails with XMLStreamException unless the reader sits on a circuit start tag.
        in.require(START_ELEMENT, null, "circuit");
        
        SavedCircuit circuit = new SavedCircuit();
        
        {
            String uuid = in.getAttributeValue(null, "uuid");
            
            // A missing or malformed uuid attribute makes UUID.fromString throw an unchecked
            // exception rather than XMLStreamException.
            circuit.uuid = UUID.fromString(uuid);
        }
        
        // nextTag returns START_ELEMENT for each child and END_ELEMENT at the circuit's end tag,
        // which ends the loop. leads and components may come in either order, and any other child
        // is handed to skipToEnd.
        while (in.nextTag() == START_ELEMENT) {
            if (in.getLocalName().equals("leads")) {
                while (in.nextTag() == START_ELEMENT) {
                    if (in.getLocalName().equals("lead")) {
                        SavedLead l = readLead(in);
                        
                        circuit.leadList.add(l);
                    }
                    // Called for every child of leads, whether it was read or not, before the next
                    // nextTag.
                    XMLUtils.skipToEnd(in);
                }
            } else if (in.getLocalName().equals("components")) {
                while (in.nextTag() == START_ELEMENT) {
                    if (in.getLocalName().equals("component")) {
                        SavedComponent c = readSavedComponent(in);

                        // Filling both the map and the list keeps lookup by ID and ordered writing
                        // consistent with what save produces.
                        circuit.componentMap.put(c.id, c);
                        circuit.componentList.add(c);
                    }
                    XMLUtils.skipToEnd(in);
                }
            } else {
                XMLUtils.skipToEnd(in);
            }
        }
        
        circuit.componentMap = Collections.unmodifiableMap(circuit.componentMap);
        circuit.componentList = Collections.unmodifiableList(circuit.componentList);
        circuit.leadList = Collections.unmodifiableList(circuit.leadList);
        
        // Validation runs after sealing, so a circuit that fails it is never returned.
        if (!circuit.validate(inventory)) {
            throw new XMLStreamException("The circuit does not match the inventory.");
        }
        
        return circuit;
    }
    
    private static SavedLead readLead(XMLStreamReader in)
            throws XMLStreamException {
        in.require(START_ELEMENT, null, "lead");
        
        String id1 = in.getAttributeValue(null, "c1");
        String id2 = in.getAttributeValue(null, "c2");
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric t1 or t2, and
        // read does not catch it.
        int terminal1 = Integer.parseInt(in.getAttributeValue(null, "t1"));
        int terminal2 = Integer.parseInt(in.getAttributeValue(null, "t2"));
        // Color.decode parses the decimal getRGB value that write produced.
        Color color = Color.decode(in.getAttributeValue(null, "color"));
        
        return new SavedLead(id1, id2, terminal1, terminal2, color);
    }
    
    private static SavedComponent readSavedComponent(XMLStreamReader in)
            throws XMLStreamException {
        
        in.require(START_ELEMENT, null, "component");
        
        String id = in.getAttributeValue(null, "id");
        int x = Integer.parseInt(in.getAttributeValue(null, "x"));
        int y = Integer.parseInt(in.getAttributeValue(null, "y"));
        ParameterMap params = null;
        
        {
            // An absent params attribute yields a null map rather than an empty one.
            String paramString = in.getAttributeValue(null, "params");
            if (paramString != null) {
                params = new ParameterMap(paramString);
            }
        }
        
        return new SavedComponent(id, x, y, params);
    }
    
    /**
     * Snapshots live components and leads without validating them. Both collections must be
     * non-null, and their iteration order becomes the saved list order.
     */
    public static SavedCircuit save(Collection<CircuitComponent> components,
            Collection<Lead> leads) {
        
        if (components == null) {
            throw new NullPointerException(
                    "Collection of CircuitComponents was null.");
        }
        
        if (leads == null) {
            throw new NullPointerException(
                    "Collection of Leads was null.");
        }
        
        SavedCircuit circuit = new SavedCircuit();
        // Each save gets a new random UUID, so saving the same circuit twice gives two different
        // identifiers.
        circuit.uuid = UUID.randomUUID();
        
        for (Lead l : leads) {
            String id1 = l.getFirstTerminal().getComponent()
                    .getInventoryComponent().getID();
            String id2 = l.getSecondTerminal().getComponent()
                    .getInventoryComponent().getID();
            
            // A terminal that is not found among its component's terminals is stored as index -1.
            int terminal1 = terminalIndex(l.getFirstTerminal());
            int terminal2 = terminalIndex(l.getSecondTerminal());
            
            Color color = l.getColor();
            
            circuit.leadList.add(new SavedLead(id1, id2, terminal1, terminal2, color));
        }
        
        for (CircuitComponent c : components) {
            String id = c.getInventoryComponent().getID();
            int x = c.getX();
            int y = c.getY();
            // Whatever c.save() returns is cloned by SavedComponent, and a null result stays null.
            ParameterMap params = c.save();
            
            SavedComponent savedComponent = new SavedComponent(id, x, y, params);
            
            circuit.componentMap.put(id, savedComponent);
            circuit.componentList.add(savedComponent);
        }
        
        circuit.componentMap = Collections.unmodifiableMap(circuit.componentMap);
        circuit.componentList = Collections.unmodifiableList(circuit.componentList);
        circuit.leadList = Collections.unmodifiableList(circuit.leadList);
        
        return circuit;
    }
    
    /**
     * Checks that the circuit can be rebuilt from inventory. Every component ID must exist, belong
     * to a group from ComponentGroupFactory and construct without an exception, and every lead
     * must join two different rebuilt components at in-range terminals. A circuit with no
     * components and no leads passes; a null inventory throws NullPointerException.
     */
    public boolean validate(Inventory inventory) {
        
        if (inventory == null) {
            throw new NullPointerException("Inventory was null.");
        }
        
        List<ComponentGroup> groups = ComponentGroupFactory.createGroups(inventory);
        
        Map<String, CircuitComponent> circuitComponents = new HashMap<String, CircuitComponent>();
        
        for (SavedComponent sc : componentList) {
            
            InventoryComponent iv = inventory.getComponents().get(sc.getID());
            
            if (iv == null) {
                return false;
            }
            
            ComponentGroup group = null;
            
            // The first group that contains the inventory component is used.
            for (ComponentGroup g : groups) {
                if (g.contains(iv)) {
                    group = g;
                    break;
                }
            }
            
            if (group == null) {
                return false;
            }
            
            CircuitComponent cc;
            try {
                cc = iv.createCircuitComponent(group, sc.getParameters());
            } catch (Exception e) {
                return false;
            }
            
            // Components with the same ID overwrite each other here, so a lead between two
            // components that share an ID resolves both ends to one object.
            circuitComponents.put(sc.getID(), cc);
        }
        
        for (SavedLead l : leadList) {
            String id1 = l.getFirstID();
            String id2 = l.getSecondID();
            
            CircuitComponent c1 = circuitComponents.get(id1);
            CircuitComponent c2 = circuitComponents.get(id2);
            
            // c1 == c2 rejects a lead whose two ends name the same ID, because the map holds one
            // component per ID.
            if (c1 == null || c2 == null || c1 == c2) {
                return false;
            }
            
            int idx1 = l.getFirstTerminalIndex();
            int idx2 = l.getSecondTerminalIndex();
            
            // Indices must lie in [0, terminal count). With two terminals, 0 and 1 pass while -1
            // and 2 fail.
            if (idx1 < 0 || idx1 >= c1.getTerminalCount()) {
                return false;
            }
            
            if (idx2 < 0 || idx2 >= c2.getTerminalCount()) {
                return false;
            }
            
        }
        
        return true;
    }
    
}
