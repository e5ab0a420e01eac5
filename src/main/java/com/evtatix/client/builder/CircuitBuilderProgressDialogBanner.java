/*
 * Paints the progress dialog's banner: a purple band as tall as the image, with the image centered
 * on it, then an orange strip down to a dark gray line on the bottom pixel row.
 */
package com.evtatix.client.builder;

import com.evtatix.client.util.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public class CircuitBuilderProgressDialogBanner extends JComponent {

    private static final Icon icon = Icons.getIcon("evtatix_banner.png");
    private static final Color PURPLE = new Color(0x51, 0x25, 0x6e);
    private static final Color ORANGE = new Color(0xff, 0xa5, 0x00);

    public CircuitBuilderProgressDialogBanner() {
        this.setOpaque(true);
        this.setLayout(null);
        // The preferred height is the image height plus 10 px, and those 10 px become the orange
        // strip.
        this.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight() + 10));
    }

    @Override
    public void paint(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        
        g.setColor(PURPLE);
        g.fillRect(0, 0, w, icon.getIconHeight());
        
        // Centers the image horizontally. For example, a width of 300 and an image width of 274
        // give x = 13. A component narrower than the image gives a negative x, which crops both
        // sides.
        int x = (w - icon.getIconWidth()) / 2;
        icon.paintIcon(this, g, x, 0);
        
        g.setColor(ORANGE);
        g.fillRect(0, icon.getIconHeight(), w, h - icon.getIconHeight());
        
        g.setColor(Color.DARK_GRAY);
        // Drawn last, so it lies over the orange on the bottom row.
        g.drawLine(0, h - 1, w, h - 1);
    }
}
