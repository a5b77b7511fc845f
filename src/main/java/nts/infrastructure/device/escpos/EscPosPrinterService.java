package nts.infrastructure.device.escpos;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService113;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Printer service that drives an ESC/POS printer by writing raw command bytes to sp. Page-mode and
 * firmware calls check their arguments first and then always fail, so a bad argument gives
 * JPOS_E_ILLEGAL and a valid one JPOS_E_FAILURE.
 */
public class EscPosPrinterService extends POSDevice implements POSPrinterService113{
	private static final Logger LOGGER = LoggerFactory.getLogger(EscPosPrinterService.class);
	
	/**
	 * ASCII characters of bitmap file
	 */
	private String topLogo = "";
	
	/**
	 * ASCII characters of second bitmap file
	 */
	private String bottomLogo = "";
	
	/**
	 * Bitmap list of saved bitmaps in printer
	 */
	private Map<String,Integer> bitmapMap = new HashMap<>();
	
	/**
	 * Next bitmap number to be saved in printer
	 */
	private int bitmapNumber = 10;

	/**
	 * Print data collected while in transaction mode
	 */
	private String transactionPrintBuffer = "";
	
	/**
	 * When true, printMemoryBitmap still downloads the bitmap at once but only appends an escape
	 * reference to transactionPrintBuffer instead of printing it.
	 */
	private boolean transactionMode;

	/**
	 * Returns whether page mode printing can be used concurrently
	 */
	private boolean capConcurrentPageMode;
	
	/**
	 * Returns the supported character sets according to JIS, ISO or Unicode, Latin
	 */
	private int capCharacterSet;
	
	/**
	 * Returns whether the journal and receipt stations can print concurrently
	 */
	private boolean capConcurrentJrnRec;
	
	/**
	 * Returns whether the journal and slip stations can print concurrently
	 */
	private boolean capConcurrentJrnSlp;
	
	/**
	 * Returns whether the receipt and slip stations can print concurrently
	 */
	private boolean capConcurrentRecSlp;
	
	/**
	 * Returns whether printer will report if the cover open problem occurred
	 */
	private boolean capCoverSensor;
	
	/**
	 * Returns whether the printer supports the mapCharacterSet property
	 */
	private boolean capMapCharacterSet;
	
	/**
	 * Returns whether the printer supports transactions
	 */
	private boolean capTransaction;
	
	
	/**
	 * Returns whether the journal station is present
	 */
	private boolean capJrnPresent;
	
	/**
	 * Returns whether the journal station can print in two colors
	 */
	private boolean capJrn2Color;
	
	/**
	 * Returns whether the journal station prints bold
	 */
	private boolean capJrnBold;
	
	/**
	 * Returns whether the journal station prints double high characters
	 */
	private boolean capJrnDhigh;
	
	/**
	 * Returns whether the journal station prints double wide characters
	 */
	private boolean capJrnDwide;
	
	/**
	 * Returns whether the journal station prints double wide/high characters
	 */
	private boolean capJrnDwideDhigh;
	
	/**
	 * Returns whether the journal station has an empty sensor
	 */
	private boolean capJrnEmptySensor;
	
	/**
	 * Returns whether the journal station can print italics
	 */
	private boolean capJrnItalic;
	
	/**
	 * Returns whether the journal station has a near end sensor
	 */
	private boolean capJrnNearEndSensor;
	
	/**
	 * Returns whether the journal station can print underlined characters
	 */
	private boolean capJrnUnderline;
	
	/**
	 * Returns whether the journal station has a cartridge sensor
	 */
	private int capJrnCartridgeSensor;
	
	/**
	 * Returns the colors supported by the journal station
	 */
	private int capJrnColor;
	
	
	/**
	 * Returns whether the receipt station is present
	 */
	private boolean capRecPresent;
	
	/**
	 * Returns whether the receipt station can print in two colors
	 */
	private boolean capRec2Color;
	
	/**
	 * Returns whether the receipt station supports bar code printing
	 */
	private boolean capRecBarCode;
	
