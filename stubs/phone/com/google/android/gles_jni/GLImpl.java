// Part of the phone stand-in: the GL context object that EGL's constants build. Android's own has
// native code that Robolectric lacks; nothing calls GL through this one.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
