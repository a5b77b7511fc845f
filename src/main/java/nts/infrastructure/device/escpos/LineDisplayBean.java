/*
 * Holds line display values as a mutable bean that extends POSDeviceBean. Each private field is
 * read and written through its own getter and setter, with no validation, conversion or side
 * effect. A caller fills the bean with setters, and other code reads the values back with getters.
 * The fields are independent, so setting one never changes another, and unset fields keep the Java
 * defaults of 0, false or null.
 */
package nts.infrastructure.device.escpos;

public class LineDisplayBean extends POSDeviceBean {
	/**
	 * capBlink is an int while capBlinkRate beside it is a boolean, so capBlink can carry more
	 * than a yes or no. The bean stores whatever int it is given.
	 */
	private int capBlink;
	private boolean capBitmap;
	private boolean capBlinkRate;
	private boolean capBrightness;
	/**
	 * capCharacterSet, capCursorType, capReadBack and capReverse are ints like capBlink, while the
	 * other cap fields only take true or false.
	 */
	private int capCharacterSet;
	private int capCursorType;
	private boolean capCustomGlyph;
	private boolean capDescriptor;
	private boolean capHMarquee;
	private boolean capICharWait;
	private boolean capMapCharacterSet;
	private int capReadBack;
	private int capReverse;
	private boolean capScreenMode;
	private boolean capVMarquee;
	/**
	 * None of the fields without the cap prefix is checked against the cap fields. For example, a
	 * false capBlinkRate does not stop blinkRate from being set.
	 */
	private int blinkRate;
	private int characterSet;
	/**
	 * characterSetList, customGlyphList and screenModeList are each one String, null until set.
	 * Any list structure inside them is left to the code that writes and reads them.
	 */
	private String characterSetList;
	/**
	 * columns and rows are stored apart from deviceColumns and deviceRows, and setting one pair
	 * leaves the other unchanged.
	 */
	private int columns;
	private int currentWindow;
	/**
	 * cursorColumn and cursorRow are not bounded by columns or rows: with columns at 20,
	 * setCursorColumn(25) still stores 25.
	 */
	private int cursorColumn;
	private int cursorRow;
	private int cursorType;
	private boolean cursorUpdate;
	private String customGlyphList;
	private int deviceBrightness;
	private int deviceColumns;
	private int deviceDescriptors;
	private int deviceRows;
	private int deviceWindows;
	private int glyphHeight;
	private int glyphWidth;
	private int interCharacterWait;
	private boolean mapCharacterSet;
	private int marqueeFormat;
	private int marqueeRepeatWait;
	private int marqueeType;
	private int marqueeUnitWait;
	/**
	 * maximumX and maximumY are not derived from glyphWidth, glyphHeight or the characterFont
	 * fields; each keeps only what its own setter was given.
	 */
	private int maximumX;
	private int maximumY;
	private int rows;
	private int screenMode;
	private String screenModeList;
	private int characterFontX;
	private int characterFontY;

	public int getCapBlink() {
		return capBlink;
	}

	/**
	 * Each setter overwrites its field and fires no change event, so nothing else is told of the
	 * new value.
	 */
	public void setCapBlink(int capBlink) {
		this.capBlink = capBlink;
	}

	/**
	 * Boolean properties here are read with get rather than is, which the JavaBeans naming rules
	 * also accept for a boolean getter.
	 */
	public boolean getCapBitmap() {
		return capBitmap;
	}

	public void setCapBitmap(boolean capBitmap) {
		this.capBitmap = capBitmap;
	}

	public boolean getCapBlinkRate() {
		return capBlinkRate;
	}

	public void setCapBlinkRate(boolean capBlinkRate) {
		this.capBlinkRate = capBlinkRate;
	}

	public boolean getCapBrightness() {
		return capBrightness;
	}

	public void setCapBrightness(boolean capBrightness) {
		this.capBrightness = capBrightness;
	}

	public int getCapCharacterSet() {
		return capCharacterSet;
	}

	public void setCapCharacterSet(int capCharacterSet) {
		this.capCharacterSet = capCharacterSet;
	}

	public int getCapCursorType() {
		return capCursorType;
	}

	public void setCapCursorType(int capCursorType) {
		this.capCursorType = capCursorType;
	}

	public boolean getCapCustomGlyph() {
		return capCustomGlyph;
	}

	public void setCapCustomGlyph(boolean capCustomGlyph) {
		this.capCustomGlyph = capCustomGlyph;
	}

	public boolean getCapDescriptor() {
		return capDescriptor;
	}

	public void setCapDescriptor(boolean capDescriptor) {
		this.capDescriptor = capDescriptor;
	}

	public boolean getCapHMarquee() {
		return capHMarquee;
	}

	public void setCapHMarquee(boolean capHMarquee) {
		this.capHMarquee = capHMarquee;
	}

	public boolean getCapICharWait() {
		return capICharWait;
	}

	public void setCapICharWait(boolean capICharWait) {
		this.capICharWait = capICharWait;
	}

	public boolean getCapMapCharacterSet() {
		return capMapCharacterSet;
	}

	public void setCapMapCharacterSet(boolean capMapCharacterSet) {
		this.capMapCharacterSet = capMapCharacterSet;
	}

	public int getCapReadBack() {
		return capReadBack;
	}

	public void setCapReadBack(int capReadBack) {
		this.capReadBack = capReadBack;
	}

	public int getCapReverse() {
		return capReverse;
	}

	public void setCapReverse(int capReverse) {
		this.capReverse = capReverse;
	}

	public boolean getCapScreenMode() {
		return capScreenMode;
	}

	public void setCapScreenMode(boolean capScreenMode) {
		this.capScreenMode = capScreenMode;
	}