	/**
	 * Returns whether the receipt station prints bitmaps
	 */
	private boolean capRecBitmap;
	
	/**
	 * Returns whether the receipt station prints bold
	 */
	private boolean capRecBold;
	
	/**
	 * Returns whether the receipt station prints double high characters
	 */
	private boolean capRecDhigh;
	
	/**
	 * Returns whether the receipt station prints double wide characters
	 */
	private boolean capRecDwide;
	
	/**
	 * Returns whether the receipt station prints double wide/double high characters
	 */
	private boolean capRecDwideDhigh;
	
	/**
	 * Returns whether the receipt station has an empty sensor
	 */
	private boolean capRecEmptySensor;
	
	/**
	 * Returns whether the receipt station can print italics
	 */
	private boolean capRecItalic;
	
	/**
	 * Returns whether the receipt station rotates print data 90 degrees to the left
	 */
	private boolean capRecLeft90;
	
	/**
	 * Returns whether the receipt station has a near end sensor
	 */
	private boolean capRecNearEndSensor;
	
	/**
	 * Returns whether the receipt station can cut the paper
	 */
	private boolean capRecPapercut;
	
	/**
	 * Returns whether the receipt station can rotate print data 90 degrees to the right
	 */
	private boolean capRecRight90;
	
	/**
	 * Returns whether the receipt station can rotate print data 180 degrees
	 */
	private boolean capRecRotate180;
	
	/**
	 * Returns whether the printer can print a mark on a receipt
	 */
	private boolean capRecStamp;
	
	/**
	 * Returns whether the receipt station can print underlined characters
	 */
	private boolean capRecUnderline;
	
	/**
	 * Returns whether the receipt station has a cartridge sensor
	 */
	private int capRecCartridgeSensor;
	
	/**
	 * Returns the colors supported by the receipt station
	 */
	private int capRecColor;

	/**
	 * Returns the mark feed types supported by the receipt station
	 */
	private int capRecMarkFeed;

	/**
	 * Returns whether the receipt station has a mode of printing features, called <b>page mode<b>
	 */
	private boolean capRecPageMode;

	/**
	 * Returns the ruled line capability of the receipt station
	 */
	private int capRecRuledLine;


	/**
	 * Returns whether the Slip station is present
	 */
	private boolean capSlpPresent;
	
	/**
	 * Returns whether device supports full length slips, i.e. full-slip printing
	 */
	private boolean capSlpFullslip;
	
	/**
	 * Returns whether the slip station can print in two colors
	 */
	private boolean capSlp2Color;
	
	/**
	 * Returns whether the slip station supports bar code printing
	 */
	private boolean capSlpBarCode;
	
	/**
	 * Returns whether the slip station prints bitmaps
	 */
	private boolean capSlpBitmap;
	
	/**
	 * Returns whether the slip station prints bold
	 */
	private boolean capSlpBold;
	
	/**
	 * Returns whether the slip station prints double high characters
	 */
	private boolean capSlpDhigh;
	
	/**
	 * Returns whether the slip station prints double wide characters
	 */
	private boolean capSlpDwide;
	
	/**
	 * Returns whether the slip station prints double wide/high characters
	 */
	private boolean capSlpDwideDhigh;
	
	/**
	 * Returns whether the slip station has an empty sensor
	 */
	private boolean capSlpEmptySensor;
	
	/**
	 * Returns whether the slip station can print italics
	 */
	private boolean capSlpItalic;
	
	/**
	 * Returns whether the slip station rotates print data 90 degrees to the left
	 */
	private boolean capSlpLeft90;
	
	/**
	 * Returns whether the slip station has a near end sensor
	 */
	private boolean capSlpNearEndSensor;
	
	/**
	 * Returns whether the slip station rotates print data 90 degrees to the right
	 */
	private boolean capSlpRight90;
	
	/**
	 * Returns whether the slip station rotates print data 180 degrees
	 */
	private boolean capSlpRotate180;
	
	/**
	 * Returns whether the slip station can print underlined characters
	 */
	private boolean capSlpUnderline;
	
