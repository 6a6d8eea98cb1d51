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

	/**
	 * The count entries of values that are not null, in their order.
	 */
	static BarValue[] nonNull(BarValue[] values, int count)
	{
		BarValue[] packed = new BarValue[count];
		int j = 0;
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				packed[j++] = values[i];
		return packed;
	}
}
