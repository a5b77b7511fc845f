/*
 * Holds a large set of printer property values in private fields, each reached through a get and
 * set pair, on top of whatever POSDeviceBean supplies. The values fall into a few groups:
 * cap-prefixed fields, mostly boolean with some int, and per-group settings and state fields under
 * the Jrn, Rec and Slp prefixes, plus shared fields for error details, character sets and page
 * mode. Each setter stores its argument unchanged, and each getter returns the stored field with
 * no computation. No field is derived from another and no setter checks or updates a related
 * field, so callers must keep paired values consistent themselves. Every field starts at the Java
 * default (false, 0 or null) except pageModePrintArea.
 */
package nts.infrastructure.device.escpos;

/**
 * No constructor is declared, so the compiler's implicit no-arg constructor only calls super().
 * Creating this bean therefore needs POSDeviceBean to have an accessible no-arg constructor. No
 * method is synchronized and no field is volatile, so a value set on one thread is not guaranteed
 * visible to another without the caller's own locking.
 */
public class PosPrinterBean extends POSDeviceBean {

    /**
     * Returns the stored String reference as is, with no parsing or splitting of its content. It
     * is null until setJrnLineHeightList is first called, because the field has no initializer.
     */
    public String getJrnLineHeightList() {
        return this.jrnLineHeightList;
    }

    /**
     * Any value is accepted and stored without checking: null, an empty string and a malformed
     * list are all kept as given. Whatever later reads the list has to cope with each of these
     * cases.
     */
    public void setJrnLineHeightList(String list) {
        this.jrnLineHeightList = list;
    }

    public String getSlpLineHeightList() {
        return this.slpLineHeightList;
    }

    public void setSlpLineHeightList(String list) {
        this.slpLineHeightList = list;
    }

    public String getRecLineHeightList() {
        return this.recLineHeightList;
    }

    public void setRecLineHeightList(String list) {
        this.recLineHeightList = list;
    }

    /**
     * The sleep value is a plain int with no unit or range enforced here. Zero and negative values
     * are stored and returned like any other number.
     */
    public int getStatusEventTimerSleep() {
        return this.statusEventTimerSleep;
    }

    public void setStatusEventTimerSleep(int sleepTime) {
        this.statusEventTimerSleep = sleepTime;
    }

    public int getCapCharacterSet() {
        return this.capCharacterSet;
    }

    /**
     * The parameter is named characterSet, which shadows the field of the same name inside this
     * method. The assignment therefore copies the argument into capCharacterSet and leaves the
     * characterSet field untouched. Renaming the parameter would not change behaviour, but
     * assigning to characterSet without this would only reassign the parameter and lose the value.
     */
    public void setCapCharacterSet(int characterSet) {
        this.capCharacterSet = characterSet;
    }

    /**
     * Boolean properties use a get prefix rather than is. The JavaBeans Introspector accepts getX
     * for boolean properties too, so tools that use introspection still see capConcurrentJrnRec as
     * a readable and writable property.
     */
    public boolean getCapConcurrentJrnRec() {
        return this.capConcurrentJrnRec;
    }

    public void setCapConcurrentJrnRec(boolean capConcurrentJrnRec) {
        this.capConcurrentJrnRec = capConcurrentJrnRec;
    }

    public boolean getCapConcurrentJrnSlp() {
        return this.capConcurrentJrnSlp;
    }

    public void setCapConcurrentJrnSlp(boolean capConcurrentJrnSlp) {
        this.capConcurrentJrnSlp = capConcurrentJrnSlp;
    }

    public boolean getCapConcurrentPageMode() {
        return this.capConcurrentPageMode;
    }

    public void setCapConcurrentPageMode(boolean capConcurrentPageMode) {
        this.capConcurrentPageMode = capConcurrentPageMode;
    }

    public boolean getCapConcurrentRecSlp() {
        return this.capConcurrentRecSlp;
    }

    public void setCapConcurrentRecSlp(boolean capConcurrentRecSlp) {
        this.capConcurrentRecSlp = capConcurrentRecSlp;
    }

    public boolean getCapCoverSensor() {
        return this.capCoverSensor;
    }

    public void setCapCoverSensor(boolean capCoverSensor) {
        this.capCoverSensor = capCoverSensor;
    }

    /**
     * capMapCharacterSet and mapCharacterSet are separate fields. Setting mapCharacterSet to true
     * does not check this capability flag, and clearing this flag does not reset mapCharacterSet.
     */
    public boolean getCapMapCharacterSet() {
        return this.capMapCharacterSet;
    }

    public void setCapMapCharacterSet(boolean capMapCharacterSet) {
        this.capMapCharacterSet = capMapCharacterSet;
    }

    public boolean getCapTransaction() {
        return this.capTransaction;
    }

    public void setCapTransaction(boolean capTransaction) {
        this.capTransaction = capTransaction;
    }

