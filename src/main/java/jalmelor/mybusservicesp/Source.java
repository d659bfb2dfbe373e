package jalmelor.mybusservicesp;

/**
 * Where a line list was opened from: a search, whose rows open the map, or an itinerary, whose
 * rows open the line's stops.
 */
public enum Source {
    SEARCH,
    ITINERARY
}