	/**
	 * Returns whether the printer has a printing feature called <b>both-side  printing<b>
	 */
	private boolean capSlpBothSidesPrint;
	
	/**
	 * Returns whether the slip station has a cartridge sensor
	 */
	private int capSlpCartridgeSensor;
	
	/**
	 * Returns the colors supported by the slip station
	 */
	private int capSlpColor;

	/**
	 * Returns whether the slip station has a mode of printing features, called <b>page mode<b>
	 */
	private boolean capSlpPageMode;

	/**
	 * Returns the ruled line capability of the slip station
	 */
	private int capSlpRuledLine;
	
	
	/**
	 * Returns whether output is performed asynchronously
	 */
	private boolean asyncMode;
	
	

	/**
	 * Returns the cartridge state notification mode
	 */
	private int cartridgeNotify;
	
	/**
	 * Returns the number of the character set used to decode incoming data from a binary form to a character form
	 */
	private int characterSet;
	
	/**
	 * Returns a list of supported <b>characterSet<b> values
	 */
	private String characterSetList;
		
	/**
	 * When a value is true, the cover is open and the printer cannot perform output
	 */
	protected boolean coverOpen;
	
	/**
	 * Returns a value indicating the error level detected by the printer device
	 */
	private int errorLevel;
	
	/**
	 * Returns a value indicating the station where the error occurred
	 */
	private int errorStation;
	
	/**
	 * Returns a string representing the detailed error according to the Error event
	 */
	private String errorString;
	
	/**
	 * Returns a list of <b>fontTypeface<b> values supported by the printer
	 */
	private String fontTypefaceList;
	
	/**
	 * Returns whether the printer reports the IdleEvent when the device is disabled
	 * When a value is false, the IdleEvent is not reported
	 */
	private boolean flagWhenIdle;
	
	/**
	 * Returns whether characters are mapped to the selected character set
	 */
	private boolean mapCharacterSet;
	
	/**
	 * Returns the mapping mode used for sizes and positions
	 */
	private int mapMode = 0;
	
	/**
	 * Returns the printable area
	 */
	private String pageModeArea;
	
	/**
	 * Returns the description of the printing areas available in page mode
	 */
	private int pageModeDescriptor;
	
	/**
	 * Returns the horizontal placement position in page mode
	 */
	private int pageModeHorizontalPosition;
	
	/**
	 * Used to set a printable area in page mode with 4 decimal numbers confined by commas
	 */
	private String pageModePrintArea = "0,0,0,0";
	
	/**
	 * Returns the print direction in page mode
	 */
	private int pageModePrintDirection;
	
	/**
	 * Returns the printing station in page mode
	 */
	private int pageModeStation;
	
	/**
	 * Returns the vertical placement position in page mode
	 */
	private int pageModeVerticalPosition;
	
	/**
	 * Returns the number of 90 degree intervals to rotate
	 */
	private int rotateSpecial;
	
	
	/**
	 * Returns the number of characters that can be printed in one line on the journal station
	 */
	private int jrnLineChars;
	
	/**
	 * Returns a list of the number of characters that can be printed on the journal station
	 * if there is a limitation on the number of characters that can be printed in one line.
	 * The list is represented in the form of "20,25" and "15-20,25" and these values are<br>
	 * set to lineChars property values respectively
	 */
	private String jrnLineCharsList;
	
	/**
	 * Returns the line height of the journal station (In dots)
	 */
	private int jrnLineHeight;
	
	/**
	 * Returns the line spacing of the journal station (In dots)
	 */
	private int jrnLineSpacing;
	
	/**
	 * Returns the line width of the journal station (In dots)
	 */
	private int jrnLineWidth;
	
	/**
	 * Returns whether the characters on the journal station are in <i>letter quality<i>.
	 */
	private boolean jrnLetterQuality;
	
	/**
	 * Returns whether the paper supply for the journal station is empty
	 */
	protected boolean jrnEmpty;
	
	/**
	 * Returns whether the paper supply for the journal station is near to the end (has a near end sensor)
	 */
	protected boolean jrnNearEnd;
	
