package com.evtatix.client.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * An {@link SimpleInstrument} that provides a LCD-like display area and
 * a collection of simple status indicators.  They are meant to mimic
 * the behavior of indicators on real instruments, such as an LCD
 * screen.
 *
 */
public abstract class SimpleLCDInstrument extends SimpleInstrument {

	/** The default color to use when painting LCD display text. */
	public static final Color DEFAULT_DISPLAY_COLOR = new Color(106,235,214);

	/** The default font used to display LCD indicators. */
	public static final Font DEFAULT_INDICATOR_FONT = new Font("Arial",Font.PLAIN,12);

	/** The default font used to display text on the LCD. */
	public static final Font DEFAULT_DISPLAY_FONT = new Font("Dialog",Font.PLAIN,72);

	/** The font used to paint the status indicator lights. */
	private Font anunciatorFont;

	/** The color to use when painting display text. */
	private Color displayColor;

	/** The font used to paint the large display area of the LCD. */
	private Font displayFont;

	private ScheduledFuture<?> flasherFuture;
	/** Its thread ends once idle, so no instrument keeps one alive. */
	private ScheduledThreadPoolExecutor flasher;
	private Rectangle2D flashingRect;
	private float flashAlpha;
	private long flashStart;

	private float textRightEdge;
	private float textLeftEdge;
	private float textBottomEdge;

	/** The text to be shown on the large display area of the LCD. */
	private String displayText;
	/** A text layout used to paint the display text. */
	private TextLayout displayTextLayout;
	/** x location of the text layout. */
	private float displayTextX;

	/**
	 * Initialize the LCD instrument by passing the backgroud image file name
	 * to {@link SimpleInstrument}'s constructor.
	 */
	public SimpleLCDInstrument(String file, float left, float right, float bottom) {
		super(file);
		anunciatorFont = DEFAULT_INDICATOR_FONT;
		displayFont = DEFAULT_DISPLAY_FONT;
		displayColor = DEFAULT_DISPLAY_COLOR;

		flasherFuture = null;
		flasher = new ScheduledThreadPoolExecutor(1);
		flasher.allowCoreThreadTimeOut(true);
		flashingRect = null;
		flashStart = -1;

		this.textRightEdge = right;
		this.textLeftEdge = left;
		this.textBottomEdge = bottom;
	}

	/** Get the font used to paint anunciator labels. */
	public Font getAnunciatorFont() {
		return this.anunciatorFont;
	}

	/** Set the font used to paint anunciator labels. */
	public void setAnunciatorFont(Font f) {
		if(f == null)
			throw new NullPointerException("Anunciator font cannot be null.");
		this.anunciatorFont = f;
	}

	/** Get the font used to paint LCD display text. */
	public Font getDisplayFont() {
		return this.displayFont;
	}

	/** Set the font used to paint LCD display text. */
	public void setDisplayFont(Font f) {
		if(f == null)
			throw new NullPointerException("Display font cannot be null.");
		this.displayFont = f;
	}

	/** Get the color used to paint LCD display text. */
	public Color getDisplayColor() {
		return this.displayColor;
	}

	/** Set the color used to paint LCD display text. */
	public void setDisplayColor(Color c) {
		this.displayColor = c;
	}

	/** Get the text currently shown on the LCD display area. */
	public String getDisplayText() {
		return this.displayText;
	}

	/**
	 * Change the text that is currently displayed on the LCD display area.
	 * After this method is called, previous calls to {@link #beginFlashingDisplayText()}
	 * are automatically stopped.
	 */
	public void setDisplayText(String text) {
		stopFlashing();
		this.displayText = text;
		this.displayTextLayout = null;
		// Clearing the layout forces a rebuild with the new text on the next paint.
		this.displayTextX = -1f;
	}

	/**
	 * Begin flashing the current display text.
	 */
	public void beginFlashingDisplayText() {
		// Display text must be set first; a null text fails on length().
		beginFlashingDisplayText(0,getDisplayText().length());
	}

