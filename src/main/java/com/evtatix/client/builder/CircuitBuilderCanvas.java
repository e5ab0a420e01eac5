/*
 * Provides the Swing surface where circuit components are dropped from a component list, moved,
 * selected, deleted and wired together with coloured leads. A mouse press picks one drag operation
 * (move the selection, rubber-band select, or draw a lead), which MouseHandler keeps and feeds
 * every drag event until release. That operation, the key handler, the popup actions and the drop
 * handler all change the shared components and leads lists and the transient selectionRect and
 * drawingLead fields, and paint reads them to redraw. Placing or deleting a component also updates
 * its group's availability and the ComponentList, and save and load convert the lists to and from
 * a SavedCircuit.
 */
package com.evtatix.client.builder;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Lead;
import com.evtatix.client.components.SavedCircuit;
import com.evtatix.client.components.Terminal;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The drawing and editing surface for circuits.
 */
class CircuitBuilderCanvas extends JPanel {

    /**
     * One mouse gesture, created on press: drag is called for each drag event and end once on
     * release, after which MouseHandler discards it.
     */
    private interface DragOp {
        public void drag(int x, int y);
        public void end(int x, int y);
    }

    /**
     * A JVM-local object reference flavor, so getTransferData hands back the ComponentGroup object
     * itself; the drop handler accepts only transfers that offer it.
     */
    public static final DataFlavor DRAGNDROP_DATAFLAVOR = 
        new DataFlavor("application/x-java-jvm-local-objectref;class=com.evtatix.client.components.ComponentGroup",
            "Circuit Builder Component Group");

    /**
     * Palette cycled for new leads. The index starts at 1, so entry 0 is first used only after
     * wrapping: with these 10 entries the first lead gets index 1, the ninth gets 9, the tenth
     * gets 0.
     */
    private static final Color[] LEAD_COLORS = {
        new Color(0, 0, 0),
        new Color(2, 17, 162),
        new Color(104, 151, 244),
        new Color(170, 0, 0),
        new Color(255, 0, 0),
        new Color(93, 2, 162),
        new Color(255, 0, 102),
        new Color(0, 102, 0),
        new Color(0, 204, 0),
        new Color(125, 62, 55)
    };

    private static final Color BACKGROUND = new Color(250, 250, 250);
    private static final Color GRID = new Color(210, 210, 210);
    private static final Font LAYER_FONT = new Font("Dialog", Font.BOLD, 100);
    private static final Font LABEL_FONT = new Font("Dialog", Font.BOLD, 10);
    private static final Color LAYER_FONT_COLOR = new Color(235, 235, 235);
    private static final Cursor CROSSHAIR = 
        Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

    /**
     * Half-opaque composite applied to the lead being drawn while it is not over a terminal it can
     * connect to.
     */
    private AlphaComposite transparency =
        AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
    private Stroke stroke = new BasicStroke(2.0f);

    private static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
    private static final Cursor DRAG_CURSOR =
        Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

    private DropTarget dropTarget;
    /**
     * Non-null only while a rubber-band drag is in progress and has moved at least once; paint
     * draws it in orange.
     */
    private Rectangle selectionRect = null;
    /**
     * The lead preview from the origin terminal to the mouse; exists from the first drag event of
     * a DrawLeadOp until release.
     */
    private Line2D.Float drawingLead = null;
    /**
     * Recomputed on each lead-drawing drag; true only when the mouse is over a terminal of a
     * different component.
     */
    private boolean canConnectLead = false;
    private int nextLeadColorIdx = 1;

    private JLabel status;

    /**
     * List order is stacking order: paint draws from first to last so later items appear on top,
     * and hit tests search from the end so the topmost item wins.
     */
    private ArrayList<CircuitComponent> components =
        new ArrayList<CircuitComponent>();

    /**
     * Each lead joins terminals of two components on the canvas; deleting a component also removes
     * every lead touching it.
     */
    private ArrayList<Lead> leads = new ArrayList<Lead>();
    private ComponentList componentList;
    private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

