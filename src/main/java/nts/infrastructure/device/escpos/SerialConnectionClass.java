/*
 * Shares one serial connection per configuration bean among all callers and counts how many hold
 * it. getInstance opens the port on first use and adds one to the count; releaseInstance subtracts
 * one and closes the port once no holders remain, so each getInstance needs a matching
 * releaseInstance. The map is keyed by the bean object itself, and POSDeviceBean defines no equals
 * or hashCode, so two beans with equal settings get separate connections. Writes, reads and close
 * on one connection take the same lock, so bytes from one call are never interleaved with
 * another's.
 */
package nts.infrastructure.device.escpos;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.naming.ConfigurationException;

import nts.basic.config.SerialPortSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialConnectionClass {
    private static final Logger LOGGER = LoggerFactory.getLogger(SerialConnectionClass.class);
    /**
     * Every read and change of this map, and of the counters it holds, happens while synchronized
     * on the map itself.
     */
    private static final Map<POSDeviceBean, InstanceBean> instances = new HashMap<POSDeviceBean, InstanceBean>();
    /**
     * Value read from the com port if no data is received.
     */
    private static final int NO_DATA_RECEIVED = -1;
    /**
     * Per-connection lock shared by putByte, putString, sendMessage, readMessage and closePort.
     */
    private Object comPortSemaphore = new Object();

    private final OutputStream serialOutputStream;
    private final InputStream serialInputStream;

    /** Serial port, which manage the connection. */
    public final SerialPort serialPort;

    /** Creates a SerialConnectionClass with the serial port configured in the given settings. */
    protected SerialConnectionClass(POSDeviceBean config) throws IOException {
        SerialPortSettings serialPortBean = config.getSerialPortBean();
        // The four checked port exceptions are wrapped in IOException so callers handle a single
        // failure type.
        try {
            serialPort = JavaXSerialPortCreator.createPort(serialPortBean);
            serialOutputStream = serialPort.getOutputStream();
            serialInputStream = serialPort.getInputStream();
        } catch (UnsupportedCommOperationException e) {
            throw new IOException(e);
        } catch (NoSuchPortException e) {
            throw new IOException(e);
        } catch (PortInUseException e) {
            throw new IOException(e);
        } catch (ConfigurationException e) {
            throw new IOException(e);
        }

    }

    public static SerialConnectionClass getInstance(POSDeviceBean config) throws IOException {
        synchronized (instances) {
            InstanceBean instanceBean = instances.get(config);
            if (instanceBean == null) {
                // A new holder starts at zero and is raised to one just below, so the first call
                // ends with a count of 1.
                instanceBean = new InstanceBean(new SerialConnectionClass(config));
                instances.put(config, instanceBean);
            }
            // Each call adds one, even for a connection that already exists; two calls with the
            // same bean leave the count at 2 and return the same object.
            instanceBean.setReferenceCounter(instanceBean.getReferenceCounter() + 1);
            return instanceBean.getInstance();
        }
    }

    /**
     * A bean with no entry is ignored. At a count of zero or less the port is closed and the entry
     * removed, so the next getInstance opens a new port.
     */
    public static void releaseInstance(POSDeviceBean config) throws IOException {
        synchronized (instances) {
            InstanceBean instanceBean = instances.get(config);
            if (instanceBean != null) {
                instanceBean.setReferenceCounter(instanceBean.getReferenceCounter() - 1);
                SerialConnectionClass connection = instanceBean.getInstance();
                if (instanceBean.getReferenceCounter() <= 0) {
                    connection.closePort();
                    instances.remove(config);
                }
            }
        }
    }

    /**
     * Flushes after the single byte so it is sent at once.
     */
    public void putByte(byte b) throws IOException {
        synchronized (comPortSemaphore) {
            serialOutputStream.write(b);
            serialOutputStream.flush();
        }
    }

    /**
     * Sends Data using the Serial Port
     *
     * @param dataField data to send
     * @throws IOException IOException if port responds with IOError
     */
    public void putString(String dataField) throws IOException {
        synchronized (comPortSemaphore) {
            // The string is encoded with the platform default charset.
            byte[] help = dataField.getBytes();
            // Each byte is written and flushed on its own.
            for (int i = 0; i < help.length; i++) {
                serialOutputStream.write(help[i]);
                serialOutputStream.flush();
            }
        }
    }

    /** Closes the serialPort. */
    public void closePort() throws IOException {
        synchronized (comPortSemaphore) {
            if (serialPort != null) {
                serialPort.close();
            }
        }
    }

    /**
     * Sends message to com port (i.e. data).
     *
     * @param data message to send
     * @throws IOException
     */
    protected void sendMessage(byte[] data) throws IOException {
        synchronized (comPortSemaphore) {
            serialOutputStream.write(data);
            serialOutputStream.flush();
        }
    }

    /**
     * Reads one byte from com port.
     *
     * @return the byte read
     * @throws IOException
     */
    protected byte readMessage() throws IOException {
        synchronized (comPortSemaphore) {
            int currentByte = serialInputStream.read();
            // The stream returns -1 when no byte is available; after the cast below this is byte
            // -1, the same value a received 0xFF byte gives.
            if (currentByte == NO_DATA_RECEIVED) {
                LOGGER.warn("No Data Received");
            }
            return (byte) currentByte;
        }
    }

    /**
     * Pairs a connection with the number of outstanding getInstance calls for it.
     */
    protected static class InstanceBean {
        private SerialConnectionClass instance;
        private int referenceCounter;

        public InstanceBean(SerialConnectionClass instance) {
            this.instance = instance;
            this.referenceCounter = 0;
        }

        public SerialConnectionClass getInstance() {
            return instance;
        }

        public void setReferenceCounter(int counter) {
            this.referenceCounter = counter;
        }

        public int getReferenceCounter() {
            return referenceCounter;
        }

    }
}
