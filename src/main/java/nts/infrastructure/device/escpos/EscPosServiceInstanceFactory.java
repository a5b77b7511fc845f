/*
 * Turns a JavaPOS configuration entry into a running device service for one of three device
 * categories: POS printer, line display or cash drawer. createInstance reads the entry's
 * deviceCategory, creates the matching bean, fills it from the entry's properties and passes the
 * filled bean to the service constructor. Each category-specific setup method first calls
 * setUpBean, which sets a fixed serial port setup and the capability and description fields the
 * categories share, and then reads that category's own keys. Any other category yields null.
 * Property values are read by calling toString on each value, so a key the entry does not define
 * ends in a NullPointerException if getPropertyValue returns null for it.
 */
package nts.infrastructure.device.escpos;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.profile.JposDevCats;

import nts.basic.config.SerialPortSettings;

/**
 * Implements the JavaPOS loader's factory contract, so instances are created by the loader, which
 * passes the logical name and the matching entry. The class has no fields, so each call works only
 * on the bean it creates for that call.
 */
public class EscPosServiceInstanceFactory implements JposServiceInstanceFactory {

	/**
	 * Picks the bean and service type by testing the category string against each supported
	 * category in turn; the first match returns, and the logical name is not used when building
	 * the bean. Only IOException from a service constructor is turned into a JposException, while
	 * NumberFormatException or NullPointerException from reading the entry's properties leave this
	 * method unchanged.
	 */
	@Override
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {

		// The entry is dereferenced here before any null check, so a null entry fails at this line
		// rather than reaching the tolerant null check in setUpBean.
		String category = entry.getPropertyValue("deviceCategory").toString();

		// Compares against the string form of the library's category constant with String.equals,
		// so the entry's value must match it exactly, including case.
		if (category.equals(JposDevCats.POSPRINTER_DEVCAT.toString())) {

			PosPrinterBean configuration = new PosPrinterBean();
			// The bean must be fully populated before the service is built, because the service
			// receives only this object and has no other path to the entry's values.
			this.setUpPrinterBean(configuration, entry);
		
			// IOException from the service constructor is wrapped as JPOS_E_FAILURE with the
			// original exception kept as the cause, which lets callers that only expect
			// JposException still reach the underlying I/O error.
			try {
				return new EscPosPrinterService(configuration);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception when instantiating new Serivce", e);
			}
		}

		// Same flow as the printer branch, using the line display bean, its setup method and its
		// service class.
		if (category.equals(JposDevCats.LINEDISPLAY_DEVCAT.toString())) {
			LineDisplayBean configuration = new LineDisplayBean();
			this.setUpLineDisplayBean(configuration, entry);
		
			try {
				return new LineDisplayService(configuration);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception when instantiating new Serivce", e);
			}
		}

		// Same flow again for the cash drawer, whose setup reads only four keys beyond the shared
		// ones.
		if (category.equals(JposDevCats.CASHDRAWER_DEVCAT.toString())) {
			CashDrawerBean configuration = new CashDrawerBean();
			this.setUpCashDrawerBean(configuration, entry);
		
			try {
				return new CashDrawerService(configuration);
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Exception when instantiating new Serivce", e);
			}
		}
		
		// Reached for any category other than the three above, for example a scanner or MSR entry;
		// the caller receives null rather than an exception, so it must check for it.
		return null;
	}