    /**
     * Initializes this editor.
     * 
     * @param status a way to update the status bar.
     */
    public CircuitBuilderCanvas(JLabel status, ComponentList componentList) {
        this.status = status;
        this.componentList = componentList;

        setLayout(null);
        setDoubleBuffered(true);
        setBackground(BACKGROUND);
        setFocusable(true);
        
        // Kept in a field so the canvas holds a reference to its drop target; the handler accepts
        // only the component-group flavor.
        dropTarget = new DropTarget(this, new DropTargetHandler());
        MouseHandler h = new MouseHandler();
        addMouseListener(h);
        addMouseMotionListener(h);
        addKeyListener(new KeyHandler());
    }

    /**
     * Adds an action listener that will be notified of any actions that need
     * to be handled by the containing view.
     * 
     * @param l
     */
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /**
     * Removes a previously added action listener.
     * 
     * @param l
     */
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * Saves the active circuit configuration.
     * 
     * @return the circuit that was saved.
     */
    public SavedCircuit save() {
        // Hands both live lists to SavedCircuit, which builds the saved form.
        return SavedCircuit.save(components, leads);
    }

    /**
     * Loads the specified circuit. This resets the active circuit configuration.
     * 
     * @param circuit the saved circuit.
     */
    public void load(SavedCircuit circuit) {
        // Everything is cleared before rebuilding, so loading replaces rather than merges with the
        // current circuit.
        componentList.reset();
        components.clear();
        leads.clear();

        // Place the components required by the circuit on the canvas.
        Map<String, CircuitComponent> componentMap =
            new HashMap<String, CircuitComponent>();

        // Each saved component is recreated from the inventory entry with the same ID and its
        // saved parameters, then marked unavailable in its group and reported to the list,
        // matching what a drop does.
        for(SavedCircuit.SavedComponent c : circuit.getComponentMap().values()) {
            String id = c.getID();
            InventoryComponent inventoryComponent =
                componentList.getInventory().getComponents().get(id);
            ComponentGroup group = componentList.findGroup(inventoryComponent);
            CircuitComponent circuitComponent =
                inventoryComponent.createCircuitComponent(group, c.getParameters());
            circuitComponent.setLocation(c.getX(), c.getY());
            components.add(circuitComponent);
            // The map is keyed by that same ID so the lead loop below can resolve each lead's two
            // endpoint IDs back to the recreated components.
            componentMap.put(id, circuitComponent);
            group.setAvailable(inventoryComponent, false);
            componentList.componentDropped(inventoryComponent);
        }

        // Hook up the leads.
        for(SavedCircuit.SavedLead l : circuit.getLeads()) {
            CircuitComponent c1 = componentMap.get(l.getFirstID());
            CircuitComponent c2 = componentMap.get(l.getSecondID());
            // Terminals are found by index on the component, so the saved indexes must match the
            // terminal order of the recreated component.
            Terminal first = c1.getTerminal(l.getFirstTerminalIndex());
            Terminal second = c2.getTerminal(l.getSecondTerminalIndex());
            Color color = l.getColor();
            leads.add(new Lead(first, second, color));
        }

        // Clamps every loaded position into the current canvas size; while the canvas has zero
        // size the clamp does nothing.
        doLayout();
        repaint();
    }

    /** Convenience to show one line of status text. */
    private void status(String statusText) {
        if(status != null) {
            // A null message shows a lone space, and other text is prefixed with a space as a
            // small margin.
            status.setText(statusText == null ? " " : " " + statusText);
        }
    }

