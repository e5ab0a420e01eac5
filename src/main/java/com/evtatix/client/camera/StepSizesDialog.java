/*
 * Builds a modal dialog with two number spinners seeded from the client's current pan/tilt angle
 * and zoom step. OK writes both values back to the client in one setStepSizes call and then closes
 * the dialog. Cancel or the window's close button closes it without writing anything.
 */
package com.evtatix.client.camera;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the camera's pan/tilt and zoom step sizes, starting from the client's current values.
 */
public class StepSizesDialog extends JDialog {

  private JSpinner panTilt;
  private JSpinner zoom;

  public StepSizesDialog(Frame owner, final CameraClient client) {
    super(owner, "Camera Step Sizes", true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // SpinnerNumberModel throws IllegalArgumentException if the seed is outside its range. The
    // client's values are passed in unchecked, so a pan/tilt angle above 320 or a zoom step of 0
    // fails while the dialog is being built.
    panTilt = new JSpinner(new SpinnerNumberModel(client.getPanTiltAngle(), 1, 320, 1));
    zoom = new JSpinner(new SpinnerNumberModel(client.getZoomStep(), 1, 100, 1));

    JPanel fields = new JPanel(new GridLayout(2, 2, 6, 6));
    fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    fields.add(new JLabel("Pan/Tilt Step (1-320):"));
    fields.add(panTilt);
    fields.add(new JLabel("Zoom Step (1-100):"));
    fields.add(zoom);

    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The casts hold because both models were built from int values, so getValue returns an
        // Integer.
        client.setStepSizes((Integer)panTilt.getValue(), (Integer)zoom.getValue());
        dispose();
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);

    add(fields, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(ok);
  }
}
