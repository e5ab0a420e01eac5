/*
 * Modal dialog in which the user picks one of several ranges for a variable passive component and
 * sets its value in an embedded VariableComponentEditor. The constructor turns each Range into a
 * text label, loads the labels into a list spinner and selects the label of the current range.
 * Listeners then keep the spinner and the editor in step: changing the spinner pushes the matching
 * Range into the editor, and any editor property change refreshes the value label. After
 * setVisible returns, callers read approved(), getSelectedRange(), getComponentType() and
 * getValue().
 */
package com.evtatix.client.components.passives;

import com.evtatix.client.util.ValueFormatter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class VariableComponentEditorDialog extends JDialog {
    
    private SpinnerListModel rangesSpinnerModel;
    private List<Range> ranges;
    /**
     * Parallel to ranges: rangeNames[i] is the label for ranges.get(i), and matching labels is how
     * a spinner selection is mapped back to a Range.
     */
    private String[] rangeNames;
    /**
     * Stays false unless OK is pressed; closing the window with its close button only disposes the
     * dialog, so it stays false then too.
     */
    private boolean approved = false;

    private JButton btnCancel;
    private JButton btnOK;
    private VariableComponentEditor editor;
    private JSeparator separator;
    private JLabel lblRange;
    private JLabel lblValue;
    private JSpinner spnRange;
    
    public VariableComponentEditorDialog(Window parent, PassiveComponentType type, List<Range> availableRanges, 
            Range currentRange, double value) {
        super(parent);
        
        this.initComponents();
        this.getRootPane().setDefaultButton(this.btnOK);
        
        // The copy keeps the order of availableRanges, so an index found in the caller's list also
        // addresses this.ranges and rangeNames.
        this.ranges = new ArrayList<>(availableRanges);
        this.buildRangeNames(type);
        
        this.rangesSpinnerModel = new SpinnerListModel(this.rangeNames);
        this.spnRange.setModel(this.rangesSpinnerModel);
        
        // currentRange is expected to be an element of availableRanges; this one index picks both
        // the spinner label and the Range handed to the editor.
        int selectedIndex = availableRanges.indexOf(currentRange);
        this.rangesSpinnerModel.setValue(this.rangeNames[selectedIndex]);
        editor.setRange(ranges.get(selectedIndex));
        editor.setComponentType(type);
        editor.setValue(value);
        this.updateValueLabel();
        
        // Width follows the editor's preferred width, height keeps the dialog's own preferred
        // height, and pack then applies the result.
        this.setPreferredSize(new Dimension(this.editor.getPreferredSize().width, this.getPreferredSize().height));
        this.pack();
    }
    
    private void buildRangeNames(PassiveComponentType componentType) {
        this.rangeNames = new String[this.ranges.size()];
        
        // Appending an empty string turns whatever getUnits returns into the String that
        // ValueFormatter takes.
        String units = componentType.getUnits() + "";
        
        for (int i = 0; i < this.rangeNames.length; i++) {
            // Each label is getKnob4Increment times ten, then getKnob1Increment in parentheses,
            // both formatted with the units; a Range with getKnob4Increment 100.0 and
            // getKnob1Increment 1.0 gives the formatted 1000.0 followed by the formatted 1.0 in
            // parentheses.
            this.rangeNames[i] = ValueFormatter.format(this.ranges.get(i).getKnob4Increment() * 10.0, units) + " ("
                    + ValueFormatter.format(this.ranges.get(i).getKnob1Increment(), units) + ")";
        }
    }
    
    public Range getSelectedRange() {
        return this.ranges.get(this.getSelectedRangeIndex());
    }
    
    public PassiveComponentType getComponentType() {
        return this.editor.getComponentType();
    }
    
    public double getValue() {
        return this.editor.getValue();
    }
    
    public boolean approved() {
        return this.approved;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        this.editor = new VariableComponentEditor();
        this.btnCancel = new JButton();
        this.lblValue = new JLabel();
        this.lblRange = new JLabel();
        this.separator = new JSeparator();
        this.spnRange = new JSpinner();
        this.btnOK = new JButton();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("EvtaTix");
        // Because the dialog is modal, the caller's setVisible(true) blocks until OK, Cancel or
        // the close button hides the dialog.
        this.setModal(true);
        this.setResizable(false);

        // Every property change the editor fires, whatever its property name, refreshes the value
        // label.
        this.editor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                editorPropertyChange(evt);
            }
        });

        GroupLayout editorLayout = new GroupLayout(this.editor);
        this.editor.setLayout(editorLayout);
        // The editor's own layout prefers 788 by 262 pixels but may shrink to zero or grow without
        // limit.
        editorLayout.setHorizontalGroup(
            editorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 788, Short.MAX_VALUE)
        );
        editorLayout.setVerticalGroup(
            editorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 262, Short.MAX_VALUE)
        );

        this.btnCancel.setText("Cancel");
        this.btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        // Placeholder text; the constructor overwrites it through updateValueLabel.
        this.lblValue.setText("Resistor Value: 1.23kOhms");

        this.lblRange.setText("Range:");

        this.spnRange.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spnRangeStateChanged(evt);
            }
        });

        this.btnOK.setText("OK");
        this.btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(this.editor, GroupLayout.PREFERRED_SIZE, 788, GroupLayout.PREFERRED_SIZE)
            .addComponent(this.separator, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.lblRange)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.spnRange, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addComponent(this.lblValue)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 324, Short.MAX_VALUE)
                .addComponent(this.btnOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.btnCancel)
                .addContainerGap())
        );
        
        // OK and Cancel are both given the wider of their two widths.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {this.btnCancel, this.btnOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(this.editor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(this.separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.btnCancel)
                    .addComponent(this.btnOK)
                    .addComponent(this.lblRange)
                    .addComponent(this.spnRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.lblValue))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        this.pack();
    }

    private void btnOKActionPerformed(ActionEvent evt) {
        // Set before dispose so that approved() reports true once the caller's blocked setVisible
        // call returns.
        this.approved = true;
        this.setVisible(false);
        this.dispose();
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        this.approved = false;
        this.setVisible(false);
        this.dispose();
    }

    private void spnRangeStateChanged(ChangeEvent evt) {
        // Maps the spinner's label back to its Range, hands it to the editor, then refreshes the
        // value label from the editor.
        this.editor.setRange(this.ranges.get(this.getSelectedRangeIndex()));
        this.updateValueLabel();
    }

    private void editorPropertyChange(PropertyChangeEvent evt) {
        this.updateValueLabel();
    }
    
    private void updateValueLabel() {
        PassiveComponentType t = this.getComponentType();
        // The text is the type's display name, then " Value: ", then the editor's value formatted
        // with the type's units.
        this.lblValue.setText(t.getDisplayName() + " Value: " + ValueFormatter.format(
                this.editor.getValue(), t.getUnits() + ""));
    }
    
    /**
     * Linear search by label equality: if two ranges produce the same label, the first index wins,
     * and -1 comes back when the spinner holds no known label.
     */
    private int getSelectedRangeIndex() {
        String selectedValue = (String) this.spnRange.getValue();
        for (int i = 0; i < this.rangeNames.length; i++) {
            if (this.rangeNames[i].equals(selectedValue)) {
                return i;
            }
        }
        
        return -1;
    }
}
