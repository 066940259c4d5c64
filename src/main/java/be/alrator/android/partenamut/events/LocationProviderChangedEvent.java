/*
 * Carries no data; an instance signals by its type alone.
 */
package be.alrator.android.partenamut.events;

public class LocationProviderChangedEvent {
}
