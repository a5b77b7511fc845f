package nts.infrastructure.device.escpos;

import nts.basic.config.SerialPortSettings;

/**
 * Configuration for one POSDevice. It is also the HashMap key for the shared connection in
 * SerialConnectionClass. Pass the same bean to getInstance and releaseInstance so both reach the
 * same map entry and the reference count matches.
 */
public class POSDeviceBean {

    /**
     * Read only when the connection for this bean is first created. Changing it later does not
     * affect a port that is already open.
     */
    private SerialPortSettings serialPortBean;
    private int jPosVersion;

    /**
     * The capability values are copied into POSDevice in open(). Changing them afterwards has no
     * effect until the device is opened again.
     */
    private boolean capCompareFirmwareVersion;

    /**
     * Holds a JposConst.JPOS_PR_* value. It is copied as-is, without any range check.
     */
    private int capPowerReporting;

    private boolean capStatisticsReporting;

    private boolean capUpdateFirmware;

    private boolean capUpdateStatistics;

    private String deviceControlDescription;

    /**
     * Copied into POSDevice.deviceControlVersion on open. No conversion or validation is applied.
     */
    private int deviceControlVersion;

    private String deviceServiceDescription;

    private String physicalDeviceDescription;

    private String physicalDeviceName;

    /**
     * Gets the serialPortBean
     *
     * @return Returns the current Instance of the serialPortBean
     */
    public SerialPortSettings getSerialPortBean() {
        return serialPortBean;
    }

    /**
     * Sets the serialPortBean
     *
     * @param serialPortBean Instance of a serialPort with settings
     */
    public void setSerialPortBean(SerialPortSettings serialPortBean) {
        this.serialPortBean = serialPortBean;
    }

    /**
     * Gets the jPOSVersion
     *
     * @return Returns the current version of the JPosservice
     */
    public int getJposVersion() {
        return jPosVersion;
    }

    /**
     * Sets the JPosServiceversion
     *
     * @param version int representation of the version
     */
    public void setJposVersion(int version) {
        jPosVersion = version;
    }

    /**
     * Returns CapCompareFirmware. True if implememented
     *
     * @return boolean CapcompareFirmware
     */
    public boolean getCapCompareFirmwareVersion() {
        return capCompareFirmwareVersion;
    }

    /**
     * True if implemented
     *
     * @param capCompareFirmwareVersion boolean Flag to activate CapcompareFirmware
     */
    public void setCapCompareFirmwareVersion(boolean capCompareFirmwareVersion) {
        this.capCompareFirmwareVersion = capCompareFirmwareVersion;
    }

    /**
     * Like the descriptions and name below, this value is read only in POSDevice.open(). A null
     * value is passed through unchanged.
     */
    public String getDeviceServiceDescription() {
        return deviceServiceDescription;
    }

    public String getPhysicalDeviceDescription() {
        return physicalDeviceDescription;
    }

    public String getPhysicalDeviceName() {
        return physicalDeviceName;
    }

    /**
     * Gets the Flag for StatisticsReporting. Returns true if implemented
     *
     * @return boolean StatisticsReporting
     */
    public boolean getCapStatisticsReporting() {
        return capStatisticsReporting;
    }

    /**
     * Sets the StatisticsReporting.
     *
     * @param capStatisticsReporting boolean true if implemented
     */
    public void setCapStatisticsReporting(boolean capStatisticsReporting) {
        this.capStatisticsReporting = capStatisticsReporting;
    }

    /**
     * Gets the Powerreporting. Returns an int representing the according Value (Const.JPOS_PR_XXX)
     *
     * @return int JPOs representing the Powerreporting value
     */
    public int getCapPowerReporting() {
        return capPowerReporting;
    }

    /**
     * Sets the Powerreporting Flag. Int is a representation from Const.JPOS_PR_XXX (Adapter, Standard or None)
     *
     * @param capPowerReporting Int the representing reporting Value (Const.JPOS_PR_XXX)
     */
    public void setCapPowerReporting(int capPowerReporting) {
        this.capPowerReporting = capPowerReporting;
    }

    /**
     * Gets the Flag for Updating the Firmware. Returns a boolean (true if implemented)
     *
     * @return boolean CapUpdateFirmware
     */
    public boolean getCapUpdateFirmware() {
        return capUpdateFirmware;
    }

    /**
     * Sets the CapUpdateFirmware (true if implemented)
     *
     * @param capUpdateFirmware boolean FlagCapUpdateFirmware
     */
    public void setCapUpdateFirmware(boolean capUpdateFirmware) {
        this.capUpdateFirmware = capUpdateFirmware;
    }

    /**
     * Gets the CapUpdateStatistics Flag. Returns a boolean (true if implemented)
     *
     * @return boolean CapUpdateStatistics
     */
    public boolean getCapUpdateStatistics() {
        return capUpdateStatistics;
    }

    /**
     * Sets the CapUpdateStaticstics Flag(true if implemented)
     *
     * @param capUpdateStatistics boolean CapUpdateStatisticsFlag
     */
    public void setCapUpdateStatistics(boolean capUpdateStatistics) {
        this.capUpdateStatistics = capUpdateStatistics;
    }

    /**
     * Gets the description of the current implemented Devicecontrol
     *
     * @return String description according to the controller
     */
    public String getDeviceControlDescription() {
        return deviceControlDescription;
    }

    /**
     * Sets the Devicecontrol description
     */
    public void setDeviceControlDescription(String deviceControlDescription) {
        this.deviceControlDescription = deviceControlDescription;
    }

    /**
     * Gets the devicecontrolversion. Returns an int according to the implemented
     * Version
     *
     * @return int Integer representing the version
     */
    public int getDeviceControlVersion() {
        return deviceControlVersion;
    }

    /**
     * int that represents the version of the controller
     *
     * @param deviceControlVersion int representation of the devicecontrol
     */
    public void setDeviceControlVersion(int deviceControlVersion) {
        this.deviceControlVersion = deviceControlVersion;
    }

    public void setPhysicalDeviceName(String physicalDeviceName) {
        this.physicalDeviceName = physicalDeviceName;
    }

    public void setPhysicalDeviceDescription(String physicalDeviceDescription) {
        this.physicalDeviceDescription = physicalDeviceDescription;
    }

    public void setDeviceServiceDescription(String deviceServiceDescription) {
        this.deviceServiceDescription = deviceServiceDescription;
    }


}
