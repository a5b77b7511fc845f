package nts.infrastructure.device.escpos;

import java.io.IOException;
import java.util.ArrayList;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService113;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the POS Device interface Line Display. (1.13)
 */
public class LineDisplayService extends POSDevice implements LineDisplayService113 {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(LineDisplayService.class);

	/** The thread. */
	private MarqueeThread thread;

	/** The marquee text. */
	private String marqueeText;

	/** The character font X. */
	private int characterFontX;

	/** The character font Y. */
	private int characterFontY;

	/** The windows. */
	private ArrayList<LineDisplayWindow> windows;

	/** The cap blink. */
	private int capBlink;

	/** The cap bitmap. */
	private boolean capBitmap;

	/** The cap blink rate. */
	private boolean capBlinkRate;

	/** The cap brightness. */
	private boolean capBrightness;

	/** The cap character set. */
	private int capCharacterSet;

	/** The cap cursor type. */
	private int capCursorType;

	/** The cap custom glyph. */
	private boolean capCustomGlyph;

	/** The cap descriptor. */
	private boolean capDescriptor;

	/** The cap H marquee. */
	private boolean capHMarquee;

	/** The cap I char wait. */
	private boolean capICharWait;

	/** The cap map character set. */
	private boolean capMapCharacterSet;

	/** The cap read back. */
	private int capReadBack;

	/** The cap reverse. */
	private int capReverse;

	/** The cap screen mode. */
	private boolean capScreenMode;

	/** The cap V marquee. */
	private boolean capVMarquee;

	/** The blink rate. */
	private int blinkRate;

	/** The character set. */
	private int characterSet;

	/** The character set list. */
	private String characterSetList;

	/** The columns. */
	private int columns;

	/** The current window. */
	private int currentWindow;

	/** The cursor column. */
	private int cursorColumn;

	/** The cursor row. */
	private int cursorRow;

	/** The cursor type. */
	private int cursorType;

	/** The cursor update. */
	private boolean cursorUpdate;

	/** The custom glyph list. */
	private String customGlyphList;

	/** The device brightness. */
	private int deviceBrightness;

	/** The device columns. */
	private int deviceColumns;

	/** The device descriptors. */
	private int deviceDescriptors;

	/** The device rows. */
	private int deviceRows;

	/** The device windows. */
	private int deviceWindows;

	/** The glyph height. */
	private int glyphHeight;

	/** The glyph width. */
	private int glyphWidth;

	/** The inter character wait. */
	private int interCharacterWait;

	/** The map character set. */
	private boolean mapCharacterSet;

	/** The marquee format. */
	private int marqueeFormat;

	/** The marquee repeat wait. */
	private int marqueeRepeatWait;

	/** The marquee type. */
	private int marqueeType;

	/** The marquee unit wait. */
	private int marqueeUnitWait;

	/** The maximum X. */
	private int maximumX;

	/** The maximum Y. */
	private int maximumY;

	/** The rows. */
	private int rows;

	/** The screen mode. */
	private int screenMode;

	/** The screen mode list. */
	private String screenModeList;

	/**
	 * Only hands the configuration to POSDevice; device state is loaded in open. The error codes
	 * used throughout are JposConst values: 103 not claimed, 105 disabled, 106 illegal, 111
	 * failure.
	 */
	public LineDisplayService(POSDeviceBean configuration) throws IOException {
		super(configuration);
	}

	/**
	 * Returns whether the Compare Firmware Version method is supported.
	 * 
	 * @return Compare Firmware Version is supported.
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException {
		return this.capCompareFirmwareVersion;
	}

	/**
	 * Returns whether the Update Firmware method is supported.
	 * 
	 * @return Update Firmware is supported.
	 */
	public boolean getCapUpdateFirmware() throws JposException {
		return this.capUpdateFirmware;
	}

	/**
	 * Compares the firmware version of the device.
	 * 
	 * @param firmwareFileName
	 *            Name of the firmware file.
	 * @param result
	 *            Result of the comparison.
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		// Not supported by this device
		if (!this.capCompareFirmwareVersion)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Compare Firmware Version is not supported!");
	}

	/**
	 * Updates the firmware of the device.
	 * 
	 * @param firmwareFileName
	 *            Name of the firmware file.
	 */
	public void updateFirmware(String firmwareFileName) throws JposException {

		// Not supported by this device
		if (!this.capUpdateFirmware)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Firmware is not supported!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Updating Firmware is not supported!");
	}

	/**
	 * Returns whether the Statistic Reporting methods are supported.
	 * 
	 * @return Statistic Reporting methods are supported.
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		return this.capStatisticsReporting;
	}

	/**
	 * Returns whether the Update Statistic methods are supported.
	 * 
	 * @return Update Statistic methods are supported.
	 */
	public boolean getCapUpdateStatistics() throws JposException {
		return this.capUpdateStatistics;
	}

	/**
	 * Resets the specified statistics to 0 (zero).
	 * 
	 * @param statisticsBuffer
	 *            Empty string("").
	 */
	public void resetStatistics(String statisticsBuffer) throws JposException {
		// Statistics Reporting or Updating Statistics not supported
		if (!this.getCapStatisticsReporting() || !this.getCapUpdateStatistics())
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"CapStatisticsReporting or CapUpdateStatistics is false");

