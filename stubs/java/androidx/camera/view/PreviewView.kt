// Stand-in for CameraX's PreviewView (androidx.camera.view): the camera is a device this host does
// not have, so this is a plain FrameLayout that layouts can inflate, with a surface provider.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
