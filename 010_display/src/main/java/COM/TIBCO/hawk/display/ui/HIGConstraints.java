package COM.TIBCO.hawk.display.ui;

/**
 * Place of a component in a HIGLayout: row and column (from 1) and how many columns and rows it
 * spans.
 */
public class HIGConstraints implements Cloneable
{
	static final String CNAME = HIGConstraints.class.getName();

	int row = 1;
	int column = 1;
	int width = 1;
	int height = 1;

	/**
	 * Answers a copy holding the given row, column, width and height, so one instance can place
	 * several components.
	 */
	public HIGConstraints rcwh(int r, int c, int w, int h)
	{
		// This instance is left unchanged, so it can serve as a shared template.
		HIGConstraints answer = new HIGConstraints();
		answer.row = r;
		answer.column = c;
		answer.width = w;
		answer.height = h;
		return answer;
	}
}
