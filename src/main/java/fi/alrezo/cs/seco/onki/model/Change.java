/*
 * Marker for group change requests and changes; adds nothing beyond Identifiable.
 */
package fi.alrezo.cs.seco.onki.model;

public interface Change extends Identifiable{
}
