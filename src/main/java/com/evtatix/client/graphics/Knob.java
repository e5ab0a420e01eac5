package com.evtatix.client.graphics;

import com.evtatix.client.util.Icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;

import javax.swing.Icon;

/**
 * An object representing a control knob on a {@link SimpleInstrument}.  A
 * knob has an image associated with it, as well as an x,y location.  The image
 * will be drawn to the parent canvas with a rotation around the center
 * point of the knob.  The angle of rotation, or <b>theta</b>, will be
 * changed when a drag operation is performed over or beginning over the bounds
 * of the knob.  The <b>clockwise</b> flag records the direction of the last
 * turn.  If the knob uses intervals, then {@link #valueChanged()} will return
 * true when the old value and the current value are in different intervals.
 * <i>Implementation note</i>: Angles are measured from 0 radians pointing up
 * from the center, increasing clockwise on screen to 2 pi (radians) as the
 * angle moves back to 0/2pi.  There are 2 pi radians in a circle.
 */
public class Knob {

	//The image to display
	private Icon image;
	//x,y coordinates of the knob's location
	private float x,y;
	//bounds of the knob
	//(uses x,y coordinates and dimensions of image)
	private Ellipse2D.Float bounds;
	//rotation amount in radians
	protected double theta;
	//intervals for the knob
	//size of interval array is number of divisions
	//first element is interval starting point, which is 0
	//each element stores the radian value of its interval's start point
	protected double[] intervals;
	//flag indicating if the knob is currently being dragged; used internally
	protected boolean dragging = false;
	//the radian value of the knob as the last mouse press/drag position; used internally to convert an x,y into a the angle of a drag action
	//between angles of 0 and 2pi
	protected double lastAngle;
	//identifies whether or not the value of the knob changed since the last drag/press/release operation
	protected boolean valueChanged = false;
	//recorded division number last time a drag/press/release occured
	protected int lastDivision = 0;
	//flag identifying whether the rotation of the knob occured in the clockwise direction
	//this might be wrong since angleDifference assumes a small change in angle
	//between successive drag events
	protected boolean clockwise = true;

	//non-interval based knob constructor
	//this constructor is protected because subclasses should call it, such as
	//a vertically oriented knob implementation
	//the arguments passed to the constructor are explained in the
	//public constructor documentation
	protected Knob(String file, float x, float y) {
		this.image = Icons.getIcon(file);
		this.x = x;
		this.y = y;
		this.theta = 0.0 * Math.PI;
		// The ellipse fits inside the image rectangle, so hitTest ignores the image's corners.
		// Width and height are read only once, here.
		this.bounds = new Ellipse2D.Float(x,y,image.getIconWidth(),image.getIconHeight());
	}

	/**
	 * Constructor for creating a knob with a certain number of intervals.
	 * @param file root name of the knob's image file (see {@link Icons})
	 * @param x the initial x coordinate of this knob on its parent instrument
	 * @param y the initial y coordinate of this knob on its parent instrument
	 * @param intervals the number of intervals this knob has, which must be at least 1
	 */
	public Knob(String file, float x, float y, int intervals) {
		this(file, x, y);
		// Only this constructor fills intervals, and both rotate and getDivision read it.
		createIntervals(intervals);
	}

	/**
	 * Get the x coordinate value.
	 * x coordinates increase positive to the right.
	 */
	public float getX() { return this.x; }

	/**
	 * Get the y coordinate value.
	 */
	public float getY() { return this.y; }

	/** Get the width of the knob. */
	public float getWidth() { return this.image.getIconWidth(); }

	/** Get the height of the knob. */
	public float getHeight() { return this.image.getIconHeight(); }

	/**
	 * Determine if the value of the knob changed as a result of the user interacting
	 * with it just now.
	 * @return true if the knob has been pressed, dragged, or released such that its value
	 * has moved from one interval bound to another since the last call to
	 * {@link #mousePressed(float, float)},
	 * {@link #mouseDragged(float, float)}, or
	 * {@link #mouseReleased(float, float)}; false otherwise
	 */
	public boolean valueChanged() { return this.valueChanged; }

