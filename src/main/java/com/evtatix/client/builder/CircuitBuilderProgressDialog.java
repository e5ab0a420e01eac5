/*
 * Shows a modal progress window for circuit configuration, with a painted banner, a bold status
 * line, a message line and an OK button stacked top to bottom. Callers change the status text, its
 * color and the message through the getters and setters, and enable OK when it may be dismissed.
 * The close box is ignored and OK starts disabled, so the user cannot close the dialog until
 * setOkButtonEnabled(true) has been called. Pressing OK hides and disposes it.
 */
package com.evtatix.client.builder;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Dialog showing the user the progress while a circuit is being configured.
 */
@SuppressWarnings("serial")
public class CircuitBuilderProgressDialog extends JDialog {

    private JButton btnOK;
    private JPanel flowPanel;
    private CircuitBuilderProgressDialogBanner banner;
    private JLabel lblMessage;
    private JLabel lblStatus;
    private JSeparator separator;

    /**
     * initComponents has already packed the dialog. The OK button is then made 20 px wider, and
     * its panel is revalidated so the new width is laid out. As the root pane's default button, OK
     * is pressed by Enter while it is enabled.
     */
    public CircuitBuilderProgressDialog(Window parent) {
        super(parent);
        initComponents();
        Dimension prefSize = btnOK.getPreferredSize();
        prefSize.width += 20;
        btnOK.setPreferredSize(prefSize);
        flowPanel.revalidate();
        getRootPane().setDefaultButton(btnOK);
    }
    
    public String getStatusText() {
        return this.lblStatus.getText();
    }
    
    public void setStatusText(String status) {
        this.lblStatus.setText(status);
    }
    
    public Color getStatusTextColor() {
        return this.lblStatus.getForeground();
    }
    
    public void setStatusTextColor(Color color) {
        this.lblStatus.setForeground(color);
    }
    
    public String getMessageText() {
        return this.lblMessage.getText();
    }
    
    public void setMessageText(String text) {
        this.lblMessage.setText(text);
    }
    
    public boolean isOkButtonEnabled() {
        return this.btnOK.isEnabled();
    }
    
    public void setOkButtonEnabled(boolean enabled) {
        this.btnOK.setEnabled(enabled);
    }
    
    private void initComponents() {
        flowPanel = new JPanel();
        btnOK = new JButton();
        separator = new JSeparator();
        lblStatus = new JLabel();
        lblMessage = new JLabel();
        banner = new CircuitBuilderProgressDialogBanner();

        // Together with OK starting disabled, this leaves the user no way to close the dialog
        // until a caller enables OK.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("EvtaTix");
        // DOCUMENT_MODAL blocks input to the parent and other windows in its document tree, but
        // not to unrelated top-level windows.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setResizable(false);

        btnOK.setText("OK");
        btnOK.setEnabled(false);
        btnOK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });
        flowPanel.add(btnOK);

        // Keeps the label's existing style bits, adds bold, and makes the font 2 points larger
        // than the default.
        lblStatus.setFont(lblStatus.getFont().deriveFont(lblStatus.getFont().getStyle() | Font.BOLD, lblStatus.getFont().getSize() + 2));
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        lblStatus.setText("Please Wait");

        lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
        lblMessage.setText("Your circuit is being configured...");

        // The banner has no children; its layout only holds a gap with a preferred size of 274 by
        // 102 px.
        GroupLayout bannerLayout = new GroupLayout(banner);
        banner.setLayout(bannerLayout);
        bannerLayout.setHorizontalGroup(
            bannerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 274, Short.MAX_VALUE)
        );
        bannerLayout.setVerticalGroup(
            bannerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 102, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Each row is stretched to the same full width, with 274 px as its preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(flowPanel, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
            .addComponent(separator, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
            .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
            .addComponent(lblMessage, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
            .addComponent(banner, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(banner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(lblStatus)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 29, Short.MAX_VALUE)
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(flowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the dialog from these preferred sizes, before the constructor widens OK.
        pack();
    }

    private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Hides the dialog, then releases its native window resources.
        setVisible(false);
        dispose();
    }
}