	/** Begin flashing a section of the display text on the LCD
	 * display area.
	 * @param startChar the 0-based position of the starting character to flash
	 * @param numChars the number of characters (count) from the starting
	 * character position to flash on the LCD display
	 */
	public void beginFlashingDisplayText(int startChar, int numChars) {
		// startChar must index a character of the text, so empty text always throws. A numChars of
		// 0 gives a zero-width box.
		if(startChar < 0 || startChar >= displayText.length() ||
				numChars < 0 || startChar + numChars > displayText.length())
			throw new IndexOutOfBoundsException("Invalid range.");
		Graphics2D g = getCanvasGraphics();
		// Without canvas graphics nothing flashes and no error is raised.
		if(g == null) return;
		ensureDisplayTextLayout(g);
		Rectangle2D bounds = displayTextLayout.getBounds();
		Rectangle2D span = displayTextLayout.getLogicalHighlightShape(startChar,startChar+numChars).getBounds2D();
		float x = (float) (displayTextX + span.getX());
		// bounds.getY() is negative, meaning above the baseline. With baseline 100, top -50 and
		// height 60, the box runs from y=48 to 112, 2 px beyond the text each way.
		float y = (float) (textBottomEdge + bounds.getY() - 2.0);
		float w = (float) span.getWidth();
		float h = (float) (bounds.getHeight() + 4.0);
		g.dispose();
		beginFlashing(x, y, w, h);
	}

	/**
	 * Ensure that the display text layout is constructed using the current
	 * display text.
	 *
	 */
	private void ensureDisplayTextLayout(Graphics2D g) {
		if(this.displayTextLayout == null && this.displayText != null) {
				Map<TextAttribute,Object> atts = new HashMap<TextAttribute,Object>();
				atts.put(TextAttribute.FONT,getDisplayFont());
				atts.put(TextAttribute.FOREGROUND,getDisplayColor());
				// Font and color are fixed into the layout here, so later changes to either show
				// only after the text is set again.
				displayTextLayout = new TextLayout(displayText,atts,g.getFontRenderContext());
				float advance = displayTextLayout.getAdvance();
				// Text wider than the area is right-aligned to the right edge and may start left
				// of the left edge: left 10, right 200 and advance 250 give x = -50. Otherwise the
				// text starts at the left edge.
				if(textLeftEdge + advance > textRightEdge)
					displayTextX = textRightEdge - advance;
				else
					displayTextX = textLeftEdge;
		}
	}