	/**
	 * Returns the current status of the journal station cartridge
	 */
	protected int jrnCartridgeState;
	
	/**
	 * Returns the current cartridge station of the journal station
	 */
	protected int jrnCurrentCartridge;
	
	
	/**
	 * Returns the number of characters that can be printed in one line on the receipt station
	 */
	private int recLineChars;
	
	/**
	 * Returns a list of the number of characters that can be printed on the receipt station
	 * if there is a limitation on the number of characters that can be printed in one line.
	 * The list is represented in the form of "20,25" and "15-20,25" and these values are<br>
	 * set to lineChars property values respectively
	 */
	private String recLineCharsList;
	
	/**
	 * Returns the line height of the receipt station (In dots)
	 */
	private int recLineHeight;
	
	/**
	 * Returns the line spacing of the receipt station (In dots)
	 */
	private int recLineSpacing;
	
	/**
	 * Returns the line width of the receipt station (In dots)
	 */
	private int recLineWidth;
	
	/**
	 * Returns whether the characters on the receipt station are in <i>letter quality<i>.
	 */
	private boolean recLetterQuality;
	
	/**
	 * Returns whether the paper supply for the receipt station is empty
	 */
	protected boolean recEmpty;
	
	/**
	 * Returns whether the paper supply for the receipt station is near to the end (has a near end sensor)
	 */
	protected boolean recNearEnd;
	
	/**
	 * Returns the maximum number of lines that can be printed with sideway ESC sequence
	 */
	private int recSidewaysMaxLines;
	
	/**
	 * Returns the maximum number of characters that can be printed with sideway ESC sequence
	 */
	private int recSidewaysMaxChars;
	
	/**
	 * Returns the number of remaining lines from the current printing position to the paper cut position
	 */
	private int recLinesToPaperCut;
	
	/**
	 * Returns a list of available rotation angle of <b>barcode<b> printing
	 */
	private String recBarCodeRotationList;
	
	/**
	 * Returns a list of available rotation angle of <b>Bitmap<b> printing
	 */
	private String recBitmapRotationList;
	
	/**
	 * Returns the current status of the cartridge of the receipt station
	 */
	protected int recCartridgeState;
	
	/**
	 * Returns the current cartridge station of the receipt station
	 */
	protected int recCurrentCartridge;
	
	
	/**
	 * Returns the number of characters that can be printed in one line on the slip station
	 */
	private int slpLineChars;
	
	/**
	 * Returns a list of the number of characters that can be printed on the slip station
	 * if there is a limitation on the number of characters that can be printed in one line.
	 * The list is represented in the form of "20,25" and "15-20,25" and these values are<br>
	 * set to lineChars property values respectively
	 */
	private String slpLineCharsList;
	
	/**
	 * Returns the line height of the slip station (In dots)
	 */
	private int slpLineHeight;
	
	/**
	 * Returns the line spacing of the slip station (In dots)
	 */
	private int slpLineSpacing;
	
	/**
	 * Returns the line width of the slip station (In dots)
	 */
	private int slpLineWidth;
	
	/**
	 * Returns whether the characters on the slip station are in <i>letter quality<i>.
	 */
	private boolean slpLetterQuality;
	
	/**
	 * Returns whether the paper supply for the slip station is empty
	 */
	protected boolean slpEmpty;
	
	/**
	 * Returns whether the paper supply for the slip station is near to the end (has a near end sensor)
	 */
	protected boolean slpNearEnd;
	
	/**
	 * Returns the maximum number of lines that can be printed with sideway ESC sequence
	 */
	private int slpSidewaysMaxLines;
	
	/**
	 * Returns the maximum number of characters that can be printed with sideway ESC sequence
	 */
	private int slpSidewaysMaxChars;
	
	/**
	 * Returns the number of lines that can be entered in the paper
	 */
	private int slpMaxLines;
	
	/**
	 * Returns the number of lines left between the near end sensor and the end of the slip station
	 */
	private int slpLinesNearEndToEnd;
	