    /**
     * Returns the terminal at the specified location.
     * 
     * @param x
     * @param y
     * @return the terminal or null if no terminal occupies that space.
     */
    private Terminal findTerminal(int x, int y) {
        // Components are searched from topmost down, but only terminals of a component whose
        // bounds contain the point are tested, so the part of a terminal's circle sticking outside
        // its component cannot be hit. If the top component holds the point but no terminal, the
        // search continues into components beneath it.
        Rectangle r = new Rectangle();
        Ellipse2D.Float e = new Ellipse2D.Float();
        int len = components.size();
        for(int i = len - 1; i >= 0; i--) {
            CircuitComponent c = components.get(i);
            r.x = c.getX();
            r.y = c.getY();
            r.width = c.getWidth();
            r.height = c.getHeight();
            if(r.contains(x, y)) {
                for(int j = 0; j < c.getTerminalCount(); j++) {
                    Terminal p = c.getTerminal(j);
                    // A 10 by 10 circle centred on the terminal: a terminal at (50, 30) is hit
                    // anywhere within radius 5 of that point.
                    e.x = p.getX() - 5;
                    e.y = p.getY() - 5;
                    e.height = 10.0f;
                    e.width = 10.0f;
                    if(e.contains(x, y)) {
                        return p;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the component at the specified location.
     * 
     * @param x
     * @param y
     * @return the component or null if no component occupies that space.
     */
    private CircuitComponent findComponent(int x, int y) {
        // Returns the topmost component whose bounds contain the point, since later list entries
        // are drawn over earlier ones.
        Rectangle r = new Rectangle();
        int len = components.size();

        for(int i = len - 1; i >= 0; i--) {
            CircuitComponent c = components.get(i);
            r.x = c.getX();
            r.y = c.getY();
            r.width = c.getWidth();
            r.height = c.getHeight();
            if(r.contains(x, y)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Returns the lead whose midpoint marker is at the specified location.
     * 
     * @param x
     * @param y
     * @return the lead or null if no lead occupies that space.
     */
    private Lead findLeadMidpoint(int x, int y) {
        // The hit area is the same 7 by 7 circle paint draws as the midpoint marker, its top-left
        // 3 pixels up and left of the midpoint.
        Ellipse2D.Float circle = new Ellipse2D.Float(0, 0, 7.0f, 7.0f);
        Line2D.Float line = new Line2D.Float();

        for(int i = leads.size() - 1; i >= 0; i--) {
            Lead l = leads.get(i);
            line.x1 = l.getFirstTerminal().getX();
            line.y1 = l.getFirstTerminal().getY();
            line.x2 = l.getSecondTerminal().getX();
            line.y2 = l.getSecondTerminal().getY();

            // Ordering the ends leaves the midpoint unchanged; terminals at (30, 40) and (10, 20)
            // give midpoint (20, 30) and a circle starting at (17, 27).
            if(line.x2 < line.x1) {
                float temp = line.x2;
                line.x2 = line.x1;
                line.x1 = temp;
            }

            if(line.y2 < line.y1) {
                float temp = line.y2;
                line.y2 = line.y1;
                line.y1 = temp;
            }

            circle.x = line.x1 + (line.x2 - line.x1) / 2.0f - 3.0f;
            circle.y = line.y1 + (line.y2 - line.y1) / 2.0f - 3.0f;

            if(circle.contains(x, y)) {
                return l;
            }
        }

        return null;
    }

    /**
     * Swing calls this while validating the panel; with the null layout set in the constructor its
     * only work is pulling each component back inside the current size, for example after a
     * resize.
     */
    @Override
    public void doLayout() {
        for(CircuitComponent c : components) {
            ensureWithinBounds(c);
        }
    }

    /**
     * Ensures that the specified component is within the bounds of the canvas.
     * 
     * @param c the component to check.
     */ 
    private void ensureWithinBounds(CircuitComponent c) {
        // Skipped when the canvas has no size yet, as before it is first laid out.
        int w = getWidth();
        int h = getHeight();

        if(w > 0 && h > 0) {
            int x = c.getX();
            int y = c.getY();

            // The right and bottom edges are clamped before the left and top, so a component wider
            // than the canvas ends at 0: width 40 at x 80 on a 100-wide canvas moves to 60, while
            // width 120 at x 10 goes to -20 and then 0.
            if(c.getX() + c.getWidth() > w) {
                x = w - c.getWidth();
            }

            if(c.getY() + c.getHeight() > h) {
                y = h - c.getHeight();
            }

            if(x < 0) {
                x = 0;
            }

            if(y < 0) {
                y = 0;
            }

            c.setLocation(x, y);
        }
    }

    /**
     * Clears the selection of all components.
     */
    public void clearSelection() {
        for(CircuitComponent c : components) {
            c.setSelected(false);
        }

        repaint();
    }

    /**
     * Deletes all currently selected components. Does not undelete.
     */
    public void deleteSelection() {
        // The iterator's remove is used so components can be removed while iterating the same
        // list.
        Iterator<CircuitComponent> i = components.iterator();
        while(i.hasNext()) {
            CircuitComponent c = i.next();
            if(c.isSelected()) {
                c.setSelected(false);
                // The component goes back to its group as available and is reported deleted to the
                // list, the reverse of a drop, with its selection and position reset.
                c.setLocation(0, 0);
                i.remove();
                c.getGroup().setAvailable(c.getInventoryComponent(), true);
                componentList.componentDeleted(c.getInventoryComponent());

                // Every lead with either end on the removed component is dropped too, since it
                // would otherwise point at a component no longer on the canvas.
                Iterator<Lead> j = leads.iterator();
                while(j.hasNext()) {
                    Lead l = j.next();
                    if(l.getFirstTerminal().getComponent() == c ||
                        l.getSecondTerminal().getComponent() == c)
                    {
                        j.remove();
                    }
                }
            }
        }

        repaint();
    }

    @Override
    public void paint(Graphics g) {
        // Painting order decides layering: background, watermark text, grid, component icons and
        // names, selection borders, rubber band, leads with midpoint markers, then the lead being
        // drawn, so leads always sit over components.
        Graphics2D g2d = (Graphics2D) g;
        int w = getWidth();
        int h = getHeight();

        g2d.setColor(BACKGROUND);
        g2d.fillRect(0, 0, w, h);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
            RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint layer "EvtaTix".
        g2d.setFont(LAYER_FONT);
        FontMetrics fm = g2d.getFontMetrics();
        int fontHeight = fm.getAscent() + fm.getDescent();
        final String text = "EvtaTix";
        // Centres the watermark: the text block is centred vertically and the ascent added to turn
        // the top edge into a baseline.
        int textX = (w - fm.stringWidth(text)) / 2;
        int textY = (h - fontHeight) / 2 + fm.getAscent();
        g2d.setColor(LAYER_FONT_COLOR);
        g2d.drawString(text, textX, textY);

        // Draw grid.
        g2d.setColor(GRID);

        // Draws 17 lines each way inside a 10-pixel margin. Multiplying before dividing puts the
        // last line exactly at the far margin: for w = 330, x = 10 + 310*i/16 gives 10 at i = 0
        // and 320 at i = 16.
        for(int i = 0; i < 17; i++) {
            int x = 10 + ((w - 20) * i) / 16;
            g2d.fillRect(x, 10, 1, h - 20);
            int y = 10 + ((h - 20) * i) / 16;
            g2d.fillRect(10, y, w - 20, 1);
        }

        g2d.setFont(LABEL_FONT);

        // Draw components.
        for(CircuitComponent c : components) {
            c.getIcon().paintIcon(this, g2d, c.getX(), c.getY());
            // Names of components with their own settings dialog are drawn in red, 3 pixels above
            // the component.
            g2d.setColor(c.hasUI() ? Color.RED : Color.BLACK);
            g2d.drawString(c.getDisplayName(), c.getX() + 2, c.getY() - 3);
        }

        // Paint the selection rectangle around each component that's currently
        // selected.
        g2d.setColor(Color.ORANGE);

        for(CircuitComponent c : components) {
            if(c.isSelected()) {
                // The border is drawn one pixel outside the component so it does not cover the
                // icon's edge.
                int borderX = c.getX() - 1;
                int borderY = c.getY() - 1;
                int borderW = c.getWidth() + 2;
                int borderH = c.getHeight() + 2;
                g2d.drawRect(borderX, borderY, borderW, borderH);
            }
        }

        // Paint the current selection rectangle.
        if(selectionRect != null) {
            g2d.setColor(Color.ORANGE);
            g2d.drawRect(selectionRect.x, selectionRect.y, selectionRect.width,
                selectionRect.height);
        }

        // Draw the existing leads.
        Line2D.Float line = new Line2D.Float();
        // The lead stroke is applied only for the leads and the previous stroke restored
        // afterwards.
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(stroke);

        for(Lead l : leads) {
            g2d.setColor(l.getColor());
            line.x1 = l.getFirstTerminal().getX();
            line.y1 = l.getFirstTerminal().getY();
            line.x2 = l.getSecondTerminal().getX();
            line.y2 = l.getSecondTerminal().getY();
            g2d.draw(line);

            // The same end ordering and offsets as findLeadMidpoint, so the drawn marker lines up
            // with the area that right-clicks test.
            if(line.x2 < line.x1) {
                float temp = line.x2;
                line.x2 = line.x1;
                line.x1 = temp;
            }

            if(line.y2 < line.y1) {
                float temp = line.y2;
                line.y2 = line.y1;
                line.y1 = temp;
            }

            int midX = Math.round(line.x1 + (line.x2 - line.x1) / 2.0f - 3.0f);
            int midY = Math.round(line.y1 + (line.y2 - line.y1) / 2.0f - 3.0f);
            g.fillOval(midX, midY, 7, 7);
        }

        g2d.setStroke(oldStroke);

        // Draw the drawing lead.
        if(drawingLead != null) {
            // The preview uses the colour the lead will get if completed, since the index only
            // advances when a lead is added.
            g2d.setColor(LEAD_COLORS[nextLeadColorIdx]);
            Stroke currentStroke = g2d.getStroke();
            Composite currentComposite = g2d.getComposite();
            g2d.setStroke(stroke);

            // Translucent until the mouse is over a terminal of another component, signalling
            // whether releasing would connect.
            if(!canConnectLead) {
                g2d.setComposite(transparency);
            }

            g2d.draw(drawingLead);
            g2d.setComposite(currentComposite);
            g2d.setStroke(currentStroke);
        }
    }

    /**
     * Displays a context menu for deleting the specified lead.
     * 
     * @param l the lead to delete if the choice is made.
     * @param e the event that triggered this.
     */
    private void showLeadPopup(Lead l, MouseEvent e) {
        // The popup is rebuilt on each right-click and bound to this one lead.
        JPopupMenu popup = new JPopupMenu();
        popup.add(new DeleteLeadAction(l));
        popup.show(this, e.getX(), e.getY());
    }

    /**
     * Handles the logic where a selection is in the progress of being dragged
     * around.
     */
    private class DragSelectionOp implements DragOp {
        /**
         * Last mouse position seen, so each drag moves by the distance since the previous event
         * rather than since the press.
         */
        private int lastX, lastY;

        public DragSelectionOp(int x, int y) {
            this.lastX = x;
            this.lastY = y;
            status(null);
        }

        public void drag(int x, int y) {
            int dx = x - lastX;
            int dy = y - lastY;

            // Each selected component is clamped on its own, so a component that hits an edge
            // stops while the others keep moving and the group's spacing can change.
            for(CircuitComponent c : components) {
                if(c.isSelected()) {
                    c.setLocation(c.getX() + dx, c.getY() + dy);
                    ensureWithinBounds(c);
                }
            }

            lastX = x;
            lastY = y;
            setCursor(DRAG_CURSOR);
        }

        public void end(int x, int y) {
            setCursor(DEFAULT_CURSOR);
        }
    }

    /**
     * Handles the logic of drawing a rectangle to select multiple components.
     */
    private class DrawSelectionRectOp implements DragOp {
        private int originX, originY;
        private boolean rightButton;

        /**
         * The press point stays fixed as one corner; the other corner follows the mouse.
         */
        public DrawSelectionRectOp(int x, int y, boolean rightButton) {
            this.originX = x;
            this.originY = y;
            this.rightButton = rightButton;
        }

        public void drag(int x, int y) {
            if(selectionRect == null) {
                selectionRect = new Rectangle();
            }

            // Taking min and max lets the user drag in any direction and still get a positive
            // width and height.
            int minX = Math.min(x, originX);
            int minY = Math.min(y, originY);
            int maxX = Math.max(x, originX);
            int maxY = Math.max(y, originY);
            selectionRect.x = minX;
            selectionRect.y = minY;
            selectionRect.width = maxX - minX;
            selectionRect.height = maxY - minY;
        }

        /**
         * Only components lying wholly inside the rectangle are selected; they are added to the
         * selection, which the press handler cleared beforehand. With no drag, selectionRect stays
         * null and nothing is selected.
         */
        public void end(int x, int y) {
            if(selectionRect != null) {
                Rectangle bounds = new Rectangle();
                int count = components.size();
                for(int i = count - 1; i >= 0; i--) {
                    CircuitComponent c = components.get(i);
                    bounds.x = c.getX();
                    bounds.y = c.getY();
                    bounds.width = c.getWidth();
                    bounds.height = c.getHeight();

                    if(selectionRect.contains(bounds)) {
                        c.setSelected(true);
                    }
                }

                selectionRect = null;
            }

            // After a right-button rubber band a menu appears at the release point offering delete
            // and restore.
            if(rightButton) {
                JPopupMenu popup = new JPopupMenu();
                popup.add(new DeleteAction());
                popup.add(new RestoreAction());
                popup.show(CircuitBuilderCanvas.this, x, y);
            }
        }
    }

    /**
     * Handles the logic of drawing a new lead between two terminals.
     */
    private class DrawLeadOp implements DragOp {
        private Terminal origin;

        public DrawLeadOp(Terminal origin) {
            this.origin = origin;
        }

        /**
         * The preview line is created on the first drag so a press on a terminal without moving
         * draws nothing.
         */
        public void drag(int x, int y) {
            if(drawingLead == null) {
                drawingLead = new Line2D.Float();
                drawingLead.x1 = origin.getX();
                drawingLead.y1 = origin.getY();
            }

            drawingLead.x2 = x;
            drawingLead.y2 = y;

            Terminal p = findTerminal(x, y);
            canConnectLead = p != null && p.getComponent() != origin.getComponent();

            if(canConnectLead) {
                status(p.getName());
            } else {
                status(null);
            }
        }

        /**
         * A lead is added only when released over a terminal of a different component; otherwise
         * the preview is discarded. The colour index advances and wraps only when a lead is
         * actually added.
         */
        public void end(int x, int y) {
            Terminal p = findTerminal(x, y);
                
            if(p != null && p.getComponent() != origin.getComponent()) {
                leads.add(new Lead(origin, p, LEAD_COLORS[nextLeadColorIdx]));
                nextLeadColorIdx = (nextLeadColorIdx + 1) % LEAD_COLORS.length;
            }

            drawingLead = null;
        }
    }

    /**
     * Responds to mouse actions on the canvas.
     */
    private class MouseHandler extends MouseInputAdapter {
        /**
         * Set on press, driven by drag events and cleared after its end call on release; null when
         * the press started no gesture.
         */
        private DragOp currentOp;

        /**
         * A lead midpoint marker takes priority over components, so a marker over a component
         * opens the lead menu.
         */
        private void rightButtonPressed(MouseEvent e) {
            Lead lead = findLeadMidpoint(e.getX(), e.getY());

            if(lead != null) {
                showLeadPopup(lead, e);
                return;
            }
            
            CircuitComponent c = findComponent(e.getX(), e.getY());

            // Right-pressing empty space without Ctrl clears the selection and starts a rubber
            // band that opens a menu on release; with Ctrl held nothing starts.
            if(c == null) {
                if(!e.isControlDown()) {
                    clearSelection();
                    currentOp = new DrawSelectionRectOp(e.getX(), e.getY(), true);
                }
            } else {
                // A right-click on an unselected component makes it the only selection before the
                // menu, so Delete acts on what was clicked.
                if(!c.isSelected()) {
                    clearSelection();
                    c.setSelected(true);
                }

                JPopupMenu popup = new JPopupMenu();
                popup.add(new DeleteAction());
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        private void leftButtonPressed(MouseEvent e) {
            // Terminals are checked before component bodies, so pressing a terminal always starts
            // a lead rather than a move.
            Terminal p = findTerminal(e.getX(), e.getY());

            if(p != null) {
                currentOp = new DrawLeadOp(p);
                return;
            }

            CircuitComponent c = findComponent(e.getX(), e.getY());

            if(c != null) {
                // Moving the clicked component to the end of the list brings it to the top for
                // painting and hit testing.
                components.remove(c);
                components.add(c);

                // Ctrl toggles the component in or out of the selection and starts a move only if
                // it ended up selected.
                if(e.isControlDown()) {
                    c.setSelected(!c.isSelected());
                    if(c.isSelected()) {
                        currentOp = new DragSelectionOp(e.getX(), e.getY());
                    }
                } else {
                    if(!c.isSelected()) {
                        clearSelection();
                        c.setSelected(true);
                    }

                    // A double click on a component with its own settings opens them in the
                    // enclosing window instead of starting a move.
                    if(e.getClickCount() == 2 && c.hasUI()) {
                        Window parent = SwingUtilities.windowForComponent(CircuitBuilderCanvas.this);
                        c.showUI(parent);
                        repaint();
                    } else {
                        currentOp = new DragSelectionOp(e.getX(), e.getY());
                    }
                }
            } else {
                if(!e.isControlDown()) {
                    clearSelection();
                    currentOp = new DrawSelectionRectOp(e.getX(), e.getY(), false);
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Taking focus on every press lets the key handler receive Delete and the arrow keys
            // afterwards.
            requestFocus();

            if(SwingUtilities.isRightMouseButton(e)) {
                rightButtonPressed(e);
            } else if(SwingUtilities.isLeftMouseButton(e)) {
                leftButtonPressed(e);
            }

            repaint();
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            if(currentOp != null) {
                currentOp.end(e.getX(), e.getY());
                currentOp = null;
            }

            repaint();
        }
        
        @Override
        public void mouseDragged(MouseEvent e) {
            if(currentOp != null) {
                currentOp.drag(e.getX(), e.getY());
            }

            repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Hover feedback: a crosshair and the terminal's name over a terminal, otherwise a
            // hint when the component has its own settings.
            Terminal p = findTerminal(e.getX(), e.getY());

            if(p != null) {
                setCursor(CROSSHAIR);
                status(p.getName());
            } else {
                setCursor(DEFAULT_CURSOR);
                
                CircuitComponent c = findComponent(e.getX(), e.getY());

                if(c != null && c.hasUI()) {
                    status("Double click to edit this component.");
                } else {
                    status(null);
                }
            }
        }
    }

    /**
     * Handles keystrokes.
     */
    private class KeyHandler extends KeyAdapter {
        /**
         * Backspace or Delete removes the selection; arrow keys nudge selected components one
         * pixel, clamped to the canvas. Any other key leaves dx and dy at 0, so components stay
         * put and only a repaint happens.
         */
        public void keyPressed(KeyEvent e) {
            if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
                e.getKeyCode() == KeyEvent.VK_DELETE)
            {
                deleteSelection();
            } else {
                int dx = 0;
                int dy = 0;
                
                if(e.getKeyCode() == KeyEvent.VK_UP) {
                    dy = -1;
                } else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
                    dy = 1;
                } else if(e.getKeyCode() == KeyEvent.VK_LEFT) {
                    dx = -1;
                } else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    dx = 1;
                }

                for(CircuitComponent c : components) {
                    if(c.isSelected()) {
                        c.setLocation(c.getX() + dx, c.getY() + dy);
                        ensureWithinBounds(c);
                    }
                }
            }

            repaint();
        }
    }

    /**
     * Lets you delete the current selection.
     */
    private class DeleteAction extends AbstractAction {
        /**
         * Enabled state is fixed when the menu is built: enabled only if at least one component
         * was selected then.
         */
        public DeleteAction() {
            putValue(NAME, "Delete Selection");
            boolean enabled = false;

            for(CircuitComponent c : components) {
                if(c.isSelected()) {
                    enabled = true;
                    break;
                }
            }

            setEnabled(enabled);
        }

        public void actionPerformed(ActionEvent e) {
            deleteSelection();
        }
    }

    /**
     * Notifies the containing view that it should restore the active circuit.
     */
    private class RestoreAction extends AbstractAction {
        public RestoreAction() {
            putValue(NAME, "Restore Active Circuit");
        }

        /**
         * The canvas does not restore anything itself; it sends a "restore" command to each
         * registered listener in the order they were added.
         */
        public void actionPerformed(ActionEvent e) {
            ActionEvent ex = new ActionEvent(CircuitBuilderCanvas.this, 0,
                "restore");

            for(ActionListener l : listeners) {
                l.actionPerformed(ex);
            }
        }
    }

    /**
     * Lets you delete a lead.
     */
    private class DeleteLeadAction extends AbstractAction {
        private Lead lead;

        public DeleteLeadAction(Lead lead) {
            putValue(NAME, "Delete Lead");
            this.lead = lead;
        }

        public void actionPerformed(ActionEvent e) {
            // Removes just this lead; the terminals and components it joined are untouched.
            leads.remove(lead);
            repaint();
        }
    }

    /**
     * Responds to drag and drop events.
     */
    private class DropTargetHandler implements DropTargetListener {
        /**
         * Drags that do not carry a component group are refused as they enter and as they move
         * over the canvas.
         */
        public void dragEnter(DropTargetDragEvent dtde) {
            Transferable transferable = dtde.getTransferable();

            if(!transferable.isDataFlavorSupported(DRAGNDROP_DATAFLAVOR)) {
                dtde.rejectDrag();
            }
        }

        public void dragExit(DropTargetEvent dte) { }
        
        public void dragOver(DropTargetDragEvent dtde) {
            Transferable transferable = dtde.getTransferable();

            if(!transferable.isDataFlavorSupported(DRAGNDROP_DATAFLAVOR)) {
                dtde.rejectDrag();
            }
        }
        
        public void dropActionChanged(DropTargetDragEvent dtde) { }
        
        public void drop(DropTargetDropEvent dtde) {
            Transferable transferable = dtde.getTransferable();

            if(transferable.isDataFlavorSupported(DRAGNDROP_DATAFLAVOR)) {
                try {
                    ComponentGroup group =
                        (ComponentGroup) transferable.getTransferData(DRAGNDROP_DATAFLAVOR);
                    clearSelection();

                    // Takes the first component the group still has available and marks it used.
                    // If none is available, next() throws and the catch below rejects the drop.
                    InventoryComponent i = group.getAvailableComponents().values().iterator().next();
                    group.setAvailable(i, false);

                    Point p = dtde.getLocation();
                    CircuitComponent c = i.createCircuitComponent(group);
                    // Shifts the drop point by half the component's size so the component is
                    // centred on the mouse, then clamps it inside the canvas.
                    p.x -= c.getWidth() / 2;
                    p.y -= c.getHeight() / 2;
                    c.setLocation(p.x, p.y);
                    // The dropped component becomes the sole selection, since the selection was
                    // cleared above, so it can be moved or nudged right away.
                    c.setSelected(true);
                    componentList.componentDropped(c.getInventoryComponent());

                    components.add(c);
                    dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                    dtde.dropComplete(true);
                    ensureWithinBounds(c);
                    requestFocus();
                    repaint();
                } catch(Exception e) {
                    dtde.rejectDrop();
                }
            } else {
                dtde.rejectDrop();
            }
        }
    }
}
