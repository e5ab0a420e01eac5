/*
 * Shows a modal, fixed-size about box made of two loaded images, several text labels, a
 * description of the running Java runtime, the session's connection state and an HTML page. The
 * constructor adds every component, fills in the runtime and server labels, and loads the page.
 * The inner layout manager then places the close button and separator upward from the bottom edge,
 * and places the images and labels downward from the top. The scroll pane gets whatever space is
 * left between them. Activated links in the page are handed to the system browser when the desktop
 * API is supported.
 */
package com.evtatix.client.main;

import com.evtatix.client.util.ImageLoader;
import com.evtatix.client.util.InnerClassLayoutManager;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutDialog extends JDialog {

  /**
   * The banner's preferred width becomes the dialog's preferred width in AboutDialogLayout, so
   * this image sets how wide the whole dialog is.
   */
  private BufferedImage banner = ImageLoader.loadImage("about_banner.jpg");
  private JLabel lblBanner = new JLabel(new ImageIcon(banner));
  private JButton close = new JButton("Close");
  private JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
  private BufferedImage unisa = ImageLoader.loadImage("about_unisa.png");
  private JLabel lblUnisa = new JLabel(new ImageIcon(unisa));

  private JLabel lblTitle = new JLabel("The EvtaTix Remote Laboratory");
  private JLabel lblVersion = new JLabel("Version 2.4 23/8/2022");
  private JLabel lblCopyright = new JLabel("© Example Institute 2007-2022");
  /**
   * Both labels start empty and are filled by the constructor: lblJava from system properties, and
   * lblServer from the parent frame's session.
   */
  private JLabel lblJava = new JLabel();
  private JLabel lblServer = new JLabel();

  private JEditorPane editor = new JEditorPane();
  private JScrollPane scroll = new JScrollPane(editor);

  public AboutDialog(Frame parent) {
    super(parent);

    setTitle("About");
    setModal(true);

    // JDialog forwards setLayout and add to its content pane, so this layout manager positions
    // every component added below.
    setLayout(new AboutDialogLayout());
    setResizable(false);
    add(close);
    add(separator);
    add(lblBanner);
    add(lblUnisa);
    add(lblTitle);
    add(lblVersion);
    add(lblCopyright);
    add(lblJava);
    add(lblServer);
    add(scroll);

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Hiding and then disposing releases the window's native resources, which matches what
        // DISPOSE_ON_CLOSE does when the title bar is closed.
        setVisible(false);
        dispose();
      }
    });

    // Produces text of the form "<vm name> <runtime version>, <vendor>"; a missing property is
    // appended as the text null.
    StringBuilder sb = new StringBuilder();
    sb.append(System.getProperty("java.vm.name"));
    sb.append(' ');
    sb.append(System.getProperty("java.runtime.version"));
    sb.append(','); sb.append(' ');
    sb.append(System.getProperty("java.vm.vendor"));
    lblJava.setText(sb.toString());

    // deriveFont with only a style keeps the label's current size and makes only the title bold.
    lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));

    // A parent that is not a MainFrame throws ClassCastException here, and a null parent fails on
    // the first method call; the catch blanks the label so the dialog still opens either way.
    try {
      MainFrame mainFrame = (MainFrame)parent;
      String serverName = mainFrame.getEvtaTixSession().getServerName();

      if(mainFrame.getEvtaTixSession().isOnline()) {
        lblServer.setText("Connected to " + serverName);
      } else {
        lblServer.setText("Not connected to the server");
      }
    } catch(Exception ex) {
      lblServer.setText("");
    }

    editor.addHyperlinkListener(new HyperlinkHandler());
    editor.setEditable(false);
    // The pane must be non-editable for clicks on HTML links to produce the hyperlink events that
    // HyperlinkHandler receives.
    editor.setContentType("text/html");

    try {
      // If the resource is missing, getResource returns null and setPage throws IOException, so
      // the pane just stays empty.
      editor.setPage(getClass().getResource("/com/evtatix/client/resources/about.html"));
    } catch(IOException ex) {
      //  Do nothing...
    }

    // Pressing Enter anywhere in the dialog activates Close.
    getRootPane().setDefaultButton(close);
  }

  /**
   * Acts only on ACTIVATED events, so hovering over a link does nothing; a URL that cannot be
   * converted or opened is silently ignored.
   */
  private class HyperlinkHandler implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent evt) {
      if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED &&
              Desktop.isDesktopSupported()) {
        try {
          Desktop.getDesktop().browse(evt.getURL().toURI());
        } catch(URISyntaxException | IOException ex) {
          //  Do nothing.
        }
      }
    }
  }

  private class AboutDialogLayout extends InnerClassLayoutManager {

    public Dimension preferredLayoutSize(Container parent) {
      // Only the width is computed; the height is fixed at 400 whatever the content.
      return new Dimension(lblBanner.getPreferredSize().width, 400);
    }

    public void layoutContainer(Container parent) {
      close.setSize(close.getPreferredSize());
      // Example: with a 400x400 parent and an 80x26 button, x = 160 and y = 400 - 6 - 26 = 368.
      int x = (parent.getWidth() - close.getWidth()) / 2;
      int y = parent.getHeight() - 6 - close.getHeight();

      close.setLocation(x, y);

      separator.setSize(parent.getWidth(),
              separator.getPreferredSize().height);
      // Moves up by a 6-pixel gap plus the separator's height; with a 2-pixel separator, y goes
      // from 368 to 360.
      y -= 6 + separator.getHeight();
      separator.setLocation(0, y);

      lblBanner.setLocation(0, 0);
      lblBanner.setSize(lblBanner.getPreferredSize());
      // Restarts y just below the banner for the top-down pass; the bottom-up value is no longer
      // needed because the separator now holds its own position.
      y = lblBanner.getHeight() + 10;

      lblUnisa.setSize(lblUnisa.getPreferredSize());
      lblUnisa.setLocation(10,y);
      // The text column begins 10 pixels to the right of the logo, and every label below shares
      // this x.
      x = 10 + lblUnisa.getWidth() + 10;
      lblTitle.setLocation(x, y);
      lblTitle.setSize(lblTitle.getPreferredSize());
      y += lblTitle.getHeight() + 2;
      lblVersion.setLocation(x, y);
      lblVersion.setSize(lblVersion.getPreferredSize());
      y += lblVersion.getHeight() + 2;
      lblCopyright.setLocation(x, y);
      lblCopyright.setSize(lblCopyright.getPreferredSize());
      y += lblCopyright.getHeight() + 2;
      lblJava.setLocation(x, y);
      lblJava.setSize(lblJava.getPreferredSize());
      y += lblJava.getHeight() + 10;
      lblServer.setLocation(x, y);
      lblServer.setSize(lblServer.getPreferredSize());
      y += lblServer.getHeight() + 10;

      scroll.setLocation(x, y);
      // The scroll pane stretches to 10 pixels from the right edge and stops 10 pixels above the
      // separator; this only works because the separator was positioned earlier in this method.
      scroll.setSize(parent.getWidth() - 10 - x,
              separator.getY() - 10 - y);
    }
  }
}
