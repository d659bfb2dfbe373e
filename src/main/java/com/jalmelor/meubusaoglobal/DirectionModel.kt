/*
 * Holds a direction string; the empty constructor leaves it unset until assigned.
 */
package com.jalmelor.meubusaoglobal

class DirectionModel {
    lateinit var direction: String

    constructor(direction: String) {
        this.direction = direction
    }

    constructor()
}
