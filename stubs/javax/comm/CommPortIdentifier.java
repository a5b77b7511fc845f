/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * See README.md, "Stand-ins". A port name such as "COM1" exists when the system property
 * javax.comm.COM1 names a file; what is written to the port is appended to that file.
 */
package javax.comm;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Finds a port by its name and opens it. */
public class CommPortIdentifier {

    /** Names of the ports that are open now. */
    private static final Set<String> OPEN_PORTS = new HashSet<>();

    private final String name;
    private final File file;

    private CommPortIdentifier(String name, File file) {
        this.name = name;
        this.file = file;
    }

    /**
     * @param portName name such as "COM1"
     * @return the identifier of the port
     * @throws NoSuchPortException if the property javax.comm.&lt;portName&gt; is not set
     */
    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        String path = System.getProperty("javax.comm." + portName);
        if (path == null || path.isEmpty()) {
            throw new NoSuchPortException("No port " + portName + " (set javax.comm." + portName + " to a file)");
        }
        return new CommPortIdentifier(portName, new File(path));
    }

    /**
     * Opens the port. A port that is still open is not opened twice.
     *
     * @param appName name of the owner
     * @param timeout not used: an open port is reported at once
     * @return the opened port
     * @throws PortInUseException if the port is open, or its file cannot be opened
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        synchronized (OPEN_PORTS) {
            if (!OPEN_PORTS.add(name)) {
                throw new PortInUseException(name + " is in use");
            }
        }
        try {
            return new SerialPort(name, file);
        } catch (IOException e) {
            released(name);
            throw new PortInUseException(name + ": " + e.getMessage());
        }
    }

    /** Called by SerialPort.close. */
    static void released(String portName) {
        synchronized (OPEN_PORTS) {
            OPEN_PORTS.remove(portName);
        }
    }
}