	/**
	 * Fills the fields shared by every device bean and is called first by each category-specific
	 * setup method, so their own values are applied on top of these. When the entry is null it
	 * returns before anything is set, leaving even the serial port settings unset on the bean.
	 */
	public void setUpBean(POSDeviceBean configuration, JposEntry entry) {

		if (entry == null) {
			return;
		}
		
		// The serial settings are fixed values, not read from the entry: 9600 baud, COM port 1, 8
		// data bits, 1 stop bit, odd parity and no flow control. Every device built by this
		// factory therefore gets the same port setup whatever its entry contains.
		SerialPortSettings serialPortBean = new SerialPortSettings();	
		serialPortBean.setBaudRate(SerialPortSettings.BaudRate.BITS_9600);
		serialPortBean.setComPort(1);
		serialPortBean.setDataBits(SerialPortSettings.DataBits.DATA_BITS_8);
		serialPortBean.setStopBits(SerialPortSettings.StopBits.STOP_BITS_1);
		serialPortBean.setParity(SerialPortSettings.Parity.ODD);
		serialPortBean.setFlowControl(SerialPortSettings.FlowControl.NONE);
		
		// A fresh settings object is created on each call, so beans built by separate calls never
		// share one serial settings instance.
		configuration.setSerialPortBean(serialPortBean);
		// Boolean.parseBoolean returns true only for the text "true" in any letter case; "TRUE"
		// gives true, while "yes", "1" or an empty value give false without any error.
		configuration.setCapCompareFirmwareVersion(
				Boolean.parseBoolean(entry.getPropertyValue("capCompareFirmwareVersion").toString()));
		// Integer.parseInt needs a plain decimal integer such as "2" or "-1"; a value like "2.0",
		// "two" or one with surrounding spaces throws NumberFormatException, which escapes
		// createInstance unwrapped.
		configuration.setCapPowerReporting(Integer.parseInt(entry.getPropertyValue("capPowerReporting").toString()));
		configuration.setCapStatisticsReporting(
				Boolean.parseBoolean(entry.getPropertyValue("capStatisticsReporting").toString()));
		configuration.setCapUpdateStatistics(
				Boolean.parseBoolean(entry.getPropertyValue("capUpdateStatistics").toString()));
		configuration.setCapUpdateFirmware(Boolean.parseBoolean(entry.getPropertyValue("capUpdateFirmware").toString()));
		// Text fields take the value's toString as is, with no trimming or checking for empty
		// text.
		configuration.setDeviceControlDescription(entry.getPropertyValue("deviceControlDescription").toString());
		configuration.setDeviceControlVersion(Integer.parseInt(entry.getPropertyValue("deviceControlVersion").toString()));
		configuration.setDeviceServiceDescription(entry.getPropertyValue("deviceServiceDescription").toString());
		configuration.setPhysicalDeviceName(entry.getPropertyValue("physicalDeviceName").toString());
		configuration.setPhysicalDeviceDescription(entry.getPropertyValue("physicalDeviceDescription").toString());
	}
	
