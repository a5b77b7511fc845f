package nts.infrastructure.device.escpos;

import jpos.JposException;
import jpos.services.POSPrinterService113;

/**
 * JavaPOS 1.13 POSPrinter service. Error codes follow JposConst: 105 means disabled, 106 means
 * illegal and 111 means failure.
 */
public class EscPosPrinterService extends POSDevice implements POSPrinterService113{

    /**
     * Each current cartridge holds one of the single-bit values its setter accepts.
     */
    protected int jrnCurrentCartridge;
    protected int recCurrentCartridge;
    protected int slpCurrentCartridge;
    /**
     * Holds 0 until changePrintSide is first called, then 1 or 2.
     */
    private int slpPrintSide;
    protected int jrnCartridgeState;
    protected int recCartridgeState;
    protected int slpCartridgeState;
    /**
     * Holds 0 or 1, as enforced by setCartridgeNotify.
     */
    private int cartridgeNotify;
    private String recBitmapRotationList;
    private String slpBitmapRotationList;
    private int capCharacterSet;
    private boolean capConcurrentJrnRec;
    private boolean capConcurrentJrnSlp;
    private boolean capConcurrentRecSlp;
    private boolean capCoverSensor;
    private boolean capMapCharacterSet;
    private boolean mapCharacterSet;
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
    private boolean capSlp2Color;
    private boolean capSlpBarCode;
    private boolean capSlpBitmap;
    private boolean capSlpBothSidesPrint;

    private int capJrnCartridgeSensor;
    private int capJrnColor;
    private int capRecCartridgeSensor;
    private int capRecColor;
    /**
     * This is a bit set. markFeed tests bits 1, 2, 4 and 8 separately, and 0 means no mark feed at
     * all.
     */
    private int capRecMarkFeed;
    private int capSlpCartridgeSensor;
    private int capSlpColor;

    /**
     * statisticsBuffer[0] holds the request and statisticsBuffer[1] is overwritten with the XML
     * result. The array needs at least two elements, and element 0 must not be null.
     */
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
        // If reporting is unsupported, this throws before the buffer is touched, so element 1
        // keeps its old value.
        if (!capStatisticsReporting) {
            throw new JposException(106, "StatisticsReporting is not supported!");
        }
        synchronized (sp) {
            statisticsBuffer[1] = "<?xml version = '1.0'?>";

            statisticsBuffer[1] += ("<UPOSStat version=\"1.13.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.nrf-arts.org/UnifiedPOS/namespace/\" xsi:schemaLocation=\"http://www.nrf-arts.org/UnifiedPOS/namespace/UPOSStat.xsd\">");
            statisticsBuffer[1] += ("<Event>");

            // An empty request or "U_" returns all four counters. Any other request gets only the
            // counters whose names it contains.
            if (statisticsBuffer[0].equals("") || statisticsBuffer[0].equals("U_")) {
                statisticsBuffer[1] += ("<Parameter><Name>CharacterPrintedCount</Name><Value>" + getRequestedStatistic("CharacterPrintedCount") + "</Value></Parameter>");
                statisticsBuffer[1] += ("<Parameter><Name>LinesPrintedCount</Name><Value>" + getRequestedStatistic("LinesPrintedCount") + "</Value></Parameter>");
                statisticsBuffer[1] += ("<Parameter><Name>PaperCutCount</Name><Value>" + getRequestedStatistic("PaperCutCount") + "</Value></Parameter>");
                statisticsBuffer[1] += ("<Parameter><Name>HoursPoweredCount</Name><Value>" + getRequestedStatistic("HoursPoweredCount") + "</Value></Parameter>");
            }
            // The journal, receipt and slip names all report the same device-wide
            // CharacterPrintedCount. A request naming several of them still yields one entry.
            if (statisticsBuffer[0].contains("JournalCharacterPrintedCount") || statisticsBuffer[0].contains("ReceiptCharacterPrintedCount")
                    || statisticsBuffer[0].contains("SlipCharacterPrintedCount")) {
                statisticsBuffer[1] += ("<Parameter><Name>CharacterPrintedCount</Name><Value>"
                        + getRequestedStatistic("CharacterPrintedCount") + "</Value></Parameter>");
            }
            // Station-specific line counts also map to the single LinesPrintedCount entry.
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
            // The Equipment block is always appended, whatever was requested.
            statisticsBuffer[1] += ("</Event>");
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
     * Every call ends in 106, whatever the capability flags are.
     */
    public void updateStatistics(String statisticsBuffer) throws JposException {
        if (capUpdateStatistics && capStatisticsReporting) {
            throw new JposException(106, "Updating Statistics is not supported");
        }
        throw new JposException(106, "Updating Statistics is not supported");
    }

    public boolean getCapMapCharacterSet() throws JposException {
        return capMapCharacterSet;
    }

    public boolean getMapCharacterSet() throws JposException {
        return mapCharacterSet;
    }

    /**
     * The value is stored without checking capMapCharacterSet or the enabled state.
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
     * This may be set only while the device is disabled, and only if at least one station reports
     * a non-zero cartridge sensor capability.
     */
    public void setCartridgeNotify(int notify) throws JposException {

        if (getDeviceEnabled()){
            throw new JposException(106, "Device is enabled. Disable it!");
        }

        if (getCapJrnCartridgeSensor()==0 && getCapRecCartridgeSensor()==0 && getCapSlpCartridgeSensor()==0){
            throw new JposException(106, "Cartridge Sensors are not supported!");
        }

        // Only 0 and 1 are accepted. Any other value throws 106 and leaves the previous setting in
        // place.
        if (notify==0 || notify == 1) {
            cartridgeNotify = notify;
        } else {
            throw new JposException(106, "Param notify is false!");
        }
    }

    /**
     * Cartridge state and current cartridge are readable only while enabled. Otherwise 105 is
     * thrown.
     */
    public int getJrnCartridgeState() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        return jrnCartridgeState;

    }

