// Stand-in for the Flutter embedding's view utilities.
package io.flutter.util

import android.view.View

class ViewUtils {
    fun interface ViewVisitor {
        fun run(child: View): Boolean
    }
}
