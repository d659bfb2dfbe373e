/*
 * Holds a stop's identity, name and coordinates, set through one of three constructors.
 */
package com.jalmelor.meubusaoglobal

class StopModel {
    lateinit var stop: String
    lateinit var locationType: String
    lateinit var parentStation: String
    var stopLat: Double = 0.0
    var stopLon: Double = 0.0
    lateinit var stopId: String
    lateinit var stopName: String

    constructor()

    /**
     * Leaves stopId and the other lateinit strings unset, so reading them throws
     * UninitializedPropertyAccessException.
     */
    constructor(stopName: String, stopLat: Double, stopLon: Double) {
        this.stopName = stopName
        this.stopLat = stopLat
        this.stopLon = stopLon
    }

    constructor(stopId: String, stopName: String, stopLat: Double, stopLon: Double) {
        this.stopId = stopId
        this.stopName = stopName
        this.stopLat = stopLat
        this.stopLon = stopLon
    }
}
