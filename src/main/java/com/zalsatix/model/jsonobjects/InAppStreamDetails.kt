/*
 * Holds the stream settings delivered to getStreamingDetail's handler: host, port, login, stream
 * names and bitrates as strings.
 */
package com.zalsatix.model.jsonobjects

class InAppStreamDetails {
    var applicationName: String? = null
    var streamName: String? = null
    var audiobitrate: String? = null
    var videobitrate: String? = null
    var username: String? = null
    var password: String? = null
    var hostAddress: String? = null
    var portNumber: Int? = null
}