    /**
     * capJrnPresent is independent of every other capJrn field. Setting it to false leaves flags
     * such as capJrnBold or capJrnItalic at their current values, so readers that care must test
     * this flag first.
     */
    public boolean getCapJrnPresent() {
        return this.capJrnPresent;
    }

    public void setCapJrnPresent(boolean capJrnPresent) {
        this.capJrnPresent = capJrnPresent;
    }

    public boolean getCapJrn2Color() {
        return this.capJrn2Color;
    }

    public void setCapJrn2Color(boolean capJrn2Color) {
        this.capJrn2Color = capJrn2Color;
    }

    public boolean getCapJrnBold() {
        return this.capJrnBold;
    }

    public void setCapJrnBold(boolean capJrnBold) {
        this.capJrnBold = capJrnBold;
    }

    public boolean getCapJrnDhigh() {
        return this.capJrnDhigh;
    }

    public void setCapJrnDhigh(boolean capJrnDhigh) {
        this.capJrnDhigh = capJrnDhigh;
    }

    public boolean getCapJrnDwide() {
        return this.capJrnDwide;
    }

    public void setCapJrnDwide(boolean capJrnDwide) {
        this.capJrnDwide = capJrnDwide;
    }

    public boolean getCapJrnDwideDhigh() {
        return this.capJrnDwideDhigh;
    }

    public void setCapJrnDwideDhigh(boolean capJrnDwideDhigh) {
        this.capJrnDwideDhigh = capJrnDwideDhigh;
    }

    public boolean getCapJrnEmptySensor() {
        return this.capJrnEmptySensor;
    }

    public void setCapJrnEmptySensor(boolean capJrnEmptySensor) {
        this.capJrnEmptySensor = capJrnEmptySensor;
    }

    public boolean getCapJrnItalic() {
        return this.capJrnItalic;
    }

    public void setCapJrnItalic(boolean capJrnItalic) {
        this.capJrnItalic = capJrnItalic;
    }

    public boolean getCapJrnNearEndSensor() {
        return this.capJrnNearEndSensor;
    }

    public void setCapJrnNearEndSensor(boolean capJrnNearEndSensor) {
        this.capJrnNearEndSensor = capJrnNearEndSensor;
    }

    public boolean getCapJrnUnderline() {
        return this.capJrnUnderline;
    }

    public void setCapJrnUnderline(boolean capJrnUnderline) {
        this.capJrnUnderline = capJrnUnderline;
    }

    /**
     * Unlike the boolean EmptySensor and NearEndSensor flags, this cartridge sensor value is an
     * int. Its bits or codes are not interpreted anywhere in this class.
     */
    public int getCapJrnCartridgeSensor() {
        return this.capJrnCartridgeSensor;
    }

    public void setCapJrnCartridgeSensor(int capJrnCartridgeSensor) {
        this.capJrnCartridgeSensor = capJrnCartridgeSensor;
    }

    /**
     * capJrnColor is an int, while capJrn2Color is a separate boolean. Neither setter updates the
     * other, so the two can disagree if callers do not set both.
     */
    public int getCapJrnColor() {
        return this.capJrnColor;
    }

    public void setCapJrnColor(int capJrnColor) {
        this.capJrnColor = capJrnColor;
    }

    public boolean getCapRecPresent() {
        return this.capRecPresent;
    }

    public void setCapRecPresent(boolean capRecPresent) {
        this.capRecPresent = capRecPresent;
    }

    public boolean getCapRec2Color() {
        return this.capRec2Color;
    }

    public void setCapRec2Color(boolean capRec2Color) {
        this.capRec2Color = capRec2Color;
    }

    public boolean getCapRecBarCode() {
        return this.capRecBarCode;
    }

    public void setCapRecBarCode(boolean capRecBarCode) {
        this.capRecBarCode = capRecBarCode;
    }

    public boolean getCapRecBitmap() {
        return this.capRecBitmap;
    }

    public void setCapRecBitmap(boolean capRecBitmap) {
        this.capRecBitmap = capRecBitmap;
    }

    public boolean getCapRecBold() {
        return this.capRecBold;
    }

    public void setCapRecBold(boolean capRecBold) {
        this.capRecBold = capRecBold;
    }

    public boolean getCapRecDhigh() {
        return this.capRecDhigh;
    }

    public void setCapRecDhigh(boolean capRecDhigh) {
        this.capRecDhigh = capRecDhigh;
    }

    public boolean getCapRecDwide() {
        return this.capRecDwide;
    }

    public void setCapRecDwide(boolean capRecDwide) {
        this.capRecDwide = capRecDwide;
    }

    public boolean getCapRecDwideDhigh() {
        return this.capRecDwideDhigh;
    }

    public void setCapRecDwideDhigh(boolean capRecDwideDhigh) {
        this.capRecDwideDhigh = capRecDwideDhigh;
    }

    public boolean getCapRecEmptySensor() {
        return this.capRecEmptySensor;
    }

