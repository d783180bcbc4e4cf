/*
 * Checked exception for repository and setup failures, with an optional underlying cause.
 */
package fi.alrezo.cs.seco.onki;

public class OnkiException extends Exception {
    public OnkiException(String message) {
	super(message);
    }
    public OnkiException(String message, Throwable cause) {
	super(message, cause);
    }
}
