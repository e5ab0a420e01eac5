/*
 * Builds the circuit builder window: a split pane with the canvas in a scroll pane on the left,
 * and the component list with a Configure button on the right, above a status bar. The canvas and
 * the list share one Inventory, held by the ComponentList, and the canvas is handed the status bar
 * label. Configure takes a SavedCircuit snapshot from the canvas and passes it to each registered
 * CircuitBuilderListener, and a "restore" action from the canvas is forwarded the same way. Alt-
 * or Shift-clicking the status bar loads or saves a circuit as XML, and a loaded circuit goes
 * through loadCircuit's checks before it reaches the canvas.
 */
package com.evtatix.client.builder;

import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.SavedCircuit;
import com.evtatix.client.util.UniSAIcons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

@SuppressWarnings("serial")
public class CircuitBuilderFrame extends JFrame {
        
    /**
     * Listeners are called in the order they were added. The same listener may be added twice and
     * is then called once per entry, while remove drops only one entry.
     */
    private List<CircuitBuilderListener> listeners = new ArrayList<CircuitBuilderListener>();
    private CircuitBuilderCanvas canvas;
    private ComponentList componentList;
    
    private JButton btnConfigure = new JButton("Configure");
    
    private JLabel statusBar = new JLabel(" ");
    
    public CircuitBuilderFrame(Inventory inventory) {
    	setTitle("EvtaTix Circuit Builder");
        setIconImages(UniSAIcons.loadIcons());
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(800, 500));
        
        componentList = new ComponentList(inventory);
        // The list is built first because the canvas takes it as an argument.
        canvas = new CircuitBuilderCanvas(statusBar, componentList);
        
        setLayout(new BorderLayout());
        // The split pane added below takes over the CENTER slot of this BorderLayout, so the
        // canvas ends up shown inside the split's left scroll pane rather than here.
        add(canvas, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
        
        statusBar.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2))));
        
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.setContinuousLayout(true);
        split.setBorder(new EmptyBorder(2, 2, 1, 2));
        add(split, BorderLayout.CENTER);
        
        //control panel
        JScrollPane scroll = new JScrollPane(componentList);
        scroll.setBorder(BorderFactory.createEtchedBorder());
        // The 130 px preferred width sizes the list column. The height of 0 does not matter,
        // because the BorderLayout center stretches to fill.
        scroll.setPreferredSize(new Dimension(130, 0));
        
        JLabel componentsLabel = new JLabel("Components");
        componentsLabel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(3, 0, 3, 0)));
        componentsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        JPanel componentsPanel = new JPanel();
        componentsPanel.setLayout(new BorderLayout());
        componentsPanel.add(componentsLabel, BorderLayout.NORTH);
        componentsPanel.add(scroll, BorderLayout.CENTER);
        componentsPanel.add(btnConfigure, BorderLayout.SOUTH);
        
        scroll = new JScrollPane(canvas);
        scroll.setBorder(BorderFactory.createEtchedBorder());
        
        split.setRightComponent(componentsPanel);
        split.setLeftComponent(scroll);
        // A weight of 0.95 gives 95% of any extra width to the canvas side, so the list column
        // stays nearly fixed as the window resizes.
        split.setResizeWeight(0.95);
        
        // Alt-click on the status bar loads a circuit from a file, Shift-click saves one
        statusBar.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // Plain clicks do nothing. If Alt and Shift are both held, Alt wins and a load
                // happens.
                if (e.isAltDown() || e.isShiftDown()) {
                    try {
                        if (e.isAltDown()) {
                            JFileChooser openDialogue = new JFileChooser();
                            if (openDialogue.showOpenDialog(canvas) == JFileChooser.APPROVE_OPTION) {
                                XMLInputFactory factory = XMLInputFactory.newInstance();
                                // Set on the factory before the reader is created, because it only
                                // affects readers made afterwards.
                                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                                try (FileReader file = new FileReader(openDialogue.getSelectedFile())) {
                                    XMLStreamReader reader = factory.createXMLStreamReader(file);
                                    // nextTag skips the prolog and whitespace to the root element,
                                    // which must be circuit. SavedCircuit.read must leave the
                                    // reader on the closing circuit tag, or the second require
                                    // throws.
                                    reader.nextTag();
                                    reader.require(XMLStreamReader.START_ELEMENT, null, "circuit");
                                    SavedCircuit loaded = SavedCircuit.read(reader, getInventory());
                                    reader.require(XMLStreamReader.END_ELEMENT, null, "circuit");
                                    reader.close();
                                    // Runs only after the whole file has been read. Its
                                    // NullPointerException or IllegalArgumentException reaches the
                                    // catch below like any I/O or XML error.
                                    loadCircuit(loaded);
                                }
                            }
                        } else if (e.isShiftDown()) {
                            JFileChooser saveDialogue = new JFileChooser();
                            if (saveDialogue.showSaveDialog(canvas) == JFileChooser.APPROVE_OPTION) {
                                // The snapshot is taken before the file is opened, so if save
                                // throws, the chosen file is never created or overwritten.
                                SavedCircuit circuit = canvas.save();
                                XMLOutputFactory factory = XMLOutputFactory.newInstance();
                                try (FileWriter file = new FileWriter(saveDialogue.getSelectedFile())) {
                                    XMLStreamWriter writer = factory.createXMLStreamWriter(file);
                                    circuit.write(writer);
                                    // Closing the XMLStreamWriter does not close the underlying
                                    // FileWriter; the try-with-resources block does that.
                                    writer.close();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Every failure in either branch ends here: the stack trace goes to
                        // standard error, and the message is shown in an error dialog over this
                        // frame.
                        JOptionPane.showMessageDialog(CircuitBuilderFrame.this, ex.getMessage(), "Circuit Builder", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        
        btnConfigure.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Each press takes a fresh snapshot and hands that same object to every listener
                // in order.
                SavedCircuit saved = canvas.save();
                for (CircuitBuilderListener l : listeners) {
                    l.configure(saved);
                }
            }
        });
        
        canvas.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Only the "restore" command is forwarded; any other canvas command is ignored
                // here.
                if(e.getActionCommand().equals("restore")) {
                    for (CircuitBuilderListener l : listeners) {
                        l.restoreActualCircuit();
                    }
                }
            }
        });
    }
    
    public Inventory getInventory() {
        return componentList.getInventory();
    }
    
    /**
     * A null listener is ignored without error.
     */
    public void addCircuitBuilderListener(CircuitBuilderListener l) {
        if(l != null) {
            listeners.add(l);
        }
    }
    
    public void removeCircuitBuilderListener(CircuitBuilderListener l) {
        listeners.remove(l);
    }
    
    /**
     * Both checks run before the canvas is touched, so a null or incompatible circuit leaves the
     * shown circuit unchanged.
     */
    public void loadCircuit(SavedCircuit circuit) {
        if (circuit == null) {
            throw new NullPointerException("SavedCircuit was null.");
        }
        if(!circuit.validate(getInventory())) {
            throw new IllegalArgumentException("SavedCircuit not compatible with Inventory.");
        }
        canvas.load(circuit);
    }

}