	/**
	 * Determine if the knob was just turned clockwise.  This will only return true
	 * if {@link #valueChanged()} is also true.
	 */
	public boolean turnedClockwise() {
		return valueChanged && clockwise;
	}

	/** Determine if the knob was just turned anti-clockwise.  This will only return true
	 * if {@link #valueChanged()} is also true.
	 */
	public boolean turnedAntiClockwise() {
		return valueChanged && !clockwise;
	}

	/** Rotate this knob by a certain number of units.
	 * This method will set <b>clockwise</b>
	 * to <b>true</b> if <b>amount</b> is greater than 0.  <b>valueChanged</b> is set to <b>true</b>
	 * and {@link #lastDivision} is updated as well.
	 * @param amount amount to turn the knob, which can be positive or negative
	 *  (positive will rotate the knob clockwise)
	 */
	public void rotate(int amount) {
		// One unit is one interval width, so with 8 intervals rotate(-2) turns back by pi/2. An
		// amount of 0 still marks the value as changed and sets clockwise to false.
		double dTheta = 2 * Math.PI / this.intervals.length;
		theta = adjustAngle(theta + (dTheta * amount));
		clockwise = amount > 0;
		valueChanged = true;
		lastDivision = getDivision();
	}

	/**
	 * Initialize intervals
	 * @param numIntervals number of intervals to create, each of size interval = 2*PI/intervals
	 */
	private void createIntervals(int numIntervals) {
		this.intervals = new double[numIntervals];
		double pos = 0.0;
		// For 4 intervals the starts are 0, pi/2, pi and 3pi/2. A negative count throws
		// NegativeArraySizeException when the array is created.
		double dTheta = 2*Math.PI / numIntervals;
		for(int i=0;i<numIntervals;i++) {
			this.intervals[i] = pos;
			pos+=dTheta;
		}
	}

	/**
	 * Test if the knob's bounds contain the given position.
	 * @param x the x coordinate to use in the test
	 * @param y the y coordinate to use in the test
	 * @return true if the test location is within the knob's bounds
	 */
	public boolean hitTest(float x, float y) {
		return this.bounds.contains(x,y);
	}

	/**
	 * Process a mouse press event.  This method is called by {@link SimpleInstrument}.
	 * @param x the x coordinate of the pressed mouse action
	 * @param y the y coordinate of the pressed mouse action
	 */
	public void mousePressed(float x, float y) {
		// A press only records the starting angle and its division, and theta first moves on a
		// drag. valueChanged is cleared so a change from the previous gesture is not reported.
		this.lastAngle = getAngle(x,y);
		this.lastDivision = getDivision();
		this.dragging = true;
		this.valueChanged = false;
	}

	/**
	 * Process a mouse dragged event.  This method is called by {@link SimpleInstrument}.
	 * @param x the x coordinate of the dragged mouse action
	 * @param y the y coordinate of the dragged mouse action
	 */
	public void mouseDragged(float x, float y) {
		double currentAngle = getAngle(x, y);
		double dTheta = angleDifference(lastAngle,currentAngle);
		// theta follows the pointer's change in angle, not its absolute angle, so grabbing the
		// knob anywhere does not make it jump.
		theta = adjustAngle(theta + dTheta);
		lastAngle = currentAngle;
		//record clockwise or not
		clockwise = dTheta > 0.0f;
		int div = getDivision();
		// Only a move into another division counts as a change, so small drags inside one interval
		// report nothing.
		valueChanged = (div != lastDivision);
		lastDivision = div;
	}

	/**
	 * Get the current division number.
	 * For example, if intervals were a repeating pattern of name1,name2,name3 then
	 * this method would return the 0-based number of the current interval, i.e., 1 for name2.
	 */
	public int getDivision() {
		// The division comes from theta, the angle the knob is drawn at, not from the pointer's
		// angle. With 4 intervals a theta of 1.0 first meets start pi/2 at i=1 and returns 0. An
		// angle equal to a start counts in the lower interval, and anything past the last start
		// returns the last index. One interval always gives 0.
		for(int i=1;i<this.intervals.length;i++)
			if(this.intervals[i] >= this.theta)
				return i - 1;
		return this.intervals.length - 1;
	}