	/**
	 * Fills a line display bean: shared fields from setUpBean first, then the display's capability
	 * flags, dimensions, glyph and font sizes, character set and screen mode values.
	 */
	private void setUpLineDisplayBean(LineDisplayBean configuration, JposEntry entry) {
		
		// Called first so the shared fields are in place before the display-specific fields are
		// added; none of the keys read below overlap the ones it reads.
		setUpBean(configuration, entry);
		
		// Capability keys mix two kinds: some are parsed as booleans and others, such as capBlink,
		// capCharacterSet and capCursorType, as integers, so each key's value in the entry must
		// have the form its parser expects.
		configuration.setCapBitmap( Boolean.parseBoolean(entry.getPropertyValue("capBitmap").toString()));
		configuration.setCapBlink(Integer.parseInt(entry.getPropertyValue("capBlink").toString()));
		configuration.setCapBlinkRate(  Boolean.parseBoolean(entry.getPropertyValue("capBlinkRate").toString()));
		configuration.setCapBrightness( Boolean.parseBoolean(entry.getPropertyValue("capBrightness").toString()));
		configuration.setCapCharacterSet(Integer.parseInt(entry.getPropertyValue("capCharacterSet").toString()));
		configuration.setCapCursorType(Integer.parseInt(entry.getPropertyValue("capCursorType").toString()));
		configuration.setCapCustomGlyph( Boolean.parseBoolean(entry.getPropertyValue("capCustomGlyph").toString()));
		configuration.setCapDescriptor( Boolean.parseBoolean(entry.getPropertyValue("capDescriptor").toString()));
		configuration.setCapHMarquee( Boolean.parseBoolean(entry.getPropertyValue("capHMarquee").toString()));
		configuration.setCapICharWait( Boolean.parseBoolean(entry.getPropertyValue("capICharWait").toString()));
		configuration.setCapMapCharacterSet( Boolean.parseBoolean(entry.getPropertyValue("capMapCharacterSet").toString()));
		configuration.setCapReadBack(Integer.parseInt(entry.getPropertyValue("capReadBack").toString()));
		configuration.setCapReverse(Integer.parseInt(entry.getPropertyValue("capReverse").toString()));
		configuration.setCapScreenMode( Boolean.parseBoolean(entry.getPropertyValue("capScreenMode").toString()));
		configuration.setCapVMarquee( Boolean.parseBoolean(entry.getPropertyValue("capVMarquee").toString()));
		// List-valued properties such as the character set list are stored as the raw text of the
		// entry, not split or checked here.
		configuration.setCharacterSetList(entry.getPropertyValue("characterSetList").toString());
		configuration.setCustomGlyphList(entry.getPropertyValue("customGlyphList").toString());
		// The numeric size fields (columns, rows, windows, glyph and maximum coordinates) are all
		// parsed with Integer.parseInt, so each needs a whole number in the entry.
		configuration.setDeviceColumns(Integer.parseInt(entry.getPropertyValue("deviceColumns").toString()));
		configuration.setDeviceDescriptors(Integer.parseInt(entry.getPropertyValue("deviceDescriptors").toString()));
		configuration.setDeviceRows(Integer.parseInt(entry.getPropertyValue("deviceRows").toString()));
		configuration.setDeviceWindows(Integer.parseInt(entry.getPropertyValue("deviceWindows").toString()));
		configuration.setGlyphHeight(Integer.parseInt(entry.getPropertyValue("glyphHeight").toString()));
		configuration.setGlyphWidth(Integer.parseInt(entry.getPropertyValue("glyphWidth").toString()));
		configuration.setMapCharacterSet( Boolean.parseBoolean(entry.getPropertyValue("mapCharacterSet").toString()));
		configuration.setMaximumX(Integer.parseInt(entry.getPropertyValue("maximumX").toString()));
		configuration.setMaximumY(Integer.parseInt(entry.getPropertyValue("maximumY").toString()));
		configuration.setScreenMode(Integer.parseInt(entry.getPropertyValue("screenMode").toString()));
		configuration.setScreenModeList(entry.getPropertyValue("screenModeList").toString());
		configuration.setCharacterFontX(Integer.parseInt(entry.getPropertyValue("characterFontX").toString()));
		configuration.setCharacterFontY(Integer.parseInt(entry.getPropertyValue("characterFontY").toString()));

		// The current character set is read as a separate integer from the list read above; this
		// method does not check that it appears in that list.
		configuration.setCharacterSet(Integer.parseInt(entry.getPropertyValue("characterSet").toString()));	
	}

