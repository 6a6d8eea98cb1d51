/*
 * Paints an arrow on an owner-drawn button. It can point up, down, left or right, or point left or
 * right with a bar beside it for FIRST and LAST. drawButton works out a start point from the
 * button's size and passes it to drawTriangle, which fills the triangle one line at a time.
 * isEnabled picks which of the two colours is used, and each setter calls repaint so the change
 * shows.
 */
package COM.TIBCO.hawk.display.ui.timeedit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

/*
	An Encapsulation of a window that has an arrow painted on it.
	Can be set for any orientation, and set disabled (dark gray) or enabled (black).
*/
public class Arrow extends OwnerDrawnButton implements Serializable
{
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final int FIRST = 5;
	public static final int LAST = 6;

	public Color m_cEnabled = Color.black;
	public Color m_cDisabled = Color.darkGray;

	int m_nOrientation;

	public Arrow()
	{
		this(LEFT);
		
	}

	public Arrow( int orient )
	{
		super( new Integer(orient) );
		m_nOrientation = orient;
	}

	public void setOrientation( int orient )
	{
		m_nOrientation = orient;
		repaint();
	}

	public int getOrientation()
	{
		return m_nOrientation;
	}

	public void setArrowColor( Color color )
	{
		m_cEnabled = color;
		repaint();
	}
	
	public Color getArrowColor()
	{
		return m_cEnabled;
	}

	public void setDisableArrowColor( Color color )
	{
		m_cDisabled = color;
		repaint();
	}
	
	public Color getDisableArrowColor()
	{
		return m_cDisabled;
	}

	public void drawButton( Graphics g, boolean pushed )
	{
		Dimension d = super.getSize();

		// Each triangle is half the button height across its base and a quarter of the height
		// deep. An orientation outside 1 to 6 paints nothing.
		switch ( m_nOrientation )
		{
		case UP:
			drawTriangle( g, d.width/2 - d.height/4, d.height*5/8, d.height/4, UP, isEnabled() );
			break;
		case DOWN:
			drawTriangle( g, d.width/2 - d.height/4, d.height*3/8, d.height/4, DOWN, isEnabled() );
			break;
		case LEFT:
			drawTriangle( g, d.width/2 + d.height/8, d.height/4, d.height/4, LEFT, isEnabled() );
			break;
		case RIGHT:
			drawTriangle( g, d.width/2 - d.height/8, d.height/4, d.height/4, RIGHT, isEnabled() );
			break;
		case FIRST:
			drawTriangle( g, d.width/2 - 1, d.height/4, d.height/4, LEFT, isEnabled() );
			if ( isEnabled() )
				g.setColor( m_cEnabled );
			else
				g.setColor( m_cDisabled );
			// Draws a 3-pixel-wide bar, half the button height tall, just to the right of the left
			// triangle's base column.
			g.fillRect( d.width/2 + 2 , d.height/4, 3, d.height/2 );
			break;
		case LAST:
			drawTriangle( g, d.width/2 + 1, d.height/4, d.height/4, RIGHT, isEnabled() );
			if ( isEnabled() )
				g.setColor( m_cEnabled );
			else
				g.setColor( m_cDisabled );
			g.fillRect( d.width/2 - 4 , d.height/4, 3, d.height/2 );
			break;
		}
	}


	private void drawTriangle( Graphics g, int x, int y, int size, 
		int orient, boolean enabled )
	{
		if ( enabled )
			g.setColor( m_cEnabled );
		else
			g.setColor( m_cDisabled );

		// Each pass draws one line two pixels shorter than the one before, from the base towards
		// the tip. For UP with size 4, row y runs from x to x+7 and row y-3 from x+3 to x+4.
		for ( int i=0; i<size; i++ )
			switch ( orient )
			{
			case UP:
				g.drawLine( x + i, y - i, x + 2*size - i - 1, y - i );
				break;
			case DOWN:
				g.drawLine( x + i, y + i, x + 2*size - i - 1, y + i );
				break;
			case LEFT:
				// The longest line is at column x and the lines step left, so the tip points left.
				g.drawLine( x - i, y + i, x - i, y + 2*size - i - 1 );
				break;
			case RIGHT:
				g.drawLine( x + i, y + i, x + i, y + 2*size - i - 1 );
				break;
			}
	}
}