	/**
	 * Returns a list of available rotation angle of <b>barcode<b> printing
	 */
	private String slpBarCodeRotationList;
	
	/**
	 * Returns a list of available rotation angle of <b>Bitmap<b> printing
	 */
	private String slpBitmapRotationList;
	
	/**
	 * Returns the current printing surface of the slip substrate
	 */
	private int slpPrintSide;
	
	/**
	 * Returns the current status of the cartridge of the slip station
	 */
	protected int slpCartridgeState;
	
	/**
	 * Returns the current cartridge station of the slip station
	 */
	protected int slpCurrentCartridge;

	public EscPosPrinterService(POSDeviceBean configuration) throws IOException {
		super(configuration);
	}
	
	
	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#printMemoryBitmap(int, byte[], int, int, int)
	 */
	@Override
	public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {

		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
		// Check for unsupported type;
		if (type != 1 && type != 2 && type != 3) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param type is not supported!");
		}
		// Check if containg station exists
		if (station != POSPrinterConst.PTR_S_RECEIPT && station != POSPrinterConst.PTR_S_SLIP) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Station does not exist!");
		}
		if (station == POSPrinterConst.PTR_S_RECEIPT && !capRecBitmap) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Station does not support Bitmap printing!");
		}
		if (station == POSPrinterConst.PTR_S_SLIP && !capSlpBitmap) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Station does not support Bitmap printing!");
		}
		// Invalid alignment
		if (alignment != POSPrinterConst.PTR_BM_LEFT && alignment != POSPrinterConst.PTR_BM_RIGHT
				&& alignment != POSPrinterConst.PTR_BM_CENTER) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "param alignment is false!");
		}

		// All argument checks come before any byte is written, so a rejected call leaves the
		// printer untouched. Status, station and alignment are set before the lock is taken.
		compareStatus(station);
		chooseStation(station);
		setAlignment(alignment);

		// Holding the lock on sp for the whole download and print keeps another writer from
		// splitting these multi-byte commands.
		synchronized (sp) {
			try {
				BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(data));

				// ImageIO.read returns null when no installed reader recognizes the data, so
				// unreadable bytes end up here rather than in the IOException handler.
				if (originalImage == null) {
					// Picture has a bad format!
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							POSPrinterConst.JPOS_EPTR_BADFORMAT, "Picture has a bad format!");
				} else {
					int picWidth = originalImage.getWidth();	// Breite
					int picHeight = originalImage.getHeight();	// Höhe
					// Skalierung
					if (width != POSPrinterConst.PTR_BM_ASIS) {
						// The ratio is kept as a double so the height scales without integer
						// truncation. For example, a 400x200 picture with width mapped to 200 dots
						// gives a ratio of 0.5 and a height of 100.
						double ratio = picWidth;
						picWidth = convert(getMapMode(), POSPrinterConst.PTR_MM_DOTS, width);
						ratio = picWidth / ratio;
						picHeight = (int) (picHeight * ratio);	// Höhe anpassen
					}

					// Minimale Bildbreite
					if (picWidth < 64) {
						// This minimum is checked on the scaled width before rounding up, so a
						// width of 63 is rejected even though it would round up to 64.
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap too small!");
					}

					// Auf nächsthöhere Zahl, die durch 32 teilbar ist
					if (picWidth % 32 != 0) {
						// Rounds the width up to a multiple of 32, e.g. 70 becomes 96. Widths
						// already divisible by 32 are left as they are.
						picWidth += 32 - (picWidth % 32);
					}

					// Runden auf nächsthöhere Vielfaches von 8
					if (picHeight % 8 != 0) {
						// Rounds the height up to a multiple of 8, e.g. 100 becomes 104.
						picHeight += 8 - (picHeight % 8);
					}

					// The rounded width is what gets compared, so a picture slightly narrower than
					// the line can still fail once it is padded up to the next multiple of 32.
					if (station == POSPrinterConst.PTR_S_RECEIPT && picWidth > recLineWidth) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is too big!");
					}
					if (picWidth > slpLineWidth && station == POSPrinterConst.PTR_S_SLIP) {

						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap is too large!");
					}

					// Convert the image into a black and white image
					BufferedImage newBufferedImage = new BufferedImage(originalImage.getWidth(),
							originalImage.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					// The binary copy keeps the source size, and the scaled picWidth/picHeight are
					// handed to horizontalflip separately. Drawing onto white turns transparent
					// pixels white before they are reduced to one bit.
					newBufferedImage.createGraphics().drawImage(originalImage, 0, 0, Color.WHITE, null);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The result is written as a BMP, so imageInByte starts with a BMP header
					// followed by 1-bit pixel rows.
					ImageIO.write(horizontalflip(newBufferedImage, picWidth, picHeight), "bmp", baos);
					baos.flush();
					byte[] imageInByte = baos.toByteArray();
					baos.close();

					// Send metadata esc-commands
					sp.putByte((byte) 29);
					sp.putByte((byte) 40);
					sp.putByte((byte) 76);
					// The block length is sent low byte first. It is the image byte count plus 11
					// fixed bytes: 48, 67, 48, the two-character key, 1, the four size bytes and
					// 49. For example, 1000 image bytes give 1011, sent as 243 and 3.
					sp.putByte((byte) ((imageInByte.length + 11) % 256));
					sp.putByte((byte) ((imageInByte.length + 11) / 256));
					sp.putByte((byte) 48);
					sp.putByte((byte) 67);
					sp.putByte((byte) 48);
					// The key goes out as decimal ASCII digits, so bitmapNumber 10 becomes the two
					// bytes '1' and '0'. Both length fields assume the key is exactly two
					// characters.
					sp.putString(Integer.toString(bitmapNumber));
					sp.putByte((byte) 1);
					sp.putByte((byte) (picWidth % 256)); // xl
					sp.putByte((byte) (picWidth / 256)); // xh
					sp.putByte((byte) (picHeight % 256)); // yl
					sp.putByte((byte) (picHeight / 256)); // yh
					sp.putByte((byte) 49);

					// Remove the first 62 entries, since the bmp contains unnecessary meta data
					for (int i = 62; i < imageInByte.length; ++i) {
						// A 1-bit BMP has a 14-byte file header, a 40-byte info header and two
						// 4-byte palette entries, 62 bytes in all. Shifting left by 62 moves the
						// pixel data to the start of the array.
						imageInByte[i - 62] = imageInByte[i];
					}

					// Send all bytes of the picture (1 byte = 8 pixels)
					for (int i = 0; i < imageInByte.length; i++) {
						// In a TYPE_BYTE_BINARY image, palette index 0 is black and 1 is white, so
						// the bits are inverted to make black pixels the set bits sent to the
						// printer.
						sp.putByte((byte) ~imageInByte[i]); // Invert the picture
					}

					// In transaction mode, add the bitmap to the print buffer
					if (this.transactionMode) {
						// Only a reference to the downloaded bitmap is buffered here, as ESC, '|',
						// the key and 'B'. The number is still incremented below, so each buffered
						// reference keeps its own key.
						this.transactionPrintBuffer += "\u001b|" + bitmapNumber + "B";
					} else {
						// Print saved bitmap
						sp.putByte((byte) 29);
						sp.putByte((byte) 40);
						sp.putByte((byte) 76);
						// The length 6 counts 48, 69, the two key characters and the two scale
						// bytes.
						sp.putByte((byte) 6);
						sp.putByte((byte) 0);
						sp.putByte((byte) 48);
						sp.putByte((byte) 69);
						sp.putString(Integer.toString(bitmapNumber));
						sp.putByte((byte) 1); // Scale factor X
						sp.putByte((byte) 1); // Scale factor Y
					}
					// Increment bitmap number
					incrementBitmapNumber();
				}
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getCapCompareFirmwareVersion()
	 */
	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		return capCompareFirmwareVersion;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getCapConcurrentPageMode()
	 */
	@Override
	public boolean getCapConcurrentPageMode() throws JposException {
		return capConcurrentPageMode;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getCapRecPageMode()
	 */
	@Override
	public boolean getCapRecPageMode() throws JposException {
		return capRecPageMode;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getCapSlpPageMode()
	 */
	@Override
	public boolean getCapSlpPageMode() throws JposException {
		return capSlpPageMode;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getCapUpdateFirmware()
	 */
	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		return capUpdateFirmware;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModeArea()
	 */
	@Override
	public String getPageModeArea() throws JposException {
		return pageModeArea;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModeDescriptor()
	 */
	@Override
	public int getPageModeDescriptor() throws JposException {
		return pageModeDescriptor;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModeHorizontalPosition()
	 */
	@Override
	public int getPageModeHorizontalPosition() throws JposException {
		return pageModeHorizontalPosition;
	}
	
	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#setPageModeHorizontalPosition(int)
	 */
	@Override
	public void setPageModeHorizontalPosition(int position) throws JposException {
		throw new JposException(JposConst.JPOS_E_FAILURE, "Page Mode functions are not supported!");
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModePrintArea()
	 */
	@Override
	public String getPageModePrintArea() throws JposException {
		return pageModePrintArea;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#setPageModePrintArea(java.lang.String)
	 */
	@Override
	public void setPageModePrintArea(String area) throws JposException {
		// Ensure correctness of entry
		String[] help = area.split(",");
		// split drops trailing empty strings, so "1,2,3," yields three parts and is rejected here.
		// A null area throws a NullPointerException before any JposException.
		if (help.length != 4) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"String has to consist of four ASCII numbers separated by commas!");
		} else {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Page Mode functions are not supported!");
		}

	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModePrintDirection()
	 */
	@Override
	public int getPageModePrintDirection() throws JposException {
		return pageModePrintDirection;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#setPageModePrintDirection(int)
	 */
	@Override
	public void setPageModePrintDirection(int direction) throws JposException {
		// Only 1 to 4 pass this check, and even a valid direction then fails because page mode is
		// not supported.
		if (direction != 1 && direction != 2 && direction != 3 && direction != 4) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param direction is false");
		} else {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Page Mode functions are not supported!");
		}

	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModeStation()
	 */
	@Override
	public int getPageModeStation() throws JposException {
		return pageModeStation;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#setPageModeStation(int)
	 */
	@Override
	public void setPageModeStation(int station) throws JposException {
		// Any station other than receipt or slip is rejected as illegal. Receipt and slip are
		// accepted as arguments but still fail, since page mode is not supported.
		if (station != POSPrinterConst.PTR_S_RECEIPT && station != POSPrinterConst.PTR_S_SLIP) {
			int unused = 1;
			System.out.println("station: " + station);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "param station is false!");
		} else {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Page Mode functions are not supported!");
		}

	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModeVerticalPosition()
	 */
	@Override
	public int getPageModeVerticalPosition() throws JposException {
		// Returns 0 instead of the stored position whenever pageModeStation is neither receipt nor
		// slip.
		if (getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT
				|| getPageModeStation() == POSPrinterConst.PTR_S_SLIP) {
			return pageModeVerticalPosition;
		} else {
			return 0;
		}

	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#setPageModeVerticalPosition(int)
	 */
	@Override
	public void setPageModeVerticalPosition(int position) throws JposException {
		throw new JposException(JposConst.JPOS_E_FAILURE, "Page Mode functions are not supported!");

	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#clearPrintArea()
	 */
	@Override
	public void clearPrintArea() throws JposException {

		// Checks run in order: a disabled device is reported before an invalid page mode station.
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		} else if (getPageModeStation() != POSPrinterConst.PTR_S_RECEIPT
				&& getPageModeStation() != POSPrinterConst.PTR_S_SLIP) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "PageModeStation must be set to a valid value!");
		} else {
			// Send clear printing area command
			synchronized (this.sp) {
				try {
					// Sends ESC 'W' followed by eight zero bytes, which are four low/high
					// parameter pairs all set to zero.
					sp.putByte((byte) 27);
					sp.putByte((byte) 87);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}

	}


	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#compareFirmwareVersion(java.lang.String, int[])
	 */
	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		// Capability not supported
		if (!this.capCompareFirmwareVersion) {
			// This always throws. The error code only tells whether the capability flag is false
			// (JPOS_E_ILLEGAL) or true (JPOS_E_FAILURE).
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Property capCompareFirmwareVersion is false!");
		} else {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Compare Firmware Version is not supported!");
		}
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#pageModePrint(int)
	 */
	@Override
	public void pageModePrint(int control) throws JposException {
		// Raise an exception if device is not enabled
		if (!this.deviceEnabled) {
			// The enabled check comes first, then control must be 1 to 4. Even valid input ends in
			// JPOS_E_FAILURE.
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		} else if (control != 1 && control != 2 && control != 3 && control != 4) {
			// Param control is false!
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param controlif false!");
		} else {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Page Mode functions are not supported!");
		}

	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#updateFirmware(java.lang.String)
	 */
	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		// Both branches throw the same JPOS_E_ILLEGAL, whatever capUpdateFirmware holds.
		if (!this.capUpdateFirmware) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Firmware is not supported");
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Firmware is not supported");
		}

	}

	
	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getCapStatisticsReporting()
	 */
	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		return capStatisticsReporting;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getCapUpdateStatistics()
	 */
	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		return capUpdateStatistics;
	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#resetStatistics(java.lang.String)
	 */
	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {

		// A reset is only possible when both the reporting and the update capabilities are true.
		if (!(getCapStatisticsReporting() && getCapUpdateStatistics())) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting or CapUpdateStatistics are false");
		}
		synchronized (this.sp) {
			// Each reset command is six bytes: GS, 'g', '0', 0, then a counter number sent low
			// byte first with a zero high byte. An empty buffer or "U_" resets all five counters
			// (20, 21, 22, 50, 70) in one locked sequence. A null buffer throws a
			// NullPointerException here.
			if (statisticsBuffer.equals("") || statisticsBuffer.equals("U_")) {

				try {
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 20);
					sp.putByte((byte) 0);
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 21);
					sp.putByte((byte) 0);
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 22);
					sp.putByte((byte) 0);
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 50);
					sp.putByte((byte) 0);
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 70);
					sp.putByte((byte) 0);
					
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}

			} else if (statisticsBuffer.equals("_M") ) {
				// "_M" must match exactly, while the checks below only test containment. A list
				// naming several counters resets only the first branch that matches, e.g.
				// "PaperCutCount,HoursPoweredCount" resets counter 50 only.
				throw new JposException(JposConst.JPOS_E_EXTENDED, 280, "There are no Manufacture statistics that can be resetted!");
				
			} else if (statisticsBuffer.contains("JournalCharacterPrintedCount")
					|| statisticsBuffer.contains("ReceiptCharacterPrintedCount")
					|| statisticsBuffer.contains("SlipCharacterPrintedCount")) {

				// The journal, receipt and slip character counts all map to the same counter 21,
				// so any one of these names resets it for every station.
				try {
					// Send command
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 21);
					sp.putByte((byte) 0);

				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}

			} else if (statisticsBuffer.contains("PaperCutCount")) {

				try {
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 50);
					sp.putByte((byte) 0);

				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}

			} else if (statisticsBuffer.contains("ReceiptLinesPrintedCount")
					|| statisticsBuffer.contains("JournalLinesPrintedCount")
					|| statisticsBuffer.contains("SlipLinesPrintedCount")) {
				
				try {
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 20);
					sp.putByte((byte) 0);

				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}

			} else if (statisticsBuffer.contains("HoursPoweredCount")) {

				try {
					sp.putByte((byte) 29);
					sp.putByte((byte) 103);
					sp.putByte((byte) 48);
					sp.putByte((byte) 0);
					sp.putByte((byte) 70);
					sp.putByte((byte) 0);

				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}

			} else {
				// Reached for any non-empty text that names none of the counters above, including
				// "M_" and "_U".
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param statisticsBuffer is not supported!");
			}
		}
	}
}
