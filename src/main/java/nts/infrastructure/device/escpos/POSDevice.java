package nts.infrastructure.device.escpos;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Common JavaPOS BaseService state for devices on a serial connection. The connection in sp is
 * shared per configuration and reference counted by SerialConnectionClass.
 */
public abstract class POSDevice implements BaseService {

    protected SerialConnectionClass sp;
    protected POSDeviceBean configuration;

    /**
     * The constructor only stores the configuration. The port is first obtained in open() or
     * claim().
     */
    public POSDevice(POSDeviceBean configuration) throws IOException {
        this.configuration = configuration;
    }

    /**
     * Text describing the health of the device, "OK" after opening and "CLOSED" after closing.
     */
    protected String checkHealthText;
    /**
     * Returns true, if the Service object has access to the device; otherwise false is returned.
     */
    protected boolean claimed;
    protected boolean deviceEnabled;
    protected int outputID;
    protected DeviceServiceThread eventThread;
    /**
     * A description of the command methods and hardware capabilities available to the user from the Device Control
     * object.
     */
    protected String deviceControlDescription;
    /**
     * This value gives the version of the Device Control object.
     */
    protected int deviceControlVersion;
    /** Description of the Device Service object. */
    protected String deviceServiceDescription;
    /** Description of the physical device attached to the system. */
    protected String physicalDeviceDescription;
    /** Name of the physical device attached to the system. */
    protected String physicalDeviceName;
    /**
     * Frequency, in milliseconds, at which the Device Service will check the device's status.
     */
    protected int StatusEventTimerSleep;
    /** Events into this Device Control will be queued until this value is set to false. */
    protected boolean freezeEvents;
    protected boolean autoDisable;
    protected boolean capCompareFirmwareVersion;

    protected int capPowerReporting;
    protected boolean capStatisticsReporting;
    protected boolean capUpdateFirmware;
    protected boolean capUpdateStatistics;
    /** This is the number of data events enqueued. */
    protected int dataCount;
    /**
     * The number of the current state of the Service instance. For example, JPOS_S_IDLE, JPOS_S_BUSY,
     * or, JPOS_S_CLOSED.
     */
    protected int state;
    protected boolean dataEventEnabled;
    protected int powerNotify;
    protected int powerState;
    protected EventCallbacks ecb = null;

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getCheckHealthText() throws JposException { return checkHealthText; }

    /**
     * {@inheritDoc} True if the device has actually been claimed; false otherwise
     *
     */
    @Override
    public boolean getClaimed() throws JposException { return claimed; }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean getDeviceEnabled() throws JposException { return deviceEnabled; }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getDeviceServiceDescription() throws JposException { return deviceServiceDescription; }

    /**
     * {@inheritDoc}
     *
     */
    @Override public int getDeviceServiceVersion() throws JposException { return 1013000; }

    /**
     * {@inheritDoc}
     *
     */
    @Override public boolean getFreezeEvents() throws JposException { return freezeEvents; }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void setFreezeEvents(boolean freezeEvents) throws JposException { this.freezeEvents = freezeEvents; }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getPhysicalDeviceDescription() throws JposException { return physicalDeviceDescription; }

    /**
     * {@inheritDoc}
     *
     */
    @Override public String getPhysicalDeviceName() throws JposException { return physicalDeviceName; }

    /**
     * {@inheritDoc}
     *
     */
    @Override public int getState() throws JposException { return state; }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void claim(int timeout) throws JposException {
        // open() already sets sp. After a successful open, claim takes the else branch, only sets
        // claimed, and ignores timeout.
        if (sp == null) {

            // if no wait (0)
            if (timeout == 0) {
                try {
                    sp = SerialConnectionClass.getInstance(configuration);
                } catch (IOException e) {
                    throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
                }
                if (sp != null) {
                    claimed = true;
                }

            }
            // if wait for "timeout" and not forever (-1); timeout 0 has already tried once above
            else if (timeout != -1) {

                // Polls every 100 ms until the timeout has elapsed. An IOException from
                // getInstance is not retried; it ends the claim with JPOS_E_FAILURE.
                long help = System.currentTimeMillis();
                while (System.currentTimeMillis() <= help + timeout) {
                    try {
                        sp = SerialConnectionClass.getInstance(configuration);
                    } catch (IOException e) {
                        throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
                    }
                    if (sp != null) {
                        claimed = true;
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
                    }
                }

            }

            // if wait forever (-1)
            if (timeout == -1) {

                // The loop ends only through break or an exception.
                while (true) {
                    try {
                        sp = SerialConnectionClass.getInstance(configuration);
                    } catch (IOException e) {
                        throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
                    }
                    if (sp != null) {
                        claimed = true;
                        break;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
                    }

                }
            }

            // if after trying to connect the serial port is still null
            if (sp == null) {
                // Reached only when every attempt returned null. Exceptions have already left the
                // method.
                throw new JposException(JposConst.JPOS_E_TIMEOUT);
            }

        } else {
            claimed = true;
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void close() throws JposException {
        // Order matters here. First disable, then drop the claim, then give back this device's
        // reference to the shared port. The port itself closes only when its last reference is
        // released.
        setDeviceEnabled(false);

        release();
        try {
            SerialConnectionClass.releaseInstance(configuration);
        } catch (IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
        }

        ecb = null;
        checkHealthText = "CLOSED";
        state = JposConst.JPOS_S_CLOSED;

    }

    /**
     * {@inheritDoc} There is no input from the device to verify the actual device.
     *
     */
    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
        // This device always rejects directIO, whatever command is given.
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "DirectIO is not supported since there is no physical device to check!");
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void open(String logicalName, EventCallbacks cb) throws JposException {
        try {
            // Each open takes one reference on the shared connection, and each close gives one
            // back. Unpaired calls leave the port open or close it under another device.
            sp = SerialConnectionClass.getInstance(configuration);
        } catch (IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
        }
        // open resets all state to defaults. Capability and description fields come from the
        // configuration bean at this moment.
        state = JposConst.JPOS_S_IDLE;

        autoDisable = false;
        capCompareFirmwareVersion = configuration.getCapCompareFirmwareVersion();
        capPowerReporting = configuration.getCapPowerReporting();
        capStatisticsReporting = configuration.getCapStatisticsReporting();
        capUpdateFirmware = configuration.getCapUpdateFirmware();
        capUpdateStatistics = configuration.getCapUpdateStatistics();

        claimed = false;
        dataCount = 0;
        deviceEnabled = false;
        dataEventEnabled = false;
        deviceControlDescription = configuration.getDeviceControlDescription();
        deviceControlVersion = configuration.getDeviceControlVersion();
        deviceServiceDescription = configuration.getDeviceServiceDescription();

        freezeEvents = false;
        powerNotify = JposConst.JPOS_PN_DISABLED;
        powerState = JposConst.JPOS_PS_UNKNOWN;
        physicalDeviceName = configuration.getPhysicalDeviceName();
        physicalDeviceDescription = configuration.getPhysicalDeviceDescription();
        ecb = cb;
        checkHealthText = "OK";
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override public void release() throws JposException {
        // The device is disabled before the claim is dropped, so a released device is never left
        // enabled.
        setDeviceEnabled(false);

        claimed = false;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        // This only stores the flag. No bytes are sent to the device.
        this.deviceEnabled = deviceEnabled;
    }

}
