/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * See README.md, "Stand-ins".
 */
package javax.comm;

/** Thrown when a port is given a setting that it does not support. */
public class UnsupportedCommOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message text naming the setting
     */
    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
