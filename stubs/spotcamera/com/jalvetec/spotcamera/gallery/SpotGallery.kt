// Stand-in for the maker's gallery picker activity, which no registry serves; with no pictures to
// pick from, it "picks" a placeholder picture written the same way as SpotCamera's and answers at
// once with RESULT_OK and the file's path in the "arquivo" extra.
package com.jalvetec.spotcamera.gallery

import com.jalvetec.spotcamera.SpotCamera

class SpotGallery : SpotCamera()
