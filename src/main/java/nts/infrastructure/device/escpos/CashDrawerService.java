/*
 * Implements the JavaPOS cash drawer service for a drawer driven through a serial connection that
 * other device code also uses. open copies the capability flags and the drawer-open byte sequence
 * from a CashDrawerBean configuration. setDeviceEnabled then sends a three-byte sequence and
 * starts a DeviceServiceThread, which polls status and writes drawerOpened back through its status
 * events. openDrawer and waitForDrawerClose both depend on that flag, so the drawer state is only
 * tracked while the device is enabled. Every write to the port locks on sp, the same object the
 * polling thread locks for each query and its reply.
 */
package nts.infrastructure.device.escpos;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService113;
import jpos.services.EventCallbacks;

import edu.princeton.cs.introcs.StdAudio;

public class CashDrawerService extends POSDevice implements CashDrawerService113 {

    /**
     * Copied from the configuration in open; when false, waitForDrawerClose returns at once
     * without waiting or beeping.
     */
    private boolean capStatus;

    /**
     * Also copied from the configuration in open, and only reported back through its getter.
     */
    private boolean capStatusMultiDrawerDetect;

    /**
     * Zustand der Lade
     */
    protected volatile boolean drawerOpened;

    /**
     * Escape Sequenzen, um die Schublade zu öffnen
     */
    private String cashDrawerOpenEscapeSequence;

    /**
     * Only hands the configuration to the superclass; the capability fields and the escape
     * sequence stay unset until open runs.
     */
    public CashDrawerService(POSDeviceBean configuration) throws IOException {
        super(configuration);
    }

