// Stand-in for Flutter's FlutterActivity: Flutter's engine is not served from Maven Central, so
// this is a plain Activity and the launcher opens as an empty activity.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
