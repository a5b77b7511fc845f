package nts.infrastructure.device.escpos;

import jpos.JposConst;
import jpos.JposException;

public class LineDisplayWindow {
	/*########## Datafields ##################################################*/

	/** ..FullText.. contains the data which will be printed on the display **/
	protected char[][] FullText;
	/** ..DisplayedText.. contains the current content of the display **/
	protected char[][] DisplayedText;
	/** ..viewportRow.. represents the current position of the virtual window **/
	protected int viewportRow;
	/** ..viewportColumn.. represents the current position of the virtual window **/
	protected int viewportColumn;
	/** ..viewportHeight.. height of the physical display. Must be <= windowHeight **/
	protected int viewportHeight;
	/** ..viewportWidth.. width of the physical display. Must be <= windowWidth **/
	protected int viewportWidth;
	/** ..windowHeight.. tells how high the virtual display window is **/
	protected int windowHeight;
	/** ..windowWidth.. tells how wide the virtual display window is **/
	protected int windowWidth;

	/*########## Core methods ################################################*/

	/**
	 * Constructor.
	 *
	 * @param viewportColumn Column of the physical display
	 * @param viewportRow Row of the physical display
	 * @param viewportWidth Screen width of physical display
	 * @param viewportHeight Screen height of physical display
	 * @param windowWidth Width of FullText
	 * @param windowHeight Height of FullText
	 */
	public LineDisplayWindow(int viewportColumn, int viewportRow, int viewportWidth,
							 int viewportHeight, int windowWidth, int windowHeight) {
		this.viewportRow = viewportRow;
		this.viewportColumn = viewportColumn;
		this.viewportHeight = viewportHeight;
		this.viewportWidth = viewportWidth;
		this.windowHeight = windowHeight;
		this.windowWidth = windowWidth;
		FullText = new char[windowHeight][windowWidth];
		DisplayedText = new char[viewportHeight][viewportWidth];
	}

	/*########## My methods #################################################*/

	/**
	 * Returns the text that is currently written on the physical display
	 *
	 * @return Displayed Data
	 */
	public String getDisplayedText() {
		String printData = "";

		for (int i = 0; i < DisplayedText.length; i++) {
			for (int j = 0; j < DisplayedText[i].length; j++) {
				printData += DisplayedText[i][j];
			}
		}
		return printData;
	}

	/**
	 * Returns the text that is currently written on the virtual window
	 *
	 * @return Window data
	 */
	public String getFullText() {
		String printData = "";

		for (int i = 0; i < FullText.length; i++) {
			for (int j = 0; j < FullText[i].length; j++) {
				printData += FullText[i][j];
			}
		}
		return printData;
	}

	/**
	 * Clears the physical display
	 */
	public void setEmptyDisplayedText() {
		for (int i = 0; i < DisplayedText.length; i++) {
			for (int j = 0; j < DisplayedText[i].length; j++) {
				DisplayedText[i][j] = ' ';
			}
		}
	}

	/**
	 * Clears the virtual window
	 */
	public void setEmptyFullText() {
		for (int i = 0; i < FullText.length; i++) {
			for (int j = 0; j < FullText[i].length; j++) {
				FullText[i][j] = ' ';
			}
		}
	}

	/**
	 * Checks if the physical display is empty
	 *
	 * @return true if the display is empty. Otherwise false
	 */
	public boolean displayedTextIsEmpty() {
		boolean isEmpty = true;
		for (int i = 0; i < DisplayedText.length; i++) {
			for (int j = 0; j < DisplayedText[i].length; j++) {
				if (DisplayedText[i][j] != '\u0000' && DisplayedText[i][j] != ' ') {
					isEmpty = false;
				}
			}
		}
		return isEmpty;
	}

	/** Checks if the virtual window is empty
	 *
	 * @return true if the virtual window is empty. Otherwise false
	 */
	public boolean fullTextIsEmpty() {
		boolean isEmpty = true;
		for (int i = 0; i < FullText.length; i++) {
			for (int j = 0; j < FullText[i].length; j++) {
				if (FullText[i][j] != '\u0000' && FullText[i][j] != ' ') {
					isEmpty = false;
				}
			}
		}
		return isEmpty;
	}

	/**
	 * Appends the given text starting at the first empty space of the virtual window
	 *
	 * @param data Text to append
	 * @throws JposException
	 */
	public void append(String data) throws JposException {

		int num = 0;
		search:
		for (int i = 0; i < FullText.length; i++) {
			for (int j = 0; j < FullText[i].length; j++) {
				if ((FullText[i][j] == ' ' || FullText[i][j] == '\u0000')
						&& num < data.length()) {
					appendAt(i, j, data);
					break search;
				}
			}
		}

		setDisplayedTextFromFullText();
	}

	/**
	 * Appends text from the given cursor position
	 *
	 * @param x X-Index of position
	 * @param y Y-Index of position
	 * @param data Text to append
	 * @throws JposException
	 */
	public void appendAt(int x, int y, String data) throws JposException {

		int num = 0;
		for (int i = x; i < FullText.length; i++) {
			for (int j = y; j < FullText[i].length; j++) {
				if (num < data.length()) {

					FullText[i][j] = data.charAt(num);
					num++;
					if (j == FullText[i].length - 1 && num < data.length()) {
						j = -1;
						i = i+1;
						if (i == FullText.length) {
							i = 0;
						}
					}

				}
			}
		}
		setDisplayedTextFromFullText();
	}

	/** Copies the virtual window content into the displayed text <br>
	 * This method should be called after changing the content of the virtual window
	 */
	public void setDisplayedTextFromFullText() {
		for (int i = 0; i < DisplayedText.length; i++) {
			for (int j = 0; j < DisplayedText[i].length; j++) {
				if(i<FullText.length && j<FullText[i].length)
					DisplayedText[i][j] = FullText[i][j];
			}
		}
	}

	/** Fills the virtual window row by row with the given data
	 *
	 * @param data The data to write into the window
	 */
	public void setWindowData(String data) {

		for (int i = 0; i < FullText.length; i++) {
			for (int j = 0; j < FullText[i].length; j++) {
				if (j + FullText[i].length * i < data.length()) {
					FullText[i][j] = data.charAt(j + FullText[i].length * i);

				}
			}
		}
		setDisplayedTextFromFullText();
	}

	/** Clears one row in the virtual window <br>
	 * Throws a JposException if the row index param is bigger than the windows row count
	 *
	 * @param row Row to clear
	 * @throws JposException
	 */
	public void clearOneRow(int row) throws JposException {
		if (row >= FullText.length) {
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Param row is too big!");
		}
		for (int i = 0; i < FullText[row].length; i++) {
			FullText[row][i] = ' ';

		}
	}
}