    @Override
    public boolean getCapCompareFirmwareVersion() throws JposException {
        return this.capCompareFirmwareVersion;
    }

    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        return this.capUpdateFirmware;
    }

    /**
     * wirft Exception, da CompareFirmwareVersion nicht unterstützt wird
     */
    @Override
    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
        // Both branches throw JPOS_E_ILLEGAL, so the call fails whatever the capability flag says;
        // only the message differs.
        if (!this.capCompareFirmwareVersion) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Compare Firmware Version is not supported!");
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Compare Firmaware is not supported!");
        }
    }

    /**
     * wirft Exception, da UpdateFirmware nicht unterstützt wird
     */
    @Override
    public void updateFirmware(String firmwareFileName) throws JposException {
        if (!this.capUpdateFirmware) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Firmware is not supported");

        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Firmware is not supported");
        }
    }

    @Override
    public boolean getCapStatisticsReporting() throws JposException {
        return this.capStatisticsReporting;
    }

    @Override
    public boolean getCapUpdateStatistics() throws JposException {
        return this.capUpdateStatistics;
    }

    /**
     * wirft Exception, da ResetStatistics nicht unterstützt wird
     */
    @Override
    public void resetStatistics(String statisticsBuffer) throws JposException {
        // Always throws JPOS_E_ILLEGAL; the message only tells whether both statistics
        // capabilities are set.
        if (getCapStatisticsReporting() && getCapUpdateStatistics()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "ResetStatistics is not supported");
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting or CapUpdateStatistics is false");
        }
    }

    /**
     * wirft Exception, da RetrievingStatistics und UpdateStatistics nicht
     * unterstützt wird
     */
    @Override
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
        if (!this.capStatisticsReporting) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Retrieving Statistics is not provided!");
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Retrieving Statistics is not provided!");
        }
    }

    /**
     * wirft Exception wegen nicht unterstützte Retrieving und Update
     * Statistics
     */
    @Override
    public void updateStatistics(String statisticsBuffer) throws JposException {
        if (this.capStatisticsReporting && this.capUpdateStatistics) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Statistics is not supported");
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Statistics is not supported!");
        }
    }

    @Override
    public boolean getCapStatusMultiDrawerDetect() throws JposException {
        return this.capStatusMultiDrawerDetect;
    }

    @Override
    public int getCapPowerReporting() throws JposException {
        return this.capPowerReporting;
    }

    @Override
    public int getPowerNotify() throws JposException {

        return this.powerNotify;
    }

    /**
     * @throws JposExeption Wenn deviceEnable true ist
     */
    @Override
    public void setPowerNotify(int powerNotify) throws JposException {
        // PowerNotify may only change while the device is disabled, and only to PN_DISABLED or
        // PN_ENABLED; any other value throws JPOS_E_ILLEGAL and leaves the old value in place.
        if (this.deviceEnabled) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device should be disabled!");
        } else {
            if (powerNotify == JposConst.JPOS_PN_DISABLED || powerNotify == JposConst.JPOS_PN_ENABLED) {
                this.powerNotify = powerNotify;
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "Param powerNotify has to be one of the following: PN_DISABLED, PN_ENABLED");
            }
        }

    }

    /**
     * @return powerState
     */
    @Override
    public int getPowerState() throws JposException {

        return this.powerState;
    }

    @Override
    public boolean getCapStatus() throws JposException {

        return this.capStatus;
    }

    @Override
    public void openDrawer() throws JposException {
        // Returns without sending anything when the flag already says open, so a second call does
        // nothing until the polling thread reports the drawer closed.
        if (getDrawerOpened()) {
            return;
        } else {
            // The configured sequence is a comma-separated list of decimal integers without
            // spaces, and each entry is sent as one byte: "1,2,3" sends 0x01 0x02 0x03, and 200 is
            // narrowed to 0xC8. Parsing happens inside the loop, so an entry that parseInt rejects
            // throws NumberFormatException after the entries before it were already sent.
            String help[] = this.cashDrawerOpenEscapeSequence.split(",");
            // Locks the shared port so these bytes cannot fall between a status query and its
            // reply in the polling thread.
            synchronized (sp) {
                try {
                    for (int i = 0; i < help.length; i++) {
                        sp.putByte((byte) Integer.parseInt(help[i]));
                    }
                } catch (IOException e) {
                    throw new JposException(JposConst.JPOS_E_FAILURE, "Exception when sending data", e);
                }
            }
            // Set right after sending; the polling thread overwrites it when the drawer bit of its
            // status reply next changes.
            this.drawerOpened = true;
        }
    }

    @Override
    public boolean getDrawerOpened() throws JposException {

        return this.drawerOpened;
    }

    /**
     * Diese Funktion wartet, bis die Lade geschlossen wurde
     */
    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws JposException {
        // wenn nicht supported ENDE
        if (!this.capStatus) {
            return;
        }
        try {
            // Waits beepTimeout ms before the first beep; if the drawer is reported closed within
            // that time, the method ends without any sound.
            Thread.sleep(beepTimeout);
        } catch (InterruptedException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Thread is interrupted", e);
        }
        // Only a drawer-closed status event from the polling thread, or a new open, clears this
        // flag, so the loop ends only once such an event arrives.
        while (getDrawerOpened()) {
            // mindestens ein Ton von einer Sekunde, danach einmal beepDelay warten
            int j = 0;
            do {
                // Each pass writes SAMPLE_RATE + 1 samples of a sine wave at beepFrequency with
                // amplitude 0.5, which is about one second of tone.
                for (int i = 0; i <= StdAudio.SAMPLE_RATE; i++) {
                    double angle = beepFrequency * 2.0 * Math.PI * i / StdAudio.SAMPLE_RATE;
                    StdAudio.play(0.5 * Math.sin(angle));
                }
                j++;
            } while (j < (beepDuration / 1000));
            try {
                Thread.sleep(beepDelay);
            } catch (InterruptedException e) {
                throw new JposException(JposConst.JPOS_E_FAILURE, "Thread is interrupted!", e);
            }
        }
        // Reached only after the drawer is reported closed; the early return for capStatus false
        // skips it.
        StdAudio.close();
    }

    @Override
    public void checkHealth(int level) throws JposException {
        // The external and internal levels send the same two bytes; the interactive level is
        // recognised but rejected with JPOS_E_FAILURE, and any other level is rejected with
        // JPOS_E_ILLEGAL.
        if (level == JposConst.JPOS_CH_EXTERNAL || level == JposConst.JPOS_CH_INTERNAL
        || level == JposConst.JPOS_CH_INTERACTIVE) {
            if (level == JposConst.JPOS_CH_INTERACTIVE) {
                throw new JposException(JposConst.JPOS_E_FAILURE, "Interactive Test is not supported!");
            }
            synchronized (sp) {
                try {
                    sp.putByte((byte) 0x1F);
                    sp.putByte((byte) 0x40);
                } catch (IOException e) {
                    throw new JposException(JposConst.JPOS_E_FAILURE, "Exception when sending data", e);
                }
            }
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "Param level is not not supported!");
        }
    }

    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "DirectIO is not supported!");
    }

    /**
     * wenn enabled = true setze Thread, Port muss schon geöffnet sein, wenn
     * enabled = false makiere enabled als false
     */
    @Override
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        // Only a change from disabled to enabled does any work. Enabling a device that is already
        // enabled, or disabling one, just assigns the flag, and clearing it ends the polling loop
        // at its next check.
        if (deviceEnabled && !this.deviceEnabled) {
            if (!this.claimed) {
                throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device is not claimed");
            } else {
                // Set before the thread is created, because its loop runs only while deviceEnabled
                // is true. A failure below clears it again.
                this.deviceEnabled = deviceEnabled;
                synchronized (sp) {
                    try {
                        // ESC = 1: Peripheriegerät auswählen
                        sp.putByte((byte) 0x1B);
                        sp.putByte((byte) 0x3D);
                        sp.putByte((byte) 0x01);
                    } catch (IOException e) {
                        this.deviceEnabled = false;
                        throw new JposException(JposConst.JPOS_E_FAILURE, "Exception when sending data", e);
                    }
                }
                try {
                    // The constructor reads baseline status replies and then starts polling; an
                    // IOException from those reads leaves no thread running.
                    this.eventThread = new DeviceServiceThread(sp, this);
                } catch (IOException e) {
                    this.deviceEnabled = false;
                    throw new JposException(JposConst.JPOS_E_FAILURE, "Exception when sending data", e);
                }
            }
        } else {
            this.deviceEnabled = deviceEnabled;
        }
    }

    /**
     * initialisiere Standardwerte
     */
    // CHECKSTYLE:OFF
    @Override
    public void open(String logicalName, EventCallbacks cb) throws JposException {
        // CHECKSTYLE:ON
        super.open(logicalName, cb);
        // The casts require the configuration passed to the constructor to be a CashDrawerBean.
        this.capStatus = ((CashDrawerBean) this.configuration).getCapStatus();
        this.capStatusMultiDrawerDetect = ((CashDrawerBean) this.configuration).getCapStatusMultiDrawerDetect();
        // Starts as closed whatever the physical drawer is doing; the polling thread corrects it
        // only when the drawer bit differs from the baseline read at enable time.
        this.drawerOpened = false;
        // The polling thread sleeps this many milliseconds between status passes.
        this.StatusEventTimerSleep = ((CashDrawerBean) this.configuration).getStatusEventTimerSleep();
        this.cashDrawerOpenEscapeSequence = ((CashDrawerBean) this.configuration).getCashDrawerOpenEscapeSequence();
    }

    /**
     * keine Implementierung
     */
    // CHECKSTYLE:OFF
    @Override
    public void deleteInstance() throws JposException {
        // CHECKSTYLE:ON
    }

}
