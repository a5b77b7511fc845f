/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * See README.md, "Stand-ins".
 */
package javax.comm;

/** Thrown when a port is opened that is still open. */
public class PortInUseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message text naming the port
     */
    public PortInUseException(String message) {
        super(message);
    }
}
