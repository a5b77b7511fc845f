package nts.infrastructure.device.escpos;

/**
 * Serial port settings as the int values that javax.comm takes. Filled by
 * JavaXCommSerialPortBeanBuilder and read by JavaXSerialPortCreator.
 */
public class JavaXCommSerialPortBean {

    private int baudRate;
    private int comPort;
    private int dataBits;
    private int flowControl;
    private int parity;
    private int stopBits;

    /**
     * @return the baud rate in bits per second
     */
    public int getBaudRate() {
        return baudRate;
    }

    /**
     * @param baudRate the baud rate in bits per second
     */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * @return the COM port number
     */
    public int getComPort() {
        return comPort;
    }

    /**
     * @param comPort the COM port number
     */
    public void setComPort(int comPort) {
        this.comPort = comPort;
    }

    /**
     * @return a SerialPort.DATABITS_* value
     */
    public int getDataBits() {
        return dataBits;
    }

    /**
     * @param dataBits a SerialPort.DATABITS_* value
     */
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    /**
     * @return SerialPort.FLOWCONTROL_* flags
     */
    public int getFlowControl() {
        return flowControl;
    }

    /**
     * @param flowControl SerialPort.FLOWCONTROL_* flags
     */
    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    /**
     * @return a SerialPort.PARITY_* value
     */
    public int getParity() {
        return parity;
    }

    /**
     * @param parity a SerialPort.PARITY_* value
     */
    public void setParity(int parity) {
        this.parity = parity;
    }

    /**
     * @return a SerialPort.STOPBITS_* value
     */
    public int getStopBits() {
        return stopBits;
    }

    /**
     * @param stopBits a SerialPort.STOPBITS_* value
     */
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }
}
