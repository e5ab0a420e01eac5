/*
 * Collects a user name, password and server host, checks them, and asks the session to connect
 * using a digest of the password; a single button switches between connecting and disconnecting.
 * The constructor builds the form, pre-fills the credentials when a saved-details file exists in
 * the working directory, and then calls reset. status is the one switch for form state: active
 * disables the inputs and turns the button into Disconnect, while inactive re-enables them. On
 * each connect, a ticked Remember box writes the details file and an unticked one deletes it. A
 * hand-written layout stacks the banner, instructions, three label/field rows, checkbox, separator
 * and button.
 */
package com.evtatix.client.main;

import com.evtatix.client.Main;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.util.InnerClassLayoutManager;
import com.evtatix.client.util.PasswordDigest;
import com.evtatix.client.util.TextPopupHandler;
import com.evtatix.client.util.UniSAIcons;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.charset.CharacterCodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LoginDialog extends JDialog {

  // Key used to obfuscate the saved password; set the real values here.
  private static final int[] KEY = new int[] {
          0x00, 0x00, 0x00, 0x00,
          0x00, 0x00, 0x00, 0x00,
          0x00, 0x00, 0x00, 0x00,
          0x00, 0x00, 0x00, 0x00,
          0x00, 0x00, 0x00, 0x00,
          0x00, 0x00, 0x00, 0x00,
          0x00, 0x00, 0x00, 0x00,
          0x00, 0x00, 0x00, 0x00
  };
  
  private LoginDialogBanner banner = new LoginDialogBanner();
  private JLabel lblInstructions = new JLabel("Enter your EvtaTix account details to join a session:");
  private JLabel lblUsername = new JLabel("Username:");
  private JLabel lblPassword = new JLabel("Password:");
  private JLabel lblServer = new JLabel("Server:");
  private JTextField txtUsername = new JTextField(20);
  private JPasswordField txtPassword = new JPasswordField(20);
  private JTextField txtServer = new JTextField(20);
  private JCheckBox chkRemember = new JCheckBox("Remember Details", false);
  private JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
  private JButton btnConnect = new JButton("Connect");

  /**
   * Never null once the constructor finishes; connect and disconnect pass their work to this
   * session.
   */
  private EvtaTixSession session;

  public LoginDialog(Window parent, EvtaTixSession session) {
    super(parent);

    if(session == null) throw new NullPointerException("EvtaTixSession was null.");
    
    this.session = session;

    setTitle("EvtaTix");
    setIconImages(UniSAIcons.loadIcons());
    setResizable(false);

    // DOCUMENT_MODAL blocks input only to windows that share this dialog's top-level ancestor, not
    // to every window in the application.
    setModalityType(ModalityType.DOCUMENT_MODAL);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    Container contentPane = getContentPane();

    contentPane.setLayout(new LoginDialogLayout());
    contentPane.add(banner);
    contentPane.add(lblInstructions);
    contentPane.add(lblUsername);
    contentPane.add(lblPassword);
    contentPane.add(lblServer);
    contentPane.add(txtUsername);
    contentPane.add(txtPassword);
    contentPane.add(txtServer);
    contentPane.add(chkRemember);
    contentPane.add(separator);
    contentPane.add(btnConnect);

    addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent evt) {
        // The default button is set again on each activation, so Enter presses the connect button
        // whenever the dialog regains focus.
        getRootPane().setDefaultButton(btnConnect);
      }
    });

    btnConnect.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The button's caption decides the action, so it must match the exact strings that status
        // sets.
        if(btnConnect.getText().equals("Connect")) {
          connect();
        } else {
          disconnect();
        }
      }
    });

    TextPopupHandler.install(txtUsername);
    TextPopupHandler.install(txtPassword);

    // Returns null when there is no file, an empty file or a read error; in those cases the form
    // starts blank with Remember unticked.
    PasswordAuthentication details = loadDetails();

    if(details != null) {
      txtUsername.setText(details.getUserName());
      txtPassword.setText(new String(details.getPassword()));
      chkRemember.setSelected(true);
    } else {
      chkRemember.setSelected(false);
    }

    // Runs after pre-filling, so a loaded password survives reset because Remember is already
    // ticked.
    reset();

    pack();
  }

  /**
   *  Method to reset the dialog to its initial state.
   */
  public void reset() {
    status(false, "Enter your EvtaTix account details to join a session.");

    // Any server text the user typed is replaced by Main.getHostname() on every reset.
    txtServer.setText(Main.getHostname());
  }

  public void status(boolean active, String statusText) {
    // The button is re-enabled on every call, which undoes the disabling that connect does before
    // it hands off to the session.
    btnConnect.setEnabled(true);

    lblInstructions.setText(statusText);

    txtUsername.setEnabled(!active);
    txtPassword.setEnabled(!active);
    txtServer.setEnabled(!active);

    lblUsername.setEnabled(!active);
    lblPassword.setEnabled(!active);
    lblServer.setEnabled(!active);

    chkRemember.setEnabled(!active);

    btnConnect.setText(active ? "Disconnect" : "Connect");

    // Leaving the active state with Remember unticked wipes the password and moves focus to it for
    // re-entry.
    if(!active && !chkRemember.isSelected()) {
      txtPassword.setText("");
      txtPassword.requestFocus();
    }

    // The instruction text can change length, so the layout is marked invalid to let the label be
    // resized to its new preferred width.
    invalidate();
    repaint();
  }

  private void connect() {
    // Input that is only whitespace is rejected, but the untrimmed user name is what gets sent.
    if(txtUsername.getText().trim().length() == 0) {
      JOptionPane.showMessageDialog(this,
              "You must enter your EvtaTix username.",
              "EvtaTix", JOptionPane.ERROR_MESSAGE);
      return;
    }

    if((new String(txtPassword.getPassword())).trim().length() == 0) {
      JOptionPane.showMessageDialog(this,
              "You must enter your EvtaTix password.",
              "EvtaTix", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Disabled to stop a second click while connecting; status or the encoding-error branch below
    // turns it back on.
    btnConnect.setEnabled(false);

    if(chkRemember.isSelected()) {
      savePassword();
    } else {
      // Unticking Remember removes any saved details; the result of delete is ignored, so a
      // missing file is not an error.
      String dir = System.getProperty("user.dir"); if(dir != null) {
        File f = new File(dir, "evtatix.dat");
        f.delete();
      }
    }

    String username = txtUsername.getText();
    // getPassword returns a new array, which the finally block zeroes on every path, including
    // success.
    char[] password = txtPassword.getPassword();
    String md5Pass;

    try {
      md5Pass = PasswordDigest.digest(password);
    } catch(NoSuchAlgorithmException ex) {
      JOptionPane.showMessageDialog(this,
              "MD5 Not Supported. The application will exit.",
              "EvtaTix", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
      // Never reached after System.exit, but the compiler needs it so md5Pass is definitely
      // assigned when used below.
      return;
    } catch(CharacterCodingException ex) {
      JOptionPane.showMessageDialog(this,
              "The password you entered is not valid.",
              "EvtaTix", JOptionPane.ERROR_MESSAGE);
      btnConnect.setEnabled(true);
      return;
    } finally {
      Arrays.fill(password, '\0');
    }

    // The server text goes as typed, without trimming, along with the port from Main.
    session.connect(txtServer.getText(), Main.getPort(), username, md5Pass);
  }

  private void disconnect() {
    session.disconnect();
    // Resets the form to its inactive state and restores the default server host.
    reset();
  }

  private class LoginDialogLayout extends InnerClassLayoutManager {

    public Dimension preferredLayoutSize(Container parent) {
      Dimension bannerSize = banner.getPreferredSize();
      Dimension instrSize = lblInstructions.getPreferredSize();
      int textHeight = txtUsername.getPreferredSize().height;
      // The row height is the taller of a text field's preferred height and the username label's
      // current height.
      int rowHeight = Math.max(textHeight, lblUsername.getHeight());

      int width = Math.max(bannerSize.width, instrSize.width) + 50;
      // Example: banner 60, instructions 16, rows 24, checkbox 23, separator 2, button 26 gives
      // 60+10+16+10+3×(24+5)+23+5+2+5+26+8 = 252.
      int height = bannerSize.height + 10 + // For above offset.
              instrSize.height + 10 + // For between gap.
              rowHeight + 5 + // For between gap.
              rowHeight + 5 + // For between gap.
              rowHeight + 5 + // For between gap.
              chkRemember.getPreferredSize().height + 5 + // For between gap.
              separator.getPreferredSize().height + 5 +   // For between gap.
              btnConnect.getPreferredSize().height + 8; // For bottom offset.
      return new Dimension(width, height);
    }

    public void layoutContainer(Container parent) {
      banner.setSize(parent.getWidth(), banner.getPreferredSize().height);
      banner.setLocation(0, 0);

      lblInstructions.setSize(lblInstructions.getPreferredSize());
      int y = banner.getHeight() + 10;
      lblInstructions.setLocation(10, y);
      y += lblInstructions.getHeight() + 10;

      lblPassword.setSize(lblPassword.getPreferredSize());
      lblUsername.setSize(lblUsername.getPreferredSize());
      lblServer.setSize(lblServer.getPreferredSize());

      // The fields start 10 pixels past the wider of the username and password labels, so their
      // left edges line up.
      int x = 10 + Math.max(lblPassword.getWidth(), lblUsername.getWidth()) + 10;
      int textWidth = parent.getWidth() - 10 - x;
      int textHeight = txtUsername.getPreferredSize().height;
      int txtDY;
      int lblDY;

      txtUsername.setSize(textWidth, textHeight);
      txtPassword.setSize(textWidth, textHeight);
      txtServer.setSize(textWidth, textHeight);

      int rowHeight = Math.max(textHeight, lblUsername.getHeight());

      // Vertical centering offsets within a row: with rowHeight 24, a 20-pixel field gets txtDY 2
      // and a 16-pixel label gets lblDY 4.
      txtDY = (rowHeight - textHeight) / 2;
      lblDY = (rowHeight - lblUsername.getHeight()) / 2;

      lblUsername.setLocation(10, y + lblDY);
      txtUsername.setLocation(x, y + txtDY);
      y += rowHeight + 5;
    
      lblPassword.setLocation(10, y + lblDY);
      txtPassword.setLocation(x, y + txtDY);
      y += rowHeight + 5;

      lblServer.setLocation(10, y + lblDY);
      txtServer.setLocation(x, y + txtDY);
      y += rowHeight + 5;
      
      chkRemember.setSize(chkRemember.getPreferredSize());
      // The checkbox is right-aligned with a 10-pixel margin.
      x = parent.getWidth() - 10 - chkRemember.getWidth();
      chkRemember.setLocation(x, y);
      y += chkRemember.getHeight() + 5;

      separator.setSize(parent.getWidth(), separator.getPreferredSize().height);
      separator.setLocation(0, y);
      y += separator.getHeight() + 5;

      btnConnect.setSize(btnConnect.getPreferredSize());
      // The button is centered horizontally below the separator.
      x = (parent.getWidth() - btnConnect.getWidth()) / 2;
      btnConnect.setLocation(x, y);
    }
  }

  /**
   * Save details to file
   */
  private void savePassword() {
    // File format: the user name written with writeUTF, then one four-byte int per UTF-8 byte of
    // the password, each XORed with the KEY entry at its position modulo KEY.length. Any
    // IOException is swallowed, so connecting goes ahead even if the save fails.
    DataOutputStream out = null;

    try {
      String dir = System.getProperty("user.dir");
      if(dir != null) {
        out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(new File(dir, "evtatix.dat"))));

        out.writeUTF(txtUsername.getText());

        int idx = 0;
        byte[] data = (new String(txtPassword.getPassword())).getBytes("UTF-8");

        for(int i=0;i<data.length;i++) {
          // & binds tighter than ^, so the signed byte is first masked to 0–255 (for example, -61
          // becomes 195) and then XORed.
          out.writeInt(data[i] & 0xFF ^ KEY[idx]);
          idx = (idx + 1) % KEY.length;
        }

        out.flush();
        out.close();
      }
    } catch(IOException ex) {
      //  Do nothing...
    } finally {
      if(out != null) {
        // Closes the stream here when an exception skipped the close inside the try.
        try { out.close(); } catch(IOException ex) { }
      }
    }
  }

  /**
   * Load saved details from file
   */
  private PasswordAuthentication loadDetails() {
    // Reverses savePassword's format; any read failure returns null so the form is not pre-filled.
    DataInputStream in = null;

    try {
      String dir = System.getProperty("user.dir");
      if(dir == null) return null;

      File f = new File(dir, "evtatix.dat");
      // File.length returns 0 for a file that does not exist, so this one check covers both a
      // missing and an empty file.
      if(f.length() == 0l) return null; // File is empty or does not exist.

      in = new DataInputStream(
              new BufferedInputStream(
              new FileInputStream(f)));

      String userName = in.readUTF();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      int idx = 0;

      while(in.available() > 0) {
        // XORing again with the same KEY entry restores the original 0–255 value, and write keeps
        // only the low eight bits of that value.
        data.write(in.readInt() ^ KEY[idx]);
        idx = (idx + 1) % KEY.length;
      }

      // A trailing partial int makes readInt throw EOFException, which is an IOException and
      // therefore leads to null.
      return new PasswordAuthentication(userName, data.toString("UTF-8").toCharArray());
    } catch(IOException ex) {
      return null;
    } finally {
      if(in != null) {
        try { in.close(); } catch(IOException ex) {}
      }
    }
  }
}
