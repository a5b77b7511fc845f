package nts.infrastructure.device.escpos;
import java.io.IOException;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService113;

/**
 * JavaPOS 1.13 POS printer service that drives an ESC/POS printer. open() reads the capability
 * fields once from the PosPrinterBean configuration. setDeviceEnabled() resets the per-session
 * properties on each enable. Every byte written to sp is sent while holding sp's monitor, so one
 * command's bytes are never interleaved with another's.
 */
public class EscPosPrinterService extends POSDevice implements POSPrinterService113 {

	// Capabilities and parameters of 1.13
	private boolean							transactionMode;						// 属性：transaction的状态
	private int								capCharacterSet;						// 属性：支持コードセット
	private boolean							capConcurrentJrnRec;					// 属性：是否支持journal与receipt同时打印
	private boolean							capConcurrentJrnSlp;					// 属性：是否支持journal与slip同时打印
	private boolean							capConcurrentPageMode;					// 属性：是否支持多个workstation使用页模式
	private boolean							capConcurrentRecSlp;					// 属性：是否支持receipt与slip同时打印
	private boolean							capCoverSensor;							// 属性：是否支持Cover Sensor
	private boolean							capMapCharacterSet;						// 属性：是否支持Character Code Mapping
	private boolean							capTransaction;							// 属性：是否支持Transaction Printing
	// Journal capabilities
	private boolean							capJrnPresent;							// 属性：是否存在Journal
	private boolean							capJrn2Color;							// 属性：是否支持Journal的2色打印
	private boolean							capJrnBold;								// 属性：Journal是否可用强字体打印
	private boolean							capJrnDhigh;							// 属性：是否支持Journal的双高打印
	private boolean							capJrnDwide;							// 属性：是否支持Journal的双宽打印
	private boolean							capJrnDwideDhigh;						// 属性：是否支持Journal的双宽双高打印
	private boolean							capJrnEmptySensor;						// 属性：Journal是否存在empty探测
	private boolean							capJrnItalic;							// 属性：Journal是否可用斜体打印
	private boolean							capJrnNearEndSensor;					// 属性：Journal是否存在near end探测
	private boolean							capJrnUnderline;						// 属性：Journal是否可用下划线打印
	/**
	 * Stays 0 when no journal is present, because open() skips the configured value in that case.
	 * capJrnColor, and the receipt and slip sensor, color and ruled-line fields, follow the same
	 * rule.
	 */
	private int								capJrnCartridgeSensor;					// 属性：Journal的cartridge探测能力
	private int								capJrnColor;							// 属性：支持打印的颜色
	// Receipt capabilities
	private boolean							capRecPresent;							// 属性：是否存在Receipt
	private boolean							capRec2Color;							// 属性：是否支持Receipt的2色打印
	private boolean							capRecBarCode;							// 属性：是否支持Bar Code
	private boolean							capRecBitmap;							// 属性：是否支持Bitmap
	private boolean							capRecBold;								// 属性：Receipt是否可用强字体打印
	private boolean							capRecDhigh;							// 属性：是否支持Receipt的双高打印
	private boolean							capRecDwide;							// 属性：是否支持Receipt的双宽打印
	private boolean							capRecDwideDhigh;						// 属性：是否支持Receipt的双宽双高打印
	private boolean							capRecEmptySensor;						// 属性：Receipt是否存在empty探测
	private boolean							capRecItalic;							// 属性：Receipt是否可用斜体打印
	private boolean							capRecLeft90;							// 属性：是否支持左转90度打印
	private boolean							capRecNearEndSensor;					// 属性：Receipt是否存在near end探测
	private boolean							capRecPapercut;							// 属性：是否支持paper cut
	private boolean							capRecRight90;							// 属性：是否支持右转90度打印
	private boolean							capRecRotate180;						// 属性：是否支持180度旋转打印
	private boolean							capRecStamp;							// 属性：是否支持stamping
	private boolean							capRecUnderline;						// 属性：Receipt是否可用下划线打印
	private int								capRecCartridgeSensor;					// 属性：Receipt的cartridge探测能力
	private int								capRecColor;							// 属性：支持打印的颜色
	private int								capRecMarkFeed;							// 属性：Receipt的Mark feed能力
	private boolean							capRecPageMode;							// 属性：Receipt是否支持页模式
	private int								capRecRuledLine;						// 属性：Receipt的画线能力
	// Slip capabilities
	private boolean							capSlpPresent;							// 属性：是否存在Slip
	private boolean							capSlpFullslip;							// 属性：Slip是否是全页的
	private boolean							capSlp2Color;							// 属性：是否支持Slip的2色打印
	private boolean							capSlpBarCode;							// 属性：是否支持Bar Code
	private boolean							capSlpBitmap;							// 属性：是否支持Bitmap
	private boolean							capSlpBold;								// 属性：Slip是否可用强字体打印
	private boolean							capSlpDhigh;							// 属性：是否支持Slip的双高打印
	private boolean							capSlpDwide;							// 属性：是否支持Slip的双宽打印
	private boolean							capSlpDwideDhigh;						// 属性：是否支持Slip的双宽双高打印
	private boolean							capSlpEmptySensor;						// 属性：Slip是否存在empty探测
	private boolean							capSlpItalic;							// 属性：Slip是否可用斜体打印
	private boolean							capSlpLeft90;							// 属性：是否支持左转90度打印
	private boolean							capSlpNearEndSensor;					// 属性：Slip是否存在near end探测
	private boolean							capSlpRight90;							// 属性：是否支持右转90度打印
	private boolean							capSlpRotate180;						// 属性：是否支持180度旋转打印
	private boolean							capSlpUnderline;						// 属性：Slip是否可用下划线打印
	private boolean							capSlpBothSidesPrint;					// 属性：Slip是否支持both sides print
	private int								capSlpCartridgeSensor;					// 属性：Slip的cartridge探测能力
	private int								capSlpColor;							// 属性：支持打印的颜色
	private boolean							capSlpPageMode;							// 属性：Slip是否支持页模式
	private int								capSlpRuledLine;						// 属性：Slip的画线能力
	// Other
	private boolean							asyncMode;								// 属性：非同期方式
	private int								cartridgeNotify;						// 属性：cartridge变更行为
	private int								characterSet;							// 属性：印刷用コードセット
	private String							characterSetList;						// 属性：支持コードセット
	private String							fontTypefaceList;						// 属性：支持字库
	private boolean							flagWhenIdle;							// 属性：Flag When Idle模式
	private boolean							mapCharacterSet;						// 属性：是否允许Character Code Mapping
	/**
	 * Holds 0 from construction until the first enable sets it to PTR_MM_DOTS.
	 */
	private int								mapMode = 0;							// 属性：记录Map mode
	private int								pageModePrintDirection;					// 属性：页模式的print direction
	private int								pageModeStation;						// 属性：页模式可用的workstation
	private int								rotateSpecial;							// 属性：Rotate printing的特殊部分
	// Journal
	private int								jrnLineChars;							// 属性：横排时每行的字符数
	private String							jrnLineCharsList;						// 属性：横排时支持的字符数
	private int								jrnLineHeight;							// 属性：横排时每行的高度
	private int								jrnLineSpacing;							// 属性：横排时行间距
	private int								jrnLineWidth;							// 属性：横排时纸宽度
	protected int						jrnCartridgeState;						// 状态：记录Journal的cartridge状态
	protected int						jrnCurrentCartridge;					// 状态：现在的Journal cartridge
	// Receipt
	private int								recLineChars;							// 属性：横排时每行的字符数
	private String							recLineCharsList;						// 属性：横排时支持的字符数
	private int								recLineHeight;							// 属性：横排时每行的高度
	private int								recLineSpacing;							// 属性：横排时行间距
	private int								recLineWidth;							// 属性：横排时纸宽度
	private boolean							recLetterQuality;						// 属性：是否使用Letter Quality方式印刷
	/**
	 * Holds 0 unless the receipt supports left-90 or right-90 rotation. recSidewaysMaxLines
	 * follows the same rule.
	 */
	private int								recSidewaysMaxChars;					// 属性：sideways打印时每行最大字符数
	private int								recSidewaysMaxLines;					// 属性：sideways打印时最大行数
	private int								recLinesToPaperCut;						// 属性：距离切纸还有多少行
	private String							recBarCodeRotationList;					// 属性：Bar Code旋转的List
	private String							recBitmapRotationList;					// 属性：Bitmap旋转的List
	protected int							recCurrentCartridge;					// 状态：现在的Receipt cartridge
	// Slip
	private int								slpLineChars;							// 属性：横排时每行的字符数
	private String							slpLineCharsList;						// 属性：横排时支持的字符数
	private int								slpLineHeight;							// 属性：横排时每行的高度
	private int								slpLineSpacing;							// 属性：横排时行间距
	private int								slpLineWidth;							// 属性：横排时纸宽度
	private boolean							slpLetterQuality;						// 属性：是否使用Letter Quality方式印刷
	private int								slpSidewaysMaxChars;					// 属性：sideways打印时每行最大字符数
	private int								slpSidewaysMaxLines;					// 属性：sideways打印时最大行数
	/**
	 * Holds 0 for a full-slip device; only a partial slip takes the configured limit.
	 */
	private int								slpMaxLines;							// 属性：Slip可打印的最大行数
	private int								slpLinesNearEndToEnd;					// 属性：near end后，至end还可以印刷多少行
	private String							slpBarCodeRotationList;					// 属性：Bar Code旋转的List
	private String							slpBitmapRotationList;					// 属性：Bitmap旋转的List
	protected int							slpCurrentCartridge;					// 状态：现在的Slip cartridge

