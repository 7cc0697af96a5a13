// Stand-in for ML Kit's InputImage, which is served only as an Android AAR: it holds the bitmap
// and how far the picture is turned clockwise (0, 90, 180 or 270) before it is read.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap, rotationDegrees)
    }
}
