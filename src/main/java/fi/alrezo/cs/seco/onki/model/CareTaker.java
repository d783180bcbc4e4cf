/*
 * Marker for a group's caretaker; it adds nothing beyond Identifiable.
 */
package fi.alrezo.cs.seco.onki.model;

public interface CareTaker extends Identifiable {
}
