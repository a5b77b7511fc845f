package nts.infrastructure.device.escpos;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import jpos.JposException;
import jpos.services.POSPrinterService113;

public class EscPosPrinterService extends POSDevice implements
		 POSPrinterService113 {
	private String topLogo = "";

	private String bottomLogo = "";

	/**
	 * Maps a bitmap file name to the two-digit number it is stored under in the printer.
	 */
	private Map<String, Integer> bitmapMap = new HashMap<String, Integer>();

	/**
	 * This is the next number handed out automatically. It starts at the low end of the 10..99
	 * range that setBitmap enforces.
	 */
	private int bitmapNumber = 10;

	/**
	 * Collects text and JavaPOS escape sequences while transactionMode is on. The collected
	 * content is sent in one printString call when the transaction ends.
	 */
	private String transactionPrintBuffer = "";

	private boolean transactionMode;

	/**
	 * Variable for capConcurrentJrnRec
	 */
	private boolean capConcurrentJrnRec;

	/**
	 * Variable for capConcurrentJrnSlp
	 */
	private boolean capConcurrentJrnSlp;

	/**
	 * Variable for capConcurrentRecSlp
	 */
	private boolean capConcurrentRecSlp;

	/**
	 * Variable for capRecBarCode
	 */
	private boolean capRecBarCode;

	/**
	 * Variable for capSlpBarCode
	 */
	private boolean capSlpBarCode;

	protected boolean coverOpen; /* speziellen Drucker */

	/**
	 * RotationSpecial Variable
	 */
	private int rotateSpecial;

	private int recLineWidth;

	private String recBarCodeRotationList;

	private String recBitmapRotationList;

	private int slpLineWidth;

	protected boolean slpNearEnd; /* speziellen Drucker */

    private int slpSidewaysMaxLines;

	private int slpSidewaysMaxChars;

	private int slpMaxLines;

	private String slpBarCodeRotationList;

	private String slpBitmapRotationList;

    @Override
	public int getSlpLineWidth() throws JposException {
		// In JavaPOS, 105 means the device is disabled, 106 an illegal parameter and 111 a
		// failure.
		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return slpLineWidth;
	}

    @Override
	public int getSlpMaxLines() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return slpMaxLines;
	}

    @Override
	public boolean getSlpNearEnd() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return slpNearEnd;
	}

    @Override
	public int getSlpSidewaysMaxChars() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return slpSidewaysMaxChars;
	}

    @Override
	public int getSlpSidewaysMaxLines() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled!");
		}
		return slpSidewaysMaxLines;
	}


    @Override
	public void beginInsertion(int timeout) throws JposException {
		// Slip insertion and removal are not handled, so these calls always fail with 111.
		throw new JposException(111, "Begin Insertion is not supported!");
	}


    @Override
	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(111, "Begin Removal is not supported!");
	}


    @Override
	public void clearOutput() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled");
		}
		// The transaction buffer is emptied before the printer command is sent, so queued content
		// is gone even if sending fails.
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
				throw new JposException(111,
						"Exception occured when sending data", e);
			}
		}
	}

    @Override
	public void cutPaper(int percentage) throws JposException {
		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled");
		}
		if (percentage < 0 || percentage > 100) {
			throw new JposException(106, "Param percentage has to be between 0 and 100");
		}
		// In transaction mode, the cut is queued as the escape sequence ESC|nP, and the cover
		// state is not checked here.
		if (transactionMode) {
			transactionPrintBuffer += "\u001B|" + percentage + "P";
		} else {
			if (coverOpen) {
				// Error 114 with extended code 201 is the JavaPOS cover-open error.
				throw new JposException(114, 201);
			}

			synchronized (sp) {
				// GS V with m 0x41 (full) or 0x42 (partial) feeds n=0 before cutting. Any
				// percentage below 100, including 0, gives a partial cut.
				if (percentage == 100) { // full cut
					try {
						sp.putByte((byte) 0x1D); // GS V: cut command
						sp.putByte((byte) 0x56);
						sp.putByte((byte) 0x41);
						sp.putByte((byte) 0x00); // 0mm feed
					} catch (IOException e) {
						throw new JposException(111,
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
						throw new JposException(111,
								"Exception occured when sending data", e);
					}
				}
			}
		}
	}


    @Override
	public void endInsertion() throws JposException {
		throw new JposException(111, "End Insertion is not supported!");
	}


    @Override
	public void endRemoval() throws JposException {
		throw new JposException(111, "End Removal is not supported!");
	}


    @Override
	public void printBarCode(int station, String data, int symbology,
			int height, int width, int alignment, int textPosition)
			throws JposException {
		byte symbologyCode = -1;

		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled");
		}
		// Stations follow JavaPOS: 1 journal, 2 receipt, 4 slip.
		if (station != 2 && station != 4) {
			throw new JposException(106,
					"Station does not exist!");
		}
		if (station == 2 && !capRecBarCode) {
			throw new JposException(106,
					"Station does not support Barcode printing!");
		}

		if (station == 4 && !capSlpBarCode) {
			throw new JposException(106,
					"Station does not support Barcode printing!");
		}

		compareStatus(station);

		// Height must be 1..255 and width 2..6, the ranges taken by GS h and GS w.
		if (height == 0 || width == 0 || height<1 || height>255 || width<2 || width>6) {
			throw new JposException(106, "Height or Width is not supported");
		}

		boolean found = compareSymbology(symbology);

		if (!found) {
			throw new JposException(106, "Param symbology is not supported!");
		}

        // These are the JavaPOS alignment values: -1 left, -2 center, -3 right. For textPosition,
        // -11 is none, -12 above and -13 below.
        if (alignment != -2 && alignment != -1
                && alignment != -3) {
            throw new JposException(106, "Param alignment is not supported!");
        }

        if (textPosition != -12 && textPosition != -13
                && textPosition != -11) {
			throw new JposException(106, "Param textPosition is not supported!");
		}

		if (transactionMode) {

			// Worked count: data "123", symbology 101, height 50, width 2, alignment -2 and
			// textPosition -13 give 7+3+3+2+1+2+3+3 = 24.
			int len = 7 + data.length() + String.valueOf(symbology).length()
					+ String.valueOf(height).length()
					+ String.valueOf(width).length()
					+ String.valueOf(alignment).length()
					+ String.valueOf(textPosition).length() + data.length();
			String barcode = "\u001B|" + len + "Rs" + symbology + "h" + height
					+ "w" + width + "a" + alignment + "t" + textPosition + "d"
					+ data + "e";

			transactionPrintBuffer += barcode;
		} else {

			chooseStation(station);
			synchronized (sp) {
				// Setup Textposition

				setBarcodeTextPosition(textPosition);

				// Setup Width and Height

				setBarcodeWidthAndHeight(width, height);

				// Setup Alignment
				setAlignment(alignment);

				// Select BarcodeSymbology

				symbologyCode = setBarcodeSymbology(symbology);

				// -1 marks a symbology that has no ESC/POS code, even when compareSymbology
				// accepted it.
				if (symbologyCode == -1) {
					throw new JposException(106, "Param symbology is not supported in ESC/POS!");
				}

                rotatePrint(station, rotateSpecial);

				// Print Data

				try {
					// In this form, GS k ends the data at a NUL byte, so data must not contain
					// NUL.
					sp.putByte((byte) 0x1D); // GS k: print barcode
					sp.putByte((byte) 0x6B);
					sp.putByte(symbologyCode); // selected symbology
					sp.putString(data);
					sp.putByte((byte) 0x00); // ending byte

				} catch (IOException e) {
					throw new JposException(111,
							"Exception occured when sending data", e);
				}
			}
			escInit();
		}
	}

    @Override
	public void printBitmap(int station, String fileName, int width,
			int alignment) throws JposException {
		System.out.println("drin!");

		System.out.println(station + " " + fileName + " " + width + " " + alignment);

		if (!deviceEnabled) {
			throw new JposException(105, "Device not enabled");
		}

		if (station != 2 && station != 4) {
			throw new JposException(106,
					"Station does not exist!");
		}
		if (station == 2 && !capRecBarCode) {
			throw new JposException(106,
					"Station does not support Bitmap printing!");
		}
		if (station == 4 && !capSlpBarCode) {
			throw new JposException(106,
					"Station does not support Bitmap printing!");
		}

        if (alignment != -2 && alignment != -3
                && alignment != -1) {
			throw new JposException(106, "param alignment is false!");
		}

		compareStatus(station);

		chooseStation(station);

		// Setup Alignment
		setAlignment(alignment);

		synchronized (sp) {

			// Print Bitmap

			Iterator<Map.Entry<String, Integer>> entries = bitmapMap
					.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Integer> entry = entries.next();
				// Images are cached by file name only. A later call with the same file but another
				// width reprints the stored image at its first size.
				if (Objects.equals(entry.getKey(), fileName)) // Bitmap wurde schon gedruckt
				{

					// gespeichertes Bitmap drucken
					try {
						// GS ( L with fn 0x45 prints the stored image under the two-digit key.
						// pL=6 covers m, fn, the two key bytes and the two 1x1 scale bytes.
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
						throw new JposException(111,
								"Exception occured when sending data", e);
					}
					return;
				}
			}

			bitmapMap.put(fileName, bitmapNumber);
			try {
				BufferedImage originalImage;

				originalImage = ImageIO.read(new File(fileName));
				if (originalImage == null) {  // no bitmap file etc.
					// ImageIO.read returns null when no reader handles the file. 207 is the
					// JavaPOS bad-format extended code.
					throw new JposException(114, 207, "Picture has a bad format!");
				}
                int picWidth = originalImage.getWidth();
                int picHeight = originalImage.getHeight();

                // -11 keeps the image at its own size. Otherwise the width comes from convert and
                // the height is scaled by the same ratio: 200x100 pixels at a target width of 400
                // gives ratio 2.0 and height 200.
                if (width != -11) {
					double ratio = picWidth;

					picWidth = convert(this.getMapMode(),
                            1, width);

					ratio = picWidth / ratio;

					picHeight = (int) (picHeight * ratio);
				}

				if (picWidth < 64) {
					throw new JposException(106, "Bitmap too small!");
				} else {
                    // BMP rows are padded to 4 bytes. At one bit per pixel, a width that is a
                    // multiple of 32 leaves no padding inside the pixel data. For example, 100
                    // dots become 128, and a height of 50 becomes 56.
                    if (picWidth % 32 != 0) {
                        picWidth += (32 - picWidth % 32);
                    }

					if (picHeight % 8 != 0) {
						picHeight += (8 - picHeight % 8);
					}

                    if (station == 2 && picWidth > recLineWidth) {
						throw new JposException(106, "Width is too big!");
					}

					if (station == 4 && picWidth > slpLineWidth) {
						throw new JposException(106, "Bitmap is too large!");
					}

					// Loeschen von Alphakanal
                    BufferedImage newBufferedImage = new BufferedImage(originalImage.getWidth(),
                            originalImage.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					// Drawing onto a TYPE_BYTE_BINARY image over a white background turns
					// transparency into white and reduces the image to one bit per pixel.
					newBufferedImage.createGraphics().drawImage(originalImage,
							0, 0, Color.WHITE, null);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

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
					// header bytes (m, fn, a, two key digits, b, xL, xH, yL, yH, c) plus the image
					// bytes sent below. For example, a 1000-byte BMP gives 1011, sent as 243 and
					// 3.
					sp.putByte((byte) ((imageInByte.length + 11) % 256));
					sp.putByte((byte) ((imageInByte.length + 11) / 256));
					sp.putByte((byte) 0x30);
					sp.putByte((byte) 0x43);
					sp.putByte((byte) 0x30);
					// The key is sent as the number's decimal digits. Both the 11-byte count above
					// and the 6-byte count of the print command assume exactly two digits, which
					// the 10..99 range keeps.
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
					for (int i = 0; i < imageInByte.length; i++) {
						sp.putByte((byte) ~imageInByte[i]);
					}

					// The image is stored in the printer even inside a transaction. Only the print
					// step is deferred, as an escape sequence carrying its number.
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

					incrementBitmapNumber();

				}

			} catch (IOException e) {
				throw new JposException(
						111,
						"Exception occured when sending data:\n"
								+ e.getMessage(), e);
			}
		}
	}
    @Override
	public void printImmediate(int station, String data) throws JposException {
		if (!getDeviceEnabled()) {
			throw new JposException(105, "Device not enabled!");
		}

		chooseStation(station);

		compareStatus(station);

		try {
			printString(station, data);
		} catch (IOException e) {
			throw new JposException(111,
					"Exception occured when sending data", e);
		}
	}

    @Override
	public void printNormal(int station, String data) throws JposException {
		if (!getDeviceEnabled()) {
			throw new JposException(105, "Device not enabled!");
		}
		// While buffering, data is appended without a status check. The status is checked when the
		// transaction is printed.
		if (transactionMode) {
			transactionPrintBuffer += data;
		} else {

			compareStatus(station);

			try {
				printString(station, data);
			} catch (IOException e) {
				throw new JposException(111,
						"Exception occured when sending data", e);
			}
		}
	}

    @Override
	public void printTwoNormal(int stations, String data1,
			String data2) throws JposException {
		if (!getDeviceEnabled()) {
			throw new JposException(105, "Device not enabled!");
		}

        // Combined station values are 3 journal+receipt, 5 journal+slip and 6 receipt+slip. data1
        // goes to the first station named, data2 to the second.
        if (stations == 3 && !capConcurrentJrnRec) {
			throw new JposException(106,
					"Station does not support concurrent printing!");
		}

        if (stations == 5 && !capConcurrentJrnSlp) {
			throw new JposException(106,
					"Station does not support concurrent printing!");
		}

        if (stations == 6 && !capConcurrentRecSlp) {
			throw new JposException(106,
					"Station does not support concurrent printing!");
		}

		compareTwoStationStatus(stations);

        if (stations == 5) {
			printNormal(1, data1);

            printNormal(4, data2);
		}

        if (stations == 3) {
			printNormal(1, data1);

            printNormal(2, data2);
		}

        if (stations == 6) {
			printNormal(2, data1);

            printNormal(4, data2);
		}
	}

    public void rotatePrint(int station, int rotation) throws JposException {
		if (!getDeviceEnabled()) {
			throw new JposException(105, "Device not enabled!");
		}

        // A value passes if it contains all bits of at least one rotation constant: normal 0x0001,
        // right 0x0101, left 0x0102 or 180 0x0103. Flags such as 0x1000 and 0x2000 may be added on
        // top.
        if ((rotation | 1) != rotation
                && (rotation | 0x101) != rotation
                && (rotation | 0x102) != rotation
                && (rotation | 0x103) != rotation) {
            throw new JposException(106, "Param rotation is false!");
        }

        if (transactionMode) {
            transactionPrintBuffer += "\u001B|" + rotation + "rP";
        } else {

            boolean containsBitmapRot = false;
            boolean containsBarcodeRot = false;

			chooseStation(station);

			// String --> Array
			String[] bitmapRotList = null;
			String[] barcodeRotList = null;

			if (station == 2) {
				bitmapRotList = recBitmapRotationList.split(",");
				barcodeRotList = recBarCodeRotationList.split(",");
			}
			if (station == 4) {
				bitmapRotList = slpBitmapRotationList.split(",");
				barcodeRotList = slpBarCodeRotationList.split(",");
			}

			compareStatus(station);

            synchronized (sp) {

                // These are bit-subset tests and are not exclusive. 0x0101 and 0x0103 also contain
                // bit 0, so ESC V 0 is sent first. 0x0103 also contains both 0x0101 and 0x0102.
                if ((rotation | 1) == rotation) {
					// Normal
					try {
						sp.putByte((byte) 0x1B); // ESC V: 90 degree rotation
						sp.putByte((byte) 0x56);
						sp.putByte((byte) 0x00); // off
					} catch (IOException e) {
						throw new JposException(111,
								"Exception occured when sending data", e);
					}
				}

                if ((rotation | 0x101) == rotation) {
                    // 1000 For-Loop Barcode
                    if ((rotation | 0x1000) == rotation) {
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
                    if ((rotation | 0x2000) == rotation) {
						for (int i = 0; i < bitmapRotList.length; i++) {
							if (bitmapRotList[i].equals("R90")) {
								containsBitmapRot = true;
							}
						}

					} else {
						containsBitmapRot = true;
					}

					if (containsBarcodeRot == true) {

						try {
							sp.putByte((byte) 0x1B); // ESC V: 90 degree rotation
							sp.putByte((byte) 0x56);
							sp.putByte((byte) 0x01); // on

						} catch (IOException e) {
							throw new JposException(111,
									"Exception occured when sending data", e);
						}
					}

                    if (containsBarcodeRot != true) {
						/*
						 * Rotation ist nicht unterstuetzt
						 */
						throw new JposException(106,
								"Right Barcode Rotating is not supported!");
					}

					if (containsBitmapRot != true) {
						/*
						 * Rotation ist nicht unterstuetzt
						 */
						throw new JposException(106,
								"Right Bitmap Rotating is not supported!");
					}
				}

                if ((rotation | 0x102) == rotation) {
					/*
					 * Rotation ist nicht unterstuetzt
					 */
					throw new JposException(111, "Left Rotating is not supported!");
				}
                if ((rotation | 0x103) == rotation) {
					/*
					 * Rotation ist nicht unterstuetzt
					 */
					throw new JposException(111,
							"180 degree rotating is not supported!");
				}
			}
		}
	}

    public void setBitmap(int bitmapNumber, int station, String fileName,
			int width, int alignment) throws JposException {
		/*
		 * Bitmaps muessen mindestens 64 Dots breit sein; die Breite wird auf
		 * ein Vielfaches von 32 aufgefuellt
		 */

		boolean isAssigned = false;

		System.out.println(bitmapNumber + " " + station + " " + fileName + " "
				+ width + " " + alignment);
		// The 10..99 range keeps the key at two digits, which the GS ( L byte counts assume.
		if (bitmapNumber < 10) {
			throw new JposException(106, "Bitmap number is too small!");
		}

		if (bitmapNumber > 99) {
			throw new JposException(106, "Bitmap number is too large!");
		}

		chooseStation(station);

		// pruefen, ob die Nummer schon an ein Bitmap vergeben ist
		Iterator<Map.Entry<String, Integer>> entries = bitmapMap
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Integer> entry = entries.next();
			if (entry.getValue() == bitmapNumber) {

				isAssigned = true;
			}

		}

		if (isAssigned != true) {
			// Drucken

			synchronized (sp) {
				try {
					bitmapMap.put(fileName, bitmapNumber);
					BufferedImage originalImage = ImageIO.read(new File(fileName));
					int picWidth = originalImage.getWidth();
					int picHeight = originalImage.getHeight();
					if (width != -11) {
						double ratio = picWidth;

						picWidth = convert(this.getMapMode(),
                                1, width);

						ratio = picWidth / ratio;

						picHeight = (int) (picHeight * ratio);
					}

					if (picWidth < 64) {
						throw new JposException(106, "Bitmap too small!");
					} else {
                        if (picWidth % 32 != 0) {
                            picWidth += (32 - picWidth % 32);
                        }

						if (picHeight % 8 != 0) {
							picHeight += (8 - picHeight % 8);
						}

                        if (station == 2 && picWidth > recLineWidth) {
							throw new JposException(106, "Width is too big!");
						}

						if (picWidth > slpLineWidth && station == 4) {
							throw new JposException(106, "Bitmap is too large!");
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
						sp.putByte((byte) ((imageInByte.length + 11) % 256));
						sp.putByte((byte) ((imageInByte.length + 11) / 256));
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
						for (int i = 0; i < imageInByte.length; i++) {
							sp.putByte((byte) ~imageInByte[i]);
						}

						// Advances the automatic counter when this number equals it, so
						// printBitmap does not hand the same number out again.
						if (this.bitmapNumber == bitmapNumber) // Hole bitmapNumber
																// hoch
						{

							incrementBitmapNumber();
						}
					}
				} catch (IOException e) {
					throw new JposException(111,
							"Exception occured when sending data", e);
				}
			}
		} else {
			throw new JposException(106, "Bitmap number is already assigned!");
		}
	}

    @Override
	public void setLogo(int location, String data) throws JposException {
		if (location != 1 && location != 2) {
			throw new JposException(106, "Param location is not supported!");
		}

		// In the pattern, \e is ESC and [\s\S]* spans newlines. This rejects logo data that
		// contains the ESC|tL or ESC|bL logo sequences anywhere.
		if (data.matches("[\\s\\S]*(\\e[|]{1}tL)[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}bL)[\\s\\S]*")) {
			throw new JposException(106,
					"Escape Sequences for Logo Printing are not allowed!");
		}

        if (location == 1) {
			topLogo = data + "";
		}

        if (location == 2) {
			bottomLogo = data + "";
		}
	}

    @Override
	public void transactionPrint(int station, int control)
			throws JposException {
		if (!deviceEnabled) {
			throw new JposException(105, "Device is not enabled!");
		}

        if (control != 12
                && control != 11) {
            throw new JposException(106, "Param control is not supported!");
        }
        // Control 11 starts buffering. Control 12 ends it and prints the buffer on the station
        // passed with that call.
        if (control == 11) {
			transactionMode = true;
		}

        if (control == 12) {
			transactionMode = false;

			compareStatus(station);

			try {
				printString(station, transactionPrintBuffer);
			} catch (IOException e) {
				throw new JposException(111,
						"Exception occured when sending data", e);
			}

		}
	}
}
