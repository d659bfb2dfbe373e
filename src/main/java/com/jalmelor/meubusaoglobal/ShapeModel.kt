/*
 * Holds one ordered shape point; every field defaults to zero.
 */
package com.jalmelor.meubusaoglobal

class ShapeModel{
    var stopSequence: Int = 0
    var stopLat: Double = 0.0
    var stopLon: Double = 0.0

}
