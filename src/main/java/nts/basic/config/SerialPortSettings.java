package nts.basic.config;

/**
 * Settings of one serial line: the COM port number and its line parameters. The values are
 * library-neutral enums; JavaXCommSerialPortBeanBuilder turns them into javax.comm values.
 */
public class SerialPortSettings {

    /** Transmission speed in bits per second. */
    public enum BaudRate {
        BITS_1200, BITS_2400, BITS_4800, BITS_9600, BITS_19200, BITS_38400, BITS_57600, BITS_115200
    }

    /** Number of data bits per character. */
    public enum DataBits {
        DATA_BITS_5, DATA_BITS_6, DATA_BITS_7, DATA_BITS_8
    }

    /** Handshake used on the line. */
    public enum FlowControl {
        XON_XOFF, RTS_CTS, NONE
    }

    /** Parity bit of each character. */
    public enum Parity {
        EVEN, ODD, NONE, MARK, SPACE
    }

    /** Number of stop bits per character. */
    public enum StopBits {
        STOP_BITS_1, STOP_BITS_1_5, STOP_BITS_2
    }

    private BaudRate baudRate;
    private int comPort;
    private DataBits dataBits;
    private FlowControl flowControl;
    private Parity parity;
    private StopBits stopBits;

    /**
     * @return the baud rate
     */
    public BaudRate getBaudRate() {
        return baudRate;
    }

    /**
     * @param baudRate the baud rate to set
     */
    public void setBaudRate(BaudRate baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * @return the COM port number, e.g. 1 for COM1
     */
    public int getComPort() {
        return comPort;
    }

    /**
     * @param comPort the COM port number to set
     */
    public void setComPort(int comPort) {
        this.comPort = comPort;
    }

    /**
     * @return the data bits
     */
    public DataBits getDataBits() {
        return dataBits;
    }

    /**
     * @param dataBits the data bits to set
     */
    public void setDataBits(DataBits dataBits) {
        this.dataBits = dataBits;
    }

    /**
     * @return the flow control
     */
    public FlowControl getFlowControl() {
        return flowControl;
    }

    /**
     * @param flowControl the flow control to set
     */
    public void setFlowControl(FlowControl flowControl) {
        this.flowControl = flowControl;
    }

    /**
     * @return the parity
     */
    public Parity getParity() {
        return parity;
    }

    /**
     * @param parity the parity to set
     */
    public void setParity(Parity parity) {
        this.parity = parity;
    }

    /**
     * @return the stop bits
     */
    public StopBits getStopBits() {
        return stopBits;
    }

    /**
     * @param stopBits the stop bits to set
     */
    public void setStopBits(StopBits stopBits) {
        this.stopBits = stopBits;
    }
}
