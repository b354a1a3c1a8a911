// Stand-in for the Flutter engine's host activity, which no registry here serves. It is not the engine:
// it only lets the app's MainActivity build and start as written, showing a plain view where the
// Flutter UI would be drawn.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

open class FlutterActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows only a label, where Flutter's real activity attaches a FlutterView run by the
        // engine.
        setContentView(TextView(this).apply {
            text = "Flutter host stand-in: ${this@FlutterActivity.javaClass.simpleName}"
            gravity = Gravity.CENTER
        })
    }
}
