package com.evtatix.client.main;

import com.evtatix.client.util.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class LoginDialogBanner extends JComponent {

  private static final ImageIcon icon = ImageLoader.loadIcon("login.png");
  private static final Color PURPLE = new Color(81, 37, 110);
  private static final Color ORANGE = new Color(255, 165, 0);

  public LoginDialogBanner() {
    setOpaque(true);
    setLayout(null);
    setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight() + 10));
  }

  @Override public void paint(Graphics g) {
    icon.paintIcon(this, g, 0, 0);

    // Fill the space to the right of the icon with purple.
    g.setColor(PURPLE);
    int x = icon.getIconWidth();
    int w = getWidth() - x;
    g.fillRect(x, 0, w, icon.getIconHeight());

    // Fill the space below with orange.
    g.setColor(ORANGE);
    g.fillRect(0, icon.getIconHeight(), getWidth(), getHeight() - icon.getIconHeight());

    // Draw a dark gray line at the bottom for separation.
    g.setColor(Color.DARK_GRAY);
    g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
  }
}
