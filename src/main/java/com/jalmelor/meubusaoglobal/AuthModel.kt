/*
 * Holds a token string; reading it before assignment throws, since it is lateinit.
 */
package com.jalmelor.meubusaoglobal

class AuthModel {
    lateinit var token: String

    constructor(token: String) {
        this.token = token
    }

    constructor()
}
