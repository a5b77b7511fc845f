package nts.infrastructure.device.escpos;

import static jpos.JposConst.JPOS_E_DISABLED;
import static jpos.JposConst.JPOS_E_FAILURE;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.POSPrinterConst.PTR_S_JOURNAL;
import static jpos.POSPrinterConst.PTR_S_RECEIPT;
import static jpos.POSPrinterConst.PTR_S_SLIP;

import jpos.JposException;
import jpos.services.POSPrinterService113;

/**
 * JavaPOS printer service built on POSDevice. The cap* flags say which print features the journal,
 * receipt and slip stations support. All default to false, so every guarded sequence is rejected
 * until a flag is set.
 */
public class EscPosPrinterService extends POSDevice implements POSPrinterService113 {

	/**
	 * An empty string means no logo is set, and the tL and bL sequences throw while it stays
	 * empty.
	 */
	private String topLogo = "";
	private String bottomLogo = "";

	private boolean capJrn2Color;
	private boolean capJrnBold;
	private boolean capJrnDhigh;
	private boolean capJrnDwide;
	private boolean capJrnDwideDhigh;
	private boolean capJrnItalic;
	private boolean capJrnUnderline;

	private boolean capRec2Color;
	private boolean capRecBarCode;
	private boolean capRecBitmap;
	private boolean capRecBold;
	private boolean capRecDhigh;
	private boolean capRecDwide;
	private boolean capRecDwideDhigh;
	private boolean capRecItalic;
	private boolean capRecPapercut;
	private boolean capRecStamp;
	private boolean capRecUnderline;

	private boolean capSlp2Color;
	private boolean capSlpBarCode;
	private boolean capSlpBitmap;
	private boolean capSlpBold;
	private boolean capSlpDhigh;
	private boolean capSlpDwide;
	private boolean capSlpDwideDhigh;
	private boolean capSlpItalic;
	private boolean capSlpUnderline;

