// Stand-in for CameraX core (androidx.camera.core): the camera is a device this host does not have.
// Only the members the take-photo screen calls; takePicture writes a generated image to the file.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(0)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}

abstract class UseCase

class Preview private constructor() : UseCase() {
    private var provider: SurfaceProvider? = null

    /** What a viewfinder hands to the preview; nothing is drawn here. */
    interface SurfaceProvider

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        provider = surfaceProvider
    }

    class Builder {
        /**
         * Rotation and resolution are ignored here, while CameraX's Preview.Builder applies them
         * to the use case.
         */
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetResolution(size: Size): Builder = this
        fun build(): Preview = Preview()
    }
}

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor(var flashMode: Int, var targetRotation: Int) : UseCase() {

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions internal constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()

            fun setMetadata(metadata: Metadata): Builder {
                this.metadata = metadata
                return this
            }

            fun build(): OutputFileOptions = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** On [executor]: writes a 640x480 gradient PNG (mirrored if the metadata asks) to the options' file. */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        executor.execute {
            val file = outputFileOptions.file
            val mirror = outputFileOptions.metadata.isReversedHorizontal
            val w = 640
            val h = 480
            val pixels = IntArray(w * h) { i ->
                val x = if (mirror) w - 1 - i % w else i % w
                Color.rgb(x * 255 / (w - 1), (i / w) * 255 / (h - 1), 128)
            }
            val bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
            try {
                FileOutputStream(file).use {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) throw IOException("Cannot encode $file")
                }
            } catch (e: IOException) {
                imageSavedCallback.onError(ImageCaptureException("Cannot save $file: ${e.message}", e))
                return@execute
            }
            imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(file)))
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var rotation = 0

        /**
         * setCaptureMode and setTargetResolution are ignored in this stub; CameraX uses them to
         * choose between latency and quality and to pick the output size.
         */
        fun setCaptureMode(captureMode: Int): Builder = this

        fun setFlashMode(flashMode: Int): Builder {
            this.flashMode = flashMode
            return this
        }

        fun setTargetRotation(rotation: Int): Builder {
            this.rotation = rotation
            return this
        }

        fun setTargetResolution(size: Size): Builder = this

        fun build(): ImageCapture = ImageCapture(flashMode, rotation)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy {
    val imageInfo: ImageInfo
}

/** No frames come from a missing camera, so the analyzer is kept and never called. */
class ImageAnalysis private constructor() : UseCase() {
    private var analyzer: Analyzer? = null

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    /**
     * The executor is ignored as well; CameraX runs the analyzer on it for each frame.
     */
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = analyzer
    }

    class Builder {
        fun setTargetResolution(size: Size): Builder = this
        fun setTargetRotation(rotation: Int): Builder = this
        fun build(): ImageAnalysis = ImageAnalysis()
    }
}
