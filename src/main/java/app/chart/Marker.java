package app.chart;

/**
 * Marker interface without members.
 */
public interface Marker {
}