    public int getJrnCurrentCartridge() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        return jrnCurrentCartridge;
    }

    public void setJrnCurrentCartridge(int cartridge) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        // Exactly one of these single-bit values is accepted. Combinations such as 3, and 128, are
        // rejected with 106.
        if (cartridge==2 || cartridge==4 || cartridge==8 ||
                cartridge==16 || cartridge==32 ||
                cartridge==64 || cartridge==256 ||
                cartridge==512 || cartridge==1 || cartridge==1024){
            jrnCurrentCartridge=cartridge;
        }else{
            throw new JposException(106, "Select a valid cartridge!");
        }
    }

    public int getRecCartridgeState() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        return recCartridgeState;
    }

    public int getRecCurrentCartridge() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        return recCurrentCartridge;
    }

    public void setRecCurrentCartridge(int cartridge) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        // Same accepted set as the journal and slip setters. Keep the three lists in step.
        if (cartridge==2 || cartridge==4 || cartridge==8 ||
                cartridge==16 || cartridge==32 ||
                cartridge==64 || cartridge==256 ||
                cartridge==512 || cartridge==1 || cartridge==1024){
            recCurrentCartridge=cartridge;
        }else{
            throw new JposException(106, "Select a valid cartridge!");
        }
    }

    /**
     * This always returns 0 and, unlike the journal and receipt versions, does not require the
     * device to be enabled.
     */
    public int getSlpCartridgeState() throws JposException {
        return 0;
    }

    public int getSlpCurrentCartridge() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        return slpCurrentCartridge;
    }

    public void setSlpCurrentCartridge(int cartridge) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        // Same accepted set as the journal and receipt setters.
        if (cartridge==2 || cartridge==4 || cartridge==8 ||
                cartridge==16 || cartridge==32 ||
                cartridge==64 || cartridge==256 ||
                cartridge==512 || cartridge==1 || cartridge==1024){
            slpCurrentCartridge=cartridge;
        }else{
            throw new JposException(106, "Select a valid cartridge!");
        }
    }

    /**
     * This is 0 until changePrintSide stores 1 or 2.
     */
    public int getSlpPrintSide() throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        return slpPrintSide;
    }

    /**
     * Checks run in a fixed order: enabled state first (105), then a slip station, then both-sides
     * support, then the value of side (all 106).
     */
    public void changePrintSide(int side) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        if (getCapSlpPresent()==false){
            throw new JposException(106, "The Printer has no Slip Station!");
        }

        if (getCapSlpBothSidesPrint()==false){
            throw new JposException(106, "The Printer does not support both sides printing");
        }

        // Values 1 and 2 are stored as given. 3 flips between them, and any current value other
        // than 1, including the initial 0, becomes 1.
        if (side==1 || side==2 || side==3){
            if (side==1) slpPrintSide=1;
            if (side==2) slpPrintSide=2;

            // side 3 toggles the current side
            if (side==3){
                if (getSlpPrintSide()==1) slpPrintSide=2;
                else slpPrintSide=1;
            }
        }else{
            throw new JposException(106, "Param side is false");
        }
    }

    public void markFeed(int type) throws JposException {

        if (deviceEnabled==false){
            throw new JposException(105, "Device not enabled!");
        }

        if (capRecMarkFeed==0){
            throw new JposException(106, "Mark feed is not supported!");
        }

        // Only types 1, 2, 4 and 8 pass. Each must also have its own bit set in capRecMarkFeed, so
        // with capRecMarkFeed = 3, type 8 fails with 106 even though mark feed is supported.
        if (type==1 || type==2 || type==4 || type==8){
            // Locking sp keeps the six command bytes together with respect to other code that
            // locks sp, such as retrieveStatistics.
            synchronized(sp){
                if (type==1) {
                    // OR-ing the bit in leaves the value unchanged only when that bit is already
                    // set.
                    if ((capRecMarkFeed | 1) == capRecMarkFeed){
                        try{
                            sp.putByte((byte)28); // FS ( L mark feed command
                            sp.putByte((byte)40);
                            sp.putByte((byte)76);

                            sp.putByte((byte)2);
                            sp.putByte((byte)0);
                            // Type 1 sends 65, type 2 sends 66 and type 8 sends 67. The five bytes
                            // before it are the same in all three.
                            sp.putByte((byte)65);
                            return;

                        }catch(Exception e){
                            throw new JposException(111, "Exception occured when sending data", e);
                        }
                    }
                    throw new JposException(106, "Mark Feed to takeup is not supported!");
                }

                if (type==2) {
                    if ((capRecMarkFeed | 2) == capRecMarkFeed){
                        try{
                            sp.putByte((byte)28); // FS ( L mark feed command
                            sp.putByte((byte)40);
                            sp.putByte((byte)76);
                            sp.putByte((byte)2);
                            sp.putByte((byte)0);

                            sp.putByte((byte)66);
                            return;
                        }catch(Exception e){
                            throw new JposException(111, "Exception occured when sending data", e);
                        }
                    }
                    throw new JposException(106, "Mark Feed to takeup is not supported!");
                }

                if (type==8) {
                    if ((capRecMarkFeed | 8) == capRecMarkFeed){
                        try{
                            sp.putByte((byte)28); // FS ( L mark feed command
                            sp.putByte((byte)40);
                            sp.putByte((byte)76);

                            sp.putByte((byte)2);
                            sp.putByte((byte)0);

                            sp.putByte((byte)67);

                        }catch(Exception e){
                            throw new JposException(111, "Exception occured when sending data", e);
                        }
                    }else{
                        throw new JposException(106, "Mark Feed to next TOF is not supported!");
                    }
                }

                // Type 4 is rejected with 106 whether or not its capability bit is set.
                if (type==4) {
                    if ((capRecMarkFeed | 4) == capRecMarkFeed){
                        throw new JposException(106, "Mark Feed to current TOF is not supported!");
                    }
                    throw new JposException(106, "Mark Feed to current TOF is not supported!");
                }
            }
        }else{
            throw new JposException(106, "Param type if false!");
        }
    }

    public int getCapPowerReporting() throws JposException {
        return capPowerReporting;
    }

    public int getPowerNotify() throws JposException {
        return powerNotify;
    }

    /**
     * This may be changed only while disabled. Only 0 or 1 is accepted, otherwise 106 is thrown.
     */
    public void setPowerNotify(int powerNotify) throws JposException {

        if (deviceEnabled==true){
            throw new JposException(106, "Device should be disabled!");
        }

        if (powerNotify==0 || powerNotify==1){
            this.powerNotify=powerNotify;
        }else{
            throw new JposException(106, "param powerNotify is false!");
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

}