	/*
	 * Checks print data for escape sequences and throws a JposException when a
	 * sequence is unsupported by the device or its station, or has invalid
	 * parameters.
	 */
	public void validateData(int station, String data) throws JposException {
		// Null data throws NullPointerException here, before the enabled and station checks.
		String printString = new String(data);
		String help;
		int beginIndex = 0;
		int endIndex = 0;

		// This runs before the empty-data shortcut, so even empty data on a disabled device
		// throws.
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED, "Device not enabled!");
		}
		// station must equal exactly one of the three constants; combined station values are
		// rejected.
		if ((station != PTR_S_JOURNAL) && (station != PTR_S_SLIP) && (station != PTR_S_RECEIPT)) {
			throw new JposException(JPOS_E_ILLEGAL, "Param station is not supported!");
		}

		// Empty data needs no scan.
		if (printString.equals("")) {
			return;
		}

		if (!containsEscSequence(printString)) {
			return;
		}

		help = printString.substring(0);

		// Each pass checks the sequence at the head of help, cuts it off by beginIndex, then skips
		// forward to the next recognized sequence. On the first pass help may start with plain
		// text. In that case no pattern matches and beginIndex is still 0.
		while (containsEscSequence(help)) {

			/*
			 * Stamp escape sequence
			 */

			if (help.matches("^(\\e[|]{1}sL)[\\s\\S]*")) {
				if (capRecStamp != true) {
					throw new JposException(JPOS_E_FAILURE, "Stamp Escape Sequence is not supported!");
				}
				beginIndex = "sL".length() + 2;
			}

			// A top logo sequence needs a non-empty topLogo, and the logo's own sequences must
			// pass for the same station.
			if (help.matches("^(\\e[|]{1}tL)[\\s\\S]*")) {
				validateData(station, topLogo);
				if (topLogo.equals("")) {
					throw new JposException(JPOS_E_FAILURE, "Top Logo has not been set");
				}
				validateData(station, topLogo);
				beginIndex = "tL".length() + 2;
			}

			// Same rule as for the top logo: an empty bottomLogo throws before its content is
			// checked.
			if (help.matches("^(\\e[|]{1}bL)[\\s\\S]*")) {
				if (bottomLogo.equals("")) {
					throw new JposException(JPOS_E_FAILURE, "Bottom Logo has not been set");
				}
				validateData(station, bottomLogo);
				beginIndex = "bL".length() + 2;
			}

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

			if (help.matches("^(\\e[|]{1}2C)[\\s\\S]*")) {
				// Each station is checked against its own flag; only the flag of the station being
				// printed matters.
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

			if (help.matches("^(\\e[|]{1}N)[\\s\\S]*")) {
				beginIndex = "N".length() + 2;
			}

			if (help.matches("^(\\e[|]{1}[0-9]{0,3}P)[\\s\\S]*")) {
				if ((station == PTR_S_RECEIPT) && (capRecPapercut == false)) {
					throw new JposException(JPOS_E_FAILURE, "Papercut Escape Sequence is not supported");
				}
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
					int percent = Integer.parseInt(help.substring(2, 5));
					if (percent > 100) {
						throw new JposException(JPOS_E_ILLEGAL, "Cut percentage is over 100");
					}
				}
			}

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
				// This stamp check applies to every station, not only the receipt.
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

			// Only exactly two digits pass, including a leading zero such as "05". One or three
			// digits throw JPOS_E_ILLEGAL. The journal station is not checked against any bitmap
			// flag.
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
				// Every form of rF is rejected; it is matched only so the error names the
				// sequence. The same holds for sC, hC, vC, fC, tbC, tpC, stC, E and dL below.
				throw new JposException(JPOS_E_FAILURE, "Feed backwards Escape Sequence is not supported!");
			}

			/*
			 * *******************************************************
			 * Feed-escape-sequences
			 * *******************************************************
			 */

			if (help.matches("^(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}fT)[\\s\\S]*")) {
					beginIndex = "fT".length() + 2;
				}
				if (help.matches("^(\\e[|]{1}[0-9]{1}fT)[\\s\\S]*")) {
					beginIndex = "fT".length() + 3;
				}
			}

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

			// Exactly nine digits or none count as well formed, and any other count throws
			// JPOS_E_ILLEGAL. A well-formed sequence still fails with JPOS_E_FAILURE, so the error
			// code tells a malformed sequence from an unsupported one.
			if (help.matches("^(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")) {
				if (help.matches("^(\\e[|]{1}[0-9]{9}fC)[\\s\\S]*")) {
					// ESC, '|', nine digits and "fC" give 2 + 11 = 13 characters.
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

			if (help.matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")) {
				if ((station == PTR_S_RECEIPT) && (capRecBarCode != true)) {
					throw new JposException(JPOS_E_FAILURE, "Barcode Escape Sequence is not supported!");
				}
				if ((station == PTR_S_SLIP) && (capSlpBarCode != true)) {
					throw new JposException(JPOS_E_FAILURE, "Barcode Escape Sequence is not supported!");
				}
				int helpInt, len;
				String attributs = "";
				if (help.matches("^(\\e[|]{1}[0-9]+R)[\\s\\S]*")) {
					helpInt = help.indexOf("R");
					// The digits run from index 2 up to the R. A value beyond int range makes
					// parseInt throw NumberFormatException.
					len = Integer.parseInt(help.substring(2, helpInt));
					attributs = help.substring(helpInt + 1, helpInt + len + 1);
					beginIndex = helpInt + 1 + len;
				}
				if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+R)[\\s\\S]*")) {
					helpInt = help.indexOf("R");
					len = Integer.parseInt(help.substring(5, helpInt));
					attributs = help.substring(helpInt + 1, helpInt + len + 1);
					beginIndex = helpInt + 1 + len;
				}
				// The attributes must start with 's' and contain h, w, a, t, d and e in that
				// order, with anything between them.
				if (!(attributs.matches("^(s).*h.*w.*a.*t.*d.*e[\\s\\S]*"))) {
					throw new JposException(JPOS_E_ILLEGAL, "Print Barcode Attributes are false");
				}
			}

			if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")) {
				int helpInt = help.indexOf("dL");
				int len = Integer.parseInt(help.substring(5, helpInt));
				String attributs = help.substring(helpInt + 1, helpInt + len + 1);
				if (!(attributs.matches("^(p).*d.*w.*s.*c[\\s\\S]*"))) {
					throw new JposException(JPOS_E_ILLEGAL, "Print ruled line attributes are false");
				}
				beginIndex = helpInt + 1 + len;
				throw new JposException(JPOS_E_FAILURE, "Print ruled line escape sequence is not supported!");
			}

			// Removes the sequence just checked. A beginIndex of 0 leaves leading plain text in
			// place for the forward search below.
			help = help.substring(beginIndex);

			/*
			 * Finde nächsten ESC Sequenz Beginn freundlicherweise direkt die ESC
			 * Sequenz-Ende von der aktuellen Sequenz wenn kein weiter ESC
			 * Sequenz gefunden wird, geht containsEscSequence false und die while
			 * schleife wird beendet.
			 */
			if (containsEscSequence(help)) {
				// Finds where the next recognized sequence starts. Any text before it is skipped
				// without checks, including ESC| sequences that match none of the patterns below.
				endIndex = help.indexOf("\u001b|");
				int helpInt2 = help.indexOf("\u001b|");
				while (!(help.substring(helpInt2).matches("^(\\e[|]{1}[sL|tL|bL|cA|rA|lA|N])[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-4]{1}[C]{1})[\\s\\S]*")) &&
							 !(help.substring(helpInt2).matches("^(\\e[|]{1}[0-9]{0,3}[P|fP|sP|lF|uF|rF])[\\s\\S]*")) &&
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
					helpInt2 = help.substring(helpInt2 + 1).indexOf("\u001b|") + helpInt2 + 1;
				}
				if (helpInt2 == 0) {
					helpInt2 = help.indexOf("\u001b|");
				}
				endIndex = helpInt2;
			}
			else {
				// No further sequence follows, so the rest is plain text and is dropped whole.
				endIndex = help.length();
			}

			// Drops the plain text up to the next recognized sequence, so the next pass starts at
			// that sequence.
			help = help.substring(endIndex);
		}
	}

}
