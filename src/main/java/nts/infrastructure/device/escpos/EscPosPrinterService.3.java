package nts.infrastructure.device.escpos;
import java.io.IOException;

import jpos.JposException;
import jpos.services.POSPrinterService113;

/**
 * ESC/POS printer service for the JavaPOS 1.13 POSPrinter interface. Properties live in fields.
 * State getters and most setters throw 105 unless the device is enabled, while capability, list
 * and error getters answer in any state. Commands are written byte by byte to sp under its lock.
 */
public class EscPosPrinterService extends POSDevice implements POSPrinterService113 {

	private boolean capCoverSensor;
	private boolean capSlpPresent;
	private boolean capSlpFullslip;
	private boolean capSlpBold;
	private boolean capSlpDhigh;
	private boolean capSlpDwide;
	private boolean capSlpDwideDhigh;
	private boolean capSlpEmptySensor;
	private boolean capSlpItalic;
	private boolean capSlpLeft90;
	private boolean capSlpNearEndSensor;
	private boolean capSlpRight90;
	private boolean capSlpRotate180;
	private boolean capSlpUnderline;
	private boolean capTransaction;
	private boolean asyncMode;
	private int characterSet;
	private String characterSetList;
	protected boolean coverOpen;
	private int errorLevel;
	private int errorStation;
	private String errorString;
	private String fontTypefaceList;
	private boolean flagWhenIdle;
	/**
	 * Starts at 0, a value setMapMode itself rejects, so the first setMapMode converts dimensions
	 * from mode 0.
	 */
	private int mapMode = 0;
	private int rotateSpecial;
	private int jrnLineChars;
	private String jrnLineCharsList;
	private int jrnLineHeight;
	private int jrnLineSpacing;
	private int jrnLineWidth;
	private boolean jrnLetterQuality;
	protected boolean jrnEmpty;
	protected boolean jrnNearEnd;
	private int recLineChars;
	private String recLineCharsList;
	private int recLineHeight;
	private int recLineSpacing;
	private int recLineWidth;
	private boolean recLetterQuality;
	protected boolean recEmpty;
	protected boolean recNearEnd;
	private int recSidewaysMaxLines;
	private int recSidewaysMaxChars;
	private int recLinesToPaperCut;
	private String recBarCodeRotationList;
	private int slpLineChars;
	private String slpLineCharsList;
	private int slpLineHeight;
	private int slpLineSpacing;
	private int slpLineWidth;
	private boolean slpLetterQuality;
	protected boolean slpEmpty;
	private int slpLinesNearEndToEnd;
	private String slpBarCodeRotationList;

	public boolean getCapSlpBold() throws JposException {
		return this.capSlpBold;
	}

	public boolean getCapSlpDhigh() throws JposException {
		return this.capSlpDhigh;
	}

	public boolean getCapSlpDwide() throws JposException {
		return this.capSlpDwide;
	}

	public boolean getCapSlpDwideDhigh() throws JposException {
		return this.capSlpDwideDhigh;
	}

	public boolean getCapSlpEmptySensor() throws JposException {
		return this.capSlpEmptySensor;
	}

	public boolean getCapSlpFullslip() throws JposException {
		return this.capSlpFullslip;
	}

	public boolean getCapSlpItalic() throws JposException {
		return this.capSlpItalic;
	}

	public boolean getCapSlpLeft90() throws JposException {
		return this.capSlpLeft90;
	}

	public boolean getCapSlpNearEndSensor() throws JposException {
		return this.capSlpNearEndSensor;
	}

	public boolean getCapSlpPresent() throws JposException {
		return this.capSlpPresent;
	}

	public boolean getCapSlpRight90() throws JposException {
		return this.capSlpRight90;
	}

	public boolean getCapSlpRotate180() throws JposException {
		return this.capSlpRotate180;
	}

	public boolean getCapSlpUnderline() throws JposException {
		return this.capSlpUnderline;
	}

	public boolean getCapTransaction() throws JposException {
		return this.capTransaction;
	}

	public boolean getAsyncMode() throws JposException {
		return this.asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {
		this.asyncMode = asyncMode;
	}

	public int getCharacterSet() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		return this.characterSet;
	}