	/** Begin flashing a section of the LCD display.
	 * @param x the x coordinate of the box to flash
	 * @param y the y coordinate of the box to flash
	 * @param w the width of the box to flash
	 * @param h the height of the box to flash
	 */
	public void beginFlashing(float x, float y, float w, float h) {
		if(flasherFuture != null) {
			// The previous flash is replaced, and cancel(false) lets a repaint already running
			// finish.
			flasherFuture.cancel(false);
		}
		flashingRect = new Rectangle2D.Float(x,y,w,h);
		flashStart = -1;
		flasherFuture = flasher.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// On the scheduler thread the same runnable is queued to the Swing event thread,
				// so repaint is always called there. 60 ms gives about 16 repaints a second.
				if(SwingUtilities.isEventDispatchThread()) repaint();
				else SwingUtilities.invokeLater(this);
			}
		},60,60,TimeUnit.MILLISECONDS);
	}

	/**
	 * Stop flashing the LCD display, if the display is being flashed.
	 */
	protected void stopFlashing() {
		flashingRect = null;
		flashAlpha = 0f;
		flashStart = -1;
		if(flasherFuture != null) {
			flasherFuture.cancel(false);
			flasherFuture = null;
		}
	}

	/** Paint the canvas, including the display text and all status indicators.
	 * The current color is set to the {@link #getDisplayColor()}, while painting
	 * the status indicator lights and also the display text.
	 * @param g handle to use for painting the indicators and display text
	 */
	@Override
	public void paintCanvas(Graphics2D g) {
		super.paintCanvas(g);
		g.setFont(this.getAnunciatorFont());
		g.setColor(this.getDisplayColor());

		//paint anunciator lights
		paintAnunciators(g);
		
		//begin painting LCD text
		g.setColor(this.getDisplayColor());
		paintDisplayText(g);

		if(flashingRect != null) {
			long time = System.currentTimeMillis();
			// The flash phase starts at the first paint after beginFlashing, not at the call.
			if(flashStart == -1) {
				flashStart = time;
				flashAlpha = 1f;
			} else {
				// cos(t*0.012) repeats about every 524 ms (2pi / 0.012). The value runs from 1
				// down to 0 and back, reaching 0 at about 262 ms.
				flashAlpha = ((float) Math.cos((double) (time-flashStart) * .012) + 1f) / 2f;
			}
			// Inverted so the black box starts transparent, is fully dark at about 262 ms, then
			// clears again.
			flashAlpha = 1 - flashAlpha;
			Composite oldComposite = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, flashAlpha));
			g.setColor(Color.BLACK);
			g.fill(flashingRect);
			// Restore the composite so later painting is not faded.
			g.setComposite(oldComposite);
		}

	}

	/** Paint the status indicator lights.  This method does nothing by default. */
	protected void paintAnunciators(Graphics2D g) {
	}

	/** Paint the main display area text using the display font and color.
	 * @param g handle to use for painting
	 */
	protected void paintDisplayText(Graphics2D g)  {
		ensureDisplayTextLayout(g);
		if(displayTextLayout != null) {
			// The previous antialiasing hint is saved and restored so other painting is
			// unaffected.
			Object old = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			displayTextLayout.draw(g, displayTextX, textBottomEdge);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, old);
		}
	}

	/** Get the current input handler.
	 * If a message is being displayed, then the handler
	 * that will be used after the message is displayed is returned.
	 * Otherwise, the superclass method for getting the
	 * current input handler is invoked.
	 */
	@Override
	public InputHandler getInputHandler() {
		// While a message shows, the handler installed for the message is hidden and the one to
		// return to is reported.
		if(currentDisplayMessage == null)
			return super.getInputHandler();
		else
			return displayMessageReturnHandler;
	}

	/** Set the input handler to use.
	 * If a message is being displayed, then the handler will
	 * be set as the input handler after the message is no longer visible.
	 * Otherwise, the superclass method for changing the current input handler
	 * is invoked.
	 * Each displayed message has the input handler in effect
	 * before the first message is shown automatically as the return handler.
	 * This can be altered by calling {@link #setInputHandler(InputHandler)}.
	 * @param h the input handler to use.
	 */
	@Override
	public void setInputHandler(InputHandler h) {
		if(currentDisplayMessage == null)
			super.setInputHandler(h);
		else
			displayMessageReturnHandler = h;
	}

	private String currentDisplayMessage = null;
	private InputHandler displayMessageReturnHandler = null;
	private List<String> displayMessageQueue = new LinkedList<String>();
	
	public void displayMessage(String message) {
		if(currentDisplayMessage == null) {
			// Only the first message of a run saves the return handler. Queued messages keep it,
			// and setInputHandler can replace it.
			if(displayMessageReturnHandler == null) displayMessageReturnHandler = getInputHandler();
			doDisplayMessage(message);
		} else {
			// Queued messages are shown in order, each for 2 seconds.
			displayMessageQueue.add(message);
		}
	}
	
	public boolean isDisplayMessageVisible() {
		return currentDisplayMessage != null;
	}
	
	private void doDisplayMessage(String message) {
		currentDisplayMessage = message;
		setDisplayText(message);
		// A Swing Timer fires on the event thread, so the queue and handler are changed there.
		Timer unlockTimer = new Timer(2000,new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(displayMessageQueue.size() > 0) {
					doDisplayMessage(displayMessageQueue.remove(0));
				} else if(currentDisplayMessage != null) {
					currentDisplayMessage = null;
					// currentDisplayMessage is cleared first so setInputHandler installs the saved
					// handler instead of storing it again.
					setInputHandler(displayMessageReturnHandler);
					displayMessageReturnHandler	= null;
				}
			}
		});
		unlockTimer.setRepeats(false);
		// The super call bypasses this class's override, which would otherwise store the
		// DefaultInputHandler as the return handler. It also ends the previous handler and stops
		// its timeout.
		super.setInputHandler(new DefaultInputHandler());
		unlockTimer.start();
	}
	
}
