/*
 * Shows the inventory's component groups as a list with one row per group that still has available
 * components, and lets the user drag the selected group out as a move. Groups are rebuilt from the
 * Inventory on each reset. Rows are not stored: they are derived on demand by skipping groups with
 * no available components, and numAvailableGroups caches the row count. componentDropped and
 * componentDeleted must be called after the group's available set has changed, so they can update
 * the count and fire the matching remove, insert or change event at the right row index.
 */
package com.evtatix.client.builder;

import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.ComponentGroupFactory;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

class ComponentList extends JList {

	private DragSource dragSource = DragSource.getDefaultDragSource();
    private ComponentListModel model = new ComponentListModel();
    /**
     * The count of groups with at least one available component. reset and the two component
     * callbacks keep it equal to the row count, and the model's getSize returns it.
     */
    private int numAvailableGroups = 0;
    
    private List<ComponentGroup> groups;
    private Inventory inventory;

	public ComponentList(Inventory inventory) {
        if(inventory == null) {
            throw new NullPointerException("Inventory may not be null.");
        }
        this.inventory = inventory;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new ComponentListCellRenderer());
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, new DragGestureListener() {
            
            public void dragGestureRecognized(DragGestureEvent dge) {
                // A drag starts only when a row is selected. The transferable carries the whole
                // group, not a single component.
                ComponentGroup selected = (ComponentGroup)getSelectedValue();
                if(selected != null) {
                    // The null cursor lets the platform choose the drag cursor. The empty adapter
                    // ignores drag-source events, so this list does nothing when the drop
                    // finishes.
                    dragSource.startDrag(dge, null, new ComponentGroupTransferable(selected), new DragSourceAdapter() {});
                }
            }
        });
        // Fills groups and the row count before the list is shown.
        reset();
    }
    
    public Inventory getInventory() {
        return inventory;
    }
    
    /**
     * Rebuilds the groups from the inventory and recounts the visible ones. A new model makes the
     * list re-read its size and rows.
     */
    public void reset() {
        groups = ComponentGroupFactory.createGroups(inventory);
        numAvailableGroups = 0;
        for (ComponentGroup s : groups) {
            if (s.getAvailableComponents().size() > 0) {
                numAvailableGroups++;
            }
        }
        model = new ComponentListModel();
        setModel(model);
        repaint();
    }
    
    /**
     * Searches in group order and returns the first group containing c, or null if none does.
     */
    public ComponentGroup findGroup(InventoryComponent c) {
        for(ComponentGroup group : groups) {
            if(group.contains(c)) {
                return group;
            }
        }
        return null;
    }
    
    /**
     * Called when a component is deleted from the canvas and becomes available
     * again. If it is now the only available component of its group, the group
     * is inserted into the list. Otherwise, only the group's text changes.
     */
    void componentDeleted(InventoryComponent c) {
        ComponentGroup src = findGroup(c);
        // The component is already available again, so a count of 1 means the group had no row
        // before now.
        if (src.getAvailableComponents().size() == 1) {
            int index = 0;
            int pos = 0;
            // Hidden groups before the first row are no row.
            while (groups.get(pos).getAvailableComponents().size() == 0) {
                pos++;
            }
            while (groups.get(pos) != src) {
                index++;
                pos++;
                while (groups.get(pos).getAvailableComponents().size() == 0) {
                    pos++;
                }
            }
            // The count is raised before the event, so getSize already includes the new row when
            // listeners query it.
            numAvailableGroups++;
            model.insert(index);
        } else {
            groupChanged(src);
        }
    }
    
    /**
     * Called when a component is dropped onto the canvas. If it was the last
     * available component of its group, the group is removed from the list.
     * Otherwise, only the group's text changes.
     */
    void componentDropped(InventoryComponent c) {
        ComponentGroup src = findGroup(c);
        // The component has already been taken, so a count of 0 means it was the group's last one
        // and the row must go.
        if (src.getAvailableComponents().size() == 0) {
            int index = 0;
            int pos = 0;
            // Counts visible groups until src is found among the empty ones. With counts [1, 0]
            // and src second: position 0 is visible and makes the index 1, then position 1 is
            // empty and is src, so row 1 is removed.
            while (true) {
                if (groups.get(pos).getAvailableComponents().size() == 0) {
                    if (groups.get(pos) == src) {
                        // Decremented before the event, so getSize matches the shortened list.
                        numAvailableGroups--;
                        model.remove(index);
                        break;
                    }
                    pos++;
                    continue;
                }
                pos++;
                index++;
            }
        } else {
            groupChanged(src);
        }
    }
    
    /**
     * Fires a contents-changed event for the list row showing the given group.
     */
    private void groupChanged(ComponentGroup s) {
        // Uses the same row walk as above. s must have available components; otherwise the walk
        // reaches the end of groups and get throws.
        int index = 0;
        int pos = 0;
        while (true) {
            if (groups.get(pos).getAvailableComponents().size() == 0) {
                pos++;
                continue;
            }
            if (groups.get(pos) == s) {
                model.change(index);
                break;
            }
            pos++;
            index++;
        }
    }
    
    private class ComponentListModel extends AbstractListModel {

        public int getSize() {
            return numAvailableGroups;
        }

        /**
         * Calls next() index + 1 times starting from -1, so each lookup takes time linear in the
         * number of groups. With counts [0, 3, 0, 2], index 1 goes -1 → 1 → 3 and returns the
         * fourth group.
         */
        public Object getElementAt(int index) {
            int pos = -1;
            for (int i = 0; i < index + 1; i++) {
                pos = next(pos);
            }
            return groups.get(pos);
        }
        
        /**
         * Returns the first position after pos whose group has available components. Callers must
         * not ask past the last visible group.
         */
        private int next(int pos) {
            pos++;
            while (groups.get(pos).getAvailableComponents().size() == 0) {
                pos++;
            }
            return pos;
        }
        
        /**
         * These methods only fire events. The row data comes from groups and numAvailableGroups,
         * which callers update first.
         */
        public void insert(int idx) {
            fireIntervalAdded(this, idx, idx);
        }
        
        public void remove(int idx) {
            fireIntervalRemoved(this, idx, idx);
        }
        
        public void change(int idx) {
            fireContentsChanged(this, idx, idx);
        }
    }
    
    private class ComponentGroupTransferable implements Transferable {
        
        private ComponentGroup group;
        
        public ComponentGroupTransferable(ComponentGroup group) {
            this.group = group;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{CircuitBuilderCanvas.DRAGNDROP_DATAFLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Only the canvas's drag-and-drop flavor is offered and accepted.
            return flavor != null && flavor.match(CircuitBuilderCanvas.DRAGNDROP_DATAFLAVOR);
        }

        public ComponentGroup getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor == null || !flavor.match(CircuitBuilderCanvas.DRAGNDROP_DATAFLAVOR)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return group;
        }
    }
    
    private static class ComponentListCellRenderer extends DefaultListCellRenderer {  
    	
        /**
         * Padding placed inside whatever border the superclass set for the current cell.
         */
        private final Border EMPTY_BORDER = new EmptyBorder(3, 5, 5, 5);

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Places the text centered above the icon.
            setHorizontalTextPosition(JLabel.CENTER);
            setVerticalTextPosition(JLabel.TOP);
            setHorizontalAlignment(JLabel.CENTER);
            ComponentGroup group = (ComponentGroup)value;
            int available = group.getAvailableComponents().size();
            if(available > 1) {//multiple of the same component, show the count
                StringBuilder sb = new StringBuilder();
                sb.append(group.getDisplayName());
                sb.append(" (").append(available).append(")");
                setText(sb.toString());
            } else {
                setText(group.getDisplayName());
            }
            setIcon(group.getIcon());
            // The superclass sets the border afresh on each call, so this wrapping does not nest
            // borders across repaints.
            setBorder(new CompoundBorder(getBorder(), EMPTY_BORDER));
            return this;
        }
    }
}