	public void setCharacterSet(int characterSet) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Always fails: 105 when disabled, otherwise 106, and characterSet is left as it was.
		throw new JposException(106, "Setting Character Set is not supported!");
	}

	public String getCharacterSetList() throws JposException {
		return this.characterSetList;
	}

	public boolean getCoverOpen() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Without a cover sensor this reports false whatever coverOpen holds.
		if (!this.capCoverSensor) {
			return false;
		}
		return this.coverOpen;
	}

	public int getErrorLevel() throws JposException {
		return this.errorLevel;
	}

	public int getErrorStation() throws JposException {
		return this.errorStation;
	}

	public String getErrorString() throws JposException {
		return this.errorString;
	}

	public boolean getFlagWhenIdle() throws JposException {
		return this.flagWhenIdle;
	}

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		this.flagWhenIdle = flagWhenIdle;
	}

	public String getFontTypefaceList() throws JposException {
		return this.fontTypefaceList;
	}

	public boolean getJrnEmpty() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.jrnEmpty;
	}

	public boolean getJrnLetterQuality() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.jrnLetterQuality;
	}

	/**
	 * Unlike the receipt and slip setters, this one sends the command even when the value is
	 * unchanged. The final byte is 1 for true and 2 for false.
	 */
	public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		this.jrnLetterQuality = jrnLetterQuality;
		// Locking sp keeps this three-byte command from interleaving with other writers that also
		// lock sp.
		synchronized (this.sp) {
			if (jrnLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 1);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
			if (!jrnLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 2);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
		}
	}

	public int getJrnLineChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.jrnLineChars;
	}

	public void setJrnLineChars(int jrnLineChars) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Snaps the request to the nearest entry of the comma-separated list, converted from mode
		// 1 into the current mapMode. Entries must be plain integers; a space or other text makes
		// Integer.parseInt throw NumberFormatException. Example with list "32,42,48" and request
		// 45: the distances are 13, 3 and 3, and the strict comparison keeps the first tie, 42.
		String[] help = getJrnLineCharsList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getJrnLineChars();
		// Starts at Integer.MAX_VALUE so the first entry always becomes the candidate.
		int bestDistanceFoundYet = 2147483647;

		// A request equal to the current value returns before the list is parsed.
		if (jrnLineChars == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(1, this.mapMode, Integer.parseInt(help[i]));
		}

		for (int i = 0; i < intHelp.length; i++) {
			if (jrnLineChars == intHelp[i]) {
				this.jrnLineChars = intHelp[i];
				return;
			}
			int d = Math.abs(jrnLineChars - intHelp[i]);
			if (d < bestDistanceFoundYet) {
				bestDistanceFoundYet = d;
				nearest = intHelp[i];
			}

		}

		this.jrnLineChars = nearest;
	}

	public String getJrnLineCharsList() throws JposException {
		return this.jrnLineCharsList;
	}

	public int getJrnLineHeight() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.jrnLineHeight;
	}

	public void setJrnLineHeight(int jrnLineHeight) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Same nearest-match rule as setJrnLineChars, against the configuration's height list. The
		// cast throws ClassCastException if the configuration is not a PosPrinterBean.
		String[] help = ((PosPrinterBean) this.configuration).getJrnLineHeightList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getJrnLineHeight();
		int bestDistanceFoundYet = 2147483647;

		if (jrnLineHeight == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(1, this.mapMode, Integer.parseInt(help[i]));
		}

		for (int i = 0; i < intHelp.length; i++) {
			if (jrnLineHeight == intHelp[i]) {
				this.jrnLineHeight = intHelp[i];
				return;
			}
			int d = Math.abs(jrnLineHeight - intHelp[i]);
			if (d < bestDistanceFoundYet) {
				bestDistanceFoundYet = d;
				nearest = intHelp[i];
			}

		}

		this.jrnLineHeight = nearest;
	}

	public int getJrnLineSpacing() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.jrnLineSpacing;
	}

	public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {
		// The value must fit one unsigned byte, because it is sent unchanged as the last command
		// byte. 255 goes out as (byte) -1, the same bit pattern. No enabled check is made here.
		if ((jrnLineSpacing < 0) || (jrnLineSpacing > 255)) {
			throw new JposException(106, "Param jrnLineSpacing has to be between 0 and 255");
		}

		// The field is set before sending, so after an IOException it holds the new value even
		// though the command may not have reached the printer.
		this.jrnLineSpacing = jrnLineSpacing;
		synchronized (this.sp) {
			try {
				this.sp.putByte((byte) 27);
				this.sp.putByte((byte) 51);
				this.sp.putByte((byte) jrnLineSpacing);
			} catch (IOException e) {
				throw new JposException(111, "Exception occured when sending data", e);
			}
		}
	}

	public int getJrnLineWidth() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.jrnLineWidth;
	}

	public boolean getJrnNearEnd() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.jrnNearEnd;
	}

	public int getMapMode() throws JposException {
		return this.mapMode;
	}

	/**
	 * Only modes 1 to 4 are accepted. Anything else throws 106 and leaves every dimension
	 * untouched.
	 */
	public void setMapMode(int mapMode) throws JposException {
		if ((mapMode != 1) && (mapMode != 2) && (mapMode != 4)
				&& (mapMode != 3)) {
			throw new JposException(106, "Param mapMode is not supported!");
		}

		setJrnLineHeight(convert(this.mapMode, mapMode, this.jrnLineHeight));

		// Each spacing setter sends a command over sp, so one mode change writes three spacing
		// commands to the printer. The widths are assigned directly, without snapping to any list.
		setJrnLineSpacing(convert(this.mapMode, mapMode, this.jrnLineSpacing));

		this.jrnLineWidth = convert(this.mapMode, mapMode, this.jrnLineWidth);

		setRecLineHeight(convert(this.mapMode, mapMode, this.recLineHeight));

		setRecLineSpacing(convert(this.mapMode, mapMode, this.recLineSpacing));

		this.recLineWidth = convert(this.mapMode, mapMode, this.recLineWidth);

		setSlpLineHeight(convert(this.mapMode, mapMode, this.slpLineHeight));

		setSlpLineSpacing(convert(this.mapMode, mapMode, this.slpLineSpacing));

		this.slpLineWidth = convert(this.mapMode, mapMode, this.slpLineWidth);

		// mapMode changes last, so the setters above still see the old mode when they convert
		// their lists. setJrnLineHeight runs first and needs an enabled device, so on a disabled
		// device this throws 105 before any value changes. A later failure leaves the earlier
		// dimensions already converted.
		this.mapMode = mapMode;
	}

	public int getOutputID() throws JposException {
		return this.outputID;
	}

	public String getRecBarCodeRotationList() throws JposException {
		return this.recBarCodeRotationList;
	}

	public boolean getRecEmpty() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recEmpty;
	}

	public boolean getRecLetterQuality() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recLetterQuality;
	}

	public void setRecLetterQuality(boolean recLetterQuality) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		// An unchanged value returns without sending anything.
		if (recLetterQuality == getRecLetterQuality()) {
			return;
		}
		this.recLetterQuality = recLetterQuality;
		synchronized (this.sp) {
			if (recLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 1);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
			if (!recLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 2);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
		}
	}

	public int getRecLineChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recLineChars;
	}

	public void setRecLineChars(int recLineChars) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Same nearest-match rule as setJrnLineChars, against the receipt list.
		String[] help = getRecLineCharsList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getRecLineChars();
		int bestDistanceFoundYet = 2147483647;

		if (recLineChars == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(1, this.mapMode, Integer.parseInt(help[i]));
		}

		for (int i = 0; i < intHelp.length; i++) {
			if (recLineChars == intHelp[i]) {
				this.recLineChars = intHelp[i];
				return;
			}
			int d = Math.abs(recLineChars - intHelp[i]);
			if (d < bestDistanceFoundYet) {
				bestDistanceFoundYet = d;
				nearest = intHelp[i];
			}

		}

		this.recLineChars = nearest;
	}

	public String getRecLineCharsList() throws JposException {
		return this.recLineCharsList;
	}

	public int getRecLineHeight() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recLineHeight;
	}

	public void setRecLineHeight(int recLineHeight) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Same nearest-match rule and the same list as setJrnLineHeight.
		String[] help = ((PosPrinterBean) this.configuration).getJrnLineHeightList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getRecLineHeight();
		int bestDistanceFoundYet = 2147483647;

		if (recLineHeight == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(1, this.mapMode, Integer.parseInt(help[i]));
		}

		for (int i = 0; i < intHelp.length; i++) {
			if (recLineHeight == intHelp[i]) {
				this.recLineHeight = intHelp[i];
				return;
			}
			int d = Math.abs(recLineHeight - intHelp[i]);
			if (d < bestDistanceFoundYet) {
				bestDistanceFoundYet = d;
				nearest = intHelp[i];
			}

		}

		this.recLineHeight = nearest;
	}

	public int getRecLineSpacing() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recLineSpacing;
	}

	public void setRecLineSpacing(int recLineSpacing) throws JposException {
		if ((recLineSpacing < 0) || (recLineSpacing > 255)) {
			throw new JposException(106, "Param recLineSpacing has to be between 0 and 255");
		}

		this.recLineSpacing = recLineSpacing;
		synchronized (this.sp) {
			try {
				this.sp.putByte((byte) 27);
				this.sp.putByte((byte) 51);
				this.sp.putByte((byte) recLineSpacing);
			} catch (IOException e) {
				throw new JposException(111, "Exception occured when sending data", e);
			}
		}
	}

	public int getRecLinesToPaperCut() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recLinesToPaperCut;
	}

	public int getRecLineWidth() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recLineWidth;
	}

	public boolean getRecNearEnd() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recNearEnd;
	}

	public int getRecSidewaysMaxChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recSidewaysMaxChars;
	}

	public int getRecSidewaysMaxLines() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.recSidewaysMaxLines;
	}

	public int getRotateSpecial() throws JposException {
		return this.rotateSpecial;
	}

	/**
	 * No enabled check is made, and validation comes before any command is sent.
	 */
	public void setRotateSpecial(int rotateSpecial) throws JposException {
		// Each test (x | m) != x means some bit of m is missing from x. A value passes if it holds
		// all bits of 1, 0x101, 0x102 or 0x103. For example, 0x1101 passes through 0x101, while
		// 0x1000 alone is rejected with 106.
		if ((rotateSpecial | 1) != rotateSpecial) {
			if ((rotateSpecial | 0x101) != rotateSpecial) {
				if ((rotateSpecial | 0x102) != rotateSpecial) {
					if ((rotateSpecial | 0x103) != rotateSpecial)
						throw new JposException(106, "Param rotateSpecial is false!");
				}
			}
		}
		String[] barcodeRotList = (String[]) null;
		boolean containsBarcodeRot = false;
		// The list is split before any bit is tested, so recBarCodeRotationList must be non-null
		// on every call, not only when the 0x1000 bit is set.
		barcodeRotList = this.recBarCodeRotationList.split(",");
		synchronized (this.sp) {
			// These checks do not exclude each other. 0x101 also carries bit 1, so right rotation
			// first sends the command ending in 0 and then the one ending in 1. 0x103 carries the
			// bits of 1, 0x101 and 0x102, so it sends those commands and then throws at the 0x102
			// check.
			if ((rotateSpecial | 1) == rotateSpecial) {
				try {
					this.sp.putByte((byte) 27);
					this.sp.putByte((byte) 86);
					this.sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
			if ((rotateSpecial | 0x101) == rotateSpecial) {
				// With the 0x1000 bit set, right rotation needs an entry exactly equal to "R90",
				// and an entry with surrounding spaces does not match. Without that bit, right
				// rotation is always allowed.
				if ((rotateSpecial | 0x1000) == rotateSpecial) {

					for (int i = 0; i < barcodeRotList.length; i++) {
						if (barcodeRotList[i].equals("R90"))
							containsBarcodeRot = true;
					}
				} else {
					containsBarcodeRot = true;
				}
				if (containsBarcodeRot) {
					try {
						this.sp.putByte((byte) 27);
						this.sp.putByte((byte) 86);
						this.sp.putByte((byte) 1);
					} catch (IOException e) {
						throw new JposException(111, "Exception occured when sending data", e);
					}
				}
				if (!containsBarcodeRot) {
					throw new JposException(106, "Right Barcode Rotating is not supported!");
				}
			}

			if ((rotateSpecial | 0x102) == rotateSpecial) {
				throw new JposException(111, "Left Rotating is not supported!");
			}
			if ((rotateSpecial | 0x103) == rotateSpecial)
				throw new JposException(111, "180 degree rotating is not supported!");
		}
	}

	public String getSlpBarCodeRotationList() throws JposException {
		return this.slpBarCodeRotationList;
	}

	public boolean getSlpEmpty() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.slpEmpty;
	}

	public boolean getSlpLetterQuality() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.slpLetterQuality;
	}

	public void setSlpLetterQuality(boolean slpLetterQuality) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		if (slpLetterQuality == getSlpLetterQuality()) {
			return;
		}
		this.slpLetterQuality = slpLetterQuality;
		synchronized (this.sp) {
			if (slpLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 1);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
			if (!slpLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 2);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
		}
	}

	public int getSlpLineChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.slpLineChars;
	}

	public void setSlpLineChars(int slpLineChars) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Same nearest-match rule as setJrnLineChars, against the slip list.
		String[] help = getSlpLineCharsList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getSlpLineChars();
		int bestDistanceFoundYet = 2147483647;

		if (slpLineChars == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(1, this.mapMode, Integer.parseInt(help[i]));
		}

		for (int i = 0; i < intHelp.length; i++) {
			if (slpLineChars == intHelp[i]) {
				this.slpLineChars = intHelp[i];
				return;
			}
			int d = Math.abs(slpLineChars - intHelp[i]);
			if (d < bestDistanceFoundYet) {
				bestDistanceFoundYet = d;
				nearest = intHelp[i];
			}

		}

		this.slpLineChars = nearest;
	}

	public String getSlpLineCharsList() throws JposException {
		return this.slpLineCharsList;
	}

	public int getSlpLineHeight() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.slpLineHeight;
	}

	public void setSlpLineHeight(int slpLineHeight) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}

		// Same nearest-match rule and the same list as setJrnLineHeight.
		String[] help = ((PosPrinterBean) this.configuration).getJrnLineHeightList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getSlpLineHeight();
		int bestDistanceFoundYet = 2147483647;

		if (slpLineHeight == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(1, this.mapMode, Integer.parseInt(help[i]));
		}

		for (int i = 0; i < intHelp.length; i++) {
			if (slpLineHeight == intHelp[i]) {
				this.slpLineHeight = intHelp[i];
				return;
			}
			int d = Math.abs(slpLineHeight - intHelp[i]);
			if (d < bestDistanceFoundYet) {
				bestDistanceFoundYet = d;
				nearest = intHelp[i];
			}

		}

		this.slpLineHeight = nearest;
	}

	public int getSlpLinesNearEndToEnd() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.slpLinesNearEndToEnd;
	}

	public int getSlpLineSpacing() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return this.slpLineSpacing;
	}

	public void setSlpLineSpacing(int slpLineSpacing) throws JposException {
		if ((slpLineSpacing < 0) || (slpLineSpacing > 255)) {
			throw new JposException(106, "Param slpLineSpacing has to be between 0 and 255");
		}

		// The range is checked on the raw argument, but the stored and sent value is the one
		// converted from mode 1 into the current mapMode. The byte cast keeps only its low 8 bits.
		this.slpLineSpacing = convert(1, this.mapMode, slpLineSpacing);
		synchronized (this.sp) {
			try {
				this.sp.putByte((byte) 27);
				this.sp.putByte((byte) 51);
				this.sp.putByte((byte) convert(1, this.mapMode, slpLineSpacing));
			} catch (IOException e) {
				throw new JposException(111, "Exception occured when sending data", e);
			}
		}
	}

}