    public void setCapRecEmptySensor(boolean capRecEmptySensor) {
        this.capRecEmptySensor = capRecEmptySensor;
    }

    public boolean getCapRecItalic() {
        return this.capRecItalic;
    }

    public void setCapRecItalic(boolean capRecItalic) {
        this.capRecItalic = capRecItalic;
    }

    public boolean getCapRecLeft90() {
        return this.capRecLeft90;
    }

    public void setCapRecLeft90(boolean capRecLeft90) {
        this.capRecLeft90 = capRecLeft90;
    }

    public boolean getCapRecNearEndSensor() {
        return this.capRecNearEndSensor;
    }

    public void setCapRecNearEndSensor(boolean capRecNearEndSensor) {
        this.capRecNearEndSensor = capRecNearEndSensor;
    }

    /**
     * This boolean flag is not linked to recLinesToPaperCut. A nonzero line count can be stored
     * even while this flag is false.
     */
    public boolean getCapRecPapercut() {
        return this.capRecPapercut;
    }

    public void setCapRecPapercut(boolean capRecPapercut) {
        this.capRecPapercut = capRecPapercut;
    }

    public boolean getCapRecRight90() {
        return this.capRecRight90;
    }

    public void setCapRecRight90(boolean capRecRight90) {
        this.capRecRight90 = capRecRight90;
    }

    public boolean getCapRecRotate180() {
        return this.capRecRotate180;
    }

    public void setCapRecRotate180(boolean capRecRotate180) {
        this.capRecRotate180 = capRecRotate180;
    }

    public boolean getCapRecStamp() {
        return this.capRecStamp;
    }

    public void setCapRecStamp(boolean capRecStamp) {
        this.capRecStamp = capRecStamp;
    }

    public boolean getCapRecUnderline() {
        return this.capRecUnderline;
    }

    public void setCapRecUnderline(boolean capRecUnderline) {
        this.capRecUnderline = capRecUnderline;
    }

    public int getCapRecCartridgeSensor() {
        return this.capRecCartridgeSensor;
    }

    public void setCapRecCartridgeSensor(int capRecCartridgeSensor) {
        this.capRecCartridgeSensor = capRecCartridgeSensor;
    }

    public int getCapRecColor() {
        return this.capRecColor;
    }

    public void setCapRecColor(int capRecColor) {
        this.capRecColor = capRecColor;
    }

    /**
     * The mark feed capability is stored as an int, not a boolean like most cap fields. Zero is
     * simply the Java default until it is set.
     */
    public int getCapRecMarkFeed() {
        return this.capRecMarkFeed;
    }

    public void setCapRecMarkFeed(int capRecMarkFeed) {
        this.capRecMarkFeed = capRecMarkFeed;
    }

    /**
     * capRecPageMode, capSlpPageMode and capConcurrentPageMode are stored separately from the
     * shared pageMode fields further down. Nothing here stops page mode values from being set
     * while these flags are false.
     */
    public boolean getCapRecPageMode() {
        return this.capRecPageMode;
    }

    public void setCapRecPageMode(boolean capRecPageMode) {
        this.capRecPageMode = capRecPageMode;
    }

    public int getCapRecRuledLine() {
        return this.capRecRuledLine;
    }

    public void setCapRecRuledLine(int capRecRuledLine) {
        this.capRecRuledLine = capRecRuledLine;
    }

    /**
     * capSlpPresent does not gate any other capSlp field in this class. Each of those fields keeps
     * its own value regardless of this flag.
     */
    public boolean getCapSlpPresent() {
        return this.capSlpPresent;
    }

    public void setCapSlpPresent(boolean capSlpPresent) {
        this.capSlpPresent = capSlpPresent;
    }

    public boolean getCapSlpFullslip() {
        return this.capSlpFullslip;
    }

    public void setCapSlpFullslip(boolean capSlpFullslip) {
        this.capSlpFullslip = capSlpFullslip;
    }

    public boolean getCapSlp2Color() {
        return this.capSlp2Color;
    }

    public void setCapSlp2Color(boolean capSlp2Color) {
        this.capSlp2Color = capSlp2Color;
    }

    public boolean getCapSlpBarCode() {
        return this.capSlpBarCode;
    }

    public void setCapSlpBarCode(boolean capSlpBarCode) {
        this.capSlpBarCode = capSlpBarCode;
    }

    public boolean getCapSlpBitmap() {
        return this.capSlpBitmap;
    }

    public void setCapSlpBitmap(boolean capSlpBitmap) {
        this.capSlpBitmap = capSlpBitmap;
    }

    public boolean getCapSlpBold() {
        return this.capSlpBold;
    }

    public void setCapSlpBold(boolean capSlpBold) {
        this.capSlpBold = capSlpBold;
    }

    public boolean getCapSlpDhigh() {
        return this.capSlpDhigh;
    }

    public void setCapSlpDhigh(boolean capSlpDhigh) {
        this.capSlpDhigh = capSlpDhigh;
    }

