/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * See README.md, "Stand-ins".
 */
package javax.comm;

/** Thrown when no port of the given name exists. */
public class NoSuchPortException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message text naming the port
     */
    public NoSuchPortException(String message) {
        super(message);
    }
}
