// Stand-in for Fabric, a crash reporting service that is not rebuilt: it reports nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {}
}
