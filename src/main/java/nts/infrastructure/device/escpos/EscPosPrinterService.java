/*
 * Implements a UnifiedPOS POSPrinter device service for an ESC/POS printer by turning JavaPOS
 * calls into command bytes passed to sp.putByte and sp.putString. open copies capability flags and
 * lists from the configuration, cast to PosPrinterBean. setDeviceEnabled(true) then sends the
 * select and initialise commands and loads the per-station line metrics; printNormal, printBarCode
 * and the other print methods throw JPOS_E_DISABLED until it has run. Text goes through
 * printString, which walks the data for ESC| sequences, sends a command for each one it knows and
 * prints the text between them, while validateData runs the same walk with capability checks only
 * and sends nothing. In transaction mode the print calls append to transactionPrintBuffer, which
 * transactionPrint(PTR_TP_NORMAL) prints in one printString call; stored bitmaps use keys 10 to 99
 * tracked through bitmapNumber and bitmapMap, and command blocks lock sp so other locked blocks
 * cannot interleave with them.
 */
package nts.infrastructure.device.escpos;

import static jpos.JposConst.JPOS_E_DISABLED;
import static jpos.JposConst.JPOS_E_FAILURE;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.POSPrinterConst.PTR_S_JOURNAL;
import static jpos.POSPrinterConst.PTR_S_RECEIPT;
import static jpos.POSPrinterConst.PTR_S_SLIP;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService113;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscPosPrinterService extends POSDevice implements POSPrinterService113{
	/**
	 * Used only inside printString, to log the escape sequences that it skips or handles without
	 * sending a matching command, such as italics, scaling, RGB colour and stamps.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(EscPosPrinterService.class);
	
	/**
	 * ASCII characters of second bitmap file
	 */
	private String bottomLogo = "";
	
	/**
	 * Switched by transactionPrint and reset to false by open. While it is true, printNormal,
	 * cutPaper, printBarCode, rotatePrint, printBitmap and printMemoryBitmap append their text or
	 * an ESC| sequence to transactionPrintBuffer instead of printing now; printImmediate does not
	 * look at it and prints at once.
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
	 * Returns the current status of the cartridge of the slip station
	 */
	protected int slpCartridgeState;
	
	/**
	 * Returns the current cartridge station of the slip station
	 */
	protected int slpCurrentCartridge;

	/**
	 * Hands the configuration to POSDevice. Every capability field declared in this class keeps
	 * its Java default, false or 0, until open copies it from the configuration cast to
	 * PosPrinterBean, so capability getters called before open report those defaults.
	 */
	public EscPosPrinterService(POSDeviceBean configuration) throws IOException {
		super(configuration);
	}
	
	
	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#printMemoryBitmap(int, byte[], int, int, int)
	 */
	@Override
	public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {

		// All argument and capability checks run before any byte is sent, in this order: enabled,
		// image type, station, station bitmap capability, alignment. A journal station or an
		// unlisted alignment value fails with JPOS_E_ILLEGAL without touching the printer.
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
		// Check for unsupported type;
		if (type != POSPrinterConst.PTR_BMT_BMP && type != POSPrinterConst.PTR_BMT_JPEG && type != POSPrinterConst.PTR_BMT_GIF) {
			// The type only gates the call; ImageIO.read below picks its decoder from the bytes
			// themselves, so data in another format registered with ImageIO still decodes whatever
			// type constant was passed.
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param type is not supported!");
		}
		// Check if containg station exists
		if (station != POSPrinterConst.PTR_S_RECEIPT && station != POSPrinterConst.PTR_S_SLIP) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Station does not exist!");
		}
		// Receipt and slip are checked separately against capRecBitmap and capSlpBitmap, both
		// copied from the configuration in open.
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

		// compareStatus throws for an open cover or for a paper, cartridge or head-cleaning state
		// of this station before chooseStation and setAlignment send anything. Those two lock sp
		// on their own, so their bytes are not part of the same locked block as the image bytes
		// below.
		compareStatus(station);
		chooseStation(station);
		// setAlignment sends a line feed before the alignment command, so one line feed goes out
		// ahead of every bitmap printed through this method.
		setAlignment(alignment);

		synchronized (sp) {
			try {
				// ImageIO.read returns null when no installed reader recognises the bytes; that
				// case is mapped below to JPOS_EPTR_BADFORMAT. Truncated or corrupt data can
				// instead raise an IOException, which ends in the JPOS_E_FAILURE catch at the
				// bottom.
				BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(data));

				// A null image sends nothing further; only the station and alignment bytes written
				// above have gone out by then.
				if (originalImage == null) {
					// Picture has a bad format!
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							POSPrinterConst.JPOS_EPTR_BADFORMAT, "Picture has a bad format!");
				} else {
					int picWidth = originalImage.getWidth();	// Breite
					int picHeight = originalImage.getHeight();	// Höhe
					// Skalierung
					if (width != POSPrinterConst.PTR_BM_ASIS) {
						// A width other than PTR_BM_ASIS is taken in the current map mode,
						// converted to dots, and the height is scaled by the same ratio. For
						// example, a 400 by 300 image asked to print 200 dots wide gives ratio 0.5
						// and a height of 150; the cast truncates, so 301 rows would also give
						// 150.
						double ratio = picWidth;
						picWidth = convert(getMapMode(), POSPrinterConst.PTR_MM_DOTS, width);
						ratio = picWidth / ratio;
						picHeight = (int) (picHeight * ratio);	// Höhe anpassen
					}

					// Minimale Bildbreite
					if (picWidth < 64) {
						// The 64-dot minimum is tested after scaling but before padding, so a
						// 60-dot image fails even though padding would make it 64.
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap too small!");
					}

					// Auf nächsthöhere Zahl, die durch 32 teilbar ist
					if (picWidth % 32 != 0) {
						// Widths are padded up to a multiple of 32 dots: 100 becomes 128 and 128
						// stays. At one bit per pixel, 32 dots is one 4-byte word, so each BMP row
						// has no row padding and the pixel data is exactly picWidth / 8 bytes per
						// row.
						picWidth += 32 - (picWidth % 32);
					}

					// Runden auf nächsthöhere Vielfaches von 8
					if (picHeight % 8 != 0) {
						// Heights are padded up to a multiple of 8 rows: 75 becomes 80 and 150
						// stays 150. With the 128-dot width above that gives 128 / 8 * 80 = 1280
						// pixel bytes.
						picHeight += 8 - (picHeight % 8);
					}

					// The limits are compared with the padded width, so with a 512-dot receipt
					// line a 500-dot image passes (padded to 512) while a 520-dot image, padded to
					// 544, fails.
					if (station == POSPrinterConst.PTR_S_RECEIPT && picWidth > recLineWidth) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is too big!");
					}
					// The slip limit is tested the same way against slpLineWidth; for a receipt
					// request this test is skipped by its station condition.
					if (picWidth > slpLineWidth && station == POSPrinterConst.PTR_S_SLIP) {

						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap is too large!");
					}

					// Convert the image into a black and white image
					BufferedImage newBufferedImage = new BufferedImage(originalImage.getWidth(),
							originalImage.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					// Drawing onto a TYPE_BYTE_BINARY image with a white background fills
					// transparent areas with white and reduces every colour to one bit. This copy
					// keeps the original size; the scaling to picWidth by picHeight happens in
					// horizontalflip.
					newBufferedImage.createGraphics().drawImage(originalImage, 0, 0, Color.WHITE, null);

					// The BMP is encoded in memory first, because its length must be known before
					// the store command's byte count is sent.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// horizontalflip scales to the padded size and turns the rows upside down. BMP
					// stores its rows bottom row first, so after the flip the first pixel row in
					// the encoded file is the image's top row.
					ImageIO.write(horizontalflip(newBufferedImage, picWidth, picHeight), "bmp", baos);
					baos.flush();
					// The 62 bytes removed below match a one-bit BMP with a two-entry palette: a
					// 14-byte file header, a 40-byte info header and 8 palette bytes. The 1280
					// pixel bytes of the example above give a 1342-byte array.
					byte[] imageInByte = baos.toByteArray();
					baos.close();

					// Send metadata esc-commands
					sp.putByte((byte) 29);
					sp.putByte((byte) 40);
					sp.putByte((byte) 76);
					// The block length is sent low byte first. It is the pixel byte count (the BMP
					// less its 62 header bytes) plus 11 fixed bytes: 48, 67, 48, the two-character
					// key, 1, the four size bytes and 49. For example, 1062 BMP bytes give 1011,
					// sent as 243 and 3.
					sp.putByte((byte) ((imageInByte.length - 62 + 11) % 256));
					sp.putByte((byte) ((imageInByte.length - 62 + 11) / 256));
					sp.putByte((byte) 48);
					sp.putByte((byte) 67);
					sp.putByte((byte) 48);
					// this.bitmapNumber stays between 10 and 99, because it starts at 10 and
					// incrementBitmapNumber wraps it back to 10 at 100, so putString sends exactly
					// the two key characters counted among the 11 fixed bytes.
					sp.putString(Integer.toString(bitmapNumber));
					sp.putByte((byte) 1);
					// Sizes go low byte first: a 512-dot width is sent as 0 and 2, an 80-row
					// height as 80 and 0.
					sp.putByte((byte) (picWidth % 256)); // xl
					sp.putByte((byte) (picWidth / 256)); // xh
					sp.putByte((byte) (picHeight % 256)); // yl
					sp.putByte((byte) (picHeight / 256)); // yh
					sp.putByte((byte) 49);

					// Remove the first 62 entries, since the bmp contains unnecessary meta data
					for (int i = 62; i < imageInByte.length; ++i) {
						// Shifts the pixel bytes to the front of the same array. The last 62
						// entries keep stale copies, but the send loop below stops at length - 62
						// and does not reach them.
						imageInByte[i - 62] = imageInByte[i];
					}

					// Send all pixel bytes of the picture (1 byte = 8 pixels)
					for (int i = 0; i < imageInByte.length - 62; i++) {
						// In this image type a pixel bit of 1 is white, so each byte is inverted
						// to make dark pixels the set bits: 0xFF, eight white pixels, goes out as
						// 0x00.
						sp.putByte((byte) ~imageInByte[i]); // Invert the picture
					}

					// In transaction mode, add the bitmap to the print buffer
					if (this.transactionMode) {
						// Both branches have already stored the image; in a transaction only the
						// print step is deferred, as an ESC|nnB sequence that printString later
						// turns into the print-stored-graphic command. Unlike printBitmap, this
						// method makes no bitmapMap entry, so its key is tracked only by
						// bitmapNumber having moved past it.
						this.transactionPrintBuffer += "\u001b|" + bitmapNumber + "B";
					} else {
						// Print saved bitmap
						sp.putByte((byte) 29);
						sp.putByte((byte) 40);
						sp.putByte((byte) 76);
						// 6 and 0 are the low and high bytes of the count that follows: 48, 69,
						// the two key characters and the two scale bytes of 1.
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
					// IOExceptions from ImageIO or from sending become JPOS_E_FAILURE with the
					// cause kept; the JposExceptions thrown inside the try are not IOExceptions
					// and pass through unchanged. bitmapNumber moves on only after a complete
					// send, so a failed call does not use up a key.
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
		// Page mode is not implemented: each page-mode setter and pageModePrint ends in
		// JPOS_E_FAILURE once its argument checks pass, and the page-mode getters return what open
		// set or the Java defaults.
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
		// split drops trailing empty strings, so "1,2,3," gives three parts and JPOS_E_ILLEGAL,
		// while "1,2,3,4" passes this count and then gets JPOS_E_FAILURE. The parts are not
		// checked to be numbers, and pageModePrintArea keeps its "0,0,0,0".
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
		// An unknown direction gives JPOS_E_ILLEGAL and a valid one JPOS_E_FAILURE, so a caller
		// can tell a bad argument from the missing feature; pageModePrintDirection keeps the
		// PTR_PD_LEFT_TO_RIGHT set at enable.
		if (direction != POSPrinterConst.PTR_PD_LEFT_TO_RIGHT && direction != POSPrinterConst.PTR_PD_BOTTOM_TO_TOP
				&& direction != POSPrinterConst.PTR_PD_RIGHT_TO_LEFT && direction != POSPrinterConst.PTR_PD_TOP_TO_BOTTOM) {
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
		if (station != POSPrinterConst.PTR_S_RECEIPT && station != POSPrinterConst.PTR_S_SLIP) {
			int unused = 1;
			System.out.println("station: " + station);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "param station is false!");
		} else {
			// A valid station is refused too, so pageModeStation keeps the 0 that open sets;
			// getPageModeVerticalPosition and clearPrintArea both test that value.
			throw new JposException(JposConst.JPOS_E_FAILURE, "Page Mode functions are not supported!");
		}

	}

	/* (non-Javadoc)
	 * @see jpos.services.POSPrinterService113#getPageModeVerticalPosition()
	 */
	@Override
	public int getPageModeVerticalPosition() throws JposException {
		// pageModeStation is 0 after open and no method in this class changes it, so this takes
		// the else branch and returns 0 rather than pageModeVerticalPosition.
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

		// Checks run in order: a disabled device gives JPOS_E_DISABLED first, then a page-mode
		// station other than receipt or slip gives JPOS_E_ILLEGAL; with pageModeStation at 0 from
		// open, the second check is the one an enabled call meets.
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		} else if (getPageModeStation() != POSPrinterConst.PTR_S_RECEIPT
				&& getPageModeStation() != POSPrinterConst.PTR_S_SLIP) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "PageModeStation must be set to a valid value!");
		} else {
			// Send clear printing area command
			synchronized (this.sp) {
				try {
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
			// The capability flag only selects the error code: false gives JPOS_E_ILLEGAL and true
			// gives JPOS_E_FAILURE, and result is left untouched either way.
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
			// A disabled device is reported before a bad control value, and a valid control still
			// fails because page mode is not implemented.
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		} else if (control != POSPrinterConst.PTR_PM_PAGE_MODE && control != POSPrinterConst.PTR_PM_PRINT_SAVE
				&& control != POSPrinterConst.PTR_PM_NORMAL && control != POSPrinterConst.PTR_PM_CANCEL) {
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
		// Without capUpdateFirmware this is JPOS_E_ILLEGAL; with it, JPOS_E_FAILURE.
		if (!this.capUpdateFirmware) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Firmware is not supported");
		} else {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Update Firmware is not supported");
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

		// Both capabilities must hold; neither flag is declared in this class and open does not
		// set them. They are read through the getters.
		if (!(getCapStatisticsReporting() && getCapUpdateStatistics())) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting or CapUpdateStatistics are false");
		}
		// Each sending branch below writes fixed six-byte blocks whose fifth byte picks the
		// counter; holding sp keeps the five-block reset of the first branch in one piece.
		synchronized (this.sp) {
			// An empty buffer or exactly "U_" resets all five counters the code knows, sending
			// blocks with fifth byte 20, 21, 22, 50 and 70 in turn. The single-name branches reuse
			// four of them: 21 for character counts, 50 for cuts, 20 for lines and 70 for powered
			// hours. getRequestedStatistic queries the same fifth bytes with 0x32 as third byte
			// instead of 48.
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
				// Only the exact string "_M" gets this extended error; a longer buffer falls
				// through to the contains checks or to JPOS_E_ILLEGAL.
				throw new JposException(JposConst.JPOS_E_EXTENDED, JposConst.JPOS_ESTATS_ERROR, "There are no Manufacture statistics that can be resetted!");
				
			} else if (statisticsBuffer.contains("JournalCharacterPrintedCount")
					|| statisticsBuffer.contains("ReceiptCharacterPrintedCount")
					|| statisticsBuffer.contains("SlipCharacterPrintedCount")) {

				// The names are tested with contains in this else-if order, so only the first
				// matching group is reset: "ReceiptCharacterPrintedCount,PaperCutCount" resets the
				// character counter and leaves the cut counter alone.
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

				// Reached only when no character-count name is present; the block differs from the
				// one above only in its fifth byte, 50.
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
				
				// Line counts are looked for only after character counts and paper cuts, so they
				// are reset only when neither of those names appears in the buffer.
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

				// HoursPoweredCount is the last name tested; it is reset only when none of the
				// earlier names is present.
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
				// A name must contain one of the station-prefixed forms: "LinesPrintedCount" alone
				// contains none of them and lands here with JPOS_E_ILLEGAL.
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param statisticsBuffer is not supported!");
			}
		}
	}


    /**
     * Set at each enable, to 0 when the configuration has no journal and otherwise from the
     * configuration; setJrnCurrentCartridge can change it while enabled.
     */
    protected int jrnCurrentCartridge;
    /**
     * 0 until changePrintSide first sets 1 or 2; no command is sent when it changes.
     */
    private int slpPrintSide;
    /**
     * open sets PTR_CN_DISABLED; setCartridgeNotify may change it only while disabled, and
     * setDeviceEnabled reads it to choose the starting journal cartridge state.
     */
    private int cartridgeNotify;
    /**
     * A bit mask copied from the configuration in open. markFeed allows the takeup, cutter and
     * next-top-of-form types only when bit 1, 2 or 8 respectively is set here, and a mask of 0
     * refuses every type.
     */
    private int capRecMarkFeed;

    /**
     * Fills statisticsBuffer[1] with an XML report built from the request in statisticsBuffer[0],
     * so the array needs at least two elements. Each value comes from getRequestedStatistic, which
     * locks sp again while this method already holds it; Java monitors are reentrant, so the
     * nested locks do not block.
     */
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
        // Only capStatisticsReporting is required here; capUpdateStatistics matters only to
        // resetStatistics.
        if (!capStatisticsReporting) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "StatisticsReporting is not supported!");
        }
        // Holding sp for the whole report keeps other locked blocks from writing between the many
        // query and reply pairs below.
        synchronized (sp) {
            // This first assignment replaces any previous content of statisticsBuffer[1];
            // everything after it is appended.
            statisticsBuffer[1] = "<?xml version = '1.0'?>";

            statisticsBuffer[1] += ("<UPOSStat version=\"1.13.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.nrf-arts.org/UnifiedPOS/namespace/\" xsi:schemaLocation=\"http://www.nrf-arts.org/UnifiedPOS/namespace/UPOSStat.xsd\">");
            statisticsBuffer[1] += ("<Event>");

            // An empty request or exactly "U_" reports all four counters. The checks below are
            // independent ifs, so "ReceiptCharacterPrintedCount,PaperCutCount" adds two
            // parameters, and each added parameter is a separate query to the printer.
            if (statisticsBuffer[0].equals("") || statisticsBuffer[0].equals("U_")) {
                statisticsBuffer[1] += ("<Parameter><Name>CharacterPrintedCount</Name><Value>" + getRequestedStatistic("CharacterPrintedCount") + "</Value></Parameter>");
                statisticsBuffer[1] += ("<Parameter><Name>LinesPrintedCount</Name><Value>" + getRequestedStatistic("LinesPrintedCount") + "</Value></Parameter>");
                statisticsBuffer[1] += ("<Parameter><Name>PaperCutCount</Name><Value>" + getRequestedStatistic("PaperCutCount") + "</Value></Parameter>");
                statisticsBuffer[1] += ("<Parameter><Name>HoursPoweredCount</Name><Value>" + getRequestedStatistic("HoursPoweredCount") + "</Value></Parameter>");
            }
            // Any of the three station names yields one CharacterPrintedCount parameter; naming
            // two stations still adds it once, since this is a single if.
            if (statisticsBuffer[0].contains("JournalCharacterPrintedCount") || statisticsBuffer[0].contains("ReceiptCharacterPrintedCount")
                    || statisticsBuffer[0].contains("SlipCharacterPrintedCount")) {
                statisticsBuffer[1] += ("<Parameter><Name>CharacterPrintedCount</Name><Value>"
                        + getRequestedStatistic("CharacterPrintedCount") + "</Value></Parameter>");
            }
            if (statisticsBuffer[0].contains("ReceiptLinesPrintedCount") || statisticsBuffer[0].contains("JournalLinesPrintedCount")
                    || statisticsBuffer[0].contains("SlipLinesPrintedCount")) {
                statisticsBuffer[1] += ("<Parameter><Name>LinesPrintedCount</Name><Value>"
                        + getRequestedStatistic("LinesPrintedCount") + "</Value></Parameter>");
            }
            if (statisticsBuffer[0].contains("PaperCutCount")) {
                statisticsBuffer[1] += ("<Parameter><Name>PaperCutCount</Name><Value>"
                        + getRequestedStatistic("PaperCutCount") + "</Value></Parameter>");
            }
            if (statisticsBuffer[0].contains("HoursPoweredCount")) {
                statisticsBuffer[1] += ("<Parameter><Name>HoursPoweredCount</Name><Value>"
                        + getRequestedStatistic("HoursPoweredCount") + "</Value></Parameter>");
            }
            statisticsBuffer[1] += ("</Event>");
            // The equipment block is built on every call, costing four more query-and-reply rounds
            // for manufacturer, model, serial number and firmware; Interface and InstallationDate
            // are answered without I/O.
            statisticsBuffer[1] += ("<Equipment>");
            statisticsBuffer[1] += ("<UnifiedPOSVersion>" + getDeviceServiceVersion() + "</UnifiedPOSVersion>");
            statisticsBuffer[1] += ("<DeviceCategory>POSPrinter</DeviceCategory>");
            statisticsBuffer[1] += ("<ManufacturerName>" + getRequestedStatistic("ManufacturerName") + "</ManufacturerName>");
            statisticsBuffer[1] += ("<ModelName>" + getRequestedStatistic("ModelName") + "</ModelName>");
            statisticsBuffer[1] += ("<SerialNumber>" + getRequestedStatistic("SerialNumber") + "</SerialNumber>");
            statisticsBuffer[1] += ("<FirmwareRevision>" + getRequestedStatistic("FirmwareRevision") + "</FirmwareRevision>");
            statisticsBuffer[1] += ("<Interface>" + getRequestedStatistic("Interface") + "</Interface>");
            statisticsBuffer[1] += ("<InstallationDate>" + getRequestedStatistic("InstallationDate") + "</InstallationDate>");
            statisticsBuffer[1] += ("</Equipment>");
            statisticsBuffer[1] += ("</UPOSStat>");
        }
    }

    /**
     * Both paths throw JPOS_E_ILLEGAL, so updating statistics fails whatever the capability flags
     * say.
     */
    public void updateStatistics(String statisticsBuffer) throws JposException {
        if (capUpdateStatistics && capStatisticsReporting) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Updating Statistics is not supported");
        }
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Updating Statistics is not supported");
    }

    public boolean getCapMapCharacterSet() throws JposException {
        return capMapCharacterSet;
    }

    public boolean getMapCharacterSet() throws JposException {
        return mapCharacterSet;
    }

    /**
     * Stored without checking capMapCharacterSet or the enabled state.
     */
    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
        this.mapCharacterSet = mapCharacterSet;
    }

    public String getRecBitmapRotationList() throws JposException {
        return recBitmapRotationList;
    }

    public String getSlpBitmapRotationList() throws JposException {
        return slpBitmapRotationList;
    }

    public int getCapJrnCartridgeSensor() throws JposException {
        return capJrnCartridgeSensor;
    }

    public int getCapJrnColor() throws JposException {
        return capJrnColor;
    }

    public int getCapRecCartridgeSensor() throws JposException {
        return capRecCartridgeSensor;
    }

    public int getCapRecColor() throws JposException {
        return capRecColor;
    }

    public int getCapRecMarkFeed() throws JposException {
        return capRecMarkFeed;
    }

    public boolean getCapSlpBothSidesPrint() throws JposException {
        return capSlpBothSidesPrint;
    }

    public int getCapSlpCartridgeSensor() throws JposException {
        return capSlpCartridgeSensor;
    }

    public int getCapSlpColor() throws JposException {
        return capSlpColor;
    }

    public int getCartridgeNotify() throws JposException {
        return cartridgeNotify;
    }

    /**
     * The checks run in this order: the device must be disabled, at least one station must have a
     * non-zero cartridge sensor (open sets 0 for every station the configuration marks absent),
     * and notify must be PTR_CN_DISABLED or PTR_CN_ENABLED. The value only takes effect at the
     * next enable.
     */
    public void setCartridgeNotify(int notify) throws JposException {

        if (getDeviceEnabled()){
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device is enabled. Disable it!");
        }

        if (getCapJrnCartridgeSensor()==0 && getCapRecCartridgeSensor()==0 && getCapSlpCartridgeSensor()==0){
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Cartridge Sensors are not supported!");
        }

        if (notify==POSPrinterConst.PTR_CN_DISABLED || notify == POSPrinterConst.PTR_CN_ENABLED) {
            cartridgeNotify = notify;
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param notify is false!");
        }
    }

    public int getJrnCartridgeState() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        return jrnCartridgeState;

    }

    public int getJrnCurrentCartridge() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        return jrnCurrentCartridge;
    }

    public void setJrnCurrentCartridge(int cartridge) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        // Any of the ten listed PTR_COLOR constants is stored as given, without comparing it with
        // capJrnColor and without sending a command; anything else is JPOS_E_ILLEGAL. The receipt
        // and slip setters below accept the same list.
        if (cartridge==POSPrinterConst.PTR_COLOR_CUSTOM1 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM2 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM3 ||
                cartridge==POSPrinterConst.PTR_COLOR_CUSTOM4 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM5 ||
                cartridge==POSPrinterConst.PTR_COLOR_CUSTOM6 || cartridge==POSPrinterConst.PTR_COLOR_CYAN ||
                cartridge==POSPrinterConst.PTR_COLOR_MAGENTA || cartridge==POSPrinterConst.PTR_COLOR_PRIMARY || cartridge==POSPrinterConst.PTR_COLOR_YELLOW){
            jrnCurrentCartridge=cartridge;
        }else{
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Select a valid cartridge!");
        }
    }

    public int getRecCartridgeState() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        return recCartridgeState;
    }

    public int getRecCurrentCartridge() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        return recCurrentCartridge;
    }

    public void setRecCurrentCartridge(int cartridge) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        if (cartridge==POSPrinterConst.PTR_COLOR_CUSTOM1 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM2 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM3 ||
                cartridge==POSPrinterConst.PTR_COLOR_CUSTOM4 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM5 ||
                cartridge==POSPrinterConst.PTR_COLOR_CUSTOM6 || cartridge==POSPrinterConst.PTR_COLOR_CYAN ||
                cartridge==POSPrinterConst.PTR_COLOR_MAGENTA || cartridge==POSPrinterConst.PTR_COLOR_PRIMARY || cartridge==POSPrinterConst.PTR_COLOR_YELLOW){
            recCurrentCartridge=cartridge;
        }else{
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Select a valid cartridge!");
        }
    }

    public int getSlpCartridgeState() throws JposException {
        return 0;
    }

    public int getSlpCurrentCartridge() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        return slpCurrentCartridge;
    }

    public void setSlpCurrentCartridge(int cartridge) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        if (cartridge==POSPrinterConst.PTR_COLOR_CUSTOM1 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM2 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM3 ||
                cartridge==POSPrinterConst.PTR_COLOR_CUSTOM4 || cartridge==POSPrinterConst.PTR_COLOR_CUSTOM5 ||
                cartridge==POSPrinterConst.PTR_COLOR_CUSTOM6 || cartridge==POSPrinterConst.PTR_COLOR_CYAN ||
                cartridge==POSPrinterConst.PTR_COLOR_MAGENTA || cartridge==POSPrinterConst.PTR_COLOR_PRIMARY || cartridge==POSPrinterConst.PTR_COLOR_YELLOW){
            slpCurrentCartridge=cartridge;
        }else{
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Select a valid cartridge!");
        }
    }

    public int getSlpPrintSide() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        return slpPrintSide;
    }

    /**
     * Only the stored side changes; no command is sent. Checks run in order: enabled, slip
     * present, both-sides capability, then the side value.
     */
    public void changePrintSide(int side) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        if (getCapSlpPresent()==false){
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The Printer has no Slip Station!");
        }

        if (getCapSlpBothSidesPrint()==false){
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The Printer does not support both sides printing");
        }

        // Sides 1 and 2 are stored directly; any value other than 1, 2 or 3 is JPOS_E_ILLEGAL.
        if (side==1 || side==2 || side==3){
            if (side==1) slpPrintSide=1;
            if (side==2) slpPrintSide=2;

            // side 3 toggles the current side
            if (side==3){
                // Side 3 toggles through getSlpPrintSide: from the initial 0 it gives 1, then 2,
                // then 1 again, since anything but 1 becomes 1.
                if (getSlpPrintSide()==1) slpPrintSide=2;
                else slpPrintSide=1;
            }
        }else{
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param side is false");
        }
    }

    /**
     * Checks the enabled state, then that capRecMarkFeed is non-zero, then the type. Each
     * supported type sends the same five header bytes and a type-specific byte under one lock.
     */
    public void markFeed(int type) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
        }

        // 0 means no mark-feed support at all and is refused before the type is looked at.
        if (capRecMarkFeed==0){
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Mark feed is not supported!");
        }

        if (type==POSPrinterConst.PTR_MF_TO_TAKEUP || type==POSPrinterConst.PTR_MF_TO_CUTTER
                || type==POSPrinterConst.PTR_MF_TO_CURRENT_TOF || type==POSPrinterConst.PTR_MF_TO_NEXT_TOF){
            // Locking sp keeps the seven command bytes together with respect to other code that
            // locks sp, such as retrieveStatistics.
            synchronized(sp){
                if (type==POSPrinterConst.PTR_MF_TO_TAKEUP) {
                    // (mask | bit) == mask holds only when the bit is already set in the mask.
                    // With capRecMarkFeed 3, takeup (bit 1) and cutter (bit 2) pass while next top
                    // of form (bit 8) is refused.
                    if ((capRecMarkFeed | 1) == capRecMarkFeed){
                        try{
                            sp.putByte((byte)28); // FS ( L mark feed command
                            sp.putByte((byte)40);
                            sp.putByte((byte)76);

                            sp.putByte((byte)2);
                            sp.putByte((byte)0);
                            // Type 1 sends 65, type 2 sends 66 and type 8 sends 67, each followed by
                            // m = 48. The five bytes before it are the same in all three.
                            sp.putByte((byte)65);
                            sp.putByte((byte)48);
                            // Returning here keeps the later type tests from running; the
                            // next-top-of-form branch has no return and instead leaves through the
                            // one following if, which does not match its type.
                            return;

                        }catch(Exception e){
                            throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
                        }
                    }
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Mark Feed to takeup is not supported!");
                }

                // Cutter feed checks bit 2 and sends 66 as its type byte.
                if (type==POSPrinterConst.PTR_MF_TO_CUTTER) {
                    if ((capRecMarkFeed | 2) == capRecMarkFeed){
                        try{
                            sp.putByte((byte)28); // FS ( L mark feed command
                            sp.putByte((byte)40);
                            sp.putByte((byte)76);
                            sp.putByte((byte)2);
                            sp.putByte((byte)0);

                            sp.putByte((byte)66);
                            sp.putByte((byte)48);
                            return;
                        }catch(Exception e){
                            throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
                        }
                    }
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Mark Feed to takeup is not supported!");
                }

                if (type==POSPrinterConst.PTR_MF_TO_NEXT_TOF) {
                    if ((capRecMarkFeed | 8) == capRecMarkFeed){
                        try{
                            sp.putByte((byte)28); // FS ( L mark feed command
                            sp.putByte((byte)40);
                            sp.putByte((byte)76);

                            sp.putByte((byte)2);
                            sp.putByte((byte)0);

                            sp.putByte((byte)67);
                            sp.putByte((byte)48);

                        }catch(Exception e){
                            throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
                        }
                    }else{
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Mark Feed to next TOF is not supported!");
                    }
                }

                // Current top of form is refused whether or not its bit is set.
                if (type==POSPrinterConst.PTR_MF_TO_CURRENT_TOF) {
                    if ((capRecMarkFeed | 4) == capRecMarkFeed){
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Mark Feed to current TOF is not supported!");
                    }
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Mark Feed to current TOF is not supported!");
                }
            }
        }else{
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param type if false!");
        }
    }

    public int getCapPowerReporting() throws JposException {
        return capPowerReporting;
    }

    public int getPowerNotify() throws JposException {
        return powerNotify;
    }

    public void setPowerNotify(int powerNotify) throws JposException {

        // The enabled state is checked before the value, so an enabled device reports
        // JPOS_E_ILLEGAL even for a valid value; only the two listed values are stored.
        if (deviceEnabled==true){
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device should be disabled!");
        }

        if (powerNotify==JposConst.JPOS_PN_DISABLED || powerNotify==JposConst.JPOS_PN_ENABLED){
            this.powerNotify=powerNotify;
        }else{
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "param powerNotify is false!");
        }
    }

    public int getPowerState() throws JposException {
        return powerState;
    }

    public int getCapCharacterSet() throws JposException {
        return capCharacterSet;
    }

    public boolean getCapConcurrentJrnRec() throws JposException {
        return capConcurrentJrnRec;
    }

    public boolean getCapConcurrentJrnSlp() throws JposException {
        return capConcurrentJrnSlp;
    }

    public boolean getCapConcurrentRecSlp() throws JposException {
        return capConcurrentRecSlp;
    }

    public boolean getCapCoverSensor() throws JposException {
        return capCoverSensor;
    }

    public boolean getCapJrn2Color() throws JposException {
        return capJrn2Color;
    }

    public boolean getCapJrnBold() throws JposException {
        return capJrnBold;
    }

    public boolean getCapJrnDhigh() throws JposException {
        return capJrnDhigh;
    }

    public boolean getCapJrnDwide() throws JposException {
        return capJrnDwide;
    }

    public boolean getCapJrnDwideDhigh() throws JposException {
        return capJrnDwideDhigh;
    }

    public boolean getCapJrnEmptySensor() throws JposException {
        return capJrnEmptySensor;
    }

    public boolean getCapJrnItalic() throws JposException {
        return capJrnItalic;
    }

    public boolean getCapJrnNearEndSensor() throws JposException {
        return capJrnNearEndSensor;
    }

    public boolean getCapJrnPresent() throws JposException {
        return capJrnPresent;
    }

    public boolean getCapJrnUnderline() throws JposException {
        return capJrnUnderline;
    }

    public boolean getCapRec2Color() throws JposException {
        return capRec2Color;
    }

    public boolean getCapRecBarCode() throws JposException {

        return capRecBarCode;
    }

    public boolean getCapRecBitmap() throws JposException {
        return capRecBitmap;
    }

    public boolean getCapRecBold() throws JposException {
        return capRecBold;
    }

    public boolean getCapRecDhigh() throws JposException {
        return capRecDhigh;
    }

    public boolean getCapRecDwide() throws JposException {
        return capRecDwide;
    }

    public boolean getCapRecDwideDhigh() throws JposException {
        return capRecDwideDhigh;
    }

    public boolean getCapRecEmptySensor() throws JposException {
        return capRecEmptySensor;
    }

    public boolean getCapRecItalic() throws JposException {
        return capRecItalic;
    }

    public boolean getCapRecLeft90() throws JposException {
        return capRecLeft90;
    }

    public boolean getCapRecNearEndSensor() throws JposException {
        return capRecNearEndSensor;
    }

    public boolean getCapRecPapercut() throws JposException {
        return capRecPapercut;
    }

    public boolean getCapRecPresent() throws JposException {
        return capRecPresent;
    }

    public boolean getCapRecRight90() throws JposException {
        return capRecRight90;
    }

    public boolean getCapRecRotate180() throws JposException {
        return capRecRotate180;
    }

    public boolean getCapRecStamp() throws JposException {
        return capRecStamp;
    }

    public boolean getCapRecUnderline() throws JposException {
        return capRecUnderline;
    }

    public boolean getCapSlp2Color() throws JposException {
        return capSlp2Color;
    }

    public boolean getCapSlpBarCode() throws JposException {
        return capSlpBarCode;
    }

    public boolean getCapSlpBitmap() throws JposException {
        return capSlpBitmap;
    }
	/**
	 * Starts in dots, the mode that enabling sets again.
	 */
	private int mapMode = POSPrinterConst.PTR_MM_DOTS;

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

	/**
	 * Stored without checks. compareTwoStationStatus skips all its paper and cartridge checks
	 * while this is true.
	 */
	public void setAsyncMode(boolean asyncMode) throws JposException {
		this.asyncMode = asyncMode;
	}

	public int getCharacterSet() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		return this.characterSet;
	}

	/**
	 * The enabled state is checked first, so a disabled device reports JPOS_E_DISABLED and an
	 * enabled one is refused. characterSet is loaded from the configuration at each enable.
	 */
	public void setCharacterSet(int characterSet) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Setting Character Set is not supported!");
	}

	public String getCharacterSetList() throws JposException {
		return this.characterSetList;
	}

	public boolean getCoverOpen() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		// Without a cover sensor the answer is false whatever coverOpen holds; compareStatus and
		// cutPaper read coverOpen directly and do not apply this filter.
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
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.jrnEmpty;
	}

	public boolean getJrnLetterQuality() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.jrnLetterQuality;
	}

	public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		// Unlike the receipt and slip setters, there is no early return when the value is
		// unchanged, so every call sends the three-byte command, and setDeviceEnabled's call at
		// each enable sends the off bytes. No station is selected first.
		this.jrnLetterQuality = jrnLetterQuality;
		synchronized (this.sp) {
			// true sends 29, 98, 1 and false sends 29, 98, 2; the two ifs are exclusive, so
			// exactly one command goes out.
			if (jrnLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 1);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (!jrnLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 2);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	public int getJrnLineChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.jrnLineChars;
	}

	/**
	 * Snaps the request to the nearest entry of jrnLineCharsList and stores it; nothing is sent to
	 * the printer. The enabled check comes first, and a request equal to the current value returns
	 * before the list is parsed.
	 */
	public void setJrnLineChars(int jrnLineChars) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		// The list is split on commas without trimming, so each part must parse as a plain integer
		// for Integer.parseInt.
		String[] help = getJrnLineCharsList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getJrnLineChars();
		int bestDistanceFoundYet = Integer.MAX_VALUE;

		if (jrnLineChars == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			// Entries are converted from dots into the current map mode before comparing; in dots
			// mode convert returns them unchanged.
			intHelp[i] = convert(POSPrinterConst.PTR_MM_DOTS, this.mapMode, Integer.parseInt(help[i]));
		}

		for (int i = 0; i < intHelp.length; i++) {
			// An exact match returns at once; otherwise the loop tracks the closest entry seen so
			// far.
			if (jrnLineChars == intHelp[i]) {
				this.jrnLineChars = intHelp[i];
				return;
			}
			int d = Math.abs(jrnLineChars - intHelp[i]);
			// Strict < keeps the first of equally near entries. With list "42,56", a request of 50
			// (distances 8 and 6) stores 56, while 49 (distances 7 and 7) stores 42.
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
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.jrnLineHeight;
	}

	public void setJrnLineHeight(int jrnLineHeight) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		// Same nearest-entry search as setJrnLineChars, over the line-height list held by the
		// configuration rather than a field of this class.
		String[] help = ((PosPrinterBean) this.configuration).getJrnLineHeightList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getJrnLineHeight();
		int bestDistanceFoundYet = Integer.MAX_VALUE;

		if (jrnLineHeight == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(POSPrinterConst.PTR_MM_DOTS, this.mapMode, Integer.parseInt(help[i]));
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
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.jrnLineSpacing;
	}

	public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {
		// The value is in map-mode units; ESC 3 n takes dots, which must fit one unsigned byte.
		// 255 goes out as (byte) -1, the same bit pattern. No enabled check is made here.
		int dots = convert(this.mapMode, POSPrinterConst.PTR_MM_DOTS, jrnLineSpacing);
		if ((dots < 0) || (dots > 255)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param jrnLineSpacing has to be between 0 and 255");
		}

		// The stored value stays in map-mode units, while the printer receives the converted dots;
		// setMapMode converts the stored value when the mode changes.
		this.jrnLineSpacing = jrnLineSpacing;
		synchronized (this.sp) {
			try {
				this.sp.putByte((byte) 27);
				this.sp.putByte((byte) 51);
				this.sp.putByte((byte) dots);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
	}

	public int getJrnLineWidth() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.jrnLineWidth;
	}

	public boolean getJrnNearEnd() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.jrnNearEnd;
	}

	public int getMapMode() throws JposException {
		return this.mapMode;
	}

	public void setMapMode(int mapMode) throws JposException {
		// The mode is validated before the enabled check, so a bad value gives JPOS_E_ILLEGAL even
		// on a disabled device.
		if ((mapMode != POSPrinterConst.PTR_MM_DOTS) && (mapMode != POSPrinterConst.PTR_MM_TWIPS) && (mapMode != POSPrinterConst.PTR_MM_METRIC)
				&& (mapMode != POSPrinterConst.PTR_MM_ENGLISH)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param mapMode is not supported!");
		}

		// A disabled device throws 105 before any value changes.
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		// mapMode changes first, so the setters below match and send in the new mode. A later
		// failure leaves the earlier dimensions already converted.
		int oldMode = this.mapMode;
		this.mapMode = mapMode;

		// Heights go through their setters, which snap the converted value to the nearest
		// configured entry, and spacings through theirs, which each send a spacing command, so one
		// mode change sends three of them. Widths are converted by plain assignment.
		setJrnLineHeight(convert(oldMode, mapMode, this.jrnLineHeight));

		setJrnLineSpacing(convert(oldMode, mapMode, this.jrnLineSpacing));

		this.jrnLineWidth = convert(oldMode, mapMode, this.jrnLineWidth);

		setRecLineHeight(convert(oldMode, mapMode, this.recLineHeight));

		setRecLineSpacing(convert(oldMode, mapMode, this.recLineSpacing));

		this.recLineWidth = convert(oldMode, mapMode, this.recLineWidth);

		setSlpLineHeight(convert(oldMode, mapMode, this.slpLineHeight));

		setSlpLineSpacing(convert(oldMode, mapMode, this.slpLineSpacing));

		this.slpLineWidth = convert(oldMode, mapMode, this.slpLineWidth);
	}

	public int getOutputID() throws JposException {
		return this.outputID;
	}

	public String getRecBarCodeRotationList() throws JposException {
		return this.recBarCodeRotationList;
	}

	public boolean getRecEmpty() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recEmpty;
	}

	public boolean getRecLetterQuality() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recLetterQuality;
	}

	public void setRecLetterQuality(boolean recLetterQuality) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		// Returns without sending when the value is unchanged. setDeviceEnabled assigns
		// recLetterQuality = false directly, so the first call with false after enabling sends
		// nothing.
		if (recLetterQuality == getRecLetterQuality()) {
			return;
		}
		// The field is updated before the send, so if the send fails it already holds the new
		// value.
		this.recLetterQuality = recLetterQuality;
		synchronized (this.sp) {
			if (recLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 1);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (!recLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 2);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	public int getRecLineChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recLineChars;
	}

	/**
	 * Same nearest-entry search and early return as setJrnLineChars, over recLineCharsList.
	 */
	public void setRecLineChars(int recLineChars) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		String[] help = getRecLineCharsList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getRecLineChars();
		int bestDistanceFoundYet = Integer.MAX_VALUE;

		if (recLineChars == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(POSPrinterConst.PTR_MM_DOTS, this.mapMode, Integer.parseInt(help[i]));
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
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recLineHeight;
	}

	public void setRecLineHeight(int recLineHeight) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		String[] help = ((PosPrinterBean) this.configuration).getJrnLineHeightList().split(",");
		int[] intHelp = new int[help.length];

		// Same nearest-entry search as setJrnLineHeight.
		int nearest = getRecLineHeight();
		int bestDistanceFoundYet = Integer.MAX_VALUE;

		if (recLineHeight == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(POSPrinterConst.PTR_MM_DOTS, this.mapMode, Integer.parseInt(help[i]));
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
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recLineSpacing;
	}

	public void setRecLineSpacing(int recLineSpacing) throws JposException {
		// No enabled check is made. In dots mode the value is sent as is: 30 goes out as 27, 51,
		// 30. In another mode it is converted first; 300 in metric at 200 dpi gives (300 * 200 +
		// 1270) / 2540 = 24 dots.
		int dots = convert(this.mapMode, POSPrinterConst.PTR_MM_DOTS, recLineSpacing);
		if ((dots < 0) || (dots > 255)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param recLineSpacing has to be between 0 and 255");
		}

		// As for the journal, the value is stored in map-mode units before the send, so a send
		// failure leaves it already changed.
		this.recLineSpacing = recLineSpacing;
		synchronized (this.sp) {
			try {
				this.sp.putByte((byte) 27);
				this.sp.putByte((byte) 51);
				this.sp.putByte((byte) dots);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
	}

	public int getRecLinesToPaperCut() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recLinesToPaperCut;
	}

	public int getRecLineWidth() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recLineWidth;
	}

	public boolean getRecNearEnd() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recNearEnd;
	}

	public int getRecSidewaysMaxChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recSidewaysMaxChars;
	}

	public int getRecSidewaysMaxLines() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.recSidewaysMaxLines;
	}

	public int getRotateSpecial() throws JposException {
		return this.rotateSpecial;
	}

	public void setRotateSpecial(int rotateSpecial) throws JposException {
		// A value passes when it contains all bits of at least one of the four rotation constants;
		// other bits such as PTR_RP_BARCODE may be set alongside.
		if ((rotateSpecial | POSPrinterConst.PTR_RP_NORMAL) != rotateSpecial) {
			if ((rotateSpecial | POSPrinterConst.PTR_RP_RIGHT90) != rotateSpecial) {
				if ((rotateSpecial | POSPrinterConst.PTR_RP_LEFT90) != rotateSpecial) {
					if ((rotateSpecial | POSPrinterConst.PTR_RP_ROTATE180) != rotateSpecial)
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param rotateSpecial is false!");
				}
			}
		}
		String[] barcodeRotList = null;
		boolean containsBarcodeRot = false;
		// The receipt bar-code rotation list is the one consulted. It is split on commas without
		// trimming, so "0, R90" yields " R90", which does not equal "R90".
		barcodeRotList = this.recBarCodeRotationList.split(",");
		synchronized (this.sp) {
			// Each constant whose bits are present sends its command in turn, so the normal
			// command can go out before a later test throws; rotateSpecial is stored only after
			// every test has passed.
			if ((rotateSpecial | POSPrinterConst.PTR_RP_NORMAL) == rotateSpecial) {
				try {
					this.sp.putByte((byte) 27);
					this.sp.putByte((byte) 86);
					this.sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			// With the bar-code bit set, right rotation needs an "R90" entry in the list; without
			// that bit, right rotation is allowed and sends ESC V 1 directly.
			if ((rotateSpecial | POSPrinterConst.PTR_RP_RIGHT90) == rotateSpecial) {
				if ((rotateSpecial | POSPrinterConst.PTR_RP_BARCODE) == rotateSpecial) {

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
						throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
					}
				}
				if (!containsBarcodeRot) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Right Barcode Rotating is not supported!");
				}
			}

			// Left and 180-degree rotation fail with JPOS_E_FAILURE, after any earlier command in
			// this call has been sent.
			if ((rotateSpecial | POSPrinterConst.PTR_RP_LEFT90) == rotateSpecial) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Left Rotating is not supported!");
			}
			if ((rotateSpecial | POSPrinterConst.PTR_RP_ROTATE180) == rotateSpecial)
				throw new JposException(JposConst.JPOS_E_FAILURE, "180 degree rotating is not supported!");
		}
		// Reached only when no branch threw.
		this.rotateSpecial = rotateSpecial;
	}

	public String getSlpBarCodeRotationList() throws JposException {
		return this.slpBarCodeRotationList;
	}

	public boolean getSlpEmpty() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.slpEmpty;
	}

	public boolean getSlpLetterQuality() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.slpLetterQuality;
	}

	public void setSlpLetterQuality(boolean slpLetterQuality) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		// Same early return as setRecLetterQuality; the slip flag is also reset to false at enable
		// without sending.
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
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (!slpLetterQuality) {
				try {
					this.sp.putByte((byte) 29);
					this.sp.putByte((byte) 98);
					this.sp.putByte((byte) 2);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	public int getSlpLineChars() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.slpLineChars;
	}

	/**
	 * Same nearest-entry search and early return as setJrnLineChars, over slpLineCharsList.
	 */
	public void setSlpLineChars(int slpLineChars) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		String[] help = getSlpLineCharsList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getSlpLineChars();
		int bestDistanceFoundYet = Integer.MAX_VALUE;

		if (slpLineChars == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(POSPrinterConst.PTR_MM_DOTS, this.mapMode, Integer.parseInt(help[i]));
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
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.slpLineHeight;
	}

	/**
	 * Same nearest-entry search as setJrnLineHeight.
	 */
	public void setSlpLineHeight(int slpLineHeight) throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		String[] help = ((PosPrinterBean) this.configuration).getJrnLineHeightList().split(",");
		int[] intHelp = new int[help.length];

		int nearest = getSlpLineHeight();
		int bestDistanceFoundYet = Integer.MAX_VALUE;

		if (slpLineHeight == nearest) {
			return;
		}
		for (int i = 0; i < help.length; i++) {
			intHelp[i] = convert(POSPrinterConst.PTR_MM_DOTS, this.mapMode, Integer.parseInt(help[i]));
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
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.slpLinesNearEndToEnd;
	}

	public int getSlpLineSpacing() throws JposException {
		if (!this.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return this.slpLineSpacing;
	}

	public void setSlpLineSpacing(int slpLineSpacing) throws JposException {
		int dots = convert(this.mapMode, POSPrinterConst.PTR_MM_DOTS, slpLineSpacing);
		if ((dots < 0) || (dots > 255)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param slpLineSpacing has to be between 0 and 255");
		}

		// The value is kept in map-mode units and sent in dots, as for the journal.
		this.slpLineSpacing = slpLineSpacing;
		synchronized (this.sp) {
			try {
				this.sp.putByte((byte) 27);
				this.sp.putByte((byte) 51);
				this.sp.putByte((byte) dots);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
	}

	/**
	 * Next key for an automatically stored bitmap, kept between 10 and 99 by
	 * incrementBitmapNumber; these two-digit keys are what printString's ESC|nnB branch sends
	 * back.
	 */
	private int bitmapNumber = 10;

	/**
	 * Text and ESC| sequences queued while transactionMode is true. transactionPrint prints it
	 * through printString and empties it after a successful send; clearOutput empties it too.
	 */
	private String transactionPrintBuffer = "";

    @Override
	public int getSlpLineWidth() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return slpLineWidth;
	}

    @Override
	public int getSlpMaxLines() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return slpMaxLines;
	}

    @Override
	public boolean getSlpNearEnd() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return slpNearEnd;
	}

    @Override
	public int getSlpSidewaysMaxChars() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return slpSidewaysMaxChars;
	}

    @Override
	public int getSlpSidewaysMaxLines() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		return slpSidewaysMaxLines;
	}


    @Override
	public void beginInsertion(int timeout) throws JposException {
		// Slip insertion and removal are not implemented; each of the four insertion and removal
		// methods fails with JPOS_E_FAILURE before any check.
		throw new JposException(JposConst.JPOS_E_FAILURE, "Begin Insertion is not supported!");
	}


    @Override
	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_FAILURE, "Begin Removal is not supported!");
	}


    @Override
	public void clearOutput() throws JposException {
		// Only the enabled state is checked; the station, status and transaction mode play no
		// part.
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
		// The queued transaction data is dropped before the printer command is sent, so it is gone
		// even if sending fails; transactionMode itself is left as it was.
		transactionPrintBuffer = "";
		synchronized (sp) {
			try {
				// loescht den Puffer des Druckers (DLE DC4 mit Parametern)
				sp.putByte((byte) 0x10);
				sp.putByte((byte) 0x14);
				sp.putByte((byte) 0x08);
				sp.putByte((byte) 0x01);
				sp.putByte((byte) 0x03);
				sp.putByte((byte) 0x14);
				sp.putByte((byte) 0x01);

				sp.putByte((byte) 0x06);
				sp.putByte((byte) 0x02);
				sp.putByte((byte) 0x08);

			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE,
						"Exception occured when sending data", e);
			}
		}
	}

    @Override
	public void cutPaper(int percentage) throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
		// The range is checked before transaction mode, so an out-of-range value is refused even
		// when it would only be queued.
		if (percentage < 0 || percentage > 100) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param percentage has to be between 0 and 100");
		}
		if (transactionMode) {
			// In a transaction only the sequence is queued, for example ESC|50P for 50; the cover
			// is checked when printString replays it through this method, since transactionPrint
			// has switched the mode off by then.
			transactionPrintBuffer += "\u001B|" + percentage + "P";
		} else {
			// Only coverOpen is checked here, not compareStatus, so an empty paper or cartridge
			// state does not block a cut.
			if (coverOpen) {
				throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN);
			}

			synchronized (sp) {
				// For PTR_CP_FULLCUT, which is 100, only the full-cut command goes out; 0 through
				// 99 send the partial-cut command, so 0 still cuts partially.
				if (percentage == POSPrinterConst.PTR_CP_FULLCUT) { // full cut
					try {
						sp.putByte((byte) 0x1D); // GS V: cut command
						sp.putByte((byte) 0x56);
						sp.putByte((byte) 0x41);
						sp.putByte((byte) 0x00); // 0mm feed
					} catch (IOException e) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Exception occured when sending data", e);
					}
				}
				if (percentage < 100) {   // partial cut
					try {
						sp.putByte((byte) 0x1D); // GS V: cut command
						sp.putByte((byte) 0x56);
						sp.putByte((byte) 0x42);
						sp.putByte((byte) 0x00); // 0mm feed
					} catch (IOException e) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Exception occured when sending data", e);
					}
				}
			}
		}
	}


    @Override
	public void endInsertion() throws JposException {
		throw new JposException(JposConst.JPOS_E_FAILURE, "End Insertion is not supported!");
	}


    @Override
	public void endRemoval() throws JposException {
		throw new JposException(JposConst.JPOS_E_FAILURE, "End Removal is not supported!");
	}


    @Override
	public void printBarCode(int station, String data, int symbology,
			int height, int width, int alignment, int textPosition)
			throws JposException {
		// -1 marks an unmapped symbology until setBarcodeSymbology returns a code.
		byte symbologyCode = -1;

		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
		// Checks run in order: enabled, station, station bar-code capability, station status,
		// height and width, symbology list, alignment, text position. All of them come before
		// anything is queued or sent.
		if (station != POSPrinterConst.PTR_S_RECEIPT && station != POSPrinterConst.PTR_S_SLIP) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not exist!");
		}
		if (station == POSPrinterConst.PTR_S_RECEIPT && !capRecBarCode) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not support Barcode printing!");
		}

		if (station == POSPrinterConst.PTR_S_SLIP && !capSlpBarCode) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not support Barcode printing!");
		}

		// compareStatus runs before the size, symbology, alignment and text-position checks, so a
		// station problem is reported ahead of a bad argument.
		compareStatus(station);

		// Accepted ranges are height 1 to 255 and width 2 to 6; setBarcodeWidthAndHeight sends
		// each as a single byte, which these ranges fit.
		if (height == 0 || width == 0 || height<1 || height>255 || width<2 || width>6) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Height or Width is not supported");
		}

		// compareSymbology accepts a wider list of codes than setBarcodeSymbology maps; a code
		// missing from the map passes here and is refused later, inside the locked block, after
		// the text-position, size and alignment commands have gone out.
		boolean found = compareSymbology(symbology);

		if (!found) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param symbology is not supported!");
		}

        if (alignment != POSPrinterConst.PTR_BC_CENTER && alignment != POSPrinterConst.PTR_BC_LEFT
                && alignment != POSPrinterConst.PTR_BC_RIGHT) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param alignment is not supported!");
        }

        if (textPosition != POSPrinterConst.PTR_BC_TEXT_ABOVE && textPosition != POSPrinterConst.PTR_BC_TEXT_BELOW
                && textPosition != POSPrinterConst.PTR_BC_TEXT_NONE) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param textPosition is not supported!");
		}

		// The queued form is the one printString's R branch parses back: ESC|, the length, R, then
		// the s, h, w, a, t and d attributes and a closing e.
		if (transactionMode) {

			// Worked count: data "123", symbology 101, height 50, width 2, alignment -2 and
			// textPosition -13 give 7+3+3+2+1+2+3 = 21, the length of "s101h50w2a-2t-13d123e".
			int len = 7 + data.length() + String.valueOf(symbology).length()
					+ String.valueOf(height).length()
					+ String.valueOf(width).length()
					+ String.valueOf(alignment).length()
					+ String.valueOf(textPosition).length();
			// Completing the example above: data "123" with those values queues
			// ESC|21Rs101h50w2a-2t-13d123e.
			String barcode = "\u001B|" + len + "Rs" + symbology + "h" + height
					+ "w" + width + "a" + alignment + "t" + textPosition + "d"
					+ data + "e";

			transactionPrintBuffer += barcode;
		} else {

			// Station selection locks sp on its own, before the block below.
			chooseStation(station);
			// Everything from the text position to the data bytes is written under one lock, so
			// the bar-code setup and the bar code itself form one uninterrupted block.
			synchronized (sp) {
				// Setup Textposition

				setBarcodeTextPosition(textPosition);

				// Setup Width and Height

				setBarcodeWidthAndHeight(width, height);

				// Setup Alignment
				setAlignment(alignment);

				// Select BarcodeSymbology

				symbologyCode = setBarcodeSymbology(symbology);

				if (symbologyCode == -1) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param symbology is not supported in ESC/POS!");
				}

                // Applies the stored rotateSpecial, 1 after open. rotatePrint checks the enabled
                // state and station status again, selects the station again and may throw
                // JPOS_E_ILLEGAL or JPOS_E_FAILURE after part of the setup has been sent.
                rotatePrint(station, rotateSpecial);

				// Print Data

				try {
					// Codes below 0x41 take GS k m data NUL, so data must not contain NUL. From
					// 0x41 up, GS k m n data gives the data length n and no NUL follows.
					sp.putByte((byte) 0x1D); // GS k: print barcode
					sp.putByte((byte) 0x6B);
					sp.putByte(symbologyCode); // selected symbology
					if (symbologyCode >= 0x41) {
						sp.putByte((byte) data.length());
					}
					sp.putString(data);
					if (symbologyCode < 0x41) {
						sp.putByte((byte) 0x00); // ending byte
					}

				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE,
							"Exception occured when sending data", e);
				}
			}
			// escInit sends ESC @ after the bar code, so the text-position, size, alignment and
			// rotation settings made above do not carry over to later printing.
			escInit();
		}
	}

    @Override
	public void printBitmap(int station, String fileName, int width,
			int alignment) throws JposException {
		System.out.println("drin!");

		System.out.println(station + " " + fileName + " " + width + " " + alignment);

		// Same checks in the same order as printMemoryBitmap, without the image type; all run
		// before chooseStation and setAlignment send anything.
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}

		if (station != POSPrinterConst.PTR_S_RECEIPT && station != POSPrinterConst.PTR_S_SLIP) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not exist!");
		}
		if (station == POSPrinterConst.PTR_S_RECEIPT && !capRecBitmap) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not support Bitmap printing!");
		}
		if (station == POSPrinterConst.PTR_S_SLIP && !capSlpBitmap) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not support Bitmap printing!");
		}

        if (alignment != POSPrinterConst.PTR_BM_CENTER && alignment != POSPrinterConst.PTR_BM_RIGHT
                && alignment != POSPrinterConst.PTR_BM_LEFT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "param alignment is false!");
		}

		compareStatus(station);

		chooseStation(station);

		// Setup Alignment
		setAlignment(alignment);

		// The cache lookup, file read and all store and print bytes run under one lock;
		// chooseStation and setAlignment above are outside it.
		synchronized (sp) {

			// Print Bitmap

			Iterator<Map.Entry<String, Integer>> entries = bitmapMap
					.entrySet().iterator();
			// The map is searched entry by entry for the file name; a hit is served from its
			// stored key and returns before any file access.
			while (entries.hasNext()) {
				Map.Entry<String, Integer> entry = entries.next();
				// The cache is keyed by file name only, so after the first successful store the
				// same name reprints the stored key without reading the file again, and later
				// changes to the file are not picked up until the keys wrap and bitmapMap is
				// cleared.
				if (Objects.equals(entry.getKey(), fileName)) // Bitmap wurde schon gedruckt
				{

					// gespeichertes Bitmap drucken; in a transaction only its sequence is buffered
					if (transactionMode) {
						// In a transaction the stored key is queued as ESC|nnB and nothing is sent
						// now.
						transactionPrintBuffer += "\u001B|" + entry.getValue() + "B";
						return;
					}
					// Same print-stored-graphic command as printMemoryBitmap, with the cached key
					// as the two key characters.
					try {
						sp.putByte((byte) 0x1D);
						sp.putByte((byte) 0x28);
						sp.putByte((byte) 0x4C);
						sp.putByte((byte) 0x06);
						sp.putByte((byte) 0x00);
						sp.putByte((byte) 0x30);
						sp.putByte((byte) 0x45);
						sp.putString(entry.getValue() + "");
						sp.putByte((byte) 0x01);
						sp.putByte((byte) 0x01);
					} catch (IOException e) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Exception occured when sending data", e);
					}
					return;
				}
			}

			try {
				BufferedImage originalImage;

				// ImageIO.read(File) throws an IOException when the file cannot be read and
				// returns null when no reader recognises its content; the first ends in
				// JPOS_E_FAILURE with the message appended, the second in JPOS_EPTR_BADFORMAT.
				originalImage = ImageIO.read(new File(fileName));
				if (originalImage == null) {  // no bitmap file etc.
					throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT, "Picture has a bad format!");
				}
                int picWidth = originalImage.getWidth();
                int picHeight = originalImage.getHeight();

                // Scaling, the 64-dot minimum, padding, size limits, binarising, flipping and the
                // store command follow the same steps and numbers as printMemoryBitmap.
                if (width != POSPrinterConst.PTR_BM_ASIS) {
					double ratio = picWidth;

					picWidth = convert(this.getMapMode(),
                            1, width);

					ratio = picWidth / ratio;

					picHeight = (int) (picHeight * ratio);
				}

				// The 64-dot minimum is again tested before padding; the padding and limit checks
				// sit in the else branch.
				if (picWidth < 64) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap too small!");
				} else {
                    if (picWidth % 32 != 0) {
                        picWidth += (32 - picWidth % 32);
                    }

					if (picHeight % 8 != 0) {
						picHeight += (8 - picHeight % 8);
					}

                    if (station == POSPrinterConst.PTR_S_RECEIPT && picWidth > recLineWidth) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is too big!");
					}

					if (station == POSPrinterConst.PTR_S_SLIP && picWidth > slpLineWidth) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap is too large!");
					}

					// Loeschen von Alphakanal
                    BufferedImage newBufferedImage = new BufferedImage(originalImage.getWidth(),
                            originalImage.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					newBufferedImage.createGraphics().drawImage(originalImage,
							0, 0, Color.WHITE, null);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// As in printMemoryBitmap, the binarised copy is flipped and scaled to the
					// padded size before it is encoded as BMP.
					ImageIO.write(
							horizontalflip(newBufferedImage, picWidth, picHeight),
							"bmp",
							baos);
					baos.flush();

					byte[] imageInByte = baos.toByteArray();

					baos.close();

					// Bitmap einlesen + speichern (wird im Drucker gespeichert)

					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x28);
					sp.putByte((byte) 0x4C);
					// pL/pH give the byte count that follows them, low byte first. That is 11
					// header bytes (m, fn, a, two key digits, b, xL, xH, yL, yH, c) plus the pixel
					// bytes sent below, the BMP less its 62 header bytes. For example, a 1062-byte
					// BMP gives 1011, sent as 243 and 3.
					sp.putByte((byte) ((imageInByte.length - 62 + 11) % 256));
					sp.putByte((byte) ((imageInByte.length - 62 + 11) / 256));
					sp.putByte((byte) 0x30);
					sp.putByte((byte) 0x43);
					sp.putByte((byte) 0x30);
					sp.putString(bitmapNumber + "");
					sp.putByte((byte) 0x01);
					sp.putByte((byte) (picWidth % 256));
					sp.putByte((byte) (picWidth / 256));
					sp.putByte((byte) (picHeight % 256));
					sp.putByte((byte) (picHeight / 256));
					sp.putByte((byte) 0b00110001);

					// die ersten 62 Bytes muessen abgeziehen werden
					for (int i = 62; i < imageInByte.length; i++) {
						imageInByte[i - 62] = imageInByte[i];
					}

					// das gleiche muss umgekehrt werden
					for (int i = 0; i < imageInByte.length - 62; i++) {
						sp.putByte((byte) ~imageInByte[i]);
					}

					// As in printMemoryBitmap, a transaction defers only the print step; the image
					// is stored now either way.
					if (transactionMode) {
						transactionPrintBuffer += "\u001B|" + bitmapNumber
								+ "B";
					} else {

						// Print over buffer

						sp.putByte((byte) 0x1D);
						sp.putByte((byte) 0x28);
						sp.putByte((byte) 0x4C);
						sp.putByte((byte) 0x06);
						sp.putByte((byte) 0x00);
						sp.putByte((byte) 0x30);
						sp.putByte((byte) 0x45);
						sp.putString(bitmapNumber + "");
						sp.putByte((byte) 0x01);
						sp.putByte((byte) 0x01);

					}

					// Only a stored image gets its entry, so a failed call can be retried.
					bitmapMap.put(fileName, bitmapNumber);
					incrementBitmapNumber();

				}

			} catch (IOException e) {
				throw new JposException(
						JposConst.JPOS_E_FAILURE,
						"Exception occured when sending data:\n"
								+ e.getMessage(), e);
			}
		}
	}
    @Override
	public void printImmediate(int station, String data) throws JposException {
		// printImmediate ignores transactionMode and prints at once. Station selection is sent
		// before compareStatus here, while printNormal leaves selection to printString, which
		// selects the station again in both cases.
		if (!getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

		chooseStation(station);

		compareStatus(station);

		try {
			// printString runs while transactionMode may still be true, so any cut or bar-code
			// sequence in data is queued by cutPaper or printBarCode rather than sent.
			printString(station, data);
		} catch (IOException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Exception occured when sending data", e);
		}
	}

    @Override
	public void printNormal(int station, String data) throws JposException {
		if (!getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}
		// In a transaction the data is appended as is: station, status and escape sequences are
		// not checked now, and the station later passed to transactionPrint decides where the
		// whole buffer prints.
		if (transactionMode) {
			transactionPrintBuffer += data;
		} else {

			// Outside a transaction the status check runs before any byte; printString then
			// selects the station and handles escape sequences.
			compareStatus(station);

			try {
				printString(station, data);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE,
						"Exception occured when sending data", e);
			}
		}
	}

    @Override
	public void printTwoNormal(int stations, String data1,
			String data2) throws JposException {
		if (!getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

        // Each pair is checked against its concurrency capability; a stations value that is none
        // of the three pairs passes all checks, prints nothing and raises no error.
        if (stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT && !capConcurrentJrnRec) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not support concurrent printing!");
		}

        if (stations == POSPrinterConst.PTR_S_JOURNAL_SLIP && !capConcurrentJrnSlp) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not support concurrent printing!");
		}

        if (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP && !capConcurrentRecSlp) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Station does not support concurrent printing!");
		}

		// compareTwoStationStatus checks both stations up front, then each printNormal call
		// repeats the single-station check; in a transaction the two strings are appended in
		// order, data1 first.
		compareTwoStationStatus(stations);

        // Each pair prints data1 on the first named station and data2 on the second: journal then
        // slip, journal then receipt, or receipt then slip.
        if (stations == POSPrinterConst.PTR_S_JOURNAL_SLIP) {
			printNormal(POSPrinterConst.PTR_S_JOURNAL, data1);

            printNormal(POSPrinterConst.PTR_S_SLIP, data2);
		}

        if (stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) {
			printNormal(POSPrinterConst.PTR_S_JOURNAL, data1);

            printNormal(POSPrinterConst.PTR_S_RECEIPT, data2);
		}

        if (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP) {
			printNormal(POSPrinterConst.PTR_S_RECEIPT, data1);

            printNormal(POSPrinterConst.PTR_S_SLIP, data2);
		}
	}

    /**
     * Applies a rotation to a station, or queues it in a transaction; printBarCode calls it with
     * rotateSpecial and printString with the number from an ESC|nrP sequence. It checks the
     * enabled state first, then that rotation holds the bits of at least one rotation constant.
     */
    public void rotatePrint(int station, int rotation) throws JposException {
		if (!getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled!");
		}

        if ((rotation | POSPrinterConst.PTR_RP_NORMAL) != rotation
                && (rotation | POSPrinterConst.PTR_RP_RIGHT90) != rotation
                && (rotation | POSPrinterConst.PTR_RP_LEFT90) != rotation
                && (rotation | POSPrinterConst.PTR_RP_ROTATE180) != rotation) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param rotation is false!");
        }

        if (transactionMode) {
            // In a transaction the request is queued as ESC|<rotation>rP, for example ESC|1rP for
            // 1, and printString's rP branch passes the number back here when the buffer is
            // printed.
            transactionPrintBuffer += "\u001B|" + rotation + "rP";
        } else {

            boolean containsBitmapRot = false;
            boolean containsBarcodeRot = false;

			// Outside a transaction the station is selected and the rotation lists split before
			// compareStatus runs, so the selection bytes go out even when the status check then
			// throws.
			chooseStation(station);

			// String --> Array
			String[] bitmapRotList = null;
			String[] barcodeRotList = null;

			// Only receipt and slip have lists; for the journal both stay null.
			if (station == POSPrinterConst.PTR_S_RECEIPT) {
				bitmapRotList = recBitmapRotationList.split(",");
				barcodeRotList = recBarCodeRotationList.split(",");
			}
			if (station == POSPrinterConst.PTR_S_SLIP) {
				bitmapRotList = slpBitmapRotationList.split(",");
				barcodeRotList = slpBarCodeRotationList.split(",");
			}

			// A status problem throws here, before any rotation command.
			compareStatus(station);

            synchronized (sp) {

                // Each constant whose bits are present is handled in turn, so the normal command
                // can go out before a later branch throws.
                if ((rotation | POSPrinterConst.PTR_RP_NORMAL) == rotation) {
					// Normal
					try {
						sp.putByte((byte) 0x1B); // ESC V: 90 degree rotation
						sp.putByte((byte) 0x56);
						sp.putByte((byte) 0x00); // off
					} catch (IOException e) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Exception occured when sending data", e);
					}
				}

                // For right rotation with the bar-code bit, the station's bar-code list must hold
                // "R90"; with the bitmap bit, its bitmap list must. A bit that is not set counts
                // as allowed.
                if ((rotation | POSPrinterConst.PTR_RP_RIGHT90) == rotation) {
                    // 1000 For-Loop Barcode
                    if ((rotation | POSPrinterConst.PTR_RP_BARCODE) == rotation) {
						for (int i = 0; i < barcodeRotList.length; i++) {
							if (barcodeRotList[i].equals("R90")) {
								containsBarcodeRot = true;
							}
						}
					}
					else
					{
						containsBarcodeRot = true;
					}

                    // 2000 For-Loop Bitmap
                    if ((rotation | POSPrinterConst.PTR_RP_BITMAP) == rotation) {
						for (int i = 0; i < bitmapRotList.length; i++) {
							if (bitmapRotList[i].equals("R90")) {
								containsBitmapRot = true;
							}
						}

					} else {
						containsBitmapRot = true;
					}

					// ESC V 1 is sent as soon as the bar-code test passes, before the bitmap test,
					// so a failing bitmap test throws after rotation has already been switched on.
					if (containsBarcodeRot == true) {

						try {
							sp.putByte((byte) 0x1B); // ESC V: 90 degree rotation
							sp.putByte((byte) 0x56);
							sp.putByte((byte) 0x01); // on

						} catch (IOException e) {
							throw new JposException(JposConst.JPOS_E_FAILURE,
									"Exception occured when sending data", e);
						}
					}

                    if (containsBarcodeRot != true) {
						/*
						 * Rotation ist nicht unterstuetzt
						 */
						throw new JposException(JposConst.JPOS_E_ILLEGAL,
								"Right Barcode Rotating is not supported!");
					}

					if (containsBitmapRot != true) {
						/*
						 * Rotation ist nicht unterstuetzt
						 */
						throw new JposException(JposConst.JPOS_E_ILLEGAL,
								"Right Bitmap Rotating is not supported!");
					}
				}

                // Left and 180-degree rotation are refused with JPOS_E_FAILURE, not
                // JPOS_E_ILLEGAL, after any earlier command in this call has been sent.
                if ((rotation | POSPrinterConst.PTR_RP_LEFT90) == rotation) {
					/*
					 * Rotation ist nicht unterstuetzt
					 */
					throw new JposException(JposConst.JPOS_E_FAILURE, "Left Rotating is not supported!");
				}
                if ((rotation | POSPrinterConst.PTR_RP_ROTATE180) == rotation) {
					/*
					 * Rotation ist nicht unterstuetzt
					 */
					throw new JposException(JposConst.JPOS_E_FAILURE,
							"180 degree rotating is not supported!");
				}
			}
		}
	}

    /**
     * Stores an image under a caller-chosen key without printing it; a later ESC|nnB in print data
     * prints it. No enabled or bitmap-capability check is made.
     */
    public void setBitmap(int bitmapNumber, int station, String fileName,
			int width, int alignment) throws JposException {
		/*
		 * Bitmaps muessen mindestens 64 Dots breit sein; die Breite wird auf
		 * ein Vielfaches von 32 aufgefuellt
		 */

		boolean isAssigned = false;

		System.out.println(bitmapNumber + " " + station + " " + fileName + " "
				+ width + " " + alignment);
		// Keys must be 10 to 99, the two-digit range that the store command's length arithmetic
		// and printString's ESC|nnB branch expect.
		if (bitmapNumber < 10) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap number is too small!");
		}

		if (bitmapNumber > 99) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap number is too large!");
		}

		// The station is selected before the duplicate-key check, so the selection bytes go out
		// even when the key is then refused.
		chooseStation(station);

		// pruefen, ob die Nummer schon an ein Bitmap vergeben ist
		Iterator<Map.Entry<String, Integer>> entries = bitmapMap
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Integer> entry = entries.next();
			// getValue() returns an Integer that is unboxed for ==, so keys compare by value.
			if (entry.getValue() == bitmapNumber) {

				isAssigned = true;
			}

		}

		// A key already held in bitmapMap is refused with JPOS_E_ILLEGAL; a file name already in
		// the map under another key gets the new key, and the old key drops out of the map.
		if (isAssigned != true) {
			// Drucken

			synchronized (sp) {
				try {
					// From here the read, scale, pad, binarise, flip and store steps match
					// printBitmap's, but no print command follows.
					BufferedImage originalImage = ImageIO.read(new File(fileName));
					if (originalImage == null) { // no bitmap file etc.
						throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT, "Picture has a bad format!");
					}
					int picWidth = originalImage.getWidth();
					int picHeight = originalImage.getHeight();
					if (width != POSPrinterConst.PTR_BM_ASIS) {
						double ratio = picWidth;

						picWidth = convert(this.getMapMode(),
                                1, width);

						ratio = picWidth / ratio;

						picHeight = (int) (picHeight * ratio);
					}

					if (picWidth < 64) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap too small!");
					} else {
                        if (picWidth % 32 != 0) {
                            picWidth += (32 - picWidth % 32);
                        }

						if (picHeight % 8 != 0) {
							picHeight += (8 - picHeight % 8);
						}

                        if (station == POSPrinterConst.PTR_S_RECEIPT && picWidth > recLineWidth) {
							throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is too big!");
						}

						if (picWidth > slpLineWidth && station == POSPrinterConst.PTR_S_SLIP) {
							throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap is too large!");
						}

						// Loeschen von Alphakanal
                        BufferedImage newBufferedImage = new BufferedImage(
                                originalImage.getWidth(),
                                originalImage.getHeight(),
                                BufferedImage.TYPE_BYTE_BINARY);
						newBufferedImage.createGraphics().drawImage(
								originalImage, 0, 0, Color.WHITE, null);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						ImageIO.write(horizontalflip(newBufferedImage, picWidth,
                                picHeight), "bmp", baos);
						baos.flush();

						byte[] imageInByte = baos.toByteArray();

						baos.close();

						// Bitmap einlesen + speichern (wird im Drucker
						// gespeichert)

						sp.putByte((byte) 0x1D);
						sp.putByte((byte) 0x28);
						sp.putByte((byte) 0x4C);
						sp.putByte((byte) ((imageInByte.length - 62 + 11) % 256));
						sp.putByte((byte) ((imageInByte.length - 62 + 11) / 256));
						sp.putByte((byte) 0x30);
						sp.putByte((byte) 0x43);
						sp.putByte((byte) 0x30);
						sp.putString(bitmapNumber + "");
						sp.putByte((byte) 0x01);
						sp.putByte((byte) (picWidth % 256));
						sp.putByte((byte) (picWidth / 256));
						sp.putByte((byte) (picHeight % 256));
						sp.putByte((byte) (picHeight / 256));
						sp.putByte((byte) 0b00110001);

						// die ersten 62 Bytes muessen abgeziehen werden
						for (int i = 62; i < imageInByte.length; i++) {
							imageInByte[i - 62] = imageInByte[i];
						}

						// das gleiche muss umgekehrt werden
						for (int i = 0; i < imageInByte.length - 62; i++) {
							sp.putByte((byte) ~imageInByte[i]);
						}
						// Recording the key in bitmapMap makes incrementBitmapNumber step over it.
						bitmapMap.put(fileName, bitmapNumber);

						// If the caller took the key that automatic numbering would hand out next,
						// bitmapNumber moves past it; other keys are left to
						// incrementBitmapNumber's skip loop.
						if (this.bitmapNumber == bitmapNumber) // Hole bitmapNumber
																// hoch
						{

							incrementBitmapNumber();
						}
					}
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE,
							"Exception occured when sending data", e);
				}
			}
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap number is already assigned!");
		}
	}

    @Override
	public void setLogo(int location, String data) throws JposException {
		// Only the top and bottom locations are accepted. The logo text is stored, not sent, and
		// is printed or validated when data contains ESC|tL or ESC|bL.
		if (location != POSPrinterConst.PTR_L_TOP && location != POSPrinterConst.PTR_L_BOTTOM) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param location is not supported!");
		}

		// \e in a Java regex is the escape character, so these reject logo text that itself holds
		// ESC|tL or ESC|bL. printString and validateData expand a logo by calling themselves on
		// it, and this rule keeps that recursion to one level.
		if (data.matches("[\\s\\S]*(\\e[|]{1}tL)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}bL)[\\s\\S]*")) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Escape Sequences for Logo Printing are not allowed!");
		}

        // Each location has its own field, so setting one leaves the other as it was; an empty
        // string counts as not set.
        if (location == POSPrinterConst.PTR_L_TOP) {
			topLogo = data + "";
		}

        if (location == POSPrinterConst.PTR_L_BOTTOM) {
			bottomLogo = data + "";
		}
	}

    @Override
	public void transactionPrint(int station, int control)
			throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device is not enabled!");
		}

        // After the enabled check, control must be one of the two values; PTR_TP_TRANSACTION only
        // switches the mode on, and calling it again while on keeps the buffer.
        if (control != POSPrinterConst.PTR_TP_NORMAL
                && control != POSPrinterConst.PTR_TP_TRANSACTION) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param control is not supported!");
        }
        if (control == POSPrinterConst.PTR_TP_TRANSACTION) {
			transactionMode = true;
		}

        // The mode is switched off before the status check and the print, so a failure leaves the
        // device out of transaction mode with the buffer still full, and a later PTR_TP_NORMAL
        // call prints it then.
        if (control == POSPrinterConst.PTR_TP_NORMAL) {
			transactionMode = false;

			compareStatus(station);

			try {
				// The whole buffer prints on the station given here, whatever stations the queued
				// printNormal calls named. Bar-code, cut, rotation and bitmap sequences in it are
				// sent now, because transactionMode is already false.
				printString(station, transactionPrintBuffer);
				transactionPrintBuffer = "";
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE,
						"Exception occured when sending data", e);
			}

		}
	}

	/*
	 * Checks print data for escape sequences and throws a JposException when a
	 * sequence is unsupported by the device or its station, or has invalid
	 * parameters.
	 */
	public void validateData(int station, String data) throws JposException {
		// Walks the data the same way printString does, but only checks capabilities and
		// parameters; nothing is sent to the printer.
		String printString = new String(data);
		String help;
		int beginIndex = 0;
		int endIndex = 0;

		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED, "Device not enabled!");
		}
		if ((station != PTR_S_JOURNAL) && (station != PTR_S_SLIP) && (station != PTR_S_RECEIPT)) {
			throw new JposException(JPOS_E_ILLEGAL, "Param station is not supported!");
		}

		// Empty data is valid and returns after the enabled and station checks.
		if (printString.equals("")) {
			return;
		}

		// Data with no known sequence needs no further checks; ESC| pairs that match none of the
		// patterns are not refused.
		if (!containsEscSequence(printString)) {
			return;
		}

		help = printString.substring(0);

		// Each pass checks the sequence at the head of help, cuts it off by beginIndex, then skips
		// forward to the next recognized sequence. On the first pass help may start with plain
		// text. In that case no pattern matches and beginIndex stays 0.
		while (containsEscSequence(help)) {
			beginIndex = 0;

			/*
			 * Stamp escape sequence
			 */

			if (help.matches("^(\\e[|]{1}sL)[\\s\\S]*")) {
				// Only capRecStamp is tested, whatever the station.
				if (capRecStamp != true) {
					throw new JposException(JPOS_E_FAILURE, "Stamp Escape Sequence is not supported!");
				}
				// Each beginIndex counts the ESC and '|' as well, hence the + 2: "sL".length() + 2
				// is 4, the length of ESC|sL.
				beginIndex = "sL".length() + 2;
			}

			// The logo is validated recursively, and setLogo refuses ESC|tL and ESC|bL inside logo
			// text, so the recursion stops there. An unset top logo first validates as empty and
			// then fails on the check below.
			if (help.matches("^(\\e[|]{1}tL)[\\s\\S]*")) {
				validateData(station, topLogo);
				if (topLogo.equals("")) {
					throw new JposException(JPOS_E_FAILURE, "Top Logo has not been set");
				}
				validateData(station, topLogo);
				beginIndex = "tL".length() + 2;
			}

			// The bottom logo is checked for being set before it is validated, and validated once.
			if (help.matches("^(\\e[|]{1}bL)[\\s\\S]*")) {
				if (bottomLogo.equals("")) {
					throw new JposException(JPOS_E_FAILURE, "Bottom Logo has not been set");
				}
				validateData(station, bottomLogo);
				beginIndex = "bL".length() + 2;
			}

			// Alignment sequences are accepted for every station without a capability test.
			if (help.matches("^(\\e[|]{1}cA)[\\s\\S]*")) {
				beginIndex = "cA".length() + 2;
			}

			if (help.matches("^(\\e[|]{1}rA)[\\s\\S]*")) {
				beginIndex = "rA".length() + 2;
			}

			if (help.matches("^(\\e[|]{1}lA)[\\s\\S]*")) {
				beginIndex = "lA".length() + 2;
			}

			if (help.matches("^(\\e[|]{1}1C)[\\s\\S]*")) {
				beginIndex = "1C".length() + 2;
			}

			// The size sequences are checked against the capability of the given station; 1C,
			// normal size, needs none.
			if (help.matches("^(\\e[|]{1}2C)[\\s\\S]*")) {
				if ((station == PTR_S_JOURNAL) && (capJrnDwide != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double Wide Chars are not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpDwide != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double Wide Chars are not supported!");
				}
				if ((station == PTR_S_RECEIPT) && (capRecDwide != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double Wide Chars are not supported!");
				}
				beginIndex = "2C".length() + 2;
			}

			if (help.matches("^(\\e[|]{1}3C)[\\s\\S]*")) {
				if ((station == PTR_S_JOURNAL) && (capJrnDhigh != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double High Chars are not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpDhigh != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double High Chars are not supported!");
				}
				if ((station == PTR_S_RECEIPT) && (capRecDhigh != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double High Chars are not supported!");
				}
				beginIndex = "3C".length() + 2;
			}

			if (help.matches("^(\\e[|]{1}4C)[\\s\\S]*")) {
				if ((station == PTR_S_JOURNAL) && (capJrnDwideDhigh != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double Wide/High Chars are not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpDwideDhigh != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double Wide/High Chars are not supported!");
				}
				if ((station == PTR_S_RECEIPT) && (capRecDwideDhigh != true)) {
					throw new JposException(JPOS_E_FAILURE, "Double Wide/High Chars are not supported!");
				}
				beginIndex = "4C".length() + 2;
			}

			// ESC|N is three characters: "N".length() + 2.
			if (help.matches("^(\\e[|]{1}N)[\\s\\S]*")) {
				beginIndex = "N".length() + 2;
			}

			// Cut sequences take zero to three digits, and only the receipt's capRecPapercut is
			// tested, so journal and slip data pass.
			if (help.matches("^(\\e[|]{1}[0-9]{0,3}P)[\\s\\S]*")) {
				if ((station == PTR_S_RECEIPT) && (capRecPapercut == false)) {
					throw new JposException(JPOS_E_FAILURE, "Papercut Escape Sequence is not supported");
				}
				// Exactly one of the digit-count tests matches the head, so beginIndex ends with
				// the full length: ESC|P 3, ESC|5P 4, ESC|50P 5, ESC|100P 6.
				if (help.matches("^(\\e[|]{1}P)[\\s\\S]*")) {
					beginIndex = "P".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}P)[\\s\\S]*")) {
					beginIndex = "P".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}P)[\\s\\S]*")) {
					beginIndex = "P".length() + 4;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{3}P)[\\s\\S]*")) {
					beginIndex = "P".length() + 5;
					// Only three-digit percentages can exceed 100; ESC|150P fails with
					// JPOS_E_ILLEGAL and ESC|100P passes.
					int percent = Integer.parseInt(help.substring(2, 5));
					if (percent > 100) {
						throw new JposException(JPOS_E_ILLEGAL, "Cut percentage is over 100");
					}
				}
			}

			// fP and sP follow the same digit rules as P; sP additionally needs capRecStamp for
			// every station.
			if (help.matches("^(\\e[|]{1}[0-9]{0,3}fP)[\\s\\S]*")) {
				if ((station == PTR_S_RECEIPT) && (capRecPapercut == false)) {
					throw new JposException(JPOS_E_FAILURE, "Papercut Escape Sequence is not supported");
				}
				if (help.matches("^(\\e[|]{1}fP)[\\s\\S]*")) {
					beginIndex = "fP".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}fP)[\\s\\S]*")) {
					beginIndex = "fP".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}fP)[\\s\\S]*")) {
					beginIndex = "fP".length() + 4;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{3}fP)[\\s\\S]*")) {
					beginIndex = "fP".length() + 5;
					int percent = Integer.parseInt(help.substring(2, 5));
					if (percent > 100) {
						throw new JposException(JPOS_E_ILLEGAL, "Cut percentage is over 100");
					}
				}
			}

			if (help.matches("^(\\e[|]{1}[0-9]{0,3}sP)[\\s\\S]*")) {
				if ((station == PTR_S_RECEIPT) && (capRecPapercut == false)) {
					throw new JposException(JPOS_E_FAILURE, "Papercut Escape Sequence is not supported");
				}
				if (capRecStamp != true) {
					throw new JposException(JPOS_E_FAILURE, "Stamp Escape Sequence is not supported!");
				}
				if (help.matches("^(\\e[|]{1}sP)[\\s\\S]*")) {
					beginIndex = "sP".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}sP)[\\s\\S]*")) {
					beginIndex = "sP".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}sP)[\\s\\S]*")) {
					beginIndex = "sP".length() + 4;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{3}sP)[\\s\\S]*")) {
					beginIndex = "sP".length() + 5;
					int percent = Integer.parseInt(help.substring(2, 5));
					if (percent > 100) {
						throw new JposException(JPOS_E_ILLEGAL, "Cut percentage is over 100");
					}
				}
			}

			// Bitmap keys must have exactly two digits: ESC|5B and ESC|100B both fail with
			// JPOS_E_ILLEGAL and ESC|12B passes. Only the receipt and slip capabilities are
			// tested.
			if (help.matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")) {
				if ((capRecBitmap != true) && (station == PTR_S_RECEIPT)) {
					throw new JposException(JPOS_E_FAILURE, "Bitmap printing is not supported!");
				}
				if ((capSlpBitmap != true) && (station == PTR_S_SLIP)) {
					throw new JposException(JPOS_E_FAILURE, "Bitmap printing is not supported!");
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}B)[\\s\\S]*")) {
					beginIndex = "B".length() + 3;
					throw new JposException(JPOS_E_ILLEGAL, "Bitmap Number has to be greater than 9!");
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}B)[\\s\\S]*")) {
					beginIndex = "B".length() + 4;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{3}B)[\\s\\S]*")) {
					beginIndex = "B".length() + 5;
					throw new JposException(JPOS_E_ILLEGAL, "Printer cannot hold more than 99 Images in memory");
				}
			}

			/*
			 * *******************************************************
			 * Move-escape-sequences
			 * *******************************************************
			 */

			if (help.matches("^(\\e[|]{1}[0-9]{0,3}lF)[\\s\\S]*")) {
				// Line and unit feeds are not checked against any capability; only their length is
				// taken.
				if (help.matches("^(\\e[|]{1}lF)[\\s\\S]*")) {
					beginIndex = "lF".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}lF)[\\s\\S]*")) {
					beginIndex = "lF".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}lF)[\\s\\S]*")) {
					beginIndex = "lF".length() + 4;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{3}lF)[\\s\\S]*")) {
					beginIndex = "lF".length() + 5;
				}
			}

			if (help.matches("^(\\e[|]{1}[0-9]{0,3}uF)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}uF)[\\s\\S]*")) {
					beginIndex = "uF".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}uF)[\\s\\S]*")) {
					beginIndex = "uF".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}uF)[\\s\\S]*")) {
					beginIndex = "uF".length() + 4;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{3}uF)[\\s\\S]*")) {
					beginIndex = "uF".length() + 5;
				}
			}

			if (help.matches("^(\\e[|]{1}[0-9]{0,3}rF)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}rF)[\\s\\S]*")) {
					beginIndex = "rF".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}rF)[\\s\\S]*")) {
					beginIndex = "rF".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}rF)[\\s\\S]*")) {
					beginIndex = "rF".length() + 4;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{3}rF)[\\s\\S]*")) {
					beginIndex = "rF".length() + 5;
				}
				// Every reverse-feed form fails with JPOS_E_FAILURE, so the beginIndex set above
				// is not used. The sC, hC, vC, fC, tbC, tpC, stC, E and dL branches below likewise
				// end in an exception whatever their form, so data holding any of them does not
				// validate.
				throw new JposException(JPOS_E_FAILURE, "Feed backwards Escape Sequence is not supported!");
			}

			/*
			 * *******************************************************
			 * Feed-escape-sequences
			 * *******************************************************
			 */

			if (help.matches("^(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")) {
				// Font selection takes at most one digit and is not checked against any
				// capability.
				if (help.matches("^(\\e[|]{1}fT)[\\s\\S]*")) {
					beginIndex = "fT".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}fT)[\\s\\S]*")) {
					beginIndex = "fT".length() + 3;
				}
			}

			// Bold, underline, italics and alternate colour each test the capability of the given
			// station; the ! forms are one character longer, so ESC|!bC gives beginIndex 5.
			if (help.matches("^(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*")) {
				if ((station == PTR_S_JOURNAL) && (capJrnBold != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print bold Escape Sequence is not supported!");
				}
				if ((station == PTR_S_RECEIPT) && (capRecBold != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print bold Escape Sequence is not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpBold != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print bold Escape Sequence is not supported!");
				}
				if (help.matches("^(\\e[|]{1}bC)[\\s\\S]*")) {
					beginIndex = "bC".length() + 2;
				}
				else {
					beginIndex = "!bC".length() + 2;
				}
			}

			// Underline forms and lengths: ESC|uC 4, ESC|1uC 5, ESC|!uC 5, ESC|!1uC 6.
			if (help.matches("^(\\e[|]{1}[!]{0,1}[0-2]{0,1}uC)[\\s\\S]*")) {
				if ((station == PTR_S_JOURNAL) && (capJrnUnderline != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print underline Escape Sequence is not supported!");
				}
				if ((station == PTR_S_RECEIPT) && (capRecUnderline != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print underline Escape Sequence is not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpUnderline != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print underline Escape Sequence is not supported!");
				}
				if (help.matches("^(\\e[|]{1}uC)[\\s\\S]*")) {
					beginIndex = "uC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}![0-2]{1}uC)[\\s\\S]*")) {
					beginIndex = "!0uC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-2]{1}uC)[\\s\\S]*")) {
					beginIndex = "0uC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}!uC)[\\s\\S]*")) {
					beginIndex = "!uC".length() + 2;
				}
			}

			if (help.matches("^(\\e[|]{1}[!]{0,1}iC)[\\s\\S]*")) {
				if ((station == PTR_S_JOURNAL) && (capJrnItalic != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print in italics Escape Sequence is not supported!");
				}
				if ((station == PTR_S_RECEIPT) && (capRecItalic != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print in italics Escape Sequence is not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpItalic != true)) {
					throw new JposException(JPOS_E_FAILURE, "Print in italics Escape Sequence is not supported!");
				}
				if (help.matches("^(\\e[|]{1}iC)[\\s\\S]*")) {
					beginIndex = "iC".length() + 2;
				}
				else {
					beginIndex = "!iC".length() + 2;
				}
			}

			// The forms rC, 0rC and 1rC all need the two-colour capability of the given station.
			if (help.matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")) {
				if ((station == PTR_S_JOURNAL) && (capJrn2Color != true)) {
					throw new JposException(JPOS_E_FAILURE,
							"Select alternate color Escape Sequence is not supported!");
				}
				if ((station == PTR_S_RECEIPT) && (capRec2Color != true)) {
					throw new JposException(JPOS_E_FAILURE,
							"Select alternate color Escape Sequence is not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlp2Color != true)) {
					throw new JposException(JPOS_E_FAILURE,
							"Select alternate color Escape Sequence is not supported!");
				}
				if (help.matches("^(\\e[|]{1}rC)[\\s\\S]*")) {
					beginIndex = "rC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}0rC)[\\s\\S]*")) {
					beginIndex = "0rC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}1rC)[\\s\\S]*")) {
					beginIndex = "1rC".length() + 2;
				}
			}

			// Reverse video is accepted for every station without a capability test.
			if (help.matches("^(\\e[|]{1}[!]{0,1}rvC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}rvC)[\\s\\S]*")) {
					beginIndex = "rvC".length() + 2;
				}
				else {
					beginIndex = "!rvC".length() + 2;
				}
			}

			if (help.matches("^(\\e[|]{1}[0-1]{0,1}sC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}sC)[\\s\\S]*")) {
					beginIndex = "sC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}0sC)[\\s\\S]*")) {
					beginIndex = "0sC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}1sC)[\\s\\S]*")) {
					beginIndex = "1sC".length() + 2;
				}
				throw new JposException(JPOS_E_FAILURE, "Shading Escape Sequence is not supported!");
			}

			if (help.matches("^(\\e[|]{1}[0-9]{0,2}hC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}hC)[\\s\\S]*")) {
					beginIndex = "hC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}hC)[\\s\\S]*")) {
					beginIndex = "hC".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}hC)[\\s\\S]*")) {
					beginIndex = "hC".length() + 4;
				}
				throw new JposException(JPOS_E_FAILURE, "Scale Horizontally Escape Sequence is not supported!");
			}

			if (help.matches("^(\\e[|]{1}[0-9]{0,2}vC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}vC)[\\s\\S]*")) {
					beginIndex = "vC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}vC)[\\s\\S]*")) {
					beginIndex = "vC".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{2}vC)[\\s\\S]*")) {
					beginIndex = "vC".length() + 4;
				}
				throw new JposException(JPOS_E_FAILURE, "Scale Vertically Escape Sequence is not supported!");
			}

			// A colour needs exactly nine digits or none; ESC|12fC matches the outer pattern and
			// fails with JPOS_E_ILLEGAL before reaching the general JPOS_E_FAILURE.
			if (help.matches("^(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}[0-9]{9}fC)[\\s\\S]*")) {
					beginIndex = "fC".length() + 11;
				}
				else if (help.matches("^(\\e[|]fC)[\\s\\S]*")) {
					beginIndex = "fC".length() + 2;
				}
				else {
					throw new JposException(JPOS_E_ILLEGAL, "ESC-Command false; couldn't detect RGB color");
				}
				throw new JposException(JPOS_E_FAILURE, "Select RGB Color Escape Sequence is not supported!");
			}

			if (help.matches("^(\\e[|]{1}[!]{0,1}tbC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}tbC)[\\s\\S]*")) {
					beginIndex = "tbC".length() + 2;
				}
				else {
					beginIndex = "!tbC".length() + 2;
				}
				throw new JposException(JPOS_E_FAILURE, "Print Subscript Escape Sequence is not supported!");
			}

			if (help.matches("^(\\e[|]{1}[!]{0,1}tpC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}tpC)[\\s\\S]*")) {
					beginIndex = "tpC".length() + 2;
				}
				else {
					beginIndex = "!tpC".length() + 2;
				}
				throw new JposException(JPOS_E_FAILURE, "Print Superscript Characters Escape Sequence is not supported!");
			}

			if (help.matches("^(\\e[|]{1}[!]{0,1}[0-9]{0,1}stC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}stC)[\\s\\S]*")) {
					beginIndex = "stC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}!stC)[\\s\\S]*")) {
					beginIndex = "!stC".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}stC)[\\s\\S]*")) {
					beginIndex = "stC".length() + 3;
				}
				if (help.matches("^(\\e[|]{1}![0-9]{1}stC)[\\s\\S]*")) {
					beginIndex = "!stC".length() + 3;
				}
				throw new JposException(JPOS_E_FAILURE, "Strike-trough Escape Sequence is not supported!");
			}

			/*
			 * *******************************************************
			 * Data-and-Barcode-escape-sequences
			 * *******************************************************
			 */

			if (help.matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+E)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}[0-9]+E)[\\s\\S]*")) {
					int helpInt = help.indexOf("E");
					beginIndex = helpInt + 1;
				}
				if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+E)[\\s\\S]*")) {
					int helpInt = help.indexOf("E");
					beginIndex = helpInt + 1;
				}
				throw new JposException(JPOS_E_FAILURE,
						"Print through embedded data Escape Sequence is not supported!");
			}

			// Bar-code sequences need the station's bar-code capability; the digits between | (or
			// *) and R give the attribute length, and barcodeAttributes refuses a length running
			// past the end of help.
			if (help.matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")) {
				if ((station == PTR_S_RECEIPT) && (capRecBarCode != true)) {
					throw new JposException(JPOS_E_FAILURE, "Barcode Escape Sequence is not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpBarCode != true)) {
					throw new JposException(JPOS_E_FAILURE, "Barcode Escape Sequence is not supported!");
				}
				// help.indexOf("R") finds the R that ends the length digits, since only ESC, |, an
				// optional * and digits precede it.
				int helpInt, len;
				String attributs = "";
				if (help.matches("^(\\e[|]{1}[0-9]+R)[\\s\\S]*")) {
					helpInt = help.indexOf("R");
					len = Integer.parseInt(help.substring(2, helpInt));
					attributs = barcodeAttributes(help, helpInt, len);
					beginIndex = helpInt + 1 + len;
				}
				if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+R)[\\s\\S]*")) {
					helpInt = help.indexOf("R");
					len = Integer.parseInt(help.substring(3, helpInt));
					attributs = barcodeAttributes(help, helpInt, len);
					beginIndex = helpInt + 1 + len;
				}
				// The attributes must start with s and contain h, w, a, t, d and e in that order;
				// the values themselves are checked only when printString calls printBarCode.
				if (!(attributs.matches("^(s).*h.*w.*a.*t.*d.*e[\\s\\S]*"))) {
					throw new JposException(JPOS_E_ILLEGAL, "Print Barcode Attributes are false");
				}
			}

			// Ruled lines need the starred form with attributes p, d, w, s and c in order;
			// well-formed ones still fail with JPOS_E_FAILURE.
			if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")) {
				int helpInt = help.indexOf("dL");
				int len = Integer.parseInt(help.substring(3, helpInt));
				String attributs = help.substring(helpInt + 2, helpInt + len + 2);
				if (!(attributs.matches("^(p).*d.*w.*s.*c[\\s\\S]*"))) {
					throw new JposException(JPOS_E_ILLEGAL, "Print ruled line attributes are false");
				}
				beginIndex = helpInt + 2 + len;
				throw new JposException(JPOS_E_FAILURE, "Print ruled line escape sequence is not supported!");
			}

			// Cuts off the handled sequence, or nothing when no branch matched.
			help = help.substring(beginIndex);

			/*
			 * Finde nächsten ESC Sequenz Beginn freundlicherweise direkt die ESC
			 * Sequenz-Ende von der aktuellen Sequenz wenn kein weiter ESC
			 * Sequenz gefunden wird, geht containsEscSequence false und die while
			 * schleife wird beendet.
			 */
			if (containsEscSequence(help)) {
				// Finds where the next recognized sequence starts. Any text before it is skipped
				// without checks, including ESC| sequences that match none of the patterns below
				// and a head sequence that no check above took (beginIndex 0).
				endIndex = help.indexOf("\u001b|");
				int helpInt2 = help.indexOf("\u001b|", beginIndex == 0 ? 1 : 0);
				// Steps through each ESC| in turn until one starts a sequence these patterns know;
				// ESC| pairs that none of them matches are passed over with the text.
				while (helpInt2 != -1 && !(help.substring(helpInt2).matches("^(\\e[|]{1}(sL|tL|bL|cA|rA|lA|N))[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-4]{1}[C]{1})[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{0,3}(P|fP|sP|lF|uF|rF))[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{0,4}rP)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[!]{0,1}[0-2]{0,1}uC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[!]{0,1}iC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[!]{0,1}rvC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-1]{0,1}sC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{0,2}hC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{0,2}vC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[!]{0,1}tbC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[!]{0,1}tpC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[!]{0,1}[0-9]{0,1}stC)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+E)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*"))) {
					helpInt2 = help.indexOf("\u001b|", helpInt2 + 1);
				}
				// With no further known sequence the rest is plain text: endIndex reaches the end,
				// help becomes empty and the loop stops.
				endIndex = helpInt2 == -1 ? help.length() : helpInt2;
			}
			else {
				endIndex = help.length();
			}

			help = help.substring(endIndex);
		}
	}
	/**
	 * 0 when open finds no journal in the configuration, otherwise the configured sensor value;
	 * setCartridgeNotify and setDeviceEnabled read it.
	 */
	private int								capJrnCartridgeSensor;					// 属性：Journal的cartridge探测能力
	/**
	 * Loaded at each enable; 0 when the receipt can rotate neither left nor right.
	 */
	private int								recSidewaysMaxChars;					// 属性：sideways打印时每行最大字符数
	/**
	 * Loaded at each enable; 0 when capSlpFullslip is true.
	 */
	private int								slpMaxLines;							// 属性：Slip可打印的最大行数

	@Override
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// Enabling an unclaimed device fails with JPOS_E_NOTCLAIMED; disabling is allowed either
		// way.
		if (!claimed && deviceEnabled)
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device is not claimed");
		// Only a change of state does anything: enabling an enabled device or disabling a disabled
		// one returns without sending.
		if (!this.deviceEnabled && deviceEnabled) {
			// Enabling the device processing goes here
			this.deviceEnabled = true;
			// Initialise ESC/POS printer
			synchronized (sp) {
				// Setting the flag before the init bytes lets setJrnLetterQuality below pass its
				// enabled check; the catch clears the flag again.
				try {
					// Select printer (ESC = 1)
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x3D);
					sp.putByte((byte) 1);
					// Initialize printer (ESC @)
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x40);
				} catch (IOException e) {
					// 111 is JPOS_E_FAILURE. The IOException is kept as the cause, and the device
					// stays disabled.
					this.deviceEnabled = false;
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			/********************************************************************************
			 * Initialize Properties
			 ********************************************************************************/

			// Character Set
			this.characterSet = ((PosPrinterBean) configuration).getCharacterSet();

			// Journal
			if (!getCapJrnPresent())
				this.jrnCurrentCartridge = 0;
			else
				this.jrnCurrentCartridge = ((PosPrinterBean) configuration).getJrnCurrentCartridge();
			// Letter quality is forced off for the journal on every enable; the receipt and slip
			// get the same reset below.
			this.setJrnLetterQuality(false);
			// All line metrics are reloaded from the configuration at each enable, so line chars,
			// heights and spacings changed while enabled are replaced. mapMode is reset to
			// PTR_MM_DOTS below, so these configured values are taken as dots.
			this.jrnLineChars = ((PosPrinterBean) configuration).getJrnLineChars();
			this.jrnLineHeight = ((PosPrinterBean) configuration).getJrnLineHeight();
			this.jrnLineSpacing = ((PosPrinterBean) configuration).getJrnLineSpacing();
			this.jrnLineWidth = ((PosPrinterBean) configuration).getJrnLineWidth();

			// Map Mode
			this.mapMode = POSPrinterConst.PTR_MM_DOTS;

			// Page Mode
			this.pageModePrintDirection = POSPrinterConst.PTR_PD_LEFT_TO_RIGHT;

			// Receipt
			if (!getCapRecPresent())
				this.recCurrentCartridge = 0;
			else
				this.recCurrentCartridge = ((PosPrinterBean) configuration).getRecCurrentCartridge();
			// The receipt and slip letter-quality flags are cleared directly, without sending a
			// command, unlike the journal's setter call above.
			this.recLetterQuality = false;
			this.recLineChars = ((PosPrinterBean) configuration).getRecLineChars();
			this.recLineHeight = ((PosPrinterBean) configuration).getRecLineHeight();
			this.recLineSpacing = ((PosPrinterBean) configuration).getRecLineSpacing();
			this.recLinesToPaperCut = ((PosPrinterBean) configuration).getRecLinesToPaperCut();
			this.recLineWidth = ((PosPrinterBean) configuration).getRecLineWidth();
			// Sideways limits are 0 for a station that can rotate neither left nor right,
			// otherwise taken from the configuration.
			if (!this.capRecLeft90 && !this.capRecRight90)
				this.recSidewaysMaxChars = 0;
			else
				this.recSidewaysMaxChars = ((PosPrinterBean) configuration).getRecSidewaysMaxChars();
			if (!this.capRecLeft90 && !this.capRecRight90)
				this.recSidewaysMaxLines = 0;
			else
				this.recSidewaysMaxLines = ((PosPrinterBean) configuration).getRecSidewaysMaxLines();

			// Slip
			if (!getCapSlpPresent())
				this.slpCurrentCartridge = 0;
			else
				this.slpCurrentCartridge = ((PosPrinterBean) configuration).getSlpCurrentCartridge();
			this.slpLetterQuality = false;
			this.slpLineChars = ((PosPrinterBean) configuration).getSlpLineChars();
			this.slpLineHeight = ((PosPrinterBean) configuration).getSlpLineHeight();
			this.slpLinesNearEndToEnd = ((PosPrinterBean) configuration).getSlpLinesNearEndToEnd();
			this.slpLineSpacing = ((PosPrinterBean) configuration).getSlpLineSpacing();
			this.slpLineWidth = ((PosPrinterBean) configuration).getSlpLineWidth();
			// A full-slip printer gets slpMaxLines 0; otherwise the configured limit applies.
			if (this.capSlpFullslip)
				this.slpMaxLines = 0;
			else
				this.slpMaxLines = ((PosPrinterBean) configuration).getSlpMaxLines();
			if (!this.capSlpLeft90 && !this.capSlpRight90)
				this.slpSidewaysMaxChars = 0;
			else
				this.slpSidewaysMaxChars = ((PosPrinterBean) configuration).getSlpSidewaysMaxChars();
			if (!this.capSlpLeft90 && !this.capSlpRight90)
				this.slpSidewaysMaxLines = 0;
			else
				this.slpSidewaysMaxLines = ((PosPrinterBean) configuration).getSlpSidewaysMaxLines();

			/********************************************************************************
			 * Initial Cartridge State
			 ********************************************************************************/

			// Set the journal cartridge state to empty when the sensor reports empty
			// or cartridge notification is disabled
			if (this.capJrnCartridgeSensor == POSPrinterConst.PTR_CART_EMPTY || this.cartridgeNotify == POSPrinterConst.PTR_CN_DISABLED) {
				// With the PTR_CN_DISABLED that open sets, this condition holds, so by default the
				// journal cartridge starts as PTR_CART_EMPTY, a state compareStatus reports as
				// JPOS_EPTR_JRN_CARTRIDGE_EMPTY for journal printing.
				this.jrnCartridgeState = POSPrinterConst.PTR_CART_EMPTY;
			}

			/********************************************************************************
			 * Initial Event Thread
			 ********************************************************************************/
			// Create the thread to co-ordinate the reception of events from the serial port
			try {
				// A new DeviceServiceThread is constructed on every enable from sp and this
				// service, after all properties are loaded; an IOException from its constructor
				// clears the enabled flag, but the init bytes have already been sent.
				eventThread = new DeviceServiceThread(sp, this);
			} catch (IOException e) {
				this.deviceEnabled = false;
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
		else if (this.deviceEnabled && !deviceEnabled) {
			// Disabling the device processing goes here
			synchronized (sp) {
				// Disabling sends the deselect command first and clears the flag only after it
				// went out, so a send failure leaves the device enabled.
				try {
					// Deselect printer (ESC = 0)
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x3D);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			this.deviceEnabled = false;
		}
	}
	
	public void checkHealth(int level) throws JposException {
		// External and internal checks send the same seven-byte test command; interactive is
		// refused with JPOS_E_FAILURE and any other level with JPOS_E_ILLEGAL. No enabled or
		// claimed check is made.
		if (level == JposConst.JPOS_CH_EXTERNAL || level == JposConst.JPOS_CH_INTERNAL || level == JposConst.JPOS_CH_INTERACTIVE) {
			if (level == JposConst.JPOS_CH_INTERACTIVE) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Interactive Test is not supported!");
			}
			else {
				synchronized (sp) {
					try {
						// Print printer test.
						sp.putByte((byte) 0x1D);
						sp.putByte((byte) 0x28);
						sp.putByte((byte) 0x41);
						sp.putByte((byte) 0x02);
						sp.putByte((byte) 0x00);
						sp.putByte((byte) 0x00);
						sp.putByte((byte) 0x02);
					} catch (IOException e) {
						throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
					}
				}
			}
		}
		else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param level is not not supported!");
		}
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		// DirectIO is not implemented; every command fails with JPOS_E_FAILURE.
		throw new JposException(JposConst.JPOS_E_FAILURE, "DirectIO is not supported!");
	}

	@Override
	public void open(String logicalName, EventCallbacks cb) throws JposException {
		// super.open runs first; after it each capability, list and mode below is copied from the
		// configuration or set to a fixed value. Per-station metrics are loaded later, by
		// setDeviceEnabled.
		super.open(logicalName, cb);
		// 非同期方式
		this.asyncMode = false;
		// 支持コードセット
		this.capCharacterSet = ((PosPrinterBean) configuration).getCapCharacterSet();
		// 纸质相关的能力
		this.capConcurrentJrnRec = ((PosPrinterBean) configuration).getCapConcurrentJrnRec();
		this.capConcurrentJrnSlp = ((PosPrinterBean) configuration).getCapConcurrentJrnSlp();
		this.capConcurrentPageMode = ((PosPrinterBean) configuration).getCapConcurrentPageMode();
		this.capConcurrentRecSlp = ((PosPrinterBean) configuration).getCapConcurrentRecSlp();
		this.capCoverSensor = ((PosPrinterBean) configuration).getCapCoverSensor();
		this.capMapCharacterSet = ((PosPrinterBean) configuration).getCapMapCharacterSet();
		this.capTransaction = ((PosPrinterBean) configuration).getCapTransaction();
		// Journal补充功能
		this.capJrn2Color = ((PosPrinterBean) configuration).getCapJrn2Color();
		this.capJrnBold = ((PosPrinterBean) configuration).getCapJrnBold();
		this.capJrnDhigh = ((PosPrinterBean) configuration).getCapJrnDhigh();
		this.capJrnDwide = ((PosPrinterBean) configuration).getCapJrnDwide();
		this.capJrnDwideDhigh = ((PosPrinterBean) configuration).getCapJrnDwideDhigh();
		this.capJrnEmptySensor = ((PosPrinterBean) configuration).getCapJrnEmptySensor();
		this.capJrnItalic = ((PosPrinterBean) configuration).getCapJrnItalic();
		this.capJrnNearEndSensor = ((PosPrinterBean) configuration).getCapJrnNearEndSensor();
		// Must stay before the checks below, which read capJrnPresent to choose between 0
		// and the configured value. Moving it below them would gate them on a stale value.
		this.capJrnPresent = ((PosPrinterBean) configuration).getCapJrnPresent();
		this.capJrnUnderline = ((PosPrinterBean) configuration).getCapJrnUnderline();
		// Journal sensor and colour are forced to 0 when the configuration marks the journal
		// absent; receipt and slip get the same treatment below.
		if (!capJrnPresent)
			this.capJrnCartridgeSensor = 0;
		else
			this.capJrnCartridgeSensor = ((PosPrinterBean) configuration).getCapJrnCartridgeSensor();
		if (!capJrnPresent)
			this.capJrnColor = 0;
		else
			this.capJrnColor = ((PosPrinterBean) configuration).getCapJrnColor();
		// Receipt补充功能
		this.capRec2Color = ((PosPrinterBean) configuration).getCapRec2Color();
		this.capRecBarCode = ((PosPrinterBean) configuration).getCapRecBarCode();
		this.capRecBitmap = ((PosPrinterBean) configuration).getCapRecBitmap();
		this.capRecBold = ((PosPrinterBean) configuration).getCapRecBold();
		this.capRecDhigh = ((PosPrinterBean) configuration).getCapRecDhigh();
		this.capRecDwide = ((PosPrinterBean) configuration).getCapRecDwide();
		this.capRecDwideDhigh = ((PosPrinterBean) configuration).getCapRecDwideDhigh();
		this.capRecEmptySensor = ((PosPrinterBean) configuration).getCapRecEmptySensor();
		this.capRecItalic = ((PosPrinterBean) configuration).getCapRecItalic();
		this.capRecLeft90 = ((PosPrinterBean) configuration).getCapRecLeft90();
		this.capRecMarkFeed = ((PosPrinterBean) configuration).getCapRecMarkFeed();
		this.capRecNearEndSensor = ((PosPrinterBean) configuration).getCapRecNearEndSensor();
		this.capRecPageMode = ((PosPrinterBean) configuration).getCapRecPageMode();
		this.capRecPapercut = ((PosPrinterBean) configuration).getCapRecPapercut();
		// Must stay before the checks below, which depend on capRecPresent.
		this.capRecPresent = ((PosPrinterBean) configuration).getCapRecPresent();
		this.capRecRight90 = ((PosPrinterBean) configuration).getCapRecRight90();
		this.capRecRotate180 = ((PosPrinterBean) configuration).getCapRecRotate180();
		this.capRecStamp = ((PosPrinterBean) configuration).getCapRecStamp();
		this.capRecUnderline = ((PosPrinterBean) configuration).getCapRecUnderline();
		if (!capRecPresent)
			this.capRecRuledLine = 0;
		else
			this.capRecRuledLine = ((PosPrinterBean) configuration).getCapRecRuledLine();
		if (!capRecPresent)
			this.capRecCartridgeSensor = 0;
		else
			this.capRecCartridgeSensor = ((PosPrinterBean) configuration).getCapRecCartridgeSensor();
		if (!capRecPresent)
			this.capRecColor = 0;
		else
			this.capRecColor = ((PosPrinterBean) configuration).getCapRecColor();
		// Slip补充功能
		this.capSlp2Color = ((PosPrinterBean) configuration).getCapSlp2Color();
		this.capSlpBarCode = ((PosPrinterBean) configuration).getCapSlpBarCode();
		this.capSlpBitmap = ((PosPrinterBean) configuration).getCapSlpBitmap();
		this.capSlpBold = ((PosPrinterBean) configuration).getCapSlpBold();
		this.capSlpBothSidesPrint = ((PosPrinterBean) configuration).getCapSlpBothSidesPrint();
		this.capSlpDhigh = ((PosPrinterBean) configuration).getCapSlpDhigh();
		this.capSlpDwide = ((PosPrinterBean) configuration).getCapSlpDwide();
		this.capSlpDwideDhigh = ((PosPrinterBean) configuration).getCapSlpDwideDhigh();
		this.capSlpEmptySensor = ((PosPrinterBean) configuration).getCapSlpEmptySensor();
		this.capSlpFullslip = ((PosPrinterBean) configuration).getCapSlpFullslip();
		this.capSlpItalic = ((PosPrinterBean) configuration).getCapSlpItalic();
		this.capSlpLeft90 = ((PosPrinterBean) configuration).getCapSlpLeft90();
		this.capSlpNearEndSensor = ((PosPrinterBean) configuration).getCapSlpNearEndSensor();
		this.capSlpPageMode = ((PosPrinterBean) configuration).getCapSlpPageMode();
		// Must stay before the checks below, which depend on capSlpPresent.
		this.capSlpPresent = ((PosPrinterBean) configuration).getCapSlpPresent();
		this.capSlpRight90 = ((PosPrinterBean) configuration).getCapSlpRight90();
		this.capSlpRotate180 = ((PosPrinterBean) configuration).getCapSlpRotate180();
		this.capSlpUnderline = ((PosPrinterBean) configuration).getCapSlpUnderline();
		if (!capSlpPresent)
			this.capSlpCartridgeSensor = 0;
		else
			this.capSlpCartridgeSensor = ((PosPrinterBean) configuration).getCapSlpCartridgeSensor();
		if (!capSlpPresent)
			this.capSlpColor = 0;
		else
			this.capSlpColor = ((PosPrinterBean) configuration).getCapSlpColor();
		if (!capSlpPresent)
			this.capSlpRuledLine = 0;
		else
			this.capSlpRuledLine = ((PosPrinterBean) configuration).getCapSlpRuledLine();
		// Font Type的List
		this.fontTypefaceList = ((PosPrinterBean) configuration).getFontTypefaceList();
		// Cartridge Notify没有
		this.cartridgeNotify = POSPrinterConst.PTR_CN_DISABLED;
		// 支持コードセット的List
		this.characterSetList = ((PosPrinterBean) configuration).getCharacterSetList();
		// Flag When Idle模式
		this.flagWhenIdle = false;
		// Font Typeface设置为空
		this.fontTypefaceList = "";
		// Journal每行能够打印的字符数的List
		this.jrnLineCharsList = ((PosPrinterBean) configuration).getJrnLineCharsList();
		// 是否允许Character Code Mapping
		this.mapCharacterSet = ((PosPrinterBean) configuration).getMapCharacterSet();
		// 页模式的workstation
		this.pageModeStation = 0;
		// Receipt Bar Code旋转的List
		this.recBarCodeRotationList = ((PosPrinterBean) configuration).getRecBarCodeRotationList();
		// Receipt Bitmap旋转的List
		this.recBitmapRotationList = ((PosPrinterBean) configuration).getRecBitmapRotationList();
		// Receipt每行能够打印的字符数的List
		this.recLineCharsList = ((PosPrinterBean) configuration).getRecLineCharsList();
		// 旋转打印的特殊部分
		this.rotateSpecial = 1;
		// Slip Bar Code旋转的List
		this.slpBarCodeRotationList = ((PosPrinterBean) configuration).getSlpBarCodeRotationList();
		// Slip Bitmap旋转的List
		this.slpBitmapRotationList = ((PosPrinterBean) configuration).getSlpBitmapRotationList();
		// Slip每行能够打印的字符数的List
		this.slpLineCharsList = ((PosPrinterBean) configuration).getSlpLineCharsList();
		// Status Event间隔时间
		this.StatusEventTimerSleep = ((PosPrinterBean) configuration).getStatusEventTimerSleep();
		// Transaction模式
		this.transactionMode = false;
	}

	/**
	 * Nothing is released or reset here.
	 */
	public void deleteInstance() throws JposException {

	}
	
	public int getCapRecRuledLine() throws JposException {
		return capRecRuledLine;
	}

	public int getCapSlpRuledLine() throws JposException {
		return capSlpRuledLine;
	}

	public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle,
			int lineColor) throws JposException {
		// compareStatus runs first, so a cover-open or paper-empty error is reported ahead of the
		// unsupported-feature failure. printString's dL branch calls this, so ruled-line data ends
		// here too.
		compareStatus(station);
		throw new JposException(JposConst.JPOS_E_FAILURE, "Draw Ruled Line is not supported!");
	}

	private void escInit() {
		 // Sends ESC @ under the lock. printString calls it after each printed text run and for
		 // ESC|N, and printBarCode after each bar code, so formatting set by escape sequences
		 // lasts only until the next run of text has printed.
		 synchronized (sp)
		 {
			 try {
				 // Initialize printer (ESC @)
				 sp.putByte((byte) 27);
				 sp.putByte((byte) 64);
			 } catch (Exception e) {
				 System.out.println(e);
				 System.exit(1);
			 }
		 }
	}

  /**
   * Data printed for the top and bottom logo escape sequences. Default is
   * empty String, meaning no logo has been set.
   */
  private String topLogo = "";

  /**
   * Station of page mode; open sets it to 0.
   */
  private int pageModeStation;

  /*
   * #################################################################################
   * ############# PRIVATE OR PROTECTED METHODS
   * #################################################################################
   */
  /**
   * Writes data to the channel "sp" and analyse data for escape sequences.
   * Different sequences are possible, even combined to one another.
   *
   * @param station station to print on
   * @param printString string to print
   * @throws IOException see method {@link #printNormal(int, String)}
   * @throws JposException if sequence is wrong or printer doesn't support it
   */
  private void printString(int station, String printString)
      throws IOException, JposException {
    // Empty data returns at once, before the station is selected and without any line feed.
    if (printString.equals("")) {
      return;
    }
    // The station is selected outside the lock; everything after it, including recursive logo
    // prints and the bar-code and cut calls, runs while holding sp.
    chooseStation(station);
    int endIndex;
    int beginIndex = 0;
    synchronized (sp) {
      // Without any known sequence the text goes out followed by one line feed (10). ESC| pairs
      // that match none of the patterns are printed as ordinary text in either path.
      if (!containsEscSequence(printString)) {
        // no escape sequences are in the string
        sp.putString(printString);
        sp.putByte((byte) 10);
        return;
      } else {
        String help = printString.substring(0);
        // Each pass handles the sequence at the head of help, if any, then prints the text up to
        // the next known sequence. For "Hi" ESC|bC "x", no branch matches on the first pass,
        // beginIndex stays 0, and "Hi" prints as its own run before the bold sequence is handled.
        while (containsEscSequence(help)) {
          // beginIndex starts each pass at 0, the value that marks a head no branch handled.
          beginIndex = 0;
          // parse the successful sequences
          if (help.matches("^(\\e[|]{1}sL)[\\s\\S]*")) {
            // stamp
            if (!capRecStamp) {
              // A stamp is not printed by this code: without capRecStamp the sequence fails, and
              // with it the sequence is only logged and skipped.
              throw new JposException(JposConst.JPOS_E_FAILURE,
                  "Stamp Escape Sequence is not supported!");
            } else {
              LOGGER.error("Stamp Escape Sequence is not supported!");
              // 4 is the length of ESC|sL; the fixed-length branches below count the same way.
              beginIndex = 4;
            }
          }
          if (help.matches("^(\\e[|]{1}tL)[\\s\\S]*")) {
            // recall of top logo
            if (topLogo.equals("")) {
              throw new JposException(JposConst.JPOS_E_FAILURE, "Top Logo has not been set");
            } else {
              // The logo is printed by a recursive call on the same station; sp's monitor is
              // reentrant, and the recursive call appends its own line feed and byte 12 after the
              // logo.
              printString(station, topLogo);
              beginIndex = 4;
            }
          }
          if (help.matches("^(\\e[|]{1}bL)[\\s\\S]*")) {
            // recall of bottom logo
            if (bottomLogo.equals("")) {
              throw new JposException(JposConst.JPOS_E_FAILURE, "Bottom Logo has not been set");
            } else {
              printString(station, bottomLogo);
              beginIndex = 4;
            }
          }
          // The alignment set here applies to the text run that follows and is reset by the
          // escInit after that run.
          if (help.matches("^(\\e[|]{1}cA)[\\s\\S]*")) {
            // centers current line
            sp.putByte((byte) 27);
            sp.putByte((byte) 97);
            sp.putByte((byte) 1);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}rA)[\\s\\S]*")) {
            // right justifies the current line
            sp.putByte((byte) 27);
            sp.putByte((byte) 97);
            sp.putByte((byte) 2);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}lA)[\\s\\S]*")) {
            // left justifies current line
            sp.putByte((byte) 27);
            sp.putByte((byte) 97);
            sp.putByte((byte) 0);
            beginIndex = 4;
          }
          // 1C through 4C each send 29, 33 and a size value; the size lasts until the next
          // escInit.
          if (help.matches("^(\\e[|]{1}1C)[\\s\\S]*")) {
            // normal character size (GS !)
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            sp.putByte((byte) 0);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}2C)[\\s\\S]*")) {
            // double wide characters
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            sp.putByte((byte) 16);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}3C)[\\s\\S]*")) {
            // double high characters
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            sp.putByte((byte) 1);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}4C)[\\s\\S]*")) {
            // double wide and double high characters
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            // 17 is 16 | 1, the double-width and double-height values of 2C and 3C combined.
            sp.putByte((byte) 17);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}N)[\\s\\S]*")) {
            // Disable settings and turn back to default values
            escInit();
            // ESC|N is three characters long, so beginIndex is 3 rather than 4.
            beginIndex = 3;
          }
          // The number between | and r is passed to rotatePrint as the rotation mask. Example:
          // ESC|257rP gives 257 and beginIndex 4 + 3 = 7, the whole sequence. This is the form
          // rotatePrint queues in transaction mode.
          if (help.matches("^(\\e[|]{1}[0-9]{0,4}rP)[\\s\\S]*")) {
            // rotate printing
            int rotation = Integer.parseInt(
                help.substring(2, help.indexOf('r')));
            rotatePrint(station, rotation);
            beginIndex = 4 + String.valueOf(rotation).length();
          }
          // Cuts go through cutPaper, so while transactionMode is true, as during printImmediate,
          // they are queued again rather than sent, and outside it the cover is checked.
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}P)[\\s\\S]*")) {
            // cut paper
            if (help.matches("^(\\e[|]{1}P)[\\s\\S]*")) {
              // no percentage given (set to 100%)
              beginIndex = 3;
              // ESC|P with no digits cuts with PTR_CP_FULLCUT.
              cutPaper(POSPrinterConst.PTR_CP_FULLCUT);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}P)[\\s\\S]*")) {
              // percentage on place 2
              beginIndex = 4;
              // One digit: ESC|5P cuts with 5 percent, which cutPaper sends as a partial cut.
              int percent = Integer.parseInt(help.substring(2, 3));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}P)[\\s\\S]*")) {
              // percentage on place 2,3
              beginIndex = 5;
              int percent = Integer.parseInt(help.substring(2, 4));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}P)[\\s\\S]*")) {
              // percentage on place 2,3,4, up to 100
              beginIndex = 6;
              // Three digits are parsed from positions 2 to 4; ESC|100P gives a full cut and
              // ESC|150P fails.
              int percent = Integer.parseInt(help.substring(2, 5));
              if (percent > 100) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "Cut percentage is over 100");
              }
              cutPaper(percent);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}fP)[\\s\\S]*")) {
            // feed and cut paper
            if (help.matches("^(\\e[|]{1}fP)[\\s\\S]*")) {
              // no percentage given (set to 100%)
              beginIndex = 4;
              // fP sends a line feed before the cut; its digit forms mirror those of P with one
              // more character each.
              sp.putByte((byte) 10);
              cutPaper(POSPrinterConst.PTR_CP_FULLCUT);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}fP)[\\s\\S]*")) {
              // percentage on place 2
              beginIndex = 5;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 3));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}fP)[\\s\\S]*")) {
              // percentage on place 2,3
              beginIndex = 6;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 4));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}fP)[\\s\\S]*")) {
              // percentage on place 2,3,4, up to 100
              beginIndex = 7;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 5));
              if (percent > 100) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "Cut percentage is over 100");
              }
              cutPaper(percent);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}sP)[\\s\\S]*")) {
            // cut paper and print stamp; the stamp is not printed
            LOGGER.error("Stamp Escape Sequence is not supported!");
            // sP also feeds one line and cuts, and only logs the stamp; unlike ESC|sL it does not
            // test capRecStamp.
            if (help.matches("^(\\e[|]{1}sP)[\\s\\S]*")) {
              // no percentage given (set to 100%)
              beginIndex = 4;
              sp.putByte((byte) 10);
              cutPaper(POSPrinterConst.PTR_CP_FULLCUT);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}sP)[\\s\\S]*")) {
              // percentage on place 2
              beginIndex = 5;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 3));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}sP)[\\s\\S]*")) {
              // percentage on place 2,3
              beginIndex = 6;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 4));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}sP)[\\s\\S]*")) {
              // percentage on place 2,3,4, up to 100
              beginIndex = 7;
              int percent = Integer.parseInt(help.substring(2, 5));
              if (percent > 100) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "Cut percentage is over 100");
              }
              sp.putByte((byte) 10);
              cutPaper(percent);
            }
          }
          // The keys that printBitmap, printMemoryBitmap and setBitmap store are 10 to 99, so they
          // arrive here in the two-digit form.
          if (help.matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")) {
            // print a stored graphic: GS ( L pL pH m fn, key code, scale
            sp.putByte((byte) 29);
            sp.putByte((byte) 40);
            sp.putByte((byte) 76);
            sp.putByte((byte) 6); // pL
            sp.putByte((byte) 0); // pH
            sp.putByte((byte) 48);
            sp.putByte((byte) 69);
            if (help.matches("^(\\e[|]{1}[0-9]{1}B)[\\s\\S]*")) {
              beginIndex = 4;
              // The key is two bytes, so one digit goes out with a leading zero.
              String data = "0" + help.substring(2, 3);
              sp.putString(data);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}B)[\\s\\S]*")) {
              beginIndex = 5;
              String data = help.substring(2, 4);
              sp.putString(data);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}B)[\\s\\S]*")) {
              beginIndex = 6;
              String data = help.substring(2, 3);
              sp.putString(data);
            }
            sp.putByte((byte) 1);
            sp.putByte((byte) 1);
          }
          // ESC|lF feeds one line; ESC|3lF sends 3 as the count byte after 27, 100.
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}lF)[\\s\\S]*")) {
            // feed lines (ESC d)
            sp.putByte((byte) 27);
            sp.putByte((byte) 100);
            if (help.matches("^(\\e[|]{1}lF)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 1);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}lF)[\\s\\S]*")) {
              beginIndex = 5;
              int feedlines = Integer.parseInt(help.substring(2, 3));
              sp.putByte((byte) feedlines);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}lF)[\\s\\S]*")) {
              beginIndex = 6;
              int feedlines = Integer.parseInt(help.substring(2, 4));
              sp.putByte((byte) feedlines);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}lF)[\\s\\S]*")) {
              beginIndex = 7;
              int feedlines = Integer.parseInt(help.substring(2, 5));
              sp.putByte((byte) feedlines);
            }
          }
          // uF is emulated with spaces sent one putString at a time: ESC|12uF sends twelve spaces
          // and no command bytes.
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}uF)[\\s\\S]*")) {
            // horizontal feed, printed as spaces
            if (help.matches("^(\\e[|]{1}uF)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putString(" ");
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}uF)[\\s\\S]*")) {
              beginIndex = 5;
              int feedunits = Integer.parseInt(help.substring(2, 3));
              for (int j = 0; j < feedunits; j++) {
                sp.putString(" ");
              }
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}uF)[\\s\\S]*")) {
              beginIndex = 6;
              int feedunits = Integer.parseInt(help.substring(2, 4));
              for (int j = 0; j < feedunits; j++) {
                sp.putString(" ");
              }
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}uF)[\\s\\S]*")) {
              beginIndex = 7;
              int feedunits = Integer.parseInt(help.substring(2, 5));
              for (int j = 0; j < feedunits; j++) {
                sp.putString(" ");
              }
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}rF)[\\s\\S]*")) {
            // reverse feed (ESC K), 30 units per line
            sp.putByte((byte) 27);
            sp.putByte((byte) 75);
            if (help.matches("^(\\e[|]{1}rF)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 30);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}rF)[\\s\\S]*")) {
              beginIndex = 5;
              // Each line counts as 30 units: ESC|2rF sends 60 after 27, 75.
              int feedunits = Integer.parseInt(help.substring(2, 3)) * 30;
              sp.putByte((byte) feedunits);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}rF)[\\s\\S]*")) {
              beginIndex = 6;
              int feedunits = Integer.parseInt(help.substring(2, 4)) * 30;
              sp.putByte((byte) feedunits);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}rF)[\\s\\S]*")) {
              beginIndex = 7;
              int feedunits = Integer.parseInt(help.substring(2, 5)) * 30;
              sp.putByte((byte) feedunits);
            }
          }
          // ESC|fT selects font 0 and ESC|1fT font 1; only a single digit is accepted.
          if (help.matches("^(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")) {
            // select a print font
            sp.putByte((byte) 27);
            sp.putByte((byte) 77);
            if (help.matches("^(\\e[|]{1}fT)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 0);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}fT)[\\s\\S]*")) {
              beginIndex = 5;
              int fontNr = Integer.parseInt(help.substring(2, 3));
              sp.putByte((byte) fontNr);
            }
          }
          // ESC|bC sends 27, 69, 1 and ESC|!bC sends 27, 69, 0.
          if (help.matches("^(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*")) {
            // toggle bold on/off (ESC E)
            sp.putByte((byte) 27);
            sp.putByte((byte) 69);
            if (help.matches("^(\\e[|]{1}bC)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 1);
            }
            if (help.matches("^(\\e[|]{1}[!]{1}bC)[\\s\\S]*")) {
              beginIndex = 5;
              sp.putByte((byte) 0);
            }
          }
          // Underline takes 27, 45 and a thickness: ESC|uC sends 1, ESC|2uC sends 2, and the !
          // forms send 0.
          if (help.matches("^(\\e[|]{1}[!]{0,1}[0-2]{0,1}uC)[\\s\\S]*")) {
            // underline on/off or thickness (ESC -)
            sp.putByte((byte) 27);
            sp.putByte((byte) 45);
            if (help.matches("^(\\e[|]{1}uC)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 1);
            }
            // A ! form turns underline off whatever digit follows: ESC|!2uC sends 0 and consumes
            // six characters.
            if (help.matches("^(\\e[|]{1}![0-2]{1}uC)[\\s\\S]*")) {
              beginIndex = 6;
              sp.putByte((byte) 0);
            }
            if (help.matches("^(\\e[|]{1}[0-2]{1}uC)[\\s\\S]*")) {
              beginIndex = 5;
              int helpInt = Integer.parseInt(help.substring(2, 3));
              sp.putByte((byte) helpInt);
            }
            if (help.matches("^(\\e[|]{1}!uC)[\\s\\S]*")) {
              beginIndex = 5;
              sp.putByte((byte) 0);
            }
          }
          // Italics, scaling, RGB colour, subscript, superscript and strike-through send nothing;
          // their branches log and only work out how many characters to skip.
          if (help.matches("^(\\e[|]{1}[!]{0,1}iC)[\\s\\S]*")) {
            // italics, only skipped
            LOGGER.error("Italics Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}iC)[\\s\\S]*")) {
              beginIndex = 4;
            } else {
              beginIndex = 5;
            }
          }
          // ESC|rC and ESC|1rC both send 1; ESC|0rC sends 0.
          if (help.matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")) {
            // select print color (ESC r)
            sp.putByte((byte) 27);
            sp.putByte((byte) 114);
            if (help.matches("^(\\e[|]{1}rC)[\\s\\S]*")) {
              sp.putByte((byte) 1);
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}0rC)[\\s\\S]*")) {
              sp.putByte((byte) 0);
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}1rC)[\\s\\S]*")) {
              sp.putByte((byte) 1);
              beginIndex = 5;
            }
          }
          // ESC|rvC is five characters and ESC|!rvC six.
          if (help.matches("^(\\e[|]{1}[!]{0,1}rvC)[\\s\\S]*")) {
            // toggle reverse video on/off (GS B)
            sp.putByte((byte) 29);
            sp.putByte((byte) 66);
            if (help.matches("^(\\e[|]{1}rvC)[\\s\\S]*")) {
              beginIndex = 5;
              sp.putByte((byte) 1);
            } else {
              // !rv
              beginIndex = 6;
              sp.putByte((byte) 0);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-1]{0,1}sC)[\\s\\S]*")) {
            // shading (GS ( N)
            sp.putByte((byte) 29);
            sp.putByte((byte) 40);
            sp.putByte((byte) 78);
            sp.putByte((byte) 3);
            sp.putByte((byte) 0);
            sp.putByte((byte) 50);
            sp.putByte((byte) 0);
            // ESC|sC and ESC|1sC both end the command with 48, while ESC|0sC ends it with 49.
            if (help.matches("^(\\e[|]{1}sC)[\\s\\S]*")) {
              sp.putByte((byte) 48);
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}0sC)[\\s\\S]*")) {
              sp.putByte((byte) 49);
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}1sC)[\\s\\S]*")) {
              sp.putByte((byte) 48);
              beginIndex = 5;
            }
          }
          // Scaling digits are read only to know how far to skip: ESC|2hC consumes 5 characters
          // and ESC|12hC 6.
          if (help.matches("^(\\e[|]{1}[0-9]{0,2}hC)[\\s\\S]*")) {
            // horizontal scaling, only skipped
            LOGGER.error("Scale Horizontally Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}hC)[\\s\\S]*")) {
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}hC)[\\s\\S]*")) {
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}hC)[\\s\\S]*")) {
              beginIndex = 6;
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,2}vC)[\\s\\S]*")) {
            // vertical scaling, only skipped
            LOGGER.error("Scale Vertically Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}vC)[\\s\\S]*")) {
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}vC)[\\s\\S]*")) {
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}vC)[\\s\\S]*")) {
              beginIndex = 6;
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")) {
            // select rgb color (nine digits rgb value with leading zeroes), only skipped
            LOGGER.error("Select RGB Color Escape Sequence is not supported!");
            // Nine digits give beginIndex 13, the whole sequence: ESC, |, nine digits, f and C.
            // One to eight digits fail with JPOS_E_ILLEGAL.
            if (help.matches("^(\\e[|]{1}[0-9]{9}fC)[\\s\\S]*")) {
              beginIndex = 13;
            } else if (help.matches("^(\\e[|]fC)[\\s\\S]*")) {
              beginIndex = 4;
            } else {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "ESC-Command false; couldn't detect RGB color");
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}tbC)[\\s\\S]*")) {
            // enables/disables subscript characters, only skipped
            LOGGER.error("SubScript Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}tbC)[\\s\\S]*")) {
              beginIndex = 5;
            } else {
              beginIndex = 6;
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}tpC)[\\s\\S]*")) {
            // enables/disables superscript characters, only skipped
            LOGGER.error("SuperScript Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}tpC)[\\s\\S]*")) {
              beginIndex = 5;
            } else {
              beginIndex = 6;
            }
          }
          if (help
              .matches("^(\\e[|]{1}[!]{0,1}[0-9]{0,1}stC)[\\s\\S]*")) {
            // enables/disables strike-through characters, only skipped
            LOGGER.error("Strike-through Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}stC)[\\s\\S]*")) {
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}!stC)[\\s\\S]*")) {
              beginIndex = 6;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}stC)[\\s\\S]*")) {
              beginIndex = 6;
            }
            if (help.matches("^(\\e[|]{1}![0-9]{1}stC)[\\s\\S]*")) {
              beginIndex = 7;
            }
          }
          if (help
              .matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+E)[\\s\\S]*")) {
            // |*<length>E - Print through embedded data, only skipped
            LOGGER.error("Print through embedded data Escape Sequence is not supported!");
            // Only the sequence up to its E is consumed; the characters after it are then treated
            // as ordinary text.
            int helpInt;
            if (help.matches("^(\\e[|]{1}[0-9]+E)[\\s\\S]*") ||
                help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+E)[\\s\\S]*")) {
              helpInt = help.indexOf("E");
              beginIndex = helpInt + 1;
            }
          }
          if (help.matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")) {
            // |*<length>R<attributes> - Print barcode
            int helpInt;
            int len;
            String attributs = "";
            if (help.matches("^(\\e[|]{1}[0-9]+R)[\\s\\S]*")) {
              // without set permanently attributes
              helpInt = help.indexOf("R");
              // Example: "\033|17Rs1h80w2a1t2d1234e" has R at index 4 and len 17, so beginIndex is
              // 4 + 1 + 17 = 22, the whole sequence. A len that runs past the end of the string
              // is refused.
              len = Integer.parseInt(help.substring(2, helpInt));
              attributs = barcodeAttributes(help, helpInt, len);
              beginIndex = helpInt + 1 + len;
            }
            if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+R)[\\s\\S]*")) {
              // with set permanently attributes
              helpInt = help.indexOf("R");
              len = Integer.parseInt(help.substring(3, helpInt));
              attributs = barcodeAttributes(help, helpInt, len);
              beginIndex = helpInt + 1 + len;
            }

            if (!attributs.matches("^(s).*h.*w.*a.*t.*d.*e[\\s\\S]*")) {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "Attributes are false");
            } else {
              // Each number is cut between its letter and the next letter: "s101h50w2a-2t-13d123e"
              // gives s 101, h 50, w 2, a -2, t -13 and data "123", which printBarCode then
              // validates and prints.
              int s = Integer.parseInt(attributs.substring(attributs.indexOf("s") + 1,
                  attributs.indexOf("h")));
              int h = Integer.parseInt(attributs.substring(attributs.indexOf("h") + 1,
                  attributs.indexOf("w")));
              int w = Integer.parseInt(attributs.substring(attributs.indexOf("w") + 1,
                  attributs.indexOf("a")));
              int a = Integer.parseInt(attributs.substring(attributs.indexOf("a") + 1,
                  attributs.indexOf("t")));
              int t = Integer.parseInt(attributs.substring(attributs.indexOf("t") + 1,
                  attributs.indexOf("d")));
              // Data ends at the last 'e', the one that closes the attributes.
              String data = attributs.substring(attributs.indexOf("d") + 1, attributs
                  .lastIndexOf("e"));

              // printBarCode repeats its own checks here, queues instead of printing while
              // transactionMode is true, and finishes with escInit.
              printBarCode(station, data, s, h, w, a, t);
            }
          }
          // The ruled-line attributes are parsed, with the colour c as one digit, and handed to
          // drawRuledLine, which checks the station status and then throws JPOS_E_FAILURE.
          if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")) {
            // |*<length>dL<attributes> - Print line
            int helpInt;
            int len;
            String p;
            int d;
            int w;
            int s;
            int c;
            String attributs;
            // The length digits sit between the * at index 2 and dL, hence substring(3, helpInt).
            helpInt = help.indexOf("dL");
            len = Integer.parseInt(help.substring(3, helpInt));
            attributs = help.substring(helpInt + 2,
                helpInt + len + 2);
            if (!attributs.matches("^(p).*d.*w.*s.*c[\\s\\S]*")) {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "Attributes are false");
            } else {
              p = attributs.substring(attributs.indexOf("p") + 1,
                  attributs.indexOf("d"));
              d = Integer.parseInt(attributs.substring(attributs.indexOf("d") + 1,
                  attributs.indexOf("w")));
              w = Integer.parseInt(attributs.substring(attributs.indexOf("w") + 1,
                  attributs.indexOf("s")));
              s = Integer.parseInt(attributs.substring(attributs.indexOf("s") + 1,
                  attributs.indexOf("c")));
              c = Integer.parseInt(
                  attributs.substring(attributs.indexOf("c") + 1, attributs.indexOf("c") + 2));

              drawRuledLine(station, p, d, w, s, c);
              beginIndex = helpInt + 2 + len;
            }
          }
          // Each branch must leave beginIndex at the full length of the sequence it handled,
          // counting ESC and '|'. A head that no branch matches leaves it 0.
          help = help.substring(beginIndex);
          // find the next known escape sequence; the text before it is printed
          if (containsEscSequence(help)) {
            endIndex = help.indexOf('\033');
            int helpInt;
            // A head sequence that no branch took is searched past, so it is printed as text.
            helpInt = help.indexOf("\033|", beginIndex == 0 ? 1 : 0);
            // The loop passes over each ESC| that starts no known sequence, so such pairs become
            // part of the printed text run.
            while (helpInt != -1 && !(help.substring(helpInt).matches("^(\\e[|]{1}(sL|tL|bL|cA|rA|lA|N))[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[1-4]{1}[C]{1})[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-9]{0,3}(P|fP|sP|lF|uF|rF))[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-9]{0,4}rP)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}[0-2]{0,1}uC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[!]{0,1}iC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[!]{0,1}rvC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-1]{0,1}sC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-9]{0,2}hC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-9]{0,2}vC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}tbC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}tpC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}[0-9]{0,1}stC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+E)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*"))) {

              helpInt = help.indexOf("\033|", helpInt + 1);
            }
            // No later known sequence means the rest of help is the final text run.
            endIndex = helpInt == -1 ? help.length() : helpInt;
          } else {
            endIndex = help.length();
          }
          // Each non-empty run ends with a line feed, byte 12 and escInit. endIndex 0 means the
          // next known sequence follows at once, so nothing prints and no reset is sent: ESC|bC
          // ESC|cA "Hi" applies bold and centring together to "Hi".
          if (endIndex != 0) {
            sp.putString(help.substring(0, endIndex));
            sp.putByte((byte) 10);
            sp.putByte((byte) 12);
            escInit();
          }
          // Drops the run just printed, leaving the next sequence at the head of help for the next
          // pass.
          help = help.substring(endIndex);
        }
      }
      // A line feed and byte 12 close every call that found sequences, even after a run that
      // already ended with them: ESC|cA "Hi" sends 27, 97, 1, "Hi", 10, 12, ESC @, then 10, 12
      // again.
      sp.putByte((byte) 10);
      sp.putByte((byte) 12);
    }
  }

	/**
	 * Maps a bitmap's file name to its stored key. printBitmap and setBitmap add entries;
	 * incrementBitmapNumber skips keys present here and clears the map when the keys wrap.
	 */
	private Map<String, Integer> bitmapMap = new HashMap<>();

	/**
	 * Scales img to newWidth by newHeight and turns it upside down: the source corners are given
	 * as (0, h) and (w, 0), so destination row 0 comes from the bottom of the source. The whole
	 * source is stretched over the padded size, so padding 100 dots to 128 widens the picture
	 * rather than adding a blank margin. The result keeps img's type, TYPE_BYTE_BINARY for every
	 * caller here.
	 */
	private static BufferedImage horizontalflip(BufferedImage img, int newWidth, int newHeight) {
		int w = img.getWidth();
		int h = img.getHeight();
		BufferedImage dimg = new BufferedImage(newWidth, newHeight, img.getType());
		Graphics2D g = dimg.createGraphics();
		g.drawImage(img, 0, 0, newWidth, newHeight, 0, h, w, 0, null);
		g.dispose();
		return dimg;
	}

	/**
	 * get the requested statistic
	 */
	private String getRequestedStatistic(String stat) throws JposException {
		// Sends the query for one named value and reads the reply, all under sp, so no other
		// locked block writes between question and answer. Interface and InstallationDate are
		// answered from the configuration or a fixed string without any I/O.
		String retVal = "";
		int h;
		synchronized (sp) {

			// The four counters share one six-byte layout with 0x32 as third byte and the counter
			// number fifth: 0x15 characters, 0x14 lines, 0x32 cuts, 0x46 powered hours.
			if (stat.equals("CharacterPrintedCount")) {
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x67);
					sp.putByte((byte) 0x32);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0x15);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (stat.equals("LinesPrintedCount")) {
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x67);
					sp.putByte((byte) 0x32);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0x14);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (stat.equals("PaperCutCount")) {
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x67);
					sp.putByte((byte) 0x32);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0x32);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (stat.equals("HoursPoweredCount")) {
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x67);
					sp.putByte((byte) 0x32);
					sp.putByte((byte) 0);
					sp.putByte((byte) 0x46);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			// -----------------------------------------------------------
			if (stat.equals("ManufacturerName")) {
				// The four equipment strings share a three-byte query that differs only in its
				// last byte.
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x49);
					sp.putByte((byte) 0x42);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (stat.equals("ModelName")) {
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x49);
					sp.putByte((byte) 0x43);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (stat.equals("SerialNumber")) {
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x49);
					sp.putByte((byte) 0x44);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (stat.equals("FirmwareRevision")) {
				try {
					sp.putByte((byte) 0x1D);
					sp.putByte((byte) 0x49);
					sp.putByte((byte) 0x41);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (stat.equals("Interface")) {
				// The interface is reported as "COM" followed by the configured port number,
				// without asking the printer.
				return "COM" + configuration.getSerialPortBean().getComPort();
			}
			if (stat.equals("InstallationDate")) {
				return "unknown";
			}
			// the first byte of the answer is skipped, the rest is read up to a terminator
			try {
				// The first value readMessage returns is dropped; the rest are appended as chars
				// until 0 or -1, so a reply read as x, 'A', 'B', 0 returns "AB", and one whose
				// second value is 0 returns an empty string.
				h = sp.readMessage();
				h = sp.readMessage();
				while (h != -1 && h != 0) {
					retVal += (char) h;
					h = sp.readMessage();
				}
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
			return retVal;
		}
	}

	/**
	 * select station
	 */
	private void chooseStation(int station) throws JposException {
		// Slip selection ends in 4 and receipt selection in 2; for the journal or any other value
		// no selection bytes go out.
		synchronized (sp) {
			if (station == POSPrinterConst.PTR_S_SLIP) {
				try {
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x63);
					sp.putByte((byte) 0x30);
					sp.putByte((byte) 0x04);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
			if (station == POSPrinterConst.PTR_S_RECEIPT) {
				try {
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x63);
					sp.putByte((byte) 0x30);
					sp.putByte((byte) 0x02);
				} catch (IOException e) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
				}
			}
		}
	}

	/**
	 * set alignment (-1 left, -2 center, -3 right)
	 */
	private void setAlignment(int alignment) throws JposException {
		// Each valid value sends a line feed (0x0a) before the three-byte alignment command, so
		// every alignment change is preceded by a line feed; any other value sends nothing.
		synchronized (sp) {
			try {
				if (alignment == POSPrinterConst.PTR_BM_CENTER) {
					sp.putByte((byte) 0x0a);
					sp.putByte((byte) 0x1b);
					sp.putByte((byte) 0x61);
					sp.putByte((byte) 1);
				}
				if (alignment == POSPrinterConst.PTR_BM_RIGHT) {
					sp.putByte((byte) 0x0a);
					sp.putByte((byte) 0x1b);
					sp.putByte((byte) 0x61);
					sp.putByte((byte) 2);
				}
				if (alignment == POSPrinterConst.PTR_BM_LEFT) {
					sp.putByte((byte) 0x0a);
					sp.putByte((byte) 0x1b);
					sp.putByte((byte) 0x61);
					sp.putByte((byte) 0);
				}
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
	}

	/**
	 * Returns the len characters after the R of a bar code sequence; a len that runs past the end
	 * of the data is refused.
	 */
	private static String barcodeAttributes(String sequence, int rIndex, int len) throws JposException {
		// Example: for a 22-character help with R at index 4, len 17 passes (4 + 17 + 1 = 22) and
		// returns characters 5 to 21; len 18 would need 23 and is refused with JPOS_E_ILLEGAL.
		if (rIndex + len + 1 > sequence.length())
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Barcode length is larger than its data");
		return sequence.substring(rIndex + 1, rIndex + len + 1);
	}

	/**
	 * check escape sequence
	 */
	private boolean containsEscSequence(String data) {
		boolean ret = false;
		// Each pattern is wrapped in [\s\S]* on both sides, so a match anywhere in data counts,
		// across line breaks too. The patterns are the sequences printString and validateData
		// handle, and their skip loops test the same forms anchored at a position.
		if (data.matches("[\\s\\S]*(\\e[|]{1}(sL|tL|bL|cA|rA|lA|N))[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[1-4]{1}[C]{1})[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,3}(P|fP|sP|lF|uF|rF))[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,4}rP)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[!]{0,1}[0-2]{0,1}uC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[!]{0,1}iC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[!]{0,1}rvC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-1]{0,1}sC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,2}hC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,2}vC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[!]{0,1}tbC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[!]{0,1}tpC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[!]{0,1}[0-9]{0,1}stC)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[\\*]{0,1}[0-9]+E)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * convert unit
	 */
	private int convert(int originUnit, int convertUnit, int value) throws JposException {
		// from dots to others
		if (originUnit == POSPrinterConst.PTR_MM_DOTS) {
			// Units follow the JavaPOS map modes: english in thousandths of an inch, metric in
			// hundredths of a millimetre (2540 per inch), twips at 1440 per inch, with the
			// configured resolution in dots per inch. Conversions out of dots truncate: 512 dots
			// at 200 dpi give 512 * 2540 / 200 = 6502 metric units.
			if (convertUnit == POSPrinterConst.PTR_MM_ENGLISH) {
				return value * 1000 / ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MM_METRIC) {
				return value * 2540 / ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MM_TWIPS) {
				return value * 1440 / ((PosPrinterBean) configuration).getResolution();
			}
		}

		// from english to others. Every conversion to dots rounds to the nearest dot, so a value
		// converted from dots comes back to the same dots through any chain of modes.
		if (originUnit == POSPrinterConst.PTR_MM_ENGLISH) {
			if (convertUnit == POSPrinterConst.PTR_MM_DOTS) {
				return (value * ((PosPrinterBean) configuration).getResolution() + 500) / 1000;
			}
			if (convertUnit == POSPrinterConst.PTR_MM_METRIC) {
				// Conversions between two non-dot units pass through dots, rounding first and
				// truncating second: 1000 english units at 200 dpi give 200 dots, then 200 * 2540
				// / 200 = 2540 metric units.
				return (convert(POSPrinterConst.PTR_MM_ENGLISH, POSPrinterConst.PTR_MM_DOTS, value) * 2540)
						/ ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MM_TWIPS) {
				return (convert(POSPrinterConst.PTR_MM_ENGLISH, POSPrinterConst.PTR_MM_DOTS, value) * 1440)
						/ ((PosPrinterBean) configuration).getResolution();
			}
		}

		// from metric to others
		if (originUnit == POSPrinterConst.PTR_MM_METRIC) {
			if (convertUnit == POSPrinterConst.PTR_MM_DOTS) {
				// Adding half the divisor rounds to the nearest dot: 6502 metric units at 200 dpi
				// give (6502 * 200 + 1270) / 2540 = 512 dots.
				return (value * ((PosPrinterBean) configuration).getResolution() + 1270) / 2540;
			}
			if (convertUnit == POSPrinterConst.PTR_MM_ENGLISH) {
				return (convert(POSPrinterConst.PTR_MM_METRIC, POSPrinterConst.PTR_MM_DOTS, value) * 1000)
						/ ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MM_TWIPS) {
				return (convert(POSPrinterConst.PTR_MM_METRIC, POSPrinterConst.PTR_MM_DOTS, value) * 1440)
						/ ((PosPrinterBean) configuration).getResolution();
			}
		}

		// from twips to others
		if (originUnit == POSPrinterConst.PTR_MM_TWIPS) {
			if (convertUnit == POSPrinterConst.PTR_MM_DOTS) {
				return (value * ((PosPrinterBean) configuration).getResolution() + 720) / 1440;
			}
			if (convertUnit == POSPrinterConst.PTR_MM_ENGLISH) {
				return (convert(POSPrinterConst.PTR_MM_TWIPS, POSPrinterConst.PTR_MM_DOTS, value) * 1000)
						/ ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MM_METRIC) {
				return (convert(POSPrinterConst.PTR_MM_TWIPS, POSPrinterConst.PTR_MM_DOTS, value) * 2540)
						/ ((PosPrinterBean) configuration).getResolution();
			}
		}
		// Reached for identical units, including dots to dots, which passes the first block
		// without a match.
		if (originUnit == convertUnit) {
			return value;
		}
		// Any mode outside the four constants ends here with JPOS_E_ILLEGAL; setMapMode's own
		// check keeps mapMode within them.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param originUnit or convertUnit is false!");
	}

	/**
	 * compare the types of symbology
	 */
	private boolean compareSymbology(int symbology) {
		boolean found = false;
		// The accepted codes are 101 to 123, 131 to 134, 201 to 207 and 501; some appear twice,
		// which does not change the result. The scan does not stop at the first hit but returns
		// the same answer.
		int[] supportedSymbology = new int[39];
		supportedSymbology[0] = 101;
		supportedSymbology[1] = 102;
		supportedSymbology[2] = 103;
		supportedSymbology[3] = 103;
		supportedSymbology[4] = 104;
		supportedSymbology[5] = 104;
		supportedSymbology[6] = 105;
		supportedSymbology[7] = 106;
		supportedSymbology[8] = 107;
		supportedSymbology[9] = 108;
		supportedSymbology[10] = 109;
		supportedSymbology[11] = 110;
		supportedSymbology[12] = 111;
		supportedSymbology[13] = 112;
		supportedSymbology[14] = 113;
		supportedSymbology[15] = 114;
		supportedSymbology[16] = 115;
		supportedSymbology[17] = 116;
		supportedSymbology[18] = 117;
		supportedSymbology[19] = 118;
		supportedSymbology[20] = 119;
		supportedSymbology[21] = 120;
		supportedSymbology[22] = 121;
		supportedSymbology[23] = 122;
		supportedSymbology[24] = 123;
		supportedSymbology[25] = 131;
		supportedSymbology[27] = 132;
		supportedSymbology[26] = 131;
		supportedSymbology[28] = 132;
		supportedSymbology[29] = 133;
		supportedSymbology[30] = 134;
		supportedSymbology[31] = 201;
		supportedSymbology[32] = 202;
		supportedSymbology[33] = 203;
		supportedSymbology[34] = 204;
		supportedSymbology[35] = 205;
		supportedSymbology[36] = 206;
		supportedSymbology[37] = 207;
		supportedSymbology[38] = 501;
		for (int i = 0; i < supportedSymbology.length; i++) {
			if (symbology == supportedSymbology[i]) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * set the bar code width and height
	 */
	private void setBarcodeWidthAndHeight(int width, int height) throws JposException {
		// Width goes after 0x1d, 0x77 and height after 0x1d, 0x68, each as one byte; a height of
		// 255 is cast to -1, which has the same bit pattern. Neither is locked here; printBarCode
		// calls this from inside its locked block.
		try {
			sp.putByte((byte) 0x1d);
			sp.putByte((byte) 0x77);
			sp.putByte((byte) width);
		} catch (IOException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
		}
		try {
			sp.putByte((byte) 0x1d);
			sp.putByte((byte) 0x68);
			sp.putByte((byte) height);
		} catch (IOException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
		}
	}

	/**
	 * set the text position of the bar code (-11 none, -12 above, -13 below)
	 */
	private void setBarcodeTextPosition(int textPosition) throws JposException {
		// Above sends 1, below 2 and none 0 after 0x1d, 0x48; any other value sends nothing, and
		// printBarCode's earlier check rules those out.
		if (textPosition == POSPrinterConst.PTR_BC_TEXT_ABOVE) {
			try {
				sp.putByte((byte) 0x1d);
				sp.putByte((byte) 0x48);
				sp.putByte((byte) 1);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
		if (textPosition == POSPrinterConst.PTR_BC_TEXT_BELOW) {

			try {
				sp.putByte((byte) 0x1d);
				sp.putByte((byte) 0x48);
				sp.putByte((byte) 2);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
		if (textPosition == POSPrinterConst.PTR_BC_TEXT_NONE) {
			try {
				sp.putByte((byte) 0x1d);
				sp.putByte((byte) 0x48);
				sp.putByte((byte) 0);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
	}

	/**
	 * map the symbology to the printer's bar code type, -1 if unsupported
	 */
	private byte setBarcodeSymbology(int symbology) throws JposException {
		// JAN and EAN variants share codes, 0x02 for the 13-digit and 0x03 for the 8-digit ones.
		// Codes from 0x48 up, here Code93, Code128 and the two GS1 DataBar forms, take
		// printBarCode's length-prefixed form; the lower ones end with a NUL byte.
		byte m = (byte) -1;
		if (symbology == POSPrinterConst.PTR_BCS_UPCA) {
			m = (byte) 0x00;
		}
		if (symbology == POSPrinterConst.PTR_BCS_UPCE) {
			m = (byte) 0x01;
		}
		if (symbology == POSPrinterConst.PTR_BCS_JAN13) {
			m = (byte) 0x02;
		}
		if (symbology == POSPrinterConst.PTR_BCS_EAN13) {
			m = (byte) 0x02;
		}
		if (symbology == POSPrinterConst.PTR_BCS_JAN8) {
			m = (byte) 0x03;
		}
		if (symbology == POSPrinterConst.PTR_BCS_EAN8) {
			m = (byte) 0x03;
		}
		if (symbology == POSPrinterConst.PTR_BCS_Code39) {
			m = (byte) 0x04;
		}
		if (symbology == POSPrinterConst.PTR_BCS_ITF) {
			m = (byte) 0x05;
		}
		if (symbology == POSPrinterConst.PTR_BCS_Codabar) {
			m = (byte) 0x06;
		}
		if (symbology == POSPrinterConst.PTR_BCS_Code93) {
			m = (byte) 0x48;
		}
		if (symbology == POSPrinterConst.PTR_BCS_Code128) {
			m = (byte) 0x49;
		}
		if (symbology == POSPrinterConst.PTR_BCS_GS1DATABAR) {
			m = (byte) 0x4B;
		}
		if (symbology == POSPrinterConst.PTR_BCS_GS1DATABAR_E) {
			m = (byte) 0x4E;
		}
		// Every symbology not listed above returns -1, and printBarCode refuses it.
		return m;
	}

	/**
	 * compare the status of station
	 */
	private void compareStatus(int station) throws JposException {
		// Only the first problem found is reported, in this order: cover, then for the given
		// station paper empty, cartridge removed, cartridge empty and head cleaning. Nothing is
		// sent; the flags are read as they stand, and near-end states are not checked.
		if (coverOpen) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, "Cover is open!");
		} else {
			// Journal states are tested only for PTR_S_JOURNAL; the receipt and slip tests below
			// follow the same four-step order.
			if ((station == POSPrinterConst.PTR_S_JOURNAL) && jrnEmpty) {
				throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_JRN_EMPTY,
						"Journal Paper is empty!");
			} else {
				if ((station == POSPrinterConst.PTR_S_JOURNAL) && (jrnCartridgeState == POSPrinterConst.PTR_CART_REMOVED)) {
					throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_JRN_CARTRIDGE_REMOVED,
							"Journal Cartridge is removed!");
				} else {
					if ((station == POSPrinterConst.PTR_S_JOURNAL) && (jrnCartridgeState == POSPrinterConst.PTR_CART_EMPTY)) {
						throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_JRN_CARTRIDGE_EMPTY,
								"Journal Cartridge is empty!");
					} else {
						if ((station == POSPrinterConst.PTR_S_JOURNAL)
								&& (jrnCartridgeState == POSPrinterConst.PTR_CART_CLEANING)) {
							throw new JposException(JposConst.JPOS_E_EXTENDED,
									POSPrinterConst.JPOS_EPTR_JRN_HEAD_CLEANING, "Journal Head is cleaning!");
						} else {

							if ((station == POSPrinterConst.PTR_S_RECEIPT) && recEmpty) {
								throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY,
										"Receipt Paper is empty");
							} else {
								if ((station == POSPrinterConst.PTR_S_RECEIPT)
										&& (recCartridgeState == POSPrinterConst.PTR_CART_REMOVED)) {
									throw new JposException(JposConst.JPOS_E_EXTENDED,
											POSPrinterConst.JPOS_EPTR_REC_CARTRIDGE_REMOVED,
											"Receipt Cartridge is removed!");
								} else {
									if ((station == POSPrinterConst.PTR_S_RECEIPT)
											&& (recCartridgeState == POSPrinterConst.PTR_CART_EMPTY)) {
										throw new JposException(JposConst.JPOS_E_EXTENDED,
												POSPrinterConst.JPOS_EPTR_REC_CARTRIDGE_EMPTY,
												"Receipt Cartridge is empty!");
									} else {
										if ((station == POSPrinterConst.PTR_S_RECEIPT)
												&& (recCartridgeState == POSPrinterConst.PTR_CART_CLEANING)) {
											throw new JposException(JposConst.JPOS_E_EXTENDED,
													POSPrinterConst.JPOS_EPTR_REC_HEAD_CLEANING,
													"Receipt Head is cleaning!");
										} else {

											if ((station == POSPrinterConst.PTR_S_SLIP) && slpEmpty) {
												throw new JposException(JposConst.JPOS_E_EXTENDED,
														POSPrinterConst.JPOS_EPTR_SLP_EMPTY, "Slip Paper is empty!");
											} else {
												if ((station == POSPrinterConst.PTR_S_SLIP)
														&& (slpCartridgeState == POSPrinterConst.PTR_CART_REMOVED)) {
													throw new JposException(JposConst.JPOS_E_EXTENDED,
															POSPrinterConst.JPOS_EPTR_SLP_CARTRIDGE_REMOVED,
															"Slip Cartridge is removed!");
												} else {
													if ((station == POSPrinterConst.PTR_S_SLIP)
															&& (slpCartridgeState == POSPrinterConst.PTR_CART_EMPTY)) {
														throw new JposException(JposConst.JPOS_E_EXTENDED,
																POSPrinterConst.JPOS_EPTR_SLP_CARTRIDGE_EMPTY,
																"Slip Cartridge is empty!");
													} else {
														if ((station == POSPrinterConst.PTR_S_SLIP)
																&& (slpCartridgeState == POSPrinterConst.PTR_CART_CLEANING)) {
															throw new JposException(JposConst.JPOS_E_EXTENDED,
																	POSPrinterConst.JPOS_EPTR_SLP_HEAD_CLEANING,
																	"Slip Head is cleaning!");
														}
													}
												}
											}
										}
									}
								}
							}

						}
					}

				}
			}
		}
	}

	/**
	 * compare two station's status
	 */
	private void compareTwoStationStatus(int stations) throws JposException {
		// All checks are skipped while asyncMode is true. Otherwise the first problem wins in this
		// order: receipt paper, slip paper, then, slip before receipt, cartridge removed, head
		// cleaning and cartridge empty, then the journal's paper, removed, cleaning and empty. For
		// PTR_S_JOURNAL_RECEIPT with both papers empty, the receipt error is reported. The cover
		// is not checked here.
		if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP)) && recEmpty)) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY,
					"Receipt Paper is empty!");
		} else {
			if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_SLIP) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP))) && slpEmpty) {
				throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_SLP_EMPTY,
						"Slip Paper is empty!");
			} else {
				if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_SLIP) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP)))
						&& (slpCartridgeState == POSPrinterConst.PTR_CART_REMOVED)) {
					throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_SLP_CARTRIDGE_REMOVED,
							"Slip Cartridge is removed!");
				} else {
					if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP)))
							&& (recCartridgeState == POSPrinterConst.PTR_CART_REMOVED)) {
						throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_CARTRIDGE_REMOVED,
								"Receipt Cartridge is removed!");
					} else {
						if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_SLIP) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP)))
								&& (slpCartridgeState == POSPrinterConst.PTR_CART_CLEANING)) {
							throw new JposException(JposConst.JPOS_E_EXTENDED,
									POSPrinterConst.JPOS_EPTR_SLP_HEAD_CLEANING, "Slip Head is cleaning!");
						} else {
							if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP)))
									&& (recCartridgeState == POSPrinterConst.PTR_CART_CLEANING)) {
								throw new JposException(JposConst.JPOS_E_EXTENDED,
										POSPrinterConst.JPOS_EPTR_REC_HEAD_CLEANING,
										"Receipt Head is cleaning!");
							} else {
								if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_SLIP) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP)))
										&& (slpCartridgeState == POSPrinterConst.PTR_CART_EMPTY)) {
									throw new JposException(JposConst.JPOS_E_EXTENDED,
											POSPrinterConst.JPOS_EPTR_SLP_CARTRIDGE_EMPTY, "Slip Cartridge is empty!");
								} else {
									if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_RECEIPT_SLIP)))
											&& (recCartridgeState == POSPrinterConst.PTR_CART_EMPTY)) {
										throw new JposException(JposConst.JPOS_E_EXTENDED,
												POSPrinterConst.JPOS_EPTR_REC_CARTRIDGE_EMPTY,
												"Receipt Cartridge is empty!");
									} else {

										if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_JOURNAL_SLIP))) && jrnEmpty) {
											throw new JposException(JposConst.JPOS_E_EXTENDED,
													POSPrinterConst.JPOS_EPTR_JRN_EMPTY, "Journal Paper is empty!");
										} else {
											if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_JOURNAL_SLIP)))
													&& (jrnCartridgeState == POSPrinterConst.PTR_CART_REMOVED)) {
												throw new JposException(JposConst.JPOS_E_EXTENDED,
														POSPrinterConst.JPOS_EPTR_JRN_CARTRIDGE_REMOVED,
														"Journal Cartridge is removed!");
											} else {
												if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_JOURNAL_SLIP)))
														&& (jrnCartridgeState == POSPrinterConst.PTR_CART_CLEANING)) {
													throw new JposException(JposConst.JPOS_E_EXTENDED,
															POSPrinterConst.JPOS_EPTR_JRN_HEAD_CLEANING,
															"Journal Head is cleaning!");
												} else {
													if (((asyncMode == false) && ((stations == POSPrinterConst.PTR_S_JOURNAL_RECEIPT) || (stations == POSPrinterConst.PTR_S_JOURNAL_SLIP)))
															&& (jrnCartridgeState == POSPrinterConst.PTR_CART_EMPTY)) {
														throw new JposException(JposConst.JPOS_E_EXTENDED,
																POSPrinterConst.JPOS_EPTR_JRN_CARTRIDGE_EMPTY,
																"Journal Cartridge is empty!");
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Get free Bitmap number in list
	 */
	private void incrementBitmapNumber() {
		// Moves to the next free key. Example: with keys 11 and 12 in bitmapMap and bitmapNumber
		// 10, the increment gives 11, the loop finds it and recurses to 12, finds that and
		// recurses to 13, which is free.
		bitmapNumber++;
		// At 100 the map is cleared and numbering restarts at 10; images stored under the old keys
		// are no longer tracked, so later stores reuse those keys and printBitmap reads its files
		// again.
		if (bitmapNumber >= 100) {
			bitmapMap.clear();
			bitmapNumber = 10;
		}
		// Each key equal to the new number triggers one recursive step, so a run of taken keys is
		// skipped one by one.
		for (Map.Entry<String, Integer> entry : bitmapMap.entrySet()) {
			if (bitmapNumber == entry.getValue()) {
				incrementBitmapNumber();
			}
		}
	}
}
