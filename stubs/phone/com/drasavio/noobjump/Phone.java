// Stand-in for the phone under Robolectric. It starts AndroidLauncher as Android does, plays the
// GL thread's part on the calling thread (surface created and sized, then one frame at a time at a
// display's pace of 60 a second, running the main looper after each), touches the screen and
// presses keys on the game view, and reads what the game shows. No GPU draws anything here.
package com.drasavio.noobjump;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Phone {
    static final long FRAME_NANOS = 1_000_000_000L / 60;

    final AndroidLauncher launcher;
    final NoobJump game;
    final AndroidGraphics graphics;
    final View view;
    // the GL10 that the GL thread hands the renderer: it only names the GL version
    final GL10 gl = (GL10) Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
    long nextFrame;

    public Phone() {
        this(480, 800);
    }

    public Phone(int width, int height) {
        // the phone's decoder: any sound file plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        game = (NoobJump) launcher.getApplicationListener();
        graphics = (AndroidGraphics) launcher.getGraphics();
        view = graphics.getView();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            long wait = nextFrame - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            nextFrame = System.nanoTime() + FRAME_NANOS;
            graphics.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void seconds(float seconds) {
        frames(Math.round(seconds * 60));
    }

    /** One touch event at screen pixels (y down), as Android hands it to the game view. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** Taps the middle of an actor on the game's stage. */
    public void tap(Actor actor) {
        Vector2 at = game.gameStage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        tap(at.x, at.y);
    }

    /** Taps the button under a visible word. */
    public void tap(String word) {
        Vector2 at = where(word);
        if (at == null) {
            throw new AssertionError("no word " + word + " on " + screen() + ": " + words());
        }
        tap(at.x, at.y);
    }

    public void hold(int keyCode, int frames) {
        key(keyCode, true);
        frames(frames);
        key(keyCode, false);
        frames(1);
    }

    public void key(int keyCode, boolean down) {
        view.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
    }

    public void press(int keyCode) {
        key(keyCode, true);
        frames(1);
        key(keyCode, false);
        frames(1);
    }

    public String screen() {
        return game.screen;
    }

    public List<String> words() {
        List<String> words = new ArrayList<>();
        for (Label label : labels()) {
            words.add(label.getText().toString());
        }
        return words;
    }

    /** The centre of the first visible label with this text, in screen pixels (y down). */
    public Vector2 where(String word) {
        for (Label label : labels()) {
            if (label.getText().toString().equals(word)) {
                return game.gameStage.stageToScreenCoordinates(label.localToStageCoordinates(new Vector2(label.getWidth() / 2, label.getHeight() / 2)));
            }
        }
        return null;
    }

    List<Label> labels() {
        List<Label> labels = new ArrayList<>();
        collect(game.gameStage.getRoot().getChildren(), labels);
        return labels;
    }

    static void collect(Array<Actor> actors, List<Label> labels) {
        for (Actor actor : actors) {
            if (!actor.isVisible()) {
                continue;
            }
            if (actor instanceof Label) {
                labels.add((Label) actor);
            }
            if (actor instanceof Group) {
                collect(((Group) actor).getChildren(), labels);
            }
        }
    }
}
