// Stand-in for the settings of the maker's camera/gallery library, which no registry serves:
// static settings read by the SpotCamera and SpotGallery stand-ins.
package com.jalvetec.spotcamera.config

object SpotCameraConfig {
    /** Colour of the capture buttons, as "#RRGGBB". */
    var buttonColor: String = "#000000"
    /** Size of the picture, as "WIDTHxHEIGHT". */
    var photoSize: String = ""
    /** File the picture is written to; the result's "arquivo" extra points at it. */
    var tempFilePath: String = ""
    var withGallery: Boolean = true
}
