// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): the camera is a device
// this host does not have. getInstance returns an already completed future.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {
    private val bound = ArrayList<UseCase>()

    /** Records the use cases; returns the selector in place of a Camera object. */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Any {
        bound.addAll(useCases)
        return cameraSelector
    }

    fun unbindAll() {
        bound.clear()
    }

    class Future internal constructor(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) {
            executor.execute(listener)
        }

        fun get(): ProcessCameraProvider = provider
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): Future = Future(instance)
    }
}
