/*
 * Single concept version that GroupVersion.addConcept accepts; it adds nothing to Identifiable.
 */
package fi.alrezo.cs.seco.onki.model;

public interface ConceptVersion extends Identifiable {
}
