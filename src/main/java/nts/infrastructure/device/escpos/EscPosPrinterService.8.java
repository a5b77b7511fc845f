package nts.infrastructure.device.escpos;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService113;

/**
 * JavaPOS POSPrinter service that talks ESC/POS over the port held in sp. The protected status
 * flags feed compareStatus and compareTwoStationStatus, which only read them.
 */
public class EscPosPrinterService extends POSDevice implements POSPrinterService113 {
	/**
	 * Maps a key to the number the bitmap was stored under. Numbers stay in 10..99 because
	 * incrementBitmapNumber wraps them.
	 */
	private Map<String, Integer> bitmapMap = new HashMap<>();
	private int bitmapNumber = 10;
	private boolean asyncMode;
	protected boolean coverOpen;
	protected boolean jrnEmpty;
	protected int jrnCartridgeState;
	protected boolean recEmpty;
	protected int recCartridgeState;
	protected boolean slpEmpty;
	protected int slpCartridgeState;

	/**
	 * The source rectangle is read from row h up to row 0, so rows come out in reverse order while
	 * columns keep their order. The result is also scaled to newWidth x newHeight. An image whose
	 * getType() is TYPE_CUSTOM (0) makes the BufferedImage constructor throw.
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
		String retVal = "";
		int h;
		synchronized (sp) {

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
				return "COM" + configuration.getSerialPortBean().getComPort();
			}
			if (stat.equals("InstallationDate")) {
				return "unknown";
			}
			// the first byte of the answer is skipped, the rest is read up to a terminator
			try {
				h = sp.readMessage();
				h = sp.readMessage();
				// Reading stops at a 0 byte or at -1. If the reply ends right after the skipped
				// byte, the result is an empty string.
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
		synchronized (sp) {
			try {
				if (alignment == -2) {
					sp.putByte((byte) 0x0a);
					sp.putByte((byte) 0x1b);
					sp.putByte((byte) 0x61);
					sp.putByte((byte) 1);
				}
				if (alignment == -3) {
					sp.putByte((byte) 0x0a);
					sp.putByte((byte) 0x1b);
					sp.putByte((byte) 0x61);
					sp.putByte((byte) 2);
				}
				if (alignment == -1) {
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
	 * check escape sequence
	 */
	private boolean containsEscSequence(String data) {
		boolean ret = false;
		if (data.matches("[\\s\\S]*(\\e[|]{1}[sL|tL|bL|cA|rA|lA|N]{1})[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[1-4]{1}[C]{1})[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,3}[P|fP|sP|lF|uF|rF]{1})[\\s\\S]*")
				|| data.matches("[\\s\\S]*(\\e[|]{1}[0-9]{0,4}[rP]{1})[\\s\\S]*")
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
				|| data.matches("^(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * convert unit
	 */
	private int convert(int originUnit, int convertUnit, int value) throws JposException {
		// from dots to others
		if (originUnit == POSPrinterConst.PTR_MU_DOTS) {
			if (convertUnit == POSPrinterConst.PTR_MU_ENGLISH) {
				return value * 1000 / ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MU_METRIC) {
				return value * 2540 / ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MU_TWIPS) {
				return value * 1440 / ((PosPrinterBean) configuration).getResolution();
			}
		}

		// from english to others
		if (originUnit == POSPrinterConst.PTR_MU_ENGLISH) {
			if (convertUnit == POSPrinterConst.PTR_MU_DOTS) {
				return value * ((PosPrinterBean) configuration).getResolution() / 1000;
			}
			if (convertUnit == POSPrinterConst.PTR_MU_METRIC) {
				return (convert(POSPrinterConst.PTR_MU_ENGLISH, POSPrinterConst.PTR_MU_DOTS, value) * 2540)
						/ ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MU_TWIPS) {
				return (convert(POSPrinterConst.PTR_MU_ENGLISH, POSPrinterConst.PTR_MU_DOTS, value) * 1440)
						/ ((PosPrinterBean) configuration).getResolution();
			}
		}

		// from metric to others
		if (originUnit == POSPrinterConst.PTR_MU_METRIC) {
			if (convertUnit == POSPrinterConst.PTR_MU_DOTS) {
				return value * ((PosPrinterBean) configuration).getResolution() / 2540;
			}
			if (convertUnit == POSPrinterConst.PTR_MU_ENGLISH) {
				return (convert(POSPrinterConst.PTR_MU_METRIC, POSPrinterConst.PTR_MU_DOTS, value) * 1000)
						/ ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MU_TWIPS) {
				return (convert(POSPrinterConst.PTR_MU_METRIC, POSPrinterConst.PTR_MU_DOTS, value) * 1440)
						/ ((PosPrinterBean) configuration).getResolution();
			}
		}

		// from twips to others
		if (originUnit == POSPrinterConst.PTR_MU_TWIPS) {
			if (convertUnit == POSPrinterConst.PTR_MU_DOTS) {
				return value * ((PosPrinterBean) configuration).getResolution() / 1440;
			}
			if (convertUnit == POSPrinterConst.PTR_MU_ENGLISH) {
				return (convert(POSPrinterConst.PTR_MU_TWIPS, POSPrinterConst.PTR_MU_DOTS, value) * 1000)
						/ ((PosPrinterBean) configuration).getResolution();
			}
			if (convertUnit == POSPrinterConst.PTR_MU_METRIC) {
				return (convert(POSPrinterConst.PTR_MU_TWIPS, POSPrinterConst.PTR_MU_DOTS, value) * 2540)
						/ ((PosPrinterBean) configuration).getResolution();
			}
		}
		// This is reached only when no branch above returned, which includes dots to dots. Any
		// other pair of units throws JPOS_E_ILLEGAL.
		if (originUnit == convertUnit) {
			return value;
		}
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Param originUnit or convertUnit is false!");
	}

	/**
	 * compare the types of symbology
	 */
	private boolean compareSymbology(int symbology) {
		boolean found = false;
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
		if (textPosition == -12) {
			try {
				sp.putByte((byte) 0x1d);
				sp.putByte((byte) 0x48);
				sp.putByte((byte) 1);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
		if (textPosition == -13) {

			try {
				sp.putByte((byte) 0x1d);
				sp.putByte((byte) 0x48);
				sp.putByte((byte) 2);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception occured when sending data", e);
			}
		}
		if (textPosition == -11) {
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
		byte m = (byte) -1;
		if (symbology == 101) {
			m = (byte) 0x00;
		}
		if (symbology == 102) {
			m = (byte) 0x01;
		}
		if (symbology == 104) {
			m = (byte) 0x02;
		}
		if (symbology == 104) {
			m = (byte) 0x02;
		}
		if (symbology == 103) {
			m = (byte) 0x03;
		}
		if (symbology == 103) {
			m = (byte) 0x03;
		}
		if (symbology == 108) {
			m = (byte) 0x04;
		}
		if (symbology == 106) {
			m = (byte) 0x05;
		}
		if (symbology == 107) {
			m = (byte) 0x06;
		}
		if (symbology == 109) {
			m = (byte) 0x48;
		}
		if (symbology == 110) {
			m = (byte) 0x49;
		}
		if (symbology == 131) {
			m = (byte) 0x4B;
		}
		if (symbology == 132) {
			m = (byte) 0x4E;
		}
		return m;
	}

	/**
	 * compare the status of station
	 */
	private void compareStatus(int station) throws JposException {
		if (coverOpen) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, 201, "Cover is open!");
		} else {
			if ((station == POSPrinterConst.PTR_S_JOURNAL) && jrnEmpty) {
				throw new JposException(JposConst.JPOS_E_EXTENDED, 202,
						"Journal Paper is empty!");
			} else {
				if ((station == POSPrinterConst.PTR_S_JOURNAL) && (jrnCartridgeState == 1)) {
					throw new JposException(JposConst.JPOS_E_EXTENDED, 208,
							"Journal Cartridge is removed!");
				} else {
					if ((station == POSPrinterConst.PTR_S_JOURNAL) && (jrnCartridgeState == 2)) {
						throw new JposException(JposConst.JPOS_E_EXTENDED, 209,
								"Journal Cartridge is empty!");
					} else {
						if ((station == POSPrinterConst.PTR_S_JOURNAL)
								&& (jrnCartridgeState == 8)) {
							throw new JposException(JposConst.JPOS_E_EXTENDED,
									210, "Journal Head is cleaning!");
						} else {

							if ((station == POSPrinterConst.PTR_S_RECEIPT) && recEmpty) {
								throw new JposException(JposConst.JPOS_E_EXTENDED, 203,
										"Receipt Paper is empty");
							} else {
								if ((station == POSPrinterConst.PTR_S_RECEIPT)
										&& (recCartridgeState == 1)) {
									throw new JposException(JposConst.JPOS_E_EXTENDED,
											211,
											"Receipt Cartridge is removed!");
								} else {
									if ((station == POSPrinterConst.PTR_S_RECEIPT)
											&& (recCartridgeState == 2)) {
										throw new JposException(JposConst.JPOS_E_EXTENDED,
												212,
												"Receipt Cartridge is empty!");
									} else {
										if ((station == POSPrinterConst.PTR_S_RECEIPT)
												&& (recCartridgeState == 8)) {
											throw new JposException(JposConst.JPOS_E_EXTENDED,
													213,
													"Receipt Head is cleaning!");
										} else {

											if ((station == POSPrinterConst.PTR_S_SLIP) && slpEmpty) {
												throw new JposException(JposConst.JPOS_E_EXTENDED,
														204, "Slip Paper is empty!");
											} else {
												if ((station == POSPrinterConst.PTR_S_SLIP)
														&& (slpCartridgeState == 1)) {
													throw new JposException(JposConst.JPOS_E_EXTENDED,
															214,
															"Slip Cartridge is removed!");
												} else {
													if ((station == POSPrinterConst.PTR_S_SLIP)
															&& (slpCartridgeState == 2)) {
														throw new JposException(JposConst.JPOS_E_EXTENDED,
																215,
																"Slip Cartridge is empty!");
													} else {
														if ((station == POSPrinterConst.PTR_S_SLIP)
																&& (slpCartridgeState == 8)) {
															throw new JposException(JposConst.JPOS_E_EXTENDED,
																	216,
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
		if (((asyncMode == false) && ((stations == 3) || (stations == 6)) && recEmpty)) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, 203,
					"Receipt Paper is empty!");
		} else {
			if (((asyncMode == false) && ((stations == 5) || (stations == 6))) && slpEmpty) {
				throw new JposException(JposConst.JPOS_E_EXTENDED, 204,
						"Slip Paper is empty!");
			} else {
				if (((asyncMode == false) && ((stations == 5) || (stations == 6)))
						&& (slpCartridgeState == 1)) {
					throw new JposException(JposConst.JPOS_E_EXTENDED, 214,
							"Slip Cartridge is removed!");
				} else {
					if (((asyncMode == false) && ((stations == 3) || (stations == 6)))
							&& (recCartridgeState == 1)) {
						throw new JposException(JposConst.JPOS_E_EXTENDED, 211,
								"Receipt Cartridge is removed!");
					} else {
						if (((asyncMode == false) && ((stations == 5) || (stations == 6)))
								&& (slpCartridgeState == 8)) {
							throw new JposException(JposConst.JPOS_E_EXTENDED,
									216, "Slip Head is cleaning!");
						} else {
							if (((asyncMode == false) && ((stations == 3) || (stations == 6)))
									&& (recCartridgeState == 8)) {
								throw new JposException(JposConst.JPOS_E_EXTENDED,
										213,
										"Receipt Head is cleaning!");
							} else {
								if (((asyncMode == false) && ((stations == 5) || (stations == 6)))
										&& (slpCartridgeState == 2)) {
									throw new JposException(JposConst.JPOS_E_EXTENDED,
											215, "Slip Cartridge is empty!");
								} else {
									if (((asyncMode == false) && ((stations == 3) || (stations == 6)))
											&& (recCartridgeState == 2)) {
										throw new JposException(JposConst.JPOS_E_EXTENDED,
												212,
												"Receipt Cartridge is empty!");
									} else {

										if (((asyncMode == false) && ((stations == 3) || (stations == 5))) && jrnEmpty) {
											throw new JposException(JposConst.JPOS_E_EXTENDED,
													202, "Journal Paper is empty!");
										} else {
											if (((asyncMode == false) && ((stations == 3) || (stations == 5)))
													&& (jrnCartridgeState == 1)) {
												throw new JposException(JposConst.JPOS_E_EXTENDED,
														208,
														"Journal Cartridge is removed!");
											} else {
												if (((asyncMode == false) && ((stations == 3) || (stations == 5)))
														&& (jrnCartridgeState == 8)) {
													throw new JposException(JposConst.JPOS_E_EXTENDED,
															210,
															"Journal Head is cleaning!");
												} else {
													if (((asyncMode == false) && ((stations == 3) || (stations == 5)))
															&& (jrnCartridgeState == 2)) {
														throw new JposException(JposConst.JPOS_E_EXTENDED,
																209,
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
		bitmapNumber++;
		if (bitmapNumber >= 100) {
			bitmapMap.clear();
			bitmapNumber = 10;
		}
		for (Map.Entry<String, Integer> entry : bitmapMap.entrySet()) {
			if (bitmapNumber == entry.getValue()) {
				incrementBitmapNumber();
			}
		}
	}

}