    public boolean getCapSlpDwide() {
        return this.capSlpDwide;
    }

    public void setCapSlpDwide(boolean capSlpDwide) {
        this.capSlpDwide = capSlpDwide;
    }

    public boolean getCapSlpDwideDhigh() {
        return this.capSlpDwideDhigh;
    }

    public void setCapSlpDwideDhigh(boolean capSlpDwideDhigh) {
        this.capSlpDwideDhigh = capSlpDwideDhigh;
    }

    public boolean getCapSlpEmptySensor() {
        return this.capSlpEmptySensor;
    }

    public void setCapSlpEmptySensor(boolean capSlpEmptySensor) {
        this.capSlpEmptySensor = capSlpEmptySensor;
    }

    public boolean getCapSlpItalic() {
        return this.capSlpItalic;
    }

    public void setCapSlpItalic(boolean capSlpItalic) {
        this.capSlpItalic = capSlpItalic;
    }

    public boolean getCapSlpLeft90() {
        return this.capSlpLeft90;
    }

    public void setCapSlpLeft90(boolean capSlpLeft90) {
        this.capSlpLeft90 = capSlpLeft90;
    }

    public boolean getCapSlpNearEndSensor() {
        return this.capSlpNearEndSensor;
    }

    public void setCapSlpNearEndSensor(boolean capSlpNearEndSensor) {
        this.capSlpNearEndSensor = capSlpNearEndSensor;
    }

    public boolean getCapSlpRight90() {
        return this.capSlpRight90;
    }

    public void setCapSlpRight90(boolean capSlpRight90) {
        this.capSlpRight90 = capSlpRight90;
    }

    public boolean getCapSlpRotate180() {
        return this.capSlpRotate180;
    }

    public void setCapSlpRotate180(boolean capSlpRotate180) {
        this.capSlpRotate180 = capSlpRotate180;
    }

    public boolean getCapSlpUnderline() {
        return this.capSlpUnderline;
    }

    public void setCapSlpUnderline(boolean capSlpUnderline) {
        this.capSlpUnderline = capSlpUnderline;
    }

    /**
     * The both-sides capability is a boolean, while the current side is held in slpPrintSide as an
     * int. Neither setter checks or changes the other.
     */
    public boolean getCapSlpBothSidesPrint() {
        return this.capSlpBothSidesPrint;
    }

    public void setCapSlpBothSidesPrint(boolean capSlpBothSidesPrint) {
        this.capSlpBothSidesPrint = capSlpBothSidesPrint;
    }

    public int getCapSlpCartridgeSensor() {
        return this.capSlpCartridgeSensor;
    }

    public void setCapSlpCartridgeSensor(int capSlpCartridgeSensor) {
        this.capSlpCartridgeSensor = capSlpCartridgeSensor;
    }

    public int getCapSlpColor() {
        return this.capSlpColor;
    }

    public void setCapSlpColor(int capSlpColor) {
        this.capSlpColor = capSlpColor;
    }

    public boolean getCapSlpPageMode() {
        return this.capSlpPageMode;
    }

    public void setCapSlpPageMode(boolean capSlpPageMode) {
        this.capSlpPageMode = capSlpPageMode;
    }

    public int getCapSlpRuledLine() {
        return this.capSlpRuledLine;
    }

    public void setCapSlpRuledLine(int capSlpRuledLine) {
        this.capSlpRuledLine = capSlpRuledLine;
    }

    /**
     * Only the flag value is kept here. Nothing in this class reads asyncMode, so whatever
     * behaviour depends on it lives in the code that consults the getter.
     */
    public boolean getAsyncMode() {
        return this.asyncMode;
    }