	/**
	 * Acts only on a change of state, so enabling an enabled device or disabling a disabled one
	 * sends nothing. Each enable resets the properties below from configuration, which discards
	 * values the application changed during the previous session.
	 */
	@Override
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// Enabling requires a claim and fails with 103 (JPOS_E_NOTCLAIMED). Disabling is allowed
		// even when the device is not claimed.
		if (!claimed && deviceEnabled)
			throw new JposException(103, "Device is not claimed");
		if (!this.deviceEnabled && deviceEnabled) {
			// Enabling the device processing goes here
			this.deviceEnabled = true;
			// Initialise ESC/POS printer
			synchronized (sp) {
				// ESC = 1 must come before ESC @. A deselected printer ignores incoming data other
				// than ESC =, so a reset sent first would be lost.
				try {
					// Select printer (ESC = 1)
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x3D);
					sp.putByte((byte) 1);
					// Initialize printer (ESC @)
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x40);
				} catch (IOException e) {
					// 111 is JPOS_E_FAILURE. The IOException is kept as the cause.
					throw new JposException(111, "Exception occured when sending data", e);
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
			// get the same reset at 178 and 198.
			this.setJrnLetterQuality(false);
			// Line metrics are reloaded from configuration, not kept from the last session.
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
			this.recLetterQuality = false;
			this.recLineChars = ((PosPrinterBean) configuration).getRecLineChars();
			this.recLineHeight = ((PosPrinterBean) configuration).getRecLineHeight();
			this.recLineSpacing = ((PosPrinterBean) configuration).getRecLineSpacing();
			this.recLinesToPaperCut = ((PosPrinterBean) configuration).getRecLinesToPaperCut();
			this.recLineWidth = ((PosPrinterBean) configuration).getRecLineWidth();
			// Sideways limits only make sense when the station can rotate. With neither left-90
			// nor right-90 support, both limits report 0.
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
			// A full-slip device reports 0 for the maximum line count. Only a partial slip uses
			// the configured value.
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
				this.jrnCartridgeState = POSPrinterConst.PTR_CART_EMPTY;
			}