	/**
	 * Process a mouse release event.  This method is called by {@link SimpleInstrument}.
	 * @param x the x coordinate of the released mouse action
	 * @param y the y coordinate of the released mouse action
	 */
	public void mouseReleased(float x, float y) {
		// The release point is applied as a final drag, so the last movement counts before
		// dragging is cleared.
		mouseDragged(x,y);
		this.dragging = false;
	}

	/**
	 * Adjust the given angle value to make it fall
	 * between 0 and 2 * Math.PI, treating it as the coterminal value between
	 * 0 and 2 * Math.PI.
	 */
	protected double adjustAngle(double theta) {
		// Only one turn is added or removed, so the input must lie between -2pi and 4pi. Exactly
		// 2pi is kept as 2pi.
		if(theta < 0.0d) theta += 2.0d * Math.PI;
		else if(theta > 2.0d * Math.PI) theta -= 2.0d * Math.PI;
		return theta;
	}

    /** Find the change in angle as measured between two angle values,
     * where both angle values are between 0 and 2 * Math.PI and the
     * difference will be between -Math.PI and Math.PI. */
    protected double angleDifference(double previous, double current) {
    	double dTheta = current - previous;
    	// A jump across the 0/2pi line is read the short way round. From 6.2 to 0.1 the raw
    	// difference is -6.1, which is returned as about +0.18, a small clockwise turn. A change
    	// of exactly pi is kept as +pi.
    	if(dTheta > Math.PI) return dTheta - 2.0f * Math.PI;
    	else if(dTheta < -Math.PI) return dTheta + 2.0f * Math.PI;
    	else return dTheta;
    }

	/**
	 * Convert an x,y coordinate to a radian value angle between 0 and 2*PI.
	 * This method uses only the x,y coordinate values and comes up with
	 * a positive radian value of the angle of the coordinate, relative
	 * to the center point of the knob.  This method could be called with
	 * any x,y coordinate value, including coordinates outside the knob's
	 * <b>bounds</b>.
	 * @param x the x coordinate to consider
	 * @param y the y coordinate to consider
	 * @return a radian value angle between 0 and 2*PI, representing the angle
	 * of the test location, relative to the center of the knob
	 */
	protected double getAngle(float x, float y) {
		// Shift the point to the knob's center and flip y, since screen y grows downward, so y is
		// positive above the center.
		x = x - this.x - (this.bounds.width/2.0f);
		y = -y + this.y + (this.bounds.height/2.0f);
		// Passing (x, y) to atan2 measures from straight up, turning clockwise. A point right of
		// center gives pi/2 and one below gives pi. One to the left gives -pi/2, which becomes
		// 3pi/2.
		double d = Math.atan2(x, y);
        if(d < 0) d += (2 * Math.PI);
		return d;
	}

	/** Check if this knob is currently being dragged.
	 * This method will be <b>true</b> if the knob is currently
	 * in use; to set this, the knob should be pressed and
	 * later released.
	 */
	public boolean isDragging() {
		return this.dragging;
	}

	/** Get the theta value associated with the
	 * current position of the knob.
	 * @return a radian value between 0 and 2*PI
	 */
	public double getTheta() {
		return this.theta;
	}

	/**
	 * Called by {@link SimpleInstrument} to paint the knob on the instrument's canvas graphics.
	 * @param g2 graphics handle to paint the knob on
	 */
	public void paint(Graphics2D g2) {
		AffineTransform t = new AffineTransform();
		// Move to the knob's center, rotate there, then shift back by half the size so the image
		// turns around its own center. Changing this order moves the pivot to a corner.
		t.translate(x + bounds.width/2.0f,y + bounds.height/2.0f);
		t.rotate(getTheta());
		t.translate(-bounds.width/2.0f,-bounds.height/2.0f);
		g2.transform(t);
		image.paintIcon(null,g2,0,0);
		// Rotation and translations can always be inverted, so the catch is never reached.
		// Applying the inverse returns g2 to its previous transform for the painting that follows.
		try { t.invert(); } catch(NoninvertibleTransformException e) { }
		g2.transform(t);
	}

}