    public void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }

    /**
     * cartridgeNotify is a stored int with no link to the Jrn, Rec or Slp cartridge state fields.
     * Changing it does not reset or recompute them.
     */
    public int getCartridgeNotify() {
        return this.cartridgeNotify;
    }

    public void setCartridgeNotify(int cartridgeNotify) {
        this.cartridgeNotify = cartridgeNotify;
    }

    /**
     * characterSet is not validated against characterSetList. A value can be stored that does not
     * appear in the list string, and the list itself is never parsed here.
     */
    public int getCharacterSet() {
        return this.characterSet;
    }

    public void setCharacterSet(int characterSet) {
        this.characterSet = characterSet;
    }

    public String getCharacterSetList() {
        return this.characterSetList;
    }

    public void setCharacterSetList(String characterSetList) {
        this.characterSetList = characterSetList;
    }

    /**
     * coverOpen is settable even when capCoverSensor is false. The two booleans are independent,
     * so code reading coverOpen may want to consult the capability first.
     */
    public boolean getCoverOpen() {
        return this.coverOpen;
    }

    public void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
    }

    /**
     * errorLevel, errorStation and errorString are three independent fields with separate setters.
     * Updating one error detail does not clear the others, so a caller recording a new error
     * should set all three together. Readers on another thread could also see a mix of old and new
     * values.
     */
    public int getErrorLevel() {
        return this.errorLevel;
    }

    public void setErrorLevel(int errorLevel) {
        this.errorLevel = errorLevel;
    }

    public int getErrorStation() {
        return this.errorStation;
    }

    public void setErrorStation(int errorStation) {
        this.errorStation = errorStation;
    }

    /**
     * Returns null until setErrorString is first called, since the field has no initializer.
     * Callers that print or compare it should handle that case.
     */
    public String getErrorString() {
        return this.errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * The typeface list is kept as one String and is not split or checked. It is null by default.
     */
    public String getFontTypefaceList() {
        return this.fontTypefaceList;
    }

    public void setFontTypefaceList(String list) {
        this.fontTypefaceList = list;
    }

    /**
     * flagWhenIdle is only stored here. Nothing in this class clears it after it has been read or
     * acted on.
     */
    public boolean getFlagWhenIdle() {
        return this.flagWhenIdle;
    }

    public void setFlagWhenIdle(boolean flagWhenIdle) {
        this.flagWhenIdle = flagWhenIdle;
    }

    public boolean getMapCharacterSet() {
        return this.mapCharacterSet;
    }

    public void setMapCharacterSet(boolean mapCharacterSet) {
        this.mapCharacterSet = mapCharacterSet;
    }

    /**
     * mapMode is a plain int with no range check, and it defaults to zero. The units it implies
     * for other values are not applied anywhere in this class.
     */
    public int getMapMode() {
        return this.mapMode;
    }

    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }

    /**
     * pageModeArea starts as null, unlike pageModePrintArea, which starts as "0,0,0,0". Code
     * reading both must handle a null area alongside a non-null print area.
     */
    public String getPageModeArea() {
        return this.pageModeArea;
    }

    public void setPageModeArea(String pageModeArea) {
        this.pageModeArea = pageModeArea;
    }

    /**
     * The descriptor is an int stored as given. No bits are decoded and there is no check against
     * the page mode capability flags.
     */
    public int getPageModeDescriptor() {
        return this.pageModeDescriptor;
    }

    public void setPageModeDescriptor(int pageModeDescriptor) {
        this.pageModeDescriptor = pageModeDescriptor;
    }

    /**
     * The horizontal and vertical positions are separate ints with no bounds check against
     * pageModeArea or pageModePrintArea. Negative or out-of-area values are kept unchanged.
     */
    public int getPageModeHorizontalPosition() {
        return this.pageModeHorizontalPosition;
    }

    public void setPageModeHorizontalPosition(int pageModeHorizontalPosition) {
        this.pageModeHorizontalPosition = pageModeHorizontalPosition;
    }

    /**
     * Before any call to setPageModePrintArea, this returns "0,0,0,0" from the field initializer.
     * After setPageModePrintArea(null) it returns null, because the setter does not restore the
     * default.
     */
    public String getPageModePrintArea() {
        return this.pageModePrintArea;
    }

    public void setPageModePrintArea(String pageModePrintArea) {
        this.pageModePrintArea = pageModePrintArea;
    }

    public int getPageModePrintDirection() {
        return this.pageModePrintDirection;
    }

    public void setPageModePrintDirection(int pageModePrintDirection) {
        this.pageModePrintDirection = pageModePrintDirection;
    }

    /**
     * pageModeStation is one int shared by all groups. Nothing ties it to capRecPageMode or
     * capSlpPageMode, so it can name a value for which page mode was never flagged.
     */
    public int getPageModeStation() {
        return this.pageModeStation;
    }

    public void setPageModeStation(int pageModeStation) {
        this.pageModeStation = pageModeStation;
    }

    public int getPageModeVerticalPosition() {
        return this.pageModeVerticalPosition;
    }

    public void setPageModeVerticalPosition(int pageModeVerticalPosition) {
        this.pageModeVerticalPosition = pageModeVerticalPosition;
    }

    /**
     * rotateSpecial is stored as a raw int. It is not compared with the Rec or Slp rotation
     * capability flags or with the rotation lists.
     */
    public int getRotateSpecial() {
        return this.rotateSpecial;
    }

    public void setRotateSpecial(int rotateSpecial) {
        this.rotateSpecial = rotateSpecial;
    }

    /**
     * jrnLineChars is not checked against jrnLineCharsList. The same holds for the matching Rec
     * and Slp pairs, so a caller choosing a value from the list must validate it itself.
     */
    public int getJrnLineChars() {
        return this.jrnLineChars;
    }

    public void setJrnLineChars(int jrnLineChars) {
        this.jrnLineChars = jrnLineChars;
    }

    public String getJrnLineCharsList() {
        return this.jrnLineCharsList;
    }

    public void setJrnLineCharsList(String jrnLineCharsList) {
        this.jrnLineCharsList = jrnLineCharsList;
    }

    /**
     * The current height is an int, while the allowed heights live in the String
     * jrnLineHeightList. The setter does not consult the list.
     */
    public int getJrnLineHeight() {
        return this.jrnLineHeight;
    }

    public void setJrnLineHeight(int jrnLineHeight) {
        this.jrnLineHeight = jrnLineHeight;
    }

    public int getJrnLineSpacing() {
        return this.jrnLineSpacing;
    }

    public void setJrnLineSpacing(int jrnLineSpacing) {
        this.jrnLineSpacing = jrnLineSpacing;
    }

    public int getJrnLineWidth() {
        return this.jrnLineWidth;
    }

    public void setJrnLineWidth(int jrnLineWidth) {
        this.jrnLineWidth = jrnLineWidth;
    }

    public boolean getJrnLetterQuality() {
        return this.jrnLetterQuality;
    }

    public void setJrnLetterQuality(boolean jrnLetterQuality) {
        this.jrnLetterQuality = jrnLetterQuality;
    }

    /**
     * jrnEmpty and jrnNearEnd are stored separately, so any combination is possible. For example,
     * both can be true, or jrnEmpty can be true while jrnNearEnd is still false.
     */
    public boolean getJrnEmpty() {
        return this.jrnEmpty;
    }

    public void setJrnEmpty(boolean jrnEmpty) {
        this.jrnEmpty = jrnEmpty;
    }

    public boolean getJrnNearEnd() {
        return this.jrnNearEnd;
    }

    public void setJrnNearEnd(boolean jrnNearEnd) {
        this.jrnNearEnd = jrnNearEnd;
    }

    /**
     * The cartridge state and the current cartridge are two independent ints for this group.
     * Setting one leaves the other unchanged.
     */
    public int getJrnCartridgeState() {
        return this.jrnCartridgeState;
    }

    public void setJrnCartridgeState(int jrnCartridgeState) {
        this.jrnCartridgeState = jrnCartridgeState;
    }

    public int getJrnCurrentCartridge() {
        return this.jrnCurrentCartridge;
    }

    public void setJrnCurrentCartridge(int jrnCurrentCartridge) {
        this.jrnCurrentCartridge = jrnCurrentCartridge;
    }

    public int getRecLineChars() {
        return this.recLineChars;
    }

    public void setRecLineChars(int recLineChars) {
        this.recLineChars = recLineChars;
    }

    public String getRecLineCharsList() {
        return this.recLineCharsList;
    }

    public void setRecLineCharsList(String recLineCharsList) {
        this.recLineCharsList = recLineCharsList;
    }

    public int getRecLineHeight() {
        return this.recLineHeight;
    }

    public void setRecLineHeight(int recLineHeight) {
        this.recLineHeight = recLineHeight;
    }

    public int getRecLineSpacing() {
        return this.recLineSpacing;
    }

    public void setRecLineSpacing(int recLineSpacing) {
        this.recLineSpacing = recLineSpacing;
    }

    public int getRecLineWidth() {
        return this.recLineWidth;
    }

    public void setRecLineWidth(int recLineWidth) {
        this.recLineWidth = recLineWidth;
    }

    public boolean getRecLetterQuality() {
        return this.recLetterQuality;
    }

    public void setRecLetterQuality(boolean recLetterQuality) {
        this.recLetterQuality = recLetterQuality;
    }

    public boolean getRecEmpty() {
        return this.recEmpty;
    }

    public void setRecEmpty(boolean recEmpty) {
        this.recEmpty = recEmpty;
    }

    public boolean getRecNearEnd() {
        return this.recNearEnd;
    }

    public void setRecNearEnd(boolean recNearEnd) {
        this.recNearEnd = recNearEnd;
    }

    /**
     * The sideways limits for Rec are plain ints. They are not computed from recLineChars,
     * recLineHeight or any rotation value in this class.
     */
    public int getRecSidewaysMaxLines() {
        return this.recSidewaysMaxLines;
    }

    public void setRecSidewaysMaxLines(int recSidewaysMaxLines) {
        this.recSidewaysMaxLines = recSidewaysMaxLines;
    }

    public int getRecSidewaysMaxChars() {
        return this.recSidewaysMaxChars;
    }

    public void setRecSidewaysMaxChars(int recSidewaysMaxChars) {
        this.recSidewaysMaxChars = recSidewaysMaxChars;
    }

    /**
     * recLinesToPaperCut is stored as given. Zero is the default, and negative values are not
     * rejected.
     */
    public int getRecLinesToPaperCut() {
        return this.recLinesToPaperCut;
    }

    public void setRecLinesToPaperCut(int recLinesToPaperCut) {
        this.recLinesToPaperCut = recLinesToPaperCut;
    }

    /**
     * The barcode and bitmap rotation lists are separate Strings for Rec and again for Slp. Each
     * defaults to null, and none is parsed here.
     */
    public String getRecBarCodeRotationList() {
        return this.recBarCodeRotationList;
    }

    public void setRecBarCodeRotationList(String recBarCodeRotationList) {
        this.recBarCodeRotationList = recBarCodeRotationList;
    }

    public String getRecBitmapRotationList() {
        return this.recBitmapRotationList;
    }

    public void setRecBitmapRotationList(String recBitmapRotationList) {
        this.recBitmapRotationList = recBitmapRotationList;
    }

    public int getRecCartridgeState() {
        return this.recCartridgeState;
    }

    public void setRecCartridgeState(int recCartridgeState) {
        this.recCartridgeState = recCartridgeState;
    }

    public int getRecCurrentCartridge() {
        return this.recCurrentCartridge;
    }

    public void setRecCurrentCartridge(int recCurrentCartridge) {
        this.recCurrentCartridge = recCurrentCartridge;
    }

    public int getSlpLineChars() {
        return this.slpLineChars;
    }

    public void setSlpLineChars(int slpLineChars) {
        this.slpLineChars = slpLineChars;
    }

    public String getSlpLineCharsList() {
        return this.slpLineCharsList;
    }

    public void setSlpLineCharsList(String slpLineCharsList) {
        this.slpLineCharsList = slpLineCharsList;
    }

    public int getSlpLineHeight() {
        return this.slpLineHeight;
    }

    public void setSlpLineHeight(int slpLineHeight) {
        this.slpLineHeight = slpLineHeight;
    }

    public int getSlpLineSpacing() {
        return this.slpLineSpacing;
    }

    public void setSlpLineSpacing(int slpLineSpacing) {
        this.slpLineSpacing = slpLineSpacing;
    }

    public int getSlpLineWidth() {
        return this.slpLineWidth;
    }

    public void setSlpLineWidth(int slpLineWidth) {
        this.slpLineWidth = slpLineWidth;
    }

    public boolean getSlpLetterQuality() {
        return this.slpLetterQuality;
    }

    public void setSlpLetterQuality(boolean slpLetterQuality) {
        this.slpLetterQuality = slpLetterQuality;
    }

    public boolean getSlpEmpty() {
        return this.slpEmpty;
    }

    public void setSlpEmpty(boolean slpEmpty) {
        this.slpEmpty = slpEmpty;
    }

    public boolean getSlpNearEnd() {
        return this.slpNearEnd;
    }

    public void setSlpNearEnd(boolean slpNearEnd) {
        this.slpNearEnd = slpNearEnd;
    }

    public int getSlpSidewaysMaxLines() {
        return this.slpSidewaysMaxLines;
    }

    public void setSlpSidewaysMaxLines(int slpSidewaysMaxLines) {
        this.slpSidewaysMaxLines = slpSidewaysMaxLines;
    }

    public int getSlpSidewaysMaxChars() {
        return this.slpSidewaysMaxChars;
    }

    public void setSlpSidewaysMaxChars(int slpSidewaysMaxChars) {
        this.slpSidewaysMaxChars = slpSidewaysMaxChars;
    }

    /**
     * slpMaxLines is independent of slpLinesNearEndToEnd and slpNearEnd. No setter derives one of
     * these from another.
     */
    public int getSlpMaxLines() {
        return this.slpMaxLines;
    }

    public void setSlpMaxLines(int slpMaxLines) {
        this.slpMaxLines = slpMaxLines;
    }

    /**
     * A plain int with no relation enforced to slpMaxLines. For example, it can be stored larger
     * than slpMaxLines.
     */
    public int getSlpLinesNearEndToEnd() {
        return this.slpLinesNearEndToEnd;
    }

    public void setSlpLinesNearEndToEnd(int slpLinesNearEndToEnd) {
        this.slpLinesNearEndToEnd = slpLinesNearEndToEnd;
    }

    public String getSlpBarCodeRotationList() {
        return this.slpBarCodeRotationList;
    }

    public void setSlpBarCodeRotationList(String slpBarCodeRotationList) {
        this.slpBarCodeRotationList = slpBarCodeRotationList;
    }

    public String getSlpBitmapRotationList() {
        return this.slpBitmapRotationList;
    }

    public void setSlpBitmapRotationList(String slpBitmapRotationList) {
        this.slpBitmapRotationList = slpBitmapRotationList;
    }

    /**
     * The current side is stored even when capSlpBothSidesPrint is false. Any value is accepted,
     * including zero and negatives.
     */
    public int getSlpPrintSide() {
        return this.slpPrintSide;
    }

    public void setSlpPrintSide(int slpPrintSide) {
        this.slpPrintSide = slpPrintSide;
    }

    public int getSlpCartridgeState() {
        return this.slpCartridgeState;
    }

    public void setSlpCartridgeState(int slpCartridgeState) {
        this.slpCartridgeState = slpCartridgeState;
    }

    public int getSlpCurrentCartridge() {
        return this.slpCurrentCartridge;
    }

    public void setSlpCurrentCartridge(int slpCurrentCartridge) {
        this.slpCurrentCartridge = slpCurrentCartridge;
    }

    /**
     * Reads the field without this, which is the same field because no parameter or local variable
     * named resolution is in scope here.
     */
    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * The fields are grouped by prefix in the same order as their accessors above. Without
     * initializers they start as null for String, false for boolean and 0 for int.
     */
    private String jrnLineHeightList;
    private String slpLineHeightList;
    private String recLineHeightList;
    /**
     * Backs statusEventTimerSleep and starts at 0 until it is set. No code here uses it to
     * schedule anything.
     */
    private int statusEventTimerSleep;
    private int capCharacterSet;
    private boolean capConcurrentJrnRec;
    private boolean capConcurrentJrnSlp;
    private boolean capConcurrentPageMode;
    private boolean capConcurrentRecSlp;
    private boolean capCoverSensor;
    private boolean capMapCharacterSet;
    private boolean capTransaction;
    private boolean capJrnPresent;
    private boolean capJrn2Color;
    private boolean capJrnBold;
    private boolean capJrnDhigh;
    private boolean capJrnDwide;
    private boolean capJrnDwideDhigh;
    private boolean capJrnEmptySensor;
    private boolean capJrnItalic;
    private boolean capJrnNearEndSensor;
    private boolean capJrnUnderline;
    private int capJrnCartridgeSensor;
    private int capJrnColor;
    private boolean capRecPresent;
    private boolean capRec2Color;
    private boolean capRecBarCode;
    private boolean capRecBitmap;
    private boolean capRecBold;
    private boolean capRecDhigh;
    private boolean capRecDwide;
    private boolean capRecDwideDhigh;
    private boolean capRecEmptySensor;
    private boolean capRecItalic;
    private boolean capRecLeft90;
    private boolean capRecNearEndSensor;
    private boolean capRecPapercut;
    private boolean capRecRight90;
    private boolean capRecRotate180;
    private boolean capRecStamp;
    private boolean capRecUnderline;
    private int capRecCartridgeSensor;
    private int capRecColor;
    private int capRecMarkFeed;
    private boolean capRecPageMode;
    private int capRecRuledLine;
    private boolean capSlpPresent;
    private boolean capSlpFullslip;
    private boolean capSlp2Color;
    private boolean capSlpBarCode;
    private boolean capSlpBitmap;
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
    private boolean capSlpBothSidesPrint;
    private int capSlpCartridgeSensor;
    private int capSlpColor;
    private boolean capSlpPageMode;
    private int capSlpRuledLine;
    private boolean asyncMode;
    private int cartridgeNotify;
    private int characterSet;
    private String characterSetList;
    private boolean coverOpen;
    private int errorLevel;
    private int errorStation;
    private String errorString;
    private String fontTypefaceList;
    private boolean flagWhenIdle;
    private boolean mapCharacterSet;
    private int mapMode;
    private String pageModeArea;
    private int pageModeDescriptor;
    private int pageModeHorizontalPosition;
    /**
     * The only field with a non-default initial value. A new instance reports "0,0,0,0" for the
     * print area while pageModeArea is still null.
     */
    private String pageModePrintArea = "0,0,0,0";
    private int pageModePrintDirection;
    private int pageModeStation;
    private int pageModeVerticalPosition;
    private int rotateSpecial;
    private int jrnLineChars;
    private String jrnLineCharsList;
    private int jrnLineHeight;
    private int jrnLineSpacing;
    private int jrnLineWidth;
    private boolean jrnLetterQuality;
    private boolean jrnEmpty;
    private boolean jrnNearEnd;
    private int jrnCartridgeState;
    private int jrnCurrentCartridge;
    private int recLineChars;
    private String recLineCharsList;
    private int recLineHeight;
    private int recLineSpacing;
    private int recLineWidth;
    private boolean recLetterQuality;
    private boolean recEmpty;
    private boolean recNearEnd;
    private int recSidewaysMaxLines;
    private int recSidewaysMaxChars;
    private int recLinesToPaperCut;
    private String recBarCodeRotationList;
    private String recBitmapRotationList;
    private int recCartridgeState;
    private int recCurrentCartridge;
    private int slpLineChars;
    private String slpLineCharsList;
    private int slpLineHeight;
    private int slpLineSpacing;
    private int slpLineWidth;
    private boolean slpLetterQuality;
    private boolean slpEmpty;
    private boolean slpNearEnd;
    private int slpSidewaysMaxLines;
    private int slpSidewaysMaxChars;
    private int slpMaxLines;
    private int slpLinesNearEndToEnd;
    private String slpBarCodeRotationList;
    private String slpBitmapRotationList;
    private int slpPrintSide;
    private int slpCartridgeState;
    private int slpCurrentCartridge;
    /**
     * Backs getResolution and setResolution. It starts at 0, and no other field is scaled by it in
     * this class.
     */
    private int resolution;
}