			/********************************************************************************
			 * Initial Event Thread
			 ********************************************************************************/
			// Create the thread to co-ordinate the reception of events from the serial port
			try {
				// A new DeviceServiceThread is created on every disabled-to-enabled change,
				// replacing the earlier eventThread reference. It runs after all properties are
				// set.
				eventThread = new DeviceServiceThread(sp, this);
			} catch (IOException e) {
				throw new JposException(111, "Exception occured when sending data", e);
			}
		}
		else if (this.deviceEnabled && !deviceEnabled) {
			// Disabling the device processing goes here
			synchronized (sp) {
				// ESC = 0 deselects the printer, so it ignores further data until ESC = 1 is sent
				// again. deviceEnabled is cleared only after these bytes are sent; if sending
				// fails, the exception leaves the device enabled.
				try {
					// Deselect printer (ESC = 0)
					sp.putByte((byte) 0x1B);
					sp.putByte((byte) 0x3D);
					sp.putByte((byte) 0);
				} catch (IOException e) {
					throw new JposException(111, "Exception occured when sending data", e);
				}
			}
			this.deviceEnabled = false;
		}
	}
	
	public void checkHealth(int level) throws JposException {
		if (level == 2 && level == 1 && level == 3) {
			if (level == 2 && level == 1) {
				throw new JposException(111, "Interactive Test is not supported!");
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
						throw new JposException(111, "Exception occured when sending data", e);
					}
				}
			}
		}
		else {
			throw new JposException(106, "Param level is not not supported!");
		}
	}

	/**
	 * Every command is rejected with 111, whatever the command number or data.
	 */
	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw new JposException(111, "DirectIO is not supported!");
	}

	/**
	 * super.open() runs first, and all reads of configuration below come after it. Capabilities
	 * are set once per open and are not reread on enable.
	 */
	@Override
	public void open(String logicalName, EventCallbacks cb) throws JposException {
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
		this.capMapCharacterSet = ((PosPrinterBean) configuration).getMapCharacterSet();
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
		// Must stay before the checks at 311 and 315, which read capJrnPresent to choose between 0
		// and the configured value. Moving it below them would gate them on a stale value.
		this.capJrnPresent = ((PosPrinterBean) configuration).getCapJrnPresent();
		this.capJrnUnderline = ((PosPrinterBean) configuration).getCapJrnUnderline();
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
		// Must stay before the checks at 339, 343 and 347, which depend on capRecPresent.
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
		// Must stay before the checks at 370, 374 and 378, which depend on capSlpPresent.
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
	 * Intentionally empty; nothing is released here.
	 */
	public void deleteInstance() throws JposException {

	}
	
	public int getCapRecRuledLine() throws JposException {
		return capRecRuledLine;
	}

	public int getCapSlpRuledLine() throws JposException {
		return capSlpRuledLine;
	}

	/**
	 * compareStatus(station) runs first, so a station-state failure is reported before the
	 * not-supported 111.
	 */
	public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle,
			int lineColor) throws JposException {
		compareStatus(station);
		throw new JposException(111, "Draw Ruled Line is not supported!");
	}

	/**
	 * Sends ESC @ alone and does not select the printer with ESC = 1 first, unlike the enable
	 * path.
	 */
	private void escInit() {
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

}