		// Resetting Statistics not supported
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Resetting Statistics is not supported!");

	}

	/**
	 * Retrieves general usage Statistics of the device.
	 * 
	 * @param statisticsBuffer
	 *            Statistics of the device.
	 */
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		// Retrieving Statistics not supported
		if (!this.getCapStatisticsReporting())
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"CapStatisticsReporting or CapUpdateStatistics is false");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Retrieving Statistics is not supported!");
	}

	/**
	 * Updates the statistics of the device.
	 * 
	 * @param statisticsBuffer
	 *            Statistics of the device.
	 */
	public void updateStatistics(String statisticsBuffer) throws JposException {
		// Updating Statistics not supported
		if (!this.capUpdateStatistics)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Statistics is not supported!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Updating Statistics is not supported!");
	}

	/**
	 * Returns whether bitmaps are supported.
	 * 
	 * @return Bitmaps are supported.
	 */
	public boolean getCapBitmap() throws JposException {
		return this.capBitmap;
	}

	/**
	 * @return capScreenMode
	 */
	public boolean getCapScreenMode() throws JposException {
		return this.capScreenMode;
	}

	/**
	 * @return capMapCharacterSet
	 */
	public boolean getCapMapCharacterSet() throws JposException {
		return this.capMapCharacterSet;
	}

	/**
	 * @return mapCharacterSet
	 */
	public boolean getMapCharacterSet() throws JposException {
		return this.mapCharacterSet;
	}

	/**
	 * @param mapCharacterSet
	 */
	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
		this.mapCharacterSet = mapCharacterSet;
	}

	/**
	 * @return maximumX
	 */
	public int getMaximumX() throws JposException {
		return this.maximumX;
	}

	/**
	 * @return maximumY
	 */
	public int getMaximumY() throws JposException {
		return this.maximumY;
	}

	/**
	 * @return screenMode
	 */
	public int getScreenMode() throws JposException {
		if (!this.getDeviceEnabled())
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");

		return this.screenMode;
	}

	/**
	 * @param screenMode
	 */
	public void setScreenMode(int screenMode) throws JposException {
		// Not claimed
		if (!this.claimed)
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device must be claimed!");
		// Enabled
		else if (this.deviceEnabled)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device has to be disabled!");
		// Capability not supported
		else if (!this.capScreenMode)
			if (screenMode != 0)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Only a zero is allowed if capSreenMode false!");

		// Reached only when claimed and disabled. Without capScreenMode, only 0 gets this far.
		String[] arr;

		// screenModeList entries are separated by ", " and written as rows x columns, for example
		// "2x20, 4x20". screenMode indexes this list.
		arr = this.screenModeList.split(", ");

		// Valid indexes run from 0 to entries-1, so two entries allow 0 or 1.
		if (screenMode < 0 || screenMode > (arr.length - 1)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param screenMode is out of range!");
		}

		String sMode = arr[screenMode];
		this.screenMode = screenMode;

		String[] rowCol = sMode.split("x");

		// Index 1 of "4x20" gives deviceRows 4 and deviceColumns 20.
		this.deviceRows = Integer.parseInt(rowCol[0]);
		this.deviceColumns = Integer.parseInt(rowCol[1]);

		// Pixel limits follow the new size. A font width of 5 and 20 columns give a maximumX of
		// 100.
		this.maximumX = this.characterFontX * this.deviceColumns;
		this.maximumY = this.characterFontY * this.deviceRows;
	}

	/**
	 * @return screenModeList
	 */
	public String getScreenModeList() throws JposException {
		return this.screenModeList;
	}

	/**
	 * Displays a stored bitmap in the specified location
	 * 
	 * @param fileName
	 * @param width
	 * @param alignmentX
	 * @param alignmentY
	 */
	public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {

		// Not supported by this device
		if (!this.capBitmap)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmaps are not supported!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmaps are not supported!");
	}

	/**
	 * Stores and displays a bitmap in the specified location.
	 * 
	 * @param bitmapNumber
	 * @param fileName
	 * @param width
	 * @param alignmentX
	 * @param alignmentY
	 */
	public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY)
			throws JposException {

		// Not supported by this device
		if (!this.capBitmap)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmaps are not supported!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmaps are not supported!");
	}

	/**
	 * Returns whether Blink Rate setting is supported.
	 */
	public boolean getCapBlinkRate() throws JposException {
		return this.capBlinkRate;
	}

	/**
	 * @return capCursorType
	 */
	public int getCapCursorType() throws JposException {
		return this.capCursorType;
	}

	/**
	 * @return capCustomGlyph
	 */
	public boolean getCapCustomGlyph() throws JposException {
		return this.capCustomGlyph;
	}

	/**
	 * @return capReadBack
	 */
	public int getCapReadBack() throws JposException {
		return this.capReadBack;
	}

	/**
	 * @return capReverse
	 */
	public int getCapReverse() throws JposException {
		return this.capReverse;
	}

	/**
	 * @return blinkRate
	 */
	public int getBlinkRate() throws JposException {
		return this.blinkRate;
	}

	/**
	 * @param blinkRate
	 */
	public void setBlinkRate(int blinkRate) throws JposException {

		// Not supported by this device
		if (!this.capBlinkRate)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapBlinkRate is false! Blinking is not enabled.");

		this.blinkRate = blinkRate;
	}

	/**
	 * @return cursorType
	 */
	public int getCursorType() throws JposException {
		return this.cursorType;
	}

	/**
	 * @param cursorType
	 */
	public void setCursorType(int cursorType) throws JposException {

		// Device DOESN'T support the specified Cursor
		if ((this.capCursorType | cursorType) != this.capCursorType)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "CursorType is not supported!");

		// The check above rejects any bit that is missing from capCursorType. With capCursorType
		// 6, type 4 passes and type 1 fails. The value is stored before the unconditional throw,
		// so getCursorType reports it even though the call fails.
		this.cursorType = cursorType;

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "CursorType is not supported!");
	}

	/**
	 * Returns all custom glyphs
	 * 
	 * @return customGlyphList
	 */
	public String getCustomGlyphList() throws JposException {
		return this.customGlyphList;
	}

	/**
	 * @return glyphHeight
	 */
	public int getGlyphHeight() throws JposException {
		return this.glyphHeight;
	}

	/**
	 * @return glyphWidth
	 */
	public int getGlyphWidth() throws JposException {
		return this.glyphWidth;
	}

	/**
	 * @param glyphCode
	 * @param glyph
	 */
	public void defineGlyph(int glyphCode, byte[] glyph) throws JposException {

		// Not supported by this device
		if (!this.capCustomGlyph)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Glyphs are not supported!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Glyphs are not supported!");
	}

	/**
	 * Reads the character displayed at the cursor position.
	 * 
	 * @param aChar
	 *            character at the cursor
	 */
	public void readCharacterAtCursor(int[] aChar) throws JposException {

		// Device doesn't support reading characters
		// Supported but not implemented
		if (this.capReadBack == 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Reading characters is not supported!");

		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Reading characters is not supported!");
	}

	public int getCapPowerReporting() throws JposException {
		return this.capPowerReporting;
	}

	public int getPowerNotify() throws JposException {
		return this.powerNotify;
	}

	/**
	 * @param powerNotify
	 */
	public void setPowerNotify(int powerNotify) throws JposException {
		// Device enabled
		if (this.deviceEnabled)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device has to be disabled!");

		// Param out of range
		if (powerNotify != JposConst.JPOS_PN_DISABLED && powerNotify != JposConst.JPOS_PN_ENABLED) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param powerNotify is false");
		}

		else {
			// Reached only for 0 or 1, and only while the device is disabled.
			this.powerNotify = powerNotify;
		}

	}

	public int getPowerState() throws JposException {
		return this.powerState;
	}

	public int getCapBlink() throws JposException {
		return this.capBlink;
	}

	/**
	 * Returns whether adjusting the brightness is supported.
	 * 
	 * @return supported
	 */
	public boolean getCapBrightness() throws JposException {
		return this.capBrightness;
	}

	/**
	 * Returns the character set supported.
	 * 
	 * @return character set
	 */
	public int getCapCharacterSet() throws JposException {
		return this.capCharacterSet;
	}

	/**
	 * Returns whether descriptors are supported.
	 * 
	 * @return Descriptors are supported.
	 */
	public boolean getCapDescriptors() throws JposException {
		return this.capDescriptor;
	}

	public boolean getCapHMarquee() throws JposException {
		return this.capHMarquee;
	}

	public boolean getCapICharWait() throws JposException {
		return this.capICharWait;
	}

	public boolean getCapVMarquee() throws JposException {
		return this.capVMarquee;
	}

	/**
	 * @return characterSet
	 */
	public int getCharacterSet() throws JposException {
		if (!this.getDeviceEnabled())
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");

		return this.characterSet;
	}

	/**
	 * @param characterSet
	 */
	public void setCharacterSet(int characterSet) throws JposException {
		if (!this.getDeviceEnabled())
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Setting Character Set is not supported!");
	}

	public String getCharacterSetList() throws JposException {
		return this.characterSetList;
	}

	/**
	 * @return columns
	 */
	public int getColumns() throws JposException {
		return this.columns;
	}

	/**
	 * @return currentWindow
	 */
	public int getCurrentWindow() throws JposException {
		return this.currentWindow;
	}

	/**
	 * @param currentWindow
	 */
	public void setCurrentWindow(int currentWindow) throws JposException {
		if (currentWindow < 1 || currentWindow > 4)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Too many windows open! Please destroy one.");
		else
			this.currentWindow = currentWindow;
	}

	/**
	 * @return cursorColumn
	 */
	public int getCursorColumn() throws JposException {
		return this.cursorColumn;
	}

	/**
	 * @param cursorColumn
	 */
	public void setCursorColumn(int cursorColumn) throws JposException {
		// Columns are accepted from 1 to columns, while setCursorRow accepts rows from 0 to rows.
		if (cursorColumn <= 0 || cursorColumn > this.getColumns())
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param cursorColumn is invalid!");
		else {
			this.cursorColumn = cursorColumn;
			synchronized (sp) {
				try {
					// The position command always carries both coordinates: the new column plus
					// the stored row. The casts to byte keep the low eight bits.
					sp.putByte((byte) 31);
					sp.putByte((byte) 36);
					sp.putByte((byte) cursorColumn);
					sp.putByte((byte) this.getCursorRow());
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	/**
	 * @return cursorRow
	 */
	public int getCursorRow() throws JposException {
		return this.cursorRow;
	}

	/**
	 * @param cursorRow
	 */
	public void setCursorRow(int cursorRow) throws JposException {
		if (cursorRow < 0 || cursorRow > this.getRows())
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param cursorRow is invalid!");
		else {
			this.cursorRow = cursorRow;
			synchronized (sp) {
				try {
					// Same command as setCursorColumn, here with the stored column and the new
					// row.
					sp.putByte((byte) 31);
					sp.putByte((byte) 36);
					sp.putByte((byte) this.getCursorColumn());
					sp.putByte((byte) cursorRow);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	/**
	 * @return cursorUpdate
	 */
	public boolean getCursorUpdate() throws JposException {
		return this.cursorUpdate;
	}

	/**
	 * @param cursorUpdate
	 */
	public void setCursorUpdate(boolean cursorUpdate) throws JposException {
		this.cursorUpdate = cursorUpdate;
	}

	/**
	 * @return deviceBrightness
	 */
	public int getDeviceBrightness() throws JposException {
		if (!this.getDeviceEnabled())
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");

		return this.deviceBrightness;
	}

	/**
	 * @param deviceBrightness
	 */
	public void setDeviceBrightness(int deviceBrightness) throws JposException {
		if (!this.getDeviceEnabled())
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		else {
			if (deviceBrightness < 0 || deviceBrightness > 100)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param deviceBrightness is out of range!");

			synchronized (sp) {
				try {
					// Zero uses a separate three-byte command and returns from inside the lock, so
					// deviceBrightness keeps its previous value.
					if (deviceBrightness == 0) {
						sp.putByte((byte) 31);
						sp.putByte((byte) 69);
						sp.putByte((byte) -1);
						return;
					}

					sp.putByte((byte) 31);
					sp.putByte((byte) 88);

					// Maps the percentage onto four levels: 1-30 sends 1, 31-50 sends 2, 51-70
					// sends 3, and 71-100 sends 4. For example, 45 sends level 2 and 85 sends
					// level 4.
					if (deviceBrightness <= 30 && deviceBrightness > 0) {
						sp.putByte((byte) 1);
					}
					if (deviceBrightness <= 50 && deviceBrightness > 30) {
						sp.putByte((byte) 2);
					}
					if (deviceBrightness <= 70 && deviceBrightness > 50) {
						sp.putByte((byte) 3);
					}
					if (deviceBrightness <= 100 && deviceBrightness > 70) {
						sp.putByte((byte) 4);
					}

				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			// The stored value is the requested percentage, not the level sent.
			this.deviceBrightness = deviceBrightness;
		}
	}

	/**
	 * @return deviceColumns
	 */
	public int getDeviceColumns() throws JposException {
		return this.deviceColumns;
	}

	/**
	 * @return deviceDescriptors
	 */
	public int getDeviceDescriptors() throws JposException {
		return this.deviceDescriptors;
	}

	/**
	 * @return deviceRows
	 */
	public int getDeviceRows() throws JposException {
		return this.deviceRows;
	}

	/**
	 * @return deviceWindows
	 */
	public int getDeviceWindows() throws JposException {
		return this.deviceWindows;
	}

	/**
	 * @return interCharacterWait
	 */
	public int getInterCharacterWait() throws JposException {
		return this.interCharacterWait;
	}

	/**
	 * @param interCharacterWait
	 */
	public void setInterCharacterWait(int interCharacterWait) throws JposException {
		// Setting of Intercharacter Wait not supported
		if (!this.capICharWait)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device doesn't support Intercharacter Wait");

		// MarqueeType is on, interCharacterWait has to be 0
		if (this.marqueeType != LineDisplayConst.DISP_MT_NONE && interCharacterWait != 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device is currently in Marquee Mode! Intercharacter Wait is not supported in Marquee Mode.");

		// A nonzero wait is accepted only while marqueeType is 0. displayString sleeps this many
		// milliseconds per character.
		this.interCharacterWait = interCharacterWait;

	}

	/**
	 * @return marqueeFormat
	 */
	public int getMarqueeFormat() throws JposException {
		return this.marqueeFormat;
	}

	/**
	 * @param marqueeFormat
	 */
	public void setMarqueeFormat(int marqueeFormat) throws JposException {
		// Only 0 and 1 are accepted.
		if (marqueeFormat == LineDisplayConst.DISP_MF_WALK || marqueeFormat == LineDisplayConst.DISP_MF_PLACE)
			this.marqueeFormat = marqueeFormat;
		else
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param maqueeFormat is invalid!");
	}

	/**
	 * @return marqueeRepeatWait
	 */
	public int getMarqueeRepeatWait() throws JposException {
		return this.marqueeRepeatWait;
	}

	/**
	 * @param marqueeRepeatWait
	 */
	public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException {
		// Zero is allowed, negative values are refused.
		if (marqueeRepeatWait < 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param marqueeRepeatWait is invalid!");
		else
			this.marqueeRepeatWait = marqueeRepeatWait;
	}

	/**
	 * @return marqueeType
	 */
	public int getMarqueeType() throws JposException {
		return this.marqueeType;
	}

	/**
	 * @param marqueeType
	 */
	public void setMarqueeType(int marqueeType) throws JposException {
		// Window 0 is the device window, so a marquee needs a window made with createWindow.
		if (this.currentWindow == 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "No Marquee is allowed on the device Window");

		// Only types 0 to 5 are accepted. 1 and 2 also need capVMarquee, and 3 and 4 need
		// capHMarquee.
		if (marqueeType == LineDisplayConst.DISP_MT_NONE || marqueeType == LineDisplayConst.DISP_MT_UP
				|| marqueeType == LineDisplayConst.DISP_MT_DOWN || marqueeType == LineDisplayConst.DISP_MT_LEFT
				|| marqueeType == LineDisplayConst.DISP_MT_RIGHT || marqueeType == LineDisplayConst.DISP_MT_INIT)
			;
		else
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param marqueeType is not correct!");

		// if device doesn't support vertical marquee
		if (!this.capVMarquee
				&& (marqueeType == LineDisplayConst.DISP_MT_UP || marqueeType == LineDisplayConst.DISP_MT_DOWN))
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Vertical Marquee is not supported!");

		// if device doesn't support horizontal marquee
		if (!this.capHMarquee
				&& (marqueeType == LineDisplayConst.DISP_MT_LEFT || marqueeType == LineDisplayConst.DISP_MT_RIGHT))
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Horizontal Marquee is not supported!");

		// A scrolling type (1-4) takes effect only when the current type is 5. From any other type
		// the new value is not stored and no thread is started.
		if ((marqueeType == LineDisplayConst.DISP_MT_UP || marqueeType == LineDisplayConst.DISP_MT_DOWN
				|| marqueeType == LineDisplayConst.DISP_MT_LEFT || marqueeType == LineDisplayConst.DISP_MT_RIGHT)
				&& this.marqueeType == LineDisplayConst.DISP_MT_INIT) {

			// marqueeText must be set through setMarqueeText beforehand and must fit the current
			// window's viewport width. For example, a width of 20 allows at most 20 characters.
			if (this.marqueeText.length() > this.windows.get(this.currentWindow).viewportWidth)
				throw new JposException(JposConst.JPOS_E_FAILURE, "MarqueeText is too long");

			// Stored before startMarqueeMode because that method passes this.marqueeType to the
			// thread.
			this.marqueeType = marqueeType;
			this.startMarqueeMode();

		}
		if (marqueeType == LineDisplayConst.DISP_MT_NONE
				&& (this.marqueeType != LineDisplayConst.DISP_MT_NONE || this.marqueeType != LineDisplayConst.DISP_MT_INIT)) {
			this.marqueeType = marqueeType;
			this.stopMarqueeMode();
		}

		// Type 5 only records the mode. displayText and displayTextAt still draw in this mode.
		if (marqueeType == LineDisplayConst.DISP_MT_INIT) {
			this.marqueeType = marqueeType;
		}
	}

	/**
	 * @return marqueeUnitWait
	 */
	public int getMarqueeUnitWait() throws JposException {
		return this.marqueeUnitWait;
	}

	/**
	 * @param marqueeUnitWait
	 */
	public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
		this.marqueeUnitWait = marqueeUnitWait;
	}

	/**
	 * @return rows
	 */
	public int getRows() throws JposException {
		return this.rows;
	}

	/**
	 * Clears all text on the display except descriptors.
	 */
	public void clearDescriptors() throws JposException {
		// Device disabled or Descriptors not supported
		if (!this.deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device is not enabled!");

		if (!this.capDescriptor)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device doesn't support Descriptors!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Descriptors are not supported!");
	}

	/**
	 * Clears all text in the window and places the cursor in the upper left
	 * corner.
	 */
	public void clearText() throws JposException {
		this.windows.get(this.currentWindow).setEmptyFullText();
		synchronized (sp) {
			try {
				// 014 is an octal literal for 12, the same byte clearDisplayedText sends. The
				// window buffer is cleared before the device.
				sp.putByte((byte) 014);

			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
	}

	/**
	 * Defines a new viewport and window.
	 *
	 * @param viewportRow
	 *            Row in the window at which the viewport starts.
	 * @param viewportColumn
	 *            Column in the window at which the viewport starts.
	 * @param viewportHeight
	 *            Number of rows displayed in the viewport.
	 * @param viewportWidth
	 *            Number of characters displayed in a row of the viewport.
	 * @param windowHeight
	 *            Number of rows that a window consists of.
	 * @param windowWidth
	 *            Number of characters that a row of a window consists of.
	 */
	public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth,
			int windowHeight, int windowWidth) throws JposException {
		// Device not enabled
		if (!this.deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device is disabled!");
		// Maximum number of windows reached
		else if (this.currentWindow == 4)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Number of allowed Windows are reached!");

		else if (viewportHeight > windowHeight || viewportWidth > windowWidth)
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Viewport size has to be smaller or equal than the Window size!");
		else {
			// initialize the escape sequence library
			this.escInit();

			synchronized (sp) {
				try {
					sp.putByte((byte) 033);
					sp.putByte((byte) 87);
					// The window number on the wire is one higher than currentWindow before the
					// increment below. Creating from window 0 sends 1, and currentWindow then
					// becomes 1. Because currentWindow == 4 is refused above, wire numbers run
					// from 1 to 4.
					sp.putByte((byte) (this.currentWindow + 1));
					sp.putByte((byte) 1);
					// Viewport row and column are 0-based in this API and are sent 1-based. Width
					// and height are sent unchanged.
					sp.putByte((byte) (viewportColumn + 1));
					sp.putByte((byte) (viewportRow + 1));
					sp.putByte((byte) viewportWidth);
					sp.putByte((byte) viewportHeight);

				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}

			LineDisplayWindow window = new LineDisplayWindow(viewportColumn, viewportRow, viewportWidth, viewportHeight,
					windowWidth, windowHeight);
			this.windows.add(window);
			// The window is appended and currentWindow advanced, so currentWindow matches the new
			// window's list index when windows are created in sequence from window 0.
			this.currentWindow++;

			// From here on, rows and columns describe the new window, and they bound setCursorRow
			// and setCursorColumn.
			this.rows = windowHeight;
			this.columns = windowWidth;

			// The cursor starts at 0,0 here, while open starts it at 1,1.
			this.cursorColumn = 0;
			this.cursorRow = 0;
			this.cursorType = LineDisplayConst.DISP_CT_NONE;

			this.cursorUpdate = true;

			// A new window starts with marqueeType 0 and no waits, which is the state scrollText
			// and a nonzero setInterCharacterWait require.
			this.marqueeType = LineDisplayConst.DISP_MT_NONE;
			this.marqueeFormat = LineDisplayConst.DISP_MF_WALK;

			this.marqueeUnitWait = 0;
			this.marqueeRepeatWait = 0;

			this.interCharacterWait = 0;

		}
	}

	/**
	 * Destroys a window in the device.
	 *
	 */
	public void destroyWindow() throws JposException {

		// currentWindow is smaller than 1
		if (this.currentWindow < 1)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Cannot destroy Window.");
		else {
			synchronized (sp) {
				try {
					sp.putByte((byte) 033);
					sp.putByte((byte) 87);
					// Sends currentWindow unchanged, which is the same number createWindow sent
					// for this window, followed by 0.
					sp.putByte((byte) this.currentWindow);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}

			// remove(int) removes by list index.
			this.windows.remove(this.currentWindow);
			this.currentWindow = 0;
			// Focus returns to the device window, which refreshWindow redraws. refreshWindow
			// requires the device to be enabled.
			this.refreshWindow(0);
			this.rows = this.deviceRows;
			this.columns = this.deviceColumns;
		}
	}

	/**
	 * This method either displays or stores a string starting at the cursor's
	 * location.
	 * 
	 * @param data
	 *            String to display or store.
	 * @param attribute
	 *            Display attribute.
	 */
	public void displayText(String data, int attribute) throws JposException {

		// The attribute is checked and its bytes are sent before the text. An invalid attribute
		// therefore fails before the window content changes.
		this.prepareDisplayData(attribute);

		// An empty window takes data as its whole content. Otherwise the data is appended and the
		// device screen cleared, so the full displayed text is redrawn below.
		if (this.windows.get(this.currentWindow).displayedTextIsEmpty()
				&& this.windows.get(this.currentWindow).fullTextIsEmpty()) {
			windows.get(currentWindow).setWindowData(data);
		} else {

			windows.get(currentWindow).append(data);
			this.clearDisplayedText();

		}

		// Only marqueeType 0 and 5 draw to the device.
		if (this.marqueeType == LineDisplayConst.DISP_MT_NONE) {
			try {
				this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			} catch (InterruptedException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}

		if (this.marqueeType == LineDisplayConst.DISP_MT_INIT) {
			try {
				this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
			} catch (Exception e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}

		// Any other marquee type throws only after the data was already stored in the window.
		if (this.marqueeType != LineDisplayConst.DISP_MT_NONE && this.marqueeType != LineDisplayConst.DISP_MT_INIT)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Displaying data while in Marquee On Mode is illegal!");

	}

	/**
	 * This method displays or stores a string at an arbitrary location in the
	 * current window.
	 *
	 * @param data
	 *            String to display or store.
	 * @param attribute
	 *            Display attribute.
	 */
	public void displayTextAt(int row, int column, String data, int attribute) throws JposException {

		this.prepareDisplayData(attribute);

		if (this.windows.get(this.currentWindow).displayedTextIsEmpty()
				&& this.windows.get(this.currentWindow).fullTextIsEmpty()) {
			windows.get(currentWindow).setWindowData(data);
		} else {

			// Row and column are used only on this path. An empty window takes data through
			// setWindowData without them.
			windows.get(currentWindow).appendAt(row, column, data);
			this.clearDisplayedText();

		}

		if (this.marqueeType == LineDisplayConst.DISP_MT_NONE) {
			try {
				this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			} catch (InterruptedException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}

		if (this.marqueeType == LineDisplayConst.DISP_MT_INIT) {
			try {
				this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
			} catch (Exception e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}

		// As in displayText, other marquee types throw after the window has been updated.
		if (this.marqueeType != LineDisplayConst.DISP_MT_NONE && this.marqueeType != LineDisplayConst.DISP_MT_INIT)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Displaying data while in Marquee On Mode is illegal!");

	}

	/**
	 * Refreshes the contents of the specified window onto the display.
	 * 
	 * @param window
	 *            Window to refresh.
	 */
	public void refreshWindow(int window) throws JposException {
		// Device enabled?
		if (!this.deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device is disabled!");

		this.clearDisplayedText();
		// Re-sends the window definition through createWindow, which sends currentWindow + 1 as
		// the window number, appends a new window and resets the cursor, marquee and wait
		// settings. It runs from the window before this one, and the appended copy is dropped
		// again. The device window 0 has no definition to send.
		if (window > 0) {
			this.currentWindow = window - 1;
			this.createWindow(this.windows.get(window).viewportRow, this.windows.get(window).viewportColumn,
					this.windows.get(window).viewportHeight, this.windows.get(window).viewportWidth,
					this.windows.get(window).windowHeight, this.windows.get(window).windowWidth);
			this.windows.remove(this.windows.size() - 1);
		}
		this.currentWindow = window;
		// The displayed text is rebuilt from the full text before drawing.
		windows.get(this.currentWindow).setDisplayedTextFromFullText();
		try {
			this.displayString(this.windows.get(window).getDisplayedText());
		} catch (IOException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
		} catch (InterruptedException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
		}
	}

	/**
	 * Scrolls text in the viewport in the direction specified.
	 * 
	 * @param direction
	 *            Direction (up,down,left,right).
	 * @param units
	 *            Number of rows/columns to scroll.
	 */
	public void scrollText(int direction, int units) throws JposException {
		if (!this.deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device is not enabled!");
		// Scrolling works only in immediate mode: marqueeType 0 and interCharacterWait 0.
		if (this.marqueeType != LineDisplayConst.DISP_MT_NONE || this.interCharacterWait != 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device has to be in immediate Mode to scroll Text!");
		else {
			// The device screen and the displayed buffer are cleared first. A direction other than
			// 1-4 leaves both cleared and sends nothing more.
			this.clearDisplayedText();
			this.windows.get(this.currentWindow).setEmptyDisplayedText();

			// Direction 4 moves content right: full column j lands at displayed column j+units,
			// and the first units columns stay emptied. With units 2, "ABCDE" shows "ABC" starting
			// at column 2. The loop stops when j+units reaches the row length, so units is
			// expected to be zero or more.
			if (direction == LineDisplayConst.DISP_ST_RIGHT) {
				for (int i = 0; i < this.windows.get(this.currentWindow).DisplayedText.length; i++) {
					for (int j = 0; j < this.windows.get(this.currentWindow).DisplayedText[i].length && (j
							+ units) < this.windows.get(this.currentWindow).DisplayedText[i].length; j++) {
						this.windows.get(this.currentWindow).DisplayedText[i][j + units] = this.windows
								.get(this.currentWindow).FullText[i][j];
					}
				}
				try {
					this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				} catch (InterruptedException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}

			// Direction 3 moves content left: displayed column j takes full column j+units. With
			// units 2, "ABCDE" shows "CDE" from column 0.
			if (direction == LineDisplayConst.DISP_ST_LEFT) {
				for (int i = 0; i < this.windows.get(this.currentWindow).DisplayedText.length; i++) {
					for (int j = 0; j < this.windows.get(this.currentWindow).DisplayedText[i].length
							&& (j + units) < this.windows.get(this.currentWindow).FullText[i].length; j++) {
						this.windows.get(this.currentWindow).DisplayedText[i][j] = this.windows.get(this.currentWindow).FullText[i][j
								+ units];
					}

				}
				try {
					this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				} catch (InterruptedException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}

			// Direction 2 moves rows down: full row i lands at displayed row i+units, and the top
			// units rows stay emptied.
			if (direction == LineDisplayConst.DISP_ST_DOWN) {

				for (int i = 0; i < this.windows.get(this.currentWindow).DisplayedText.length && (i
						+ units) < this.windows.get(this.currentWindow).DisplayedText.length; i++) {
					for (int j = 0; j < this.windows.get(this.currentWindow).DisplayedText[i].length; j++) {
						this.windows.get(this.currentWindow).DisplayedText[i + units][j] = this.windows
								.get(this.currentWindow).FullText[i][j];
					}
				}
				try {
					this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				} catch (InterruptedException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}

			// Direction 1 moves rows up: displayed row i takes full row i+units, and the bottom
			// units rows stay emptied.
			if (direction == LineDisplayConst.DISP_ST_UP) {
				for (int i = 0; i < this.windows.get(this.currentWindow).DisplayedText.length && (i
						+ units) < this.windows.get(this.currentWindow).FullText.length; i++) {
					for (int j = 0; j < this.windows.get(this.currentWindow).DisplayedText[i].length; j++) {
						this.windows.get(this.currentWindow).DisplayedText[i][j] = this.windows.get(this.currentWindow).FullText[i
								+ units][j];
					}
				}
				try {
					this.displayString(this.windows.get(this.currentWindow).getDisplayedText());
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				} catch (InterruptedException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}

	}

	/**
	 * @param descriptor
	 * @param attribute
	 */
	public void setDescriptor(int descriptor, int attribute) throws JposException {

		// Descriptors not supported
		if (!this.capDescriptor)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapDescriptors is false!");

		// Supported but not implemented
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Descriptors are not supported!");
	}

	@Override
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// Only transitions act. Enabling an enabled device or disabling a disabled one does
		// nothing.
		if (deviceEnabled && !this.deviceEnabled) {
			// characterSet is reloaded from the configuration on every enable. Brightness is reset
			// to 100 in state only, and no brightness bytes are sent.
			this.characterSet = ((LineDisplayBean) configuration).getCharacterSet();
			this.deviceBrightness = 100;
			// Enabling rebuilds the window list from scratch and drops any windows created during
			// an earlier enable. Index 0 is the full-device window, and it is current again.
			windows = new ArrayList<LineDisplayWindow>();
			// Arguments follow the order createWindow uses: viewport column, row, width, height,
			// then window width and window height.
			LineDisplayWindow window0 = new LineDisplayWindow(0, 0, this.deviceColumns, this.deviceRows,
					this.deviceColumns, this.deviceRows);
			windows.add(window0);
			this.currentWindow = 0;
			this.rows = this.deviceRows;
			this.columns = this.deviceColumns;
			this.deviceEnabled = true;
			synchronized (sp) {
				try {
					sp.putByte((byte) 033);
					// 075 is an octal literal for 61, the same command byte the disable branch
					// writes as decimal 61. The last byte is 2 here and 0 there.
					sp.putByte((byte) 075);
					sp.putByte((byte) 2);
					// escInit locks sp again. Java monitors are reentrant, so calling it while
					// already holding sp does not block.
					this.escInit();
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		} else if (this.deviceEnabled && !deviceEnabled) {
			// The flag is cleared before the write, so a failed write still leaves the service
			// disabled.
			this.deviceEnabled = false;
			synchronized (sp) {
				try {
					sp.putByte((byte) 033);
					sp.putByte((byte) 61);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	public void checkHealth(int level) throws JposException {
		if (!(level == JposConst.JPOS_CH_EXTERNAL || level == JposConst.JPOS_CH_INTERNAL || level == JposConst.JPOS_CH_INTERACTIVE))
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param level is not not supported!");
		else {
			if (level == JposConst.JPOS_CH_INTERACTIVE)
				throw new JposException(JposConst.JPOS_E_FAILURE, "Interactive Test is not supported!");

			synchronized (sp) {
				try {
					sp.putByte((byte) 31);
					sp.putByte((byte) 64);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {

		throw new JposException(JposConst.JPOS_E_ILLEGAL, "DirectIO is not supported!");

	}

	@Override
	public void open(String logicalName, EventCallbacks cb) throws JposException {
		// super.open runs first, then capabilities and geometry are copied from the configuration.
		// The casts require the configuration to be a LineDisplayBean.
		super.open(logicalName, cb);

		this.blinkRate = 0;

		this.capBitmap = ((LineDisplayBean) this.configuration).getCapBitmap();
		this.capBlink = ((LineDisplayBean) this.configuration).getCapBlink();
		this.capBlinkRate = ((LineDisplayBean) this.configuration).getCapBlinkRate();
		this.capBrightness = ((LineDisplayBean) this.configuration).getCapBrightness();
		this.capCharacterSet = ((LineDisplayBean) this.configuration).getCapCharacterSet();
		this.capCursorType = ((LineDisplayBean) this.configuration).getCapCursorType();
		this.capCustomGlyph = ((LineDisplayBean) this.configuration).getCapCustomGlyph();
		this.capDescriptor = ((LineDisplayBean) this.configuration).getCapDescriptor();
		this.capHMarquee = ((LineDisplayBean) this.configuration).getCapHMarquee();
		this.capICharWait = ((LineDisplayBean) this.configuration).getCapICharWait();
		this.capMapCharacterSet = ((LineDisplayBean) this.configuration).getCapMapCharacterSet();
		this.capReadBack = ((LineDisplayBean) this.configuration).getCapReadBack();
		this.capReverse = ((LineDisplayBean) this.configuration).getCapReverse();
		this.capScreenMode = ((LineDisplayBean) this.configuration).getCapScreenMode();
		this.capVMarquee = ((LineDisplayBean) this.configuration).getCapVMarquee();

		this.characterSetList = ((LineDisplayBean) this.configuration).getCharacterSetList();
		this.customGlyphList = ((LineDisplayBean) this.configuration).getCustomGlyphList();

		this.deviceColumns = ((LineDisplayBean) this.configuration).getDeviceColumns();
		this.deviceDescriptors = ((LineDisplayBean) this.configuration).getDeviceDescriptors();
		this.deviceRows = ((LineDisplayBean) this.configuration).getDeviceRows();
		this.deviceWindows = ((LineDisplayBean) this.configuration).getDeviceWindows();

		this.glyphHeight = ((LineDisplayBean) this.configuration).getGlyphHeight();
		this.glyphWidth = ((LineDisplayBean) this.configuration).getGlyphWidth();

		this.mapCharacterSet = ((LineDisplayBean) this.configuration).getMapCharacterSet();
		this.maximumX = ((LineDisplayBean) this.configuration).getMaximumX();
		this.maximumY = ((LineDisplayBean) this.configuration).getMaximumY();
		this.screenMode = ((LineDisplayBean) this.configuration).getScreenMode();
		this.screenModeList = ((LineDisplayBean) this.configuration).getScreenModeList();

		this.marqueeType = LineDisplayConst.DISP_MT_NONE;
		this.marqueeFormat = LineDisplayConst.DISP_MF_WALK;

		// rows and columns start at the device size and currentWindow at 0. The window list itself
		// is built only when the device is enabled, so window-based calls need an enabled device.
		this.rows = this.deviceRows;
		this.columns = this.deviceColumns;
		this.currentWindow = 0;
		// The cursor starts at 1,1, which is the lowest column setCursorColumn accepts.
		this.cursorColumn = 1;
		this.cursorRow = 1;
		this.cursorType = LineDisplayConst.DISP_CT_NONE;
		this.cursorUpdate = true;

		this.deviceBrightness = 100;

		this.marqueeRepeatWait = 0;
		this.marqueeUnitWait = 0;

		// characterFontX and characterFontY scale deviceColumns and deviceRows into maximumX and
		// maximumY in setScreenMode.
		this.characterFontX = ((LineDisplayBean) this.configuration).getCharacterFontX();
		this.characterFontY = ((LineDisplayBean) this.configuration).getCharacterFontY();
	}

	public void deleteInstance() throws JposException {
	}

	/**
	 * Must be called before switching from type 5 to a scrolling type, because setMarqueeType
	 * reads the length of this text.
	 */
	public void setMarqueeText(String text) {
		this.marqueeText = text;
	}

	public String getMarqueeText() {
		return this.marqueeText;
	}

	/**
	 * This method converts a string to bytes and writes it to the device.
	 * 
	 * @param printString
	 *            the String to be printed
	 * @throws InterruptedException
	 *             if interrupted while waiting between characters
	 * @throws IOException
	 *             if device could not be reached.
	 */
	private void displayString(String printString) throws IOException, JposException, InterruptedException {

		if (printString.equals(""))
			return;

		// Strings that contain one of the handled ESC '|' sequences are split here. Each sequence
		// becomes device bytes, and the text between sequences is written one character at a time.
		// The whole string is sent while holding the sp lock, so other writers wait until it
		// finishes, including every interCharacterWait sleep.
		if ((printString.matches("[\\s\\S]*(\\e[|]{1}[N|rvC|kC])[\\s\\S]*"))
				|| (printString.matches("[\\s\\S]*(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*"))) {

			synchronized (sp) {
				String help = printString.substring(0);

				int beginIndex = 0;
				int helpInt = 0;
				int helpInt2 = 0;
				int endIndex = 0;

				while (help.matches("[\\s\\S]*(\\e[|]{1}[N|rvC|kC])[\\s\\S]*")
						|| (help.matches("[\\s\\S]*(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*"))) {
					beginIndex = 0;

					if (help.matches("^(\\e[|]{1}N)[\\s\\S]*")) {
						sp.putByte((byte) 31);
						sp.putByte((byte) 69);
						sp.putByte((byte) 0);
						sp.putByte((byte) 31);
						sp.putByte((byte) 114);
						sp.putByte((byte) 0);

						// beginIndex is the length of the sequence just handled. ESC | N is 3
						// characters, ESC | rvC is 5, ESC | kC is 4, and ESC | nB is 4 to 6
						// depending on the digit count (ESC | 12B gives 5).
						beginIndex = 3;
					}
					if (help.matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")) {
						LOGGER.error("Bitmap Escape Sequence is not supported!");
						if (help.matches("^(\\e[|]{1}[0-9]{1}B)[\\s\\S]*"))
							beginIndex = 4;
						if (help.matches("^(\\e[|]{1}[0-9]{2}B)[\\s\\S]*"))
							beginIndex = 5;
						if (help.matches("^(\\e[|]{1}[0-9]{3}B)[\\s\\S]*"))
							beginIndex = 6;
					}

					// Reverse Video on
					if (help.matches("^(\\e[|]{1}rvC)[\\s\\S]*")) {
						beginIndex = 5;
						try {
							sp.putByte((byte) 31);
							sp.putByte((byte) 114);
							sp.putByte((byte) 1);
						} catch (IOException e) {
							throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
						}
					}

					// Change Blinkrate
					if (help.matches("^(\\e[|]{1}kC)[\\s\\S]*")) {
						beginIndex = 4;
						try {
							sp.putByte((byte) 31);
							sp.putByte((byte) 69);
							// The blink rate goes out divided by 50 and cast to a byte: a
							// blinkRate of 500 sends 10.
							sp.putByte((byte) (this.blinkRate / 50));
						} catch (IOException e) {
							throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
						}
					}

					help = help.substring(beginIndex);

					if (help.matches("[\\s\\S]*(\\e[|]{1}[N|rvC|kC])[\\s\\S]*")
							|| help.matches("[\\s\\S]*(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")) {
						// A head sequence that no branch took (beginIndex 0) is written as text.
						helpInt2 = help.indexOf("\u001b|", beginIndex == 0 ? 1 : 0);

						while (helpInt2 != -1 && (!help.substring(helpInt2).matches("^(\\e[|]{1}[N|rvC|kC])[\\s\\S]*")
								&& (!help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")))) {

							helpInt = helpInt2 + 1;
							helpInt2 = help.indexOf("\u001b|", helpInt);

						}
						// nur darstellbare Zeichen erhalten endIndex
						endIndex = helpInt2 == -1 ? help.length() : helpInt2;
					} else {
						endIndex = help.length();
					}
					if (endIndex != 0) {
						char[] arr = help.substring(0, endIndex).toCharArray();

						for (int i = 0; i < arr.length; i++) {

							sp.putString("" + arr[i]);
							// Thread.sleep takes milliseconds, so interCharacterWait is the pause
							// in ms after each character. A value of 0 adds no deliberate delay.
							Thread.sleep(this.interCharacterWait);
						}
					}
					help = help.substring(endIndex);
				}

			}
		} else {

			// putString encodes each character in the platform default charset, so the bytes
			// written depend on the JVM's default encoding.
			char[] arr = printString.toCharArray();

			for (int i = 0; i < arr.length; i++) {
				// Zero bytes go out as spaces and skip the inter-character pause, so NUL
				// characters render as blanks without slowing output.
				sp.putString("" + (arr[i] == 0 ? ' ' : arr[i]));
				if (arr[i] != 0)
					Thread.sleep(this.interCharacterWait);
			}
		}
	}

	/**
	 * This method starts a marquee schedule via a Marquee Thread.
	 * 
	 * @throws JposException
	 * 
	 */
	private void startMarqueeMode() throws JposException {
		// instantiate a new Marquee Thread
		try {
			// Settings are passed as they stand at this moment. Later changes to the int settings
			// do not reach this thread.
			this.thread = new MarqueeThread(sp, this.marqueeType, this.marqueeFormat, this.marqueeRepeatWait,
					this.marqueeUnitWait, this.marqueeText);
		} catch (IOException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
		}
	}

	/**
	 * This method sets the marquee to an end.
	 */
	private void stopMarqueeMode() {
		// No marquee may have been started yet
		if (this.thread != null)
			this.thread.setEnd(false);

	}

	/**
	 * This method sends the escape sequence library initializing the display.
	 * 
	 * @throws JposException
	 */
	private void escInit() throws JposException {
		synchronized (sp) {
			try {
				// 033 is an octal literal for 27. This pair is sent on enable and before every
				// window definition.
				sp.putByte((byte) 033);
				sp.putByte((byte) 64);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}

	}

	/**
	 * This method prepares the display (attributes) for data to be set.
	 * 
	 * @param attribute
	 * @throws JposException
	 */
	private void prepareDisplayData(int attribute) throws JposException {

		// attribute must be 0 to 3. Values 1 and 3 ask for blinking, 2 and 3 ask for reverse, and
		// 0 clears both.
		if (attribute != LineDisplayConst.DISP_DT_NORMAL && attribute != LineDisplayConst.DISP_DT_BLINK
				&& attribute != LineDisplayConst.DISP_DT_REVERSE && attribute != LineDisplayConst.DISP_DT_BLINK_REVERSE)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param attribute is invalid!");

		// The blink branches depend on capBlink and the reverse branches on capReverse. A value of
		// 1 sends the bytes, 2 throws, and 0 sends nothing and does not throw.
		if ((attribute == LineDisplayConst.DISP_DT_BLINK || attribute == LineDisplayConst.DISP_DT_BLINK_REVERSE)
				&& this.capBlink == LineDisplayConst.DISP_CB_BLINKALL) {
			synchronized (sp) {
				try {
					sp.putByte((byte) 31);
					sp.putByte((byte) 69);
					sp.putByte((byte) (this.blinkRate / 50));
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}

		if ((attribute == LineDisplayConst.DISP_DT_BLINK || attribute == LineDisplayConst.DISP_DT_BLINK_REVERSE)
				&& this.capBlink == LineDisplayConst.DISP_CB_BLINKEACH)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Each character blinking is not supported!");

		if ((attribute == LineDisplayConst.DISP_DT_REVERSE || attribute == LineDisplayConst.DISP_DT_BLINK_REVERSE)
				&& this.capReverse == LineDisplayConst.DISP_CR_REVERSEALL) {
			synchronized (sp) {
				try {
					sp.putByte((byte) 31);
					sp.putByte((byte) 114);
					sp.putByte((byte) 1);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}

		if ((attribute == LineDisplayConst.DISP_DT_REVERSE || attribute == LineDisplayConst.DISP_DT_BLINK_REVERSE)
				&& this.capReverse == LineDisplayConst.DISP_CR_REVERSEEACH) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Each character reverse is not supported!");
		}

		// Attribute 0 writes the same reset pair that displayString sends for ESC | N.
		if (attribute == LineDisplayConst.DISP_DT_NORMAL) {
			synchronized (sp) {
				try {
					sp.putByte((byte) 31);
					sp.putByte((byte) 69);
					sp.putByte((byte) 0);
					sp.putByte((byte) 31);
					sp.putByte((byte) 114);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	/**
	 * This method clears the dsiplayed Text on the device.
	 * 
	 * @throws JposException
	 */
	private void clearDisplayedText() throws JposException {
		synchronized (sp) {
			try {
				sp.putByte((byte) 014);

			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
	}
}