	/**
	 * Fills a POS printer bean: shared fields first, then the capability flags and counts for the
	 * journal, receipt and slip stations, the list-valued properties, and the current line,
	 * cartridge and size settings of each station.
	 */
	public void setUpPrinterBean(PosPrinterBean configuration, JposEntry entry) {
		
		// Called before the printer-specific keys so the bean carries the shared fields as well;
		// each key below is read exactly once.
		this.setUpBean(configuration, entry);
		
		// Keys are grouped by station: names with Jrn are read for the journal, Rec for the
		// receipt and Slp for the slip, each with its own boolean flags and integer sensor or
		// cartridge values.
		configuration.setCapCharacterSet(Integer.parseInt(entry.getPropertyValue("capCharacterSet").toString()));
		configuration.setCapConcurrentJrnRec(
				Boolean.parseBoolean(entry.getPropertyValue("capConcurrentJrnRec").toString()));
		configuration.setCapConcurrentJrnSlp(
				Boolean.parseBoolean(entry.getPropertyValue("capConcurrentJrnSlp").toString()));
		configuration.setCapConcurrentPageMode(
				Boolean.parseBoolean(entry.getPropertyValue("capConcurrentPageMode").toString()));
		configuration
				.setCapConcurrentRecSlp(Boolean.parseBoolean(entry.getPropertyValue("capConcurrentRecSlp").toString()));
		configuration.setCapCoverSensor(Boolean.parseBoolean(entry.getPropertyValue("capCoverSensor").toString()));
		configuration.setCapJrn2Color(Boolean.parseBoolean(entry.getPropertyValue("capJrn2Color").toString()));
		configuration.setCapJrnBold(Boolean.parseBoolean(entry.getPropertyValue("capJrnBold").toString()));
		configuration.setCapJrnDhigh(Boolean.parseBoolean(entry.getPropertyValue("capJrnDhigh").toString()));
		configuration.setCapJrnDwide(Boolean.parseBoolean(entry.getPropertyValue("capJrnDwide").toString()));
		configuration.setCapJrnDwideDhigh(Boolean.parseBoolean(entry.getPropertyValue("capJrnDwideDhigh").toString()));
		configuration.setCapJrnEmptySensor(Boolean.parseBoolean(entry.getPropertyValue("capJrnEmptySensor").toString()));
		configuration.setCapJrnItalic(Boolean.parseBoolean(entry.getPropertyValue("capJrnItalic").toString()));
		configuration
				.setCapJrnNearEndSensor(Boolean.parseBoolean(entry.getPropertyValue("capJrnNearEndSensor").toString()));
		configuration.setCapJrnPresent(Boolean.parseBoolean(entry.getPropertyValue("capJrnPresent").toString()));
		configuration.setCapJrnUnderline(Boolean.parseBoolean(entry.getPropertyValue("capJrnUnderline").toString()));
		configuration
				.setCapMapCharacterSet(Boolean.parseBoolean(entry.getPropertyValue("capMapCharacterSet").toString()));
		configuration.setCapRec2Color(Boolean.parseBoolean(entry.getPropertyValue("capRec2Color").toString()));
		configuration.setCapRecBarCode(Boolean.parseBoolean(entry.getPropertyValue("capRecBarCode").toString()));
		configuration.setCapRecBitmap(Boolean.parseBoolean(entry.getPropertyValue("capRecBitmap").toString()));
		configuration.setCapRecBold(Boolean.parseBoolean(entry.getPropertyValue("capRecBold").toString()));
		// Cartridge-sensor, mark-feed and ruled-line capabilities are parsed as integers, unlike
		// the surrounding boolean flags, so their entry values must be numbers rather than true or
		// false.
		configuration.setCapJrnCartridgeSensor(Integer.parseInt(entry.getPropertyValue("capJrnCartridgeSensor").toString()));
		configuration.setCapRecDhigh(Boolean.parseBoolean(entry.getPropertyValue("capRecDhigh").toString()));
		configuration.setCapRecDwide(Boolean.parseBoolean(entry.getPropertyValue("capRecDwide").toString()));
		configuration.setCapRecDwideDhigh(Boolean.parseBoolean(entry.getPropertyValue("capRecDwideDhigh").toString()));
		configuration.setCapRecEmptySensor(Boolean.parseBoolean(entry.getPropertyValue("capRecEmptySensor").toString()));
		configuration.setCapRecItalic(Boolean.parseBoolean(entry.getPropertyValue("capRecItalic").toString()));
		configuration.setCapRecLeft90(Boolean.parseBoolean(entry.getPropertyValue("capRecLeft90").toString()));
		configuration.setCapRecMarkFeed(Integer.parseInt(entry.getPropertyValue("capRecMarkFeed").toString()));
		configuration
				.setCapRecNearEndSensor(Boolean.parseBoolean(entry.getPropertyValue("capRecNearEndSensor").toString()));
		configuration.setCapRecPageMode(Boolean.parseBoolean(entry.getPropertyValue("capRecPageMode").toString()));
		configuration.setCapRecPapercut(Boolean.parseBoolean(entry.getPropertyValue("capRecPapercut").toString()));
		configuration.setCapRecPresent(Boolean.parseBoolean(entry.getPropertyValue("capRecPresent").toString()));
		configuration.setCapRecRight90(Boolean.parseBoolean(entry.getPropertyValue("capRecRight90").toString()));
		configuration.setCapRecRotate180(Boolean.parseBoolean(entry.getPropertyValue("capRecRotate180").toString()));
		configuration.setCapRecStamp(Boolean.parseBoolean(entry.getPropertyValue("capRecStamp").toString()));
		configuration.setCapRecUnderline(Boolean.parseBoolean(entry.getPropertyValue("capRecUnderline").toString()));
		configuration.setCapRecRuledLine(Integer.parseInt(entry.getPropertyValue("capRecRuledLine").toString()));
		configuration
				.setCapRecCartridgeSensor(Integer.parseInt(entry.getPropertyValue("capRecCartridgeSensor").toString()));
		configuration.setCapSlp2Color(Boolean.parseBoolean(entry.getPropertyValue("capSlp2Color").toString()));
		configuration.setCapSlpBarCode(Boolean.parseBoolean(entry.getPropertyValue("capSlpBarCode").toString()));
		configuration.setCapSlpBitmap(Boolean.parseBoolean(entry.getPropertyValue("capSlpBitmap").toString()));
		configuration.setCapSlpBold(Boolean.parseBoolean(entry.getPropertyValue("capSlpBold").toString()));
		configuration.setCapSlpBothSidesPrint(
				Boolean.parseBoolean(entry.getPropertyValue("capSlpBothSidesPrint").toString()));
		configuration.setCapSlpDhigh(Boolean.parseBoolean(entry.getPropertyValue("capSlpDhigh").toString()));
		configuration.setCapSlpDwide(Boolean.parseBoolean(entry.getPropertyValue("capSlpDwide").toString()));
		configuration.setCapSlpDwideDhigh(Boolean.parseBoolean(entry.getPropertyValue("capSlpDwideDhigh").toString()));
		configuration.setCapSlpEmptySensor(Boolean.parseBoolean(entry.getPropertyValue("capSlpEmptySensor").toString()));
		configuration.setCapSlpFullslip(Boolean.parseBoolean(entry.getPropertyValue("capSlpFullslip").toString()));
		configuration.setCapSlpItalic(Boolean.parseBoolean(entry.getPropertyValue("capSlpItalic").toString()));
		configuration.setCapSlpLeft90(Boolean.parseBoolean(entry.getPropertyValue("capSlpLeft90").toString()));
		configuration
				.setCapSlpNearEndSensor(Boolean.parseBoolean(entry.getPropertyValue("capSlpNearEndSensor").toString()));
		configuration.setCapSlpPageMode(Boolean.parseBoolean(entry.getPropertyValue("capSlpPageMode").toString()));
		configuration.setCapSlpPresent(Boolean.parseBoolean(entry.getPropertyValue("capSlpPresent").toString()));
		configuration.setCapSlpRight90(Boolean.parseBoolean(entry.getPropertyValue("capSlpRight90").toString()));
		configuration.setCapSlpRotate180(Boolean.parseBoolean(entry.getPropertyValue("capSlpRotate180").toString()));
		configuration.setCapSlpUnderline(Boolean.parseBoolean(entry.getPropertyValue("capSlpUnderline").toString()));
		configuration
				.setCapSlpCartridgeSensor(Integer.parseInt(entry.getPropertyValue("capSlpCartridgeSensor").toString()));
		configuration.setCapSlpRuledLine(Integer.parseInt(entry.getPropertyValue("capSlpRuledLine").toString()));
		configuration.setCapTransaction(Boolean.parseBoolean(entry.getPropertyValue("capTransaction").toString()));
		// These list properties are taken as raw text; for example the receipt line-chars list is
		// stored exactly as written in the entry, not parsed into numbers.
		configuration.setCharacterSetList(entry.getPropertyValue("characterSetList").toString());
		configuration.setJrnLineCharsList(entry.getPropertyValue("jrnLineCharsList").toString());
		configuration.setMapCharacterSet( Boolean.parseBoolean(entry.getPropertyValue("mapCharacterSet").toString()));
		configuration.setRecBarCodeRotationList(entry.getPropertyValue("recBarCodeRotationList").toString());
		configuration.setRecBitmapRotationList(entry.getPropertyValue("recBitmapRotationList").toString());
		configuration.setRecLineCharsList(entry.getPropertyValue("recLineCharsList").toString());
		configuration.setSlpBarCodeRotationList(entry.getPropertyValue("slpBarCodeRotationList").toString());
		configuration.setSlpBitmapRotationList(entry.getPropertyValue("slpBitmapRotationList").toString());
		configuration.setSlpLineCharsList(entry.getPropertyValue("slpLineCharsList").toString());
		configuration.setFontTypefaceList(entry.getPropertyValue("fontTypefaceList").toString());
		// This key is read under the name as written, starting with a capital S, unlike the
		// lower-case keys around it; the cash drawer setup reads the same name, so one spelling
		// serves both.
		configuration.setStatusEventTimerSleep(Integer.parseInt(entry.getPropertyValue("StatusEventTimerSleep").toString()));
		configuration.setCharacterSet(Integer.parseInt(entry.getPropertyValue("characterSet").toString()));
		configuration.setJrnCurrentCartridge(Integer.parseInt(entry.getPropertyValue("jrnCurrentCartridge").toString()));
		configuration.setJrnLineChars(Integer.parseInt(entry.getPropertyValue("jrnLineChars").toString()));
		configuration.setJrnLineHeight(Integer.parseInt(entry.getPropertyValue("jrnLineHeight").toString()));
		configuration.setJrnLineHeightList(entry.getPropertyValue("jrnLineHeightList").toString());
		// Resolution and the per-station line settings that follow are each a separate integer
		// key; none of them is derived from another or checked against the lists read above.
		configuration.setResolution(Integer.parseInt(entry.getPropertyValue("resolution").toString()));
		configuration.setJrnLineSpacing(Integer.parseInt(entry.getPropertyValue("jrnLineSpacing").toString()));
		configuration.setJrnLineWidth(Integer.parseInt(entry.getPropertyValue("jrnLineWidth").toString()));
		configuration.setRecCurrentCartridge(Integer.parseInt(entry.getPropertyValue("recCurrentCartridge").toString()));
		configuration.setRecLineChars(Integer.parseInt(entry.getPropertyValue("recLineChars").toString()));
		configuration.setRecLineHeight(Integer.parseInt(entry.getPropertyValue("recLineHeight").toString()));
		configuration.setRecLineSpacing(Integer.parseInt(entry.getPropertyValue("recLineSpacing").toString()));
		configuration.setRecLinesToPaperCut(Integer.parseInt(entry.getPropertyValue("recLinesToPaperCut").toString()));
		configuration.setRecLineWidth(Integer.parseInt(entry.getPropertyValue("recLineWidth").toString()));
		configuration
				.setRecSidewaysMaxChars(Integer.parseInt(entry.getPropertyValue("recSidewaysMaxChars").toString()));
		configuration
				.setRecSidewaysMaxLines(Integer.parseInt(entry.getPropertyValue("recSidewaysMaxLines").toString()));
		configuration.setSlpCurrentCartridge(Integer.parseInt(entry.getPropertyValue("slpCurrentCartridge").toString()));
		configuration.setSlpLineChars(Integer.parseInt(entry.getPropertyValue("slpLineChars").toString()));
		configuration.setSlpLineHeight(Integer.parseInt(entry.getPropertyValue("slpLineHeight").toString()));
		configuration
				.setSlpLinesNearEndToEnd(Integer.parseInt(entry.getPropertyValue("slpLinesNearEndToEnd").toString()));
		configuration.setSlpLineSpacing(Integer.parseInt(entry.getPropertyValue("slpLineSpacing").toString()));
		configuration.setSlpLineWidth(Integer.parseInt(entry.getPropertyValue("slpLineWidth").toString()));
		configuration.setSlpMaxLines(Integer.parseInt(entry.getPropertyValue("slpMaxLines").toString()));
		configuration
				.setSlpSidewaysMaxChars(Integer.parseInt(entry.getPropertyValue("slpSidewaysMaxChars").toString()));
		configuration
				.setSlpSidewaysMaxLines(Integer.parseInt(entry.getPropertyValue("slpSidewaysMaxLines").toString()));
	}
	
	/**
	 * Fills a cash drawer bean: shared fields first, then the two status capability flags, the
	 * drawer-open escape sequence and the status event timer sleep value.
	 */
	private void setUpCashDrawerBean(CashDrawerBean configuration, JposEntry entry) {
		
		// Called first so the drawer bean also carries the fixed serial settings and shared
		// descriptions.
		this.setUpBean(configuration, entry);
		
		configuration.setCapStatus(Boolean.parseBoolean(entry.getPropertyValue("capStatus").toString()));
		configuration.setCapStatusMultiDrawerDetect(
				Boolean.parseBoolean(entry.getPropertyValue("capStatusMultiDrawerDetect").toString()));
		// The open sequence is stored as the entry's text without any conversion here, so whatever
		// form the entry uses is what the bean holds.
		configuration.setCashDrawerOpenEscapeSequence(entry.getPropertyValue("cashDrawerOpenEscapeSequence").toString());
		// Parsed with Integer.parseInt like the printer's value of the same key; a non-numeric
		// entry throws NumberFormatException out of createInstance.
		configuration.setStatusEventTimerSleep(Integer.parseInt(entry.getPropertyValue("StatusEventTimerSleep").toString()));
	}
}
