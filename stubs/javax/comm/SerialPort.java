/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * See README.md, "Stand-ins". The port appends every byte written to it to its file, and the
 * ESC/POS device at its far end (EscPosDevice) answers status and counter requests.
 */
package javax.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A serial port whose far end is the stand-in ESC/POS device. */
public class SerialPort {

    public static final int DATABITS_5 = 5;
    public static final int DATABITS_6 = 6;
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;

    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;

    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int PARITY_MARK = 3;
    public static final int PARITY_SPACE = 4;

    public static final int FLOWCONTROL_NONE = 0;
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;

    private final String name;
    private final FileOutputStream file;
    private final EscPosDevice device = new EscPosDevice();
    private boolean closed;

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            synchronized (SerialPort.this) {
                if (closed) {
                    throw new IOException(name + " is closed");
                }
                file.write(b);
                device.receive(b & 0xFF);
            }
        }

        @Override
        public void flush() throws IOException {
            file.flush();
        }
    };

    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() throws IOException {
            synchronized (SerialPort.this) {
                return device.nextReply();
            }
        }
    };

    SerialPort(String name, File file) throws IOException {
        this.name = name;
        this.file = new FileOutputStream(file, true);
    }

    /**
     * Checks the line parameters, as a port does that supports only the standard ones.
     *
     * @throws UnsupportedCommOperationException for a value no serial line has
     */
    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (baudrate <= 0 || dataBits < DATABITS_5 || dataBits > DATABITS_8 || stopBits < STOPBITS_1
                || stopBits > STOPBITS_1_5 || parity < PARITY_NONE || parity > PARITY_SPACE) {
            throw new UnsupportedCommOperationException("Unsupported parameters " + baudrate + "," + dataBits
                    + "," + stopBits + "," + parity);
        }
    }

    /**
     * @throws UnsupportedCommOperationException for flags other than the FLOWCONTROL_* ones
     */
    public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
        if ((flowcontrol & ~0x0F) != 0) {
            throw new UnsupportedCommOperationException("Unsupported flow control " + flowcontrol);
        }
    }

    /** The stand-in has no modem lines. */
    public void setDTR(boolean dtr) {
    }

    /** The stand-in has no modem lines. */
    public void setRTS(boolean rts) {
    }

    /** Replies are there at once, so a read never waits. */
    public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
    }

    /** @return the stream whose bytes go to the file and the device */
    public OutputStream getOutputStream() throws IOException {
        return outputStream;
    }

    /** @return the stream of the device's replies; read() gives -1 when none is pending */
    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    /** Closes the file and frees the port's name. */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            try {
                file.close();
            } catch (IOException e) {
                // nothing more to write
            }
            CommPortIdentifier.released(name);
        }
    }
}
