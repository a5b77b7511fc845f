/*
 * Polls the status of an ESC/POS printer or cash drawer over a serial connection and turns changes
 * into JavaPOS status and error events. The constructor reads one reply per status query as a
 * baseline, then starts a thread whose loop repeats the same queries. Each query is a byte
 * sequence beginning 0x10 0x04 and answered by one reply, and each reply is compared with the last
 * reply to that query, so only changes produce events. The events go to this object's own
 * EventCallbacks methods, which write power, paper, cover, cartridge and drawer state into fields
 * of the polled device. Any error event disables the device, which ends the loop.
 */
package nts.infrastructure.device.escpos;

import java.io.IOException;

import jpos.BaseControl;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceServiceThread implements Runnable, EventCallbacks {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceServiceThread.class);

    /**
     * Holds the latest reply and is reused by every query in a pass, so it only ever holds the
     * current query's value.
     */
    private int status;

    private Thread thread;

    private SerialConnectionClass sp;

    /**
     * The polled service; its deviceEnabled, StatusEventTimerSleep and powerState fields are read
     * and written here directly.
     */
    private POSDevice device;

    /**
     * This field and the three after it keep the last reply to each query; a new reply equal to
     * the stored one fires nothing.
     */
    private int statusPrinter;

    private int statusOffline;

    private int statusError;

    private int statusRollPaper;

    /**
     * Stays 0 when the printer reports no cartridge sensor, because that query is then never sent.
     */
    private int statusInkPrimary;

    /**
     * The baselines are read before start, so the first pass only reports changes since
     * construction; an IOException from initStatus reaches the caller and the thread is never
     * started.
     */
    public DeviceServiceThread(SerialConnectionClass sp, POSDevice device) throws IOException {
        this.sp = sp;
        this.device = device;

        this.thread = new Thread(this);
        initStatus();
        this.thread.start();
    }

    @Override
    public void run() {
        try {
            // An interrupt during this first pause is only logged, and polling still begins.
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            LOGGER.error(e1.getMessage());
        }
        // Runs while the device's enabled flag stays true, and any other device type leaves at
        // once. The flag is checked once per pass, so a pass that disables the device still
        // finishes its remaining queries and the sleep, unless a failure breaks out first.
        while (this.device.deviceEnabled
                && (this.device instanceof EscPosPrinterService || this.device instanceof CashDrawerService)) {
            // The lock on the shared port covers each query and its reply, so bytes from
            // openDrawer, checkHealth or setDeviceEnabled cannot fall between them; it is released
            // before the sleep.
            synchronized (this.sp) {
                // Send Printer
                try {
                    this.sp.putByte((byte) 0x10);
                    this.sp.putByte((byte) 0x04);
                    this.sp.putByte((byte) 0x01);
                } catch (IOException e1) {
                    LOGGER.error(e1.getMessage());
                    // Any write or read failure breaks out of the loop and ends polling.
                    break;
                }

                try {
                    this.status = this.sp.readMessage();

                    // A reply of -1 fires a power-off event and an error event, and the error
                    // disables the device. Because -1 has every bit set, every bit test below also
                    // matches it; a cash drawer, for example, then also gets a drawer-closed
                    // event.
                    if (this.status == -1 && this.status != this.statusPrinter) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF));
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }
                    // (status | mask) == status holds only when every bit of mask is set: for
                    // status 0x16, 0x16 | 0x04 = 0x16, so bit 0x04 counts as set. Here bit 0x04
                    // set means the drawer is closed, and clear means it is open.
                    if ((this.status | 0x04) == this.status && this.status != this.statusPrinter) {
                        if (this.device instanceof CashDrawerService) {
                            fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
                        }
                    } else if ((this.status | 0x04) != this.status && this.status != this.statusPrinter
                            && this.device instanceof CashDrawerService) {
                        // Fires whenever the reply changed and bit 0x04 is clear, even if only
                        // another bit changed, so the same drawer-open event can be repeated.
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
                    }
                    // Bit 0x08 of this reply marks the device offline for both device types.
                    if ((this.status | 0x08) == this.status && this.status != this.statusPrinter) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFFLINE));
                    }
                    // Stored after all the tests, so each comparison above uses the previous
                    // pass's value.
                    this.statusPrinter = this.status;

                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                    break;
                }

                // Send Offline
                try {
                    this.sp.putByte((byte) 0x10);
                    this.sp.putByte((byte) 0x04);
                    this.sp.putByte((byte) 0x02);
                } catch (IOException e1) {
                    LOGGER.error(e1.getMessage());
                    break;
                }

                try {
                    this.status = this.sp.readMessage();

                    if (this.status == -1 && this.status != this.statusOffline) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF));
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }

                    // Cover events need the printer's cover-sensor capability; getCapCoverSensor
                    // may throw JposException, which the catch below turns into the end of
                    // polling.
                    if ((this.status | 0x04) == this.status && this.status != this.statusOffline) {
                        if (this.device instanceof EscPosPrinterService
                                && ((EscPosPrinterService) this.device).getCapCoverSensor()) {
                            fireStatusUpdateEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_COVER_OPEN));
                        }
                    } else if ((this.status | 0x04) != this.status && this.status != this.statusOffline
                            && this.device instanceof EscPosPrinterService
                            && ((EscPosPrinterService) this.device).getCapCoverSensor()) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_COVER_OK));
                    }
                    // Bit 0x40 of this reply fires a JPOS_E_FAILURE error for a printer, which
                    // disables it.
                    if ((this.status | 0x40) == this.status && this.status != this.statusOffline
                            && this.device instanceof EscPosPrinterService) {

                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_FAILURE, 0, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));

                    }

                    this.statusOffline = this.status;
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());

                    break;
                } catch (JposException e) {
                    LOGGER.error(e.getMessage());

                    break;
                }

                // Send Error
                try {
                    this.sp.putByte((byte) 0x10);
                    this.sp.putByte((byte) 0x04);
                    this.sp.putByte((byte) 0x03);
                } catch (IOException e1) {
                    LOGGER.error(e1.getMessage());
                    break;
                }

                try {
                    this.status = this.sp.readMessage();

                    if (this.status == -1 && this.status != this.statusError) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF));
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }

                    // Bits 0x04, 0x08, 0x20 and 0x40 each fire their own error when the reply
                    // changed. Since every error event disables the device, one set bit is enough
                    // to stop polling after this pass.
                    if ((this.status | 0x04) == this.status && this.status != this.statusError) {
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 2, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }

                    if ((this.status | 0x08) == this.status && this.status != this.statusError) {
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }

                    if ((this.status | 0x20) == this.status && this.status != this.statusError) {
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }

                    if ((this.status | 0x40) == this.status && this.status != this.statusError) {
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 2, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }
                    // TODO Momentan sind jeweils 4 Bits zusammengefasst. Wie
                    // unterscheidet man
                    // hier zwischen 2 verschiedenen oberen/unteren Bits?
                    this.statusError = this.status;
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                    break;
                }

                // Send Roll Paper
                try {
                    this.sp.putByte((byte) 0x10);
                    this.sp.putByte((byte) 0x04);
                    this.sp.putByte((byte) 0x04);
                } catch (IOException e1) {
                    LOGGER.error(e1.getMessage());
                    break;
                }

                try {
                    this.status = this.sp.readMessage();
                    if (this.status == -1 && this.status != this.statusRollPaper) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF));
                        fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                    }

                    // Near-empty needs both bits of 0x0C: for a reply of 0x04, 0x04 | 0x0C = 0x0C,
                    // which differs from 0x04, so it counts as paper OK.
                    if ((this.status | 0x0C) == this.status && this.status != this.statusRollPaper
                            && this.device instanceof EscPosPrinterService) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
                    }
                    // When neither mask is fully set, both this test and the else-if below match,
                    // so paper OK fires twice for one change, and the second call leaves the same
                    // state.
                    if ((this.status | 0x0C) != this.status && this.status != this.statusRollPaper
                            && this.device instanceof EscPosPrinterService) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_PAPEROK));
                    }
                    // The same holds for 0x60: both 0x20 and 0x40 must be set to report 24. Paper
                    // that is near its end is not reported OK here.
                    if ((this.status | 0x60) == this.status && this.status != this.statusRollPaper) {
                        // A reply with both 0x0C and 0x60 fully set fires near-empty above and
                        // then empty here.
                        if (this.device instanceof EscPosPrinterService) {
                            fireStatusUpdateEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_EMPTY));
                        }
                    } else if ((this.status | 0x60) != this.status && this.status != this.statusRollPaper
                            && (this.status | 0x0C) != this.status
                            && this.device instanceof EscPosPrinterService) {
                        fireStatusUpdateEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_PAPEROK));
                    }
                    this.statusRollPaper = this.status;
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());

                    break;
                }
                // ------- BEGINN ERWEITERT - Ink / Cartridge Sensor

                try {
                    // The cartridge query is sent only to a printer that reports at least one
                    // nonzero cartridge sensor capability; a JposException from these getters ends
                    // polling.
                    if (this.device instanceof EscPosPrinterService && (((EscPosPrinterService) this.device)
                            .getCapJrnCartridgeSensor() != 0
                            || ((EscPosPrinterService) this.device).getCapRecCartridgeSensor() != 0
                            || ((EscPosPrinterService) this.device).getCapSlpCartridgeSensor() != 0)) {
                        try {
                            this.sp.putByte((byte) 0x10);
                            this.sp.putByte((byte) 0x04);
                            this.sp.putByte((byte) 0x07);
                            this.sp.putByte((byte) 0x01);
                        } catch (IOException e1) {
                            LOGGER.error(e1.getMessage());
                            break;
                        }

                        try {
                            this.status = this.sp.readMessage();
                            if (this.status == -1 && this.status != this.statusInkPrimary) {
                                fireStatusUpdateEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF));
                                fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                            }

                            // Bits 0x04 and 0x08 map to receipt cartridge near-empty and empty.
                            // When both are set both events fire, and the cartridge state ends as
                            // empty because that event is handled second.
                            if ((this.status | 0x04) == this.status && this.status != this.statusInkPrimary
                                    && this.device instanceof EscPosPrinterService) {
                                fireStatusUpdateEvent(
                                        new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_CARTRIDGE_NEAREMPTY));
                            }

                            // 48 (cartridge OK) needs both 0x04 and 0x08 clear, and fires once.
                            if ((this.status | 0x04) != this.status && this.status != this.statusInkPrimary
                                    && (this.status | 0x08) != this.status
                                    && this.device instanceof EscPosPrinterService) {
                                fireStatusUpdateEvent(
                                        new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_CARTRIDGE_OK));
                            }

                            if ((this.status | 0x08) == this.status && this.status != this.statusInkPrimary
                                    && this.device instanceof EscPosPrinterService) {
                                fireStatusUpdateEvent(
                                        new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_CARTRIDGE_EMPTY));
                            }

                            // Bit 0x20 fires a cartridge-removed error, and bit 0x40 fires a
                            // head-cleaning status plus an error; either error disables the
                            // device.
                            if ((this.status | 0x20) == this.status && this.status != this.statusInkPrimary
                                    && this.device instanceof EscPosPrinterService) {
                                fireErrorEvent(new ErrorEvent(this, POSPrinterConst.JPOS_EPTR_REC_CARTRIDGE_REMOVED, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                            }

                            if ((this.status | 0x40) == this.status && this.status != this.statusInkPrimary
                                    && this.device instanceof EscPosPrinterService) {
                                fireStatusUpdateEvent(
                                        new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_HEAD_CLEANING));

                                fireErrorEvent(new ErrorEvent(this, POSPrinterConst.JPOS_EPTR_REC_HEAD_CLEANING, 3, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                            }

                            this.statusInkPrimary = this.status;
                        } catch (IOException e) {
                            LOGGER.error(e.getMessage());
                            break;
                        }
                    }
                } catch (JposException e1) {
                    LOGGER.error(e1.getMessage());
                    break;
                }
                // ------- ENDE ERWEITERT - Ink / Cartridge Sensor

            }

            try {
                // Sleeps outside the port lock for the interval the device copied from its
                // configuration; for example, 500 gives at most two passes per second plus the
                // query time. An interrupt here ends polling.
                Thread.sleep(this.device.StatusEventTimerSleep);
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage());
                break;
            }
        }
    }

    /**
     * Data, direct I/O and output-complete events are never produced by this poller, so these
     * callbacks do nothing.
     */
    @Override
    public void fireDataEvent(DataEvent e) {

    }

    @Override
    public void fireDirectIOEvent(DirectIOEvent e) {

    }

    /**
     * TODO Anpassen für richtige Deviceart
     */
    @Override
    public void fireErrorEvent(ErrorEvent e) {
        // Ignores the event's code, so every error disables the device. For a cash drawer,
        // setDeviceEnabled(false) only clears the flag, which ends the polling loop.
        if (this.device instanceof EscPosPrinterService) {
            try {
                ((EscPosPrinterService) this.device).setDeviceEnabled(false);
            } catch (JposException e1) {
                LOGGER.error(e1.getMessage());
            }
        }
        if (this.device instanceof CashDrawerService) {
            try {
                ((CashDrawerService) this.device).setDeviceEnabled(false);
            } catch (JposException e1) {
                LOGGER.error(e1.getMessage());
            }
        }

        // Logged for every error event, after the device has been disabled.
        LOGGER.error("Selected device doesn't support status changes!");
    }

    @Override
    public void fireOutputCompleteEvent(OutputCompleteEvent e) {

    }

    @Override
    public void fireStatusUpdateEvent(StatusUpdateEvent e) {
        // Maps each status code to a field of the device, and codes not listed for the device's
        // type are ignored. These fields are written on the polling thread and read by the
        // service's own methods on other threads.
        if (this.device instanceof EscPosPrinterService) {
            if (e.getStatus() == JposConst.JPOS_SUE_POWER_OFF) {
                this.device.powerState = JposConst.JPOS_PS_OFF;
                LOGGER.error("Device is off!");
            }
            if (e.getStatus() == JposConst.JPOS_SUE_POWER_OFFLINE) {
                this.device.powerState = JposConst.JPOS_PS_OFFLINE;
                LOGGER.warn("Device is offline!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_COVER_OPEN) {
                ((EscPosPrinterService) this.device).coverOpen = true;
                LOGGER.warn("Cover is open!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_COVER_OK) {
                ((EscPosPrinterService) this.device).coverOpen = false;
            }

            if (e.getStatus() == POSPrinterConst.PTR_SUE_JRN_NEAREMPTY) {
                ((EscPosPrinterService) this.device).jrnNearEnd = true;
                LOGGER.warn("Journal Paper is almost empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_SLP_NEAREMPTY) {
                ((EscPosPrinterService) this.device).slpNearEnd = true;
                LOGGER.warn("Slip Paper is almost empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_REC_NEAREMPTY) {
                ((EscPosPrinterService) this.device).recNearEnd = true;
                LOGGER.warn("Receipt Paper is almost empty!");
            }

            if (e.getStatus() == POSPrinterConst.PTR_SUE_JRN_EMPTY) {
                ((EscPosPrinterService) this.device).jrnEmpty = true;
                LOGGER.error("Paper is empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_SLP_EMPTY) {
                ((EscPosPrinterService) this.device).slpEmpty = true;
                LOGGER.error("Paper is empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_REC_EMPTY) {
                ((EscPosPrinterService) this.device).recEmpty = true;
                LOGGER.error("Paper is empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_JRN_PAPEROK) {
                ((EscPosPrinterService) this.device).jrnEmpty = false;
            }
            // Receipt paper OK clears both the empty and the near-end flag, while journal and slip
            // paper OK clear only their empty flag.
            if (e.getStatus() == POSPrinterConst.PTR_SUE_REC_PAPEROK) {
                ((EscPosPrinterService) this.device).recEmpty = false;
                ((EscPosPrinterService) this.device).recNearEnd = false;
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_SLP_PAPEROK) {
                ((EscPosPrinterService) this.device).slpEmpty = false;
            }

            if (e.getStatus() == POSPrinterConst.PTR_SUE_JRN_CARTRIDGE_EMPTY) {
                ((EscPosPrinterService) this.device).jrnCartridgeState = POSPrinterConst.PTR_CART_EMPTY;
                LOGGER.error("Cartridge is empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_SLP_CARTRIDGE_EMPTY) {
                ((EscPosPrinterService) this.device).slpCartridgeState = POSPrinterConst.PTR_CART_EMPTY;
                LOGGER.error("Cartridge is empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_REC_CARTRIDGE_EMPTY) {
                ((EscPosPrinterService) this.device).recCartridgeState = POSPrinterConst.PTR_CART_EMPTY;
                LOGGER.error("Cartridge is empty!");
            }

            if (e.getStatus() == POSPrinterConst.PTR_SUE_JRN_CARTRIDGE_NEAREMPTY) {
                ((EscPosPrinterService) this.device).jrnCartridgeState = POSPrinterConst.PTR_CART_NEAREND;
                LOGGER.warn("Cartridge is almost empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_SLP_CARTRIDGE_NEAREMPTY) {
                ((EscPosPrinterService) this.device).slpCartridgeState = POSPrinterConst.PTR_CART_NEAREND;
                LOGGER.warn("Cartridge is almost empty!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_REC_CARTRIDGE_NEAREMPTY) {
                ((EscPosPrinterService) this.device).recCartridgeState = POSPrinterConst.PTR_CART_NEAREND;
                LOGGER.warn("Cartridge is almost empty!");
            }

            if (e.getStatus() == POSPrinterConst.PTR_SUE_JRN_HEAD_CLEANING) {
                ((EscPosPrinterService) this.device).jrnCartridgeState = POSPrinterConst.PTR_CART_CLEANING;
                LOGGER.error("Cartridge Head is cleaning!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_SLP_HEAD_CLEANING) {
                ((EscPosPrinterService) this.device).slpCartridgeState = POSPrinterConst.PTR_CART_CLEANING;
                LOGGER.error("Cartridge Head is cleaning!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_REC_HEAD_CLEANING) {
                ((EscPosPrinterService) this.device).recCartridgeState = POSPrinterConst.PTR_CART_CLEANING;
                LOGGER.error("Cartridge Head is cleaning!");
            }
            if (e.getStatus() == POSPrinterConst.PTR_SUE_REC_CARTRIDGE_OK) {
                ((EscPosPrinterService) this.device).recCartridgeState = POSPrinterConst.PTR_CART_OK;
            }
        }
        // Drawer events write the volatile drawerOpened field that openDrawer and
        // waitForDrawerClose read on other threads.
        if (this.device instanceof CashDrawerService) {
            if (e.getStatus() == JposConst.JPOS_SUE_POWER_OFF) {
                this.device.powerState = JposConst.JPOS_PS_OFF;
                LOGGER.error("Device is off!");
            }
            if (e.getStatus() == JposConst.JPOS_SUE_POWER_OFFLINE) {
                this.device.powerState = JposConst.JPOS_PS_OFFLINE;
                LOGGER.error("Device is offline!");
            }
            if (e.getStatus() == CashDrawerConst.CASH_SUE_DRAWERCLOSED) {
                ((CashDrawerService) this.device).drawerOpened = false;
            }
            if (e.getStatus() == CashDrawerConst.CASH_SUE_DRAWEROPEN) {
                ((CashDrawerService) this.device).drawerOpened = true;

            }
        }
    }

    @Override
    public BaseControl getEventSource() {
        // Returns null; the events built in run use this object as their source.
        return null;
    }

    /**
     * Reads one reply per query, in the same order as run, so each field holds the baseline for
     * its own query. An IOException leaves the later baselines at 0 and reaches the constructor.
     */
    private void initStatus() throws IOException {
        this.sp.putByte((byte) 0x10);
        this.sp.putByte((byte) 0x04);
        this.sp.putByte((byte) 0x01);
        this.statusPrinter = this.sp.readMessage();
        this.sp.putByte((byte) 0x10);
        this.sp.putByte((byte) 0x04);
        this.sp.putByte((byte) 0x02);
        this.statusOffline = this.sp.readMessage();
        this.sp.putByte((byte) 0x10);
        this.sp.putByte((byte) 0x04);
        this.sp.putByte((byte) 0x03);
        this.statusError = this.sp.readMessage();
        this.sp.putByte((byte) 0x10);
        this.sp.putByte((byte) 0x04);
        this.sp.putByte((byte) 0x04);
        this.statusRollPaper = this.sp.readMessage();

        try {
            if (this.device instanceof EscPosPrinterService && (((EscPosPrinterService) this.device)
                    .getCapJrnCartridgeSensor() != 0
                    || ((EscPosPrinterService) this.device).getCapRecCartridgeSensor() != 0
                    || ((EscPosPrinterService) this.device).getCapSlpCartridgeSensor() != 0)) {

                this.sp.putByte((byte) 0x10);
                this.sp.putByte((byte) 0x04);
                this.sp.putByte((byte) 0x07);
                this.sp.putByte((byte) 0x01);
                this.statusInkPrimary = this.sp.readMessage();
            }
        } catch (JposException e) {
            // A JposException from the capability getters is only logged, and statusInkPrimary
            // stays 0.
            LOGGER.error(e.getMessage());
        }
    }

}
