/*
 * Android entry activity hosting Flutter content, adding no behaviour.
 */
package cc.uat.cdp.yesplay

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
