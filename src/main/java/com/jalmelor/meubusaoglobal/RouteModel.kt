/*
 * Holds one route's id, short and long names, and colour. After the no-argument constructor,
 * reading a field before assigning it throws.
 */
package com.jalmelor.meubusaoglobal

class RouteModel {
     lateinit var id : String
     lateinit var lineShort : String
     lateinit var lineLong : String
     lateinit var lineColor : String

    constructor(id:String, lineShort : String, lineLong :String, lineColor : String){
        this.id = id
        this.lineShort = lineShort
        this.lineColor = lineColor
        this.lineLong = lineLong
    }

    constructor()
}
