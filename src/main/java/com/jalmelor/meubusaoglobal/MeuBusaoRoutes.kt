/*
 * Fetches a city's transit data from an HTTP JSON API and turns each response into a list of model
 * objects or, in the last method, a single string. Every method builds a URL from the base address
 * plus path segments or a query parameter. It then opens a GET connection with the token in a
 * request header, logs the status, reads the whole body as one JSON array and maps each element
 * into a model. The only state is the base address, fixed at construction, so the methods can be
 * called in any order.
 */
package com.jalmelor.meubusaoglobal

import java.io.BufferedReader
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONException

class MeuBusaoRoutes {
    /**
     * Base address for every request. The JVM system property meubusao.api overrides the built-in
     * default, and it is read once, when the instance is created.
     */
    private val api = System.getProperty("meubusao.api", "https://transit-api.example")

    /**
     * Each element of the response must itself be a JSON array. Columns 0, 1, 3 and 7 become id,
     * short name, long name and colour, matching the constructor's parameter order. A non-array
     * element, or a row shorter than eight columns, throws JSONException.
     */
    @Throws(IOException::class, JSONException::class)
    fun getRoutes(city:String,token:String) : List<RouteModel>{
        val url = URL("$api/getRoutes/$city")
        var rotas = mutableListOf<RouteModel>()

        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token",token);
            // Reading responseCode sends the request. For an error status, the inputStream call on
            // the next line throws IOException, so no list is returned.
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            // The whole body is read into one string, and use closes the reader before parsing
            // starts.
            var jsonObj : JSONArray = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))

            val jsonSize = jsonObj.length()
            var item : RouteModel
            for (i in 0 until jsonSize) {
                val info = jsonObj.getJSONArray(i)
                println(info.toString())
                item = RouteModel(info[0].toString(), info[1].toString(),info[3].toString(),info[7].toString())
                rotas.add(item)
            }
        }
        return (rotas)
    }

    /**
     * Only the first column of each row is kept, as one DirectionModel per row. An empty array
     * gives an empty list.
     */
    fun getDirectionsByRoute(city:String,routeId:String,token:String) : List<DirectionModel>{
        val url = URL("$api/getDirectionByRoute/$city/$routeId")
        var directionList = mutableListOf<DirectionModel>()
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token",token);
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            var jsonObj : JSONArray = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
            val jsonSize = jsonObj.length()
            var item : DirectionModel
            for (i in 0 until jsonSize) {
                val info = jsonObj.getJSONArray(i)
                println(info.toString())
                item = DirectionModel(info[0].toString())
                directionList.add(item)
            }

        }
        return (directionList)
    }

    /**
     * Unlike the row-based endpoints, this one returns JSON objects read by key. stop_lat and
     * stop_lon pass through their string form, so both 12.5 and "12.5" parse to 12.5. A
     * non-numeric value throws NumberFormatException, and a missing key throws JSONException.
     */
    fun getStopsByTrip(city:String,tripId:String,token: String) : List<StopModel>{

        val url = URL("$api/getStopsByTrip/$city/$tripId")

        var stopsList = mutableListOf<StopModel>()
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token",token);
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            var jsonObj = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
            val jsonSize = jsonObj.length()
            var item : StopModel
            for (i in 0 until jsonSize) {
                val info = jsonObj.getJSONObject(i)
                println(info.toString())
                item = StopModel(info["stop_name"].toString(),info["stop_lat"].toString().toDouble(),info["stop_lon"].toString().toDouble())
                stopsList.add(item)
            }
        }
        return (stopsList)
    }

    /**
     * Uses the same object layout as getStopsByTrip, plus stop_id. Any exception, whether from
     * connecting, parsing or a missing key, ends the loop, and the stops collected up to that
     * point are returned instead of an error.
     */
    fun getStops(city:String,token: String) : List<StopModel>{

        var stopsList = mutableListOf<StopModel>()
        try {
            val url = URL("$api/getStops/$city")
            with(url.openConnection() as HttpURLConnection) {
                requestMethod = "GET"  // optional default is GET
                setRequestProperty("token", token);
                println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
                var jsonObj = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
                val jsonSize = jsonObj.length()
                var item: StopModel
                for (i in 0 until jsonSize) {
                    val info = jsonObj.getJSONObject(i)
                    println(info.toString())
                    item = StopModel(
                            info["stop_id"].toString(),
                            info["stop_name"].toString(),
                            info["stop_lat"].toString().toDouble(),
                            info["stop_lon"].toString().toDouble()
                    )
                    stopsList.add(item)
                }
            }
        } catch (e : Exception) {
            e.message
        }
        return (stopsList)
    }

    /**
     * Each row is read by position into a TripModel. Columns 0 to 6 describe the trip, and columns
     * 7 to 10 give the stop name, arrival, departure and stop id. A row with fewer than eleven
     * columns throws JSONException.
     */
    fun getStopsByDirectionsByRoute(city:String,routeId:String,direction:String,token:String,weekDay :String) : List<TripModel>{

        // Only spaces in direction are percent-encoded, so "North Bound" becomes "North%20Bound".
        // The week day and route id are inserted exactly as given.
        val url = URL("$api/getStopTimeByRouteAndDirectionAndWeekday/$city/$weekDay/$routeId/${direction.replace(" ","%20")}")
        var tripList = mutableListOf<TripModel>()
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token",token);
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            var jsonObj = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
            val jsonSize = jsonObj.length()
            var item : TripModel
            for (i in 0 until jsonSize) {
                val info = jsonObj.getJSONArray(i)
                println(info.toString())
                item = TripModel()
                item.tripId = info[0].toString()
                item.routeId = info[1].toString()
                item.tripHeadSign = info[2].toString()
                item.serviceId = info[3].toString()
                item.shapeId = info[4].toString()
                item.wheelChair = info[5].toString()
                item.bike = info[6].toString()
                item.stopName = info[7].toString()
                item.arrival = info.get(8).toString()
                item.departure = info.get(9).toString()
                item.stopId = info[10].toString()
                tripList.add(item)
            }
        }
        return (tripList)
    }

    /**
     * Rows are positional. getDouble throws JSONException when column 2 or 3 cannot be read as a
     * number, while columns 0, 4 and 5 accept any value through toString.
     */
    fun getStopsByRouteAndDirection(city:String,routeId:String,direction:String,token: String,weekDay:String) : List<StopModel>{

        val url = URL("$api/getStopsByRouteAndDirection/$city/$weekDay/$routeId/${direction.replace(" ","%20")}")
        var stopsList = mutableListOf<StopModel>()
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token",token);
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            var jsonObj = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
            val jsonSize = jsonObj.length()
            var item : StopModel
            for (i in 0 until jsonSize) {
                val info = jsonObj.getJSONArray(i)
                println(info.toString())
                item = StopModel()
                item.stopName = info[0].toString()
                item.stopId = info.getString(1)
                item.stopLat = info.getDouble(2)
                item.stopLon = info.getDouble(3)
                item.parentStation = info[4].toString()
                item.locationType = info[5].toString()
                stopsList.add(item)
            }
        }
        return (stopsList)
    }

    /**
     * Each row holds latitude, longitude and a sequence number in columns 0, 1 and 2. The list
     * keeps the response order and is not sorted by the sequence.
     */
    fun getShape(city:String,shapeId:String,token: String) : List<ShapeModel>{

        // Here the id travels as a query parameter rather than a path segment, and it is not
        // encoded.
        val url = URL("$api/getShapeById/$city?shapeId=$shapeId")

        var shapeList = mutableListOf<ShapeModel>()
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token",token);
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            var jsonObj = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
            val jsonSize = jsonObj.length()
            var item : ShapeModel
            for (i in 0 until jsonSize) {
                val info = jsonObj.getJSONArray(i)
                println(info.toString())
                item = ShapeModel()
                item.stopLat = info.getDouble(0)
                item.stopLon = info.getDouble(1)
                item.stopSequence = info.getInt(2)
                shapeList.add(item)
            }
        }
        return (shapeList)
    }

    /**
     * Fills the same fields as getShape, but reads them from JSON objects under shape_pt_lat,
     * shape_pt_lon and shape_pt_sequence. getInt throws JSONException when the sequence is missing
     * or not numeric.
     */
    fun getShapeByTripId(city:String,tripId:String,token: String) : List<ShapeModel>{

        val url = URL("$api/getShapeByTripId/$city?tripId=$tripId")

        var shapeList = mutableListOf<ShapeModel>()
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token",token);
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            var jsonObj = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
            val jsonSize = jsonObj.length()
            var item : ShapeModel
            for (i in 0 until jsonSize) {
                val info = jsonObj.getJSONObject(i)
                println(info.toString())
                item = ShapeModel()
                item.stopLat = info.getDouble("shape_pt_lat")
                item.stopLon = info.getDouble("shape_pt_lon")
                item.stopSequence = info.getInt("shape_pt_sequence")
                shapeList.add(item)
            }
        }
        return (shapeList)
    }

    /**
     * Only the first row is read, and its second column is returned. An empty array leaves the
     * initial empty string, so an empty result means no row came back.
     */
    @Throws(IOException::class, JSONException::class)
    fun getRouteIdByTripId(city: String, tripId: String, token: String): String {
        var ret = ""
        val url = URL("$api/getRouteByTrip/$city/$tripId")
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("token", token);
            println("\nSent 'GET' request to URL : $url; Response Code : " + this.responseCode)
            var jsonObj = JSONArray(this.inputStream.bufferedReader().use(BufferedReader::readText))
            val jsonSize = jsonObj.length()
            if (jsonSize > 0) {
                val info = jsonObj.getJSONArray(0)
                println(info.toString())
                ret = info.get(1).toString()
            }
        }
        return (ret)
    }
}
