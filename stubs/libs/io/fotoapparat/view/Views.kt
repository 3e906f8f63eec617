// Stand-in for the Fotoapparat camera library (io.fotoapparat): the preview surface and the
// tap-to-focus overlay of fotoapparat_layout.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Preview: shows the running camera's picture colour, and nothing while stopped. */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

class FocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
