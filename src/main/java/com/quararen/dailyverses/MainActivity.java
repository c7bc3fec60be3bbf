/*
 * Android activity that hosts the Flutter app using FlutterActivity's inherited behavior
 * unchanged.
 */
package com.quararen.dailyverses;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {

}
