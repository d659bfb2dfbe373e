/*
 * Holds an address with start and end times as strings; the empty constructor leaves all three
 * unset.
 */
package com.jalmelor.meubusaoglobal

class StopTimeModel {
    lateinit var address: String
    lateinit var startTime: String
    lateinit var endTime: String

    constructor(address: String, startTime: String, endTime: String) {
        this.address = address
        this.startTime = startTime
        this.endTime = endTime
    }

    constructor()
}