	public boolean getCapVMarquee() {
		return capVMarquee;
	}

	public void setCapVMarquee(boolean capVMarquee) {
		this.capVMarquee = capVMarquee;
	}

	public int getBlinkRate() {
		return blinkRate;
	}

	public void setBlinkRate(int blinkRate) {
		this.blinkRate = blinkRate;
	}

	public int getCharacterSet() {
		return characterSet;
	}

	public void setCharacterSet(int characterSet) {
		this.characterSet = characterSet;
	}

	public String getCharacterSetList() {
		return characterSetList;
	}

	public void setCharacterSetList(String characterSetList) {
		this.characterSetList = characterSetList;
	}

	public int getColumns() {
		return columns;
	}

	/**
	 * Zero and negative column counts are stored as given.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getCurrentWindow() {
		return currentWindow;
	}

	/**
	 * currentWindow is not compared with deviceWindows, so any window number is kept.
	 */
	public void setCurrentWindow(int currentWindow) {
		this.currentWindow = currentWindow;
	}

	public int getCursorColumn() {
		return cursorColumn;
	}

	public void setCursorColumn(int cursorColumn) {
		this.cursorColumn = cursorColumn;
	}

	public int getCursorRow() {
		return cursorRow;
	}

	public void setCursorRow(int cursorRow) {
		this.cursorRow = cursorRow;
	}

	public int getCursorType() {
		return cursorType;
	}

	public void setCursorType(int cursorType) {
		this.cursorType = cursorType;
	}

	public boolean getCursorUpdate() {
		return cursorUpdate;
	}

	public void setCursorUpdate(boolean cursorUpdate) {
		this.cursorUpdate = cursorUpdate;
	}

	public String getCustomGlyphList() {
		return customGlyphList;
	}

	public void setCustomGlyphList(String customGlyphList) {
		this.customGlyphList = customGlyphList;
	}

	public int getDeviceBrightness() {
		return deviceBrightness;
	}

	public void setDeviceBrightness(int deviceBrightness) {
		this.deviceBrightness = deviceBrightness;
	}

	public int getDeviceColumns() {
		return deviceColumns;
	}

	public void setDeviceColumns(int deviceColumns) {
		this.deviceColumns = deviceColumns;
	}

	public int getDeviceDescriptors() {
		return deviceDescriptors;
	}

	public void setDeviceDescriptors(int deviceDescriptors) {
		this.deviceDescriptors = deviceDescriptors;
	}

	public int getDeviceRows() {
		return deviceRows;
	}

	public void setDeviceRows(int deviceRows) {
		this.deviceRows = deviceRows;
	}

	public int getDeviceWindows() {
		return deviceWindows;
	}

	public void setDeviceWindows(int deviceWindows) {
		this.deviceWindows = deviceWindows;
	}

	public int getGlyphHeight() {
		return glyphHeight;
	}

	public void setGlyphHeight(int glyphHeight) {
		this.glyphHeight = glyphHeight;
	}

	public int getGlyphWidth() {
		return glyphWidth;
	}

	public void setGlyphWidth(int glyphWidth) {
		this.glyphWidth = glyphWidth;
	}

	public int getInterCharacterWait() {
		return interCharacterWait;
	}

	/**
	 * Any int is kept, including a negative wait, and the value is not scaled.
	 */
	public void setInterCharacterWait(int interCharacterWait) {
		this.interCharacterWait = interCharacterWait;
	}

	public boolean getMapCharacterSet() {
		return mapCharacterSet;
	}

	public void setMapCharacterSet(boolean mapCharacterSet) {
		this.mapCharacterSet = mapCharacterSet;
	}

	public int getMarqueeFormat() {
		return marqueeFormat;
	}

	/**
	 * The four marquee fields are set one at a time, so changing marqueeType alone leaves the
	 * format and both waits as they were.
	 */
	public void setMarqueeFormat(int marqueeFormat) {
		this.marqueeFormat = marqueeFormat;
	}

	public int getMarqueeRepeatWait() {
		return marqueeRepeatWait;
	}

	public void setMarqueeRepeatWait(int marqueeRepeatWait) {
		this.marqueeRepeatWait = marqueeRepeatWait;
	}

	public int getMarqueeType() {
		return marqueeType;
	}

	public void setMarqueeType(int marqueeType) {
		this.marqueeType = marqueeType;
	}

	public int getMarqueeUnitWait() {
		return marqueeUnitWait;
	}

	public void setMarqueeUnitWait(int marqueeUnitWait) {
		this.marqueeUnitWait = marqueeUnitWait;
	}

	public int getMaximumX() {
		return maximumX;
	}

	public void setMaximumX(int maximumX) {
		this.maximumX = maximumX;
	}

	public int getMaximumY() {
		return maximumY;
	}

	public void setMaximumY(int maximumY) {
		this.maximumY = maximumY;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getScreenMode() {
		return screenMode;
	}

	/**
	 * screenMode is not checked against screenModeList; the two are only stored side by side.
	 */
	public void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
	}

	public String getScreenModeList() {
		return screenModeList;
	}

	public void setScreenModeList(String screenModeList) {
		this.screenModeList = screenModeList;
	}

	public int getCharacterFontX() {
		return characterFontX;
	}

	public void setCharacterFontX(int characterFontX) {
		this.characterFontX = characterFontX;
	}

	public int getCharacterFontY() {
		return characterFontY;
	}

	/**
	 * Like setCharacterFontX, this changes only its own field. Updating both takes two calls, and
	 * a reader between them sees the new X with the old Y.
	 */
	public void setCharacterFontY(int characterFontY) {
		this.characterFontY = characterFontY;
	}

}
