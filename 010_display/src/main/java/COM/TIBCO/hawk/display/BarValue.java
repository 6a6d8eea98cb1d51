package COM.TIBCO.hawk.display;

import java.awt.Color;

/**
 * A class that encapsulates the value and the color of a HawkDisplyNodePane bar charts.
 *
 *
 */
public class BarValue
{
	static final String CNAME = BarValue.class.getName();

	/**
	 * Package-private fields, read directly by the chart code in this package.
	 */
	int value;
	Color color;

	/**
	     * Creates a BarValue object 
	 * @param value the value displayed on a bar chart
	 * @param color the color of the bar chart
	 */
	public BarValue(int value, Color color)
	{
		this.value = value;
		this.color = color;
	}
}
