/*
 * Holds trip, route, stop and timing details as strings; with no constructor setting them, each
 * field throws until assigned.
 */
package com.jalmelor.meubusaoglobal

class TripModel {
    lateinit var routeId: String
    lateinit var serviceId: String
    lateinit var tripId: String
    lateinit var tripHeadSign: String
    lateinit var stopId: String
    lateinit var shapeId: String
    lateinit var wheelChair: String
    lateinit var bike: String
    lateinit var stopName: String
    lateinit var arrival: String
    lateinit var departure: String
}
