package nts.infrastructure.device.escpos;

/**
 * Configuration for a cash drawer, read by CashDrawerService.open; changes made after open do not
 * reach an opened service.
 */
public class CashDrawerBean extends POSDeviceBean {

    /**
     * When false, waitForDrawerClose returns at once without waiting or beeping.
     */
    private boolean capStatus;

    private boolean capStatusMultiDrawerDetect;

    private boolean drawerOpened;

    /**
     * Zeit in ms, die der Thread schläft, bis das nächste StatusEvent abgefragt
     * wird
     */
    private int statusEventTimerSleep;

    /**
     * Comma-separated decimal numbers, each sent as one byte by openDrawer. It must be non-null
     * and free of spaces, since every piece goes through Integer.parseInt.
     */
    private String cashDrawerOpenEscapeSequence;

    /**
     * @return the capStatus
     */
    public boolean getCapStatus() {
        return this.capStatus;
    }

    /**
     * @param capStatus the capStatus to set
     */
    public void setCapStatus(boolean capStatus) {
        this.capStatus = capStatus;
    }

    /**
     * @return the capStatusMultiDrawerDetect
     */
    public boolean getCapStatusMultiDrawerDetect() {
        return this.capStatusMultiDrawerDetect;
    }

    /**
     * @param capStatusMultiDrawerDetect the capStatusMultiDrawerDetect to set
     */
    public void setCapStatusMultiDrawerDetect(boolean capStatusMultiDrawerDetect) {
        this.capStatusMultiDrawerDetect = capStatusMultiDrawerDetect;
    }

    /**
     * @return the drawerOpened
     */
    public boolean getDrawerOpened() {
        return this.drawerOpened;
    }

    /**
     * @param drawerOpened the drawerOpened to set
     */
    public void setDrawerOpened(boolean drawerOpened) {
        this.drawerOpened = drawerOpened;
    }

    /**
     * @return the statusEventTimerSleep
     */
    public int getStatusEventTimerSleep() {
        return this.statusEventTimerSleep;
    }

    /**
     * @param statusEventTimerSleep the statusEventTimerSleep to set
     */
    public void setStatusEventTimerSleep(int statusEventTimerSleep) {
        this.statusEventTimerSleep = statusEventTimerSleep;
    }

    /**
     * @return the cashDrawerOpenEscapeSequence
     */
    public String getCashDrawerOpenEscapeSequence() {
        return this.cashDrawerOpenEscapeSequence;
    }

    /**
     * @param cashDrawerOpenEscapeSequence the cashDrawerOpenEscapeSequence to
     *            set
     */
    public void setCashDrawerOpenEscapeSequence(String cashDrawerOpenEscapeSequence) {
        this.cashDrawerOpenEscapeSequence = cashDrawerOpenEscapeSequence;
    }

}
