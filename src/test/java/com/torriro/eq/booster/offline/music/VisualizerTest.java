/*
 * Robolectric tests of the visualizer views on the now-playing screen's left page and on the
 * full-screen visualizer screen. A custom shadow supplies capture sizes and a capture rate, and it
 * remembers the visualizer that registered a capture listener. capture() uses it to feed a fixed
 * wave and FFT and to fire the listener. Drawing a view into a Recorder canvas then yields the
 * lines it drew, which assertDrawn compares with values worked out from that fixed input. A last
 * test checks that the microphone permission is not requested again after a denial.
 */
package com.torriro.eq.booster.offline.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.audiofx.Visualizer;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 14: the visualizer of the now-playing screen's left page and the full-screen one draw the
 * wave and the FFT bars of what the player's session captures; the arrows toggle texture mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisualizerTest.DeviceVisualizer.class)
public class VisualizerTest {
    /**
     * Every line the views draw is expected in this colour.
     */
    private static final int PINK = Color.argb(255, 222, 92, 143);

    /**
     * What a phone's visualizer reports and Robolectric's does not: its capture sizes and rate.
     * It also keeps the visualizer that an app linked last, to capture on it.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Set on each setDataCaptureListener call and never cleared, so capture() acts on
         * whichever visualizer registered last and needs one to have registered first.
         */
        static DeviceVisualizer linked;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum and maximum capture size, in bytes, returned to every caller.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer reports this rate in milliHertz, so 20000 means 20 captures a second.
            return 20000;
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
            linked = this;
            // The listener and flags still go to Robolectric's shadow, which is what
            // triggerDataCapture later calls.
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }
    }

    /** Keeps the lines a view draws, with their colours. */
    private static class Recorder extends Canvas {
        final List<float[]> lines = new ArrayList<>();
        final List<Integer> colours = new ArrayList<>();

        @Override
        public void drawLines(float[] pts, Paint paint) {
            // The points are copied so that a later change to the array by the view cannot alter
            // what was recorded.
            lines.add(pts.clone());
            colours.add(paint.getColor());
        }
    }

    /** The audio captures a loud steady tone: every wave sample at +0.5, every FFT value 64. */
    private static void capture() {
        DeviceVisualizer.linked.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Samples are unsigned 8-bit with 128 as silence, so 192 is 64 above the middle,
                // which is half of full scale.
                Arrays.fill(waveform, (byte) 192);
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                // Each FFT byte, real and imaginary alike, is set to 64.
                Arrays.fill(fft, (byte) 64);
                return Visualizer.SUCCESS;
            }
        });
        // Fires the registered listener with the filled buffers; the idle then lets the views
        // handle the capture.
        DeviceVisualizer.linked.triggerDataCapture();
        AppHost.idle();
    }

    private static Recorder draw(View view) {
        Recorder canvas = new Recorder();
        view.draw(canvas);
        return canvas;
    }

    /** The mirrored wave line half way down the lower and upper half, and 32 pink bars. */
    private static void assertDrawn(View view) {
        Recorder canvas = draw(view);
        // Two wave-line calls and one bar-line call are expected, all in pink.
        assertEquals(3, canvas.lines.size());
        assertEquals(Arrays.asList(PINK, PINK, PINK), canvas.colours);
        float height = view.getHeight();
        assertTrue(height > 0);
        // Element 1 of each line array is its first y: one copy of the wave sits at three quarters
        // of the height, and the mirrored copy at one quarter.
        assertEquals(height * 3 / 4, canvas.lines.get(0)[1], 0.01f);
        assertEquals(height / 4, canvas.lines.get(1)[1], 0.01f);
        float[] bars = canvas.lines.get(2);
        // drawLines takes four floats per segment, so 128 floats make 32 bars.
        assertEquals(32 * 4, bars.length);
        // The squared magnitude of one bin is 64² + 64² = 8192, and 10·log10(8192) ≈ 39.13 dB.
        float db = (float) (10 * Math.log10(64 * 64 * 2));
        // Index 3 is the first bar's top y: with a height of 400, it is 200 − 200 × 39.13 / 45 ≈
        // 26.1.
        assertEquals(height / 2 - height / 2 * db / 45, bars[3], 0.01f);
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view showing that text; a missing text fails with an index error.
        return found.get(0);
    }

    /** Swipes the now-playing screen to its left page. */
    private static void swipeRight(Activity main) {
        View pages = main.findViewById(R.id.Switchinglayout);
        // A touch-down at x 100 and a lift at x 340, 10 ms later, make a 240-pixel rightward
        // swipe.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 340, 50, 0));
        AppHost.idle();
    }

    @Test
    public void drawsCapturedWaveAndFft() throws Exception {
        Activity main = NowPlayingTest.playAndOpen();
        View page = main.findViewById(R.id.visualizerView);
        // The visualizer page stays hidden until the swipe shows it.
        assertEquals(View.GONE, page.getVisibility());
        swipeRight(main);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Before any capture, the view draws no lines.
        assertEquals(0, draw(page).lines.size());
        capture();
        assertDrawn(page);

        withText(main, "Full-screen visualizer").performClick();
        Activity visualizer = AppHost.open(main);
        // The full-screen screen shows the title of the song that is playing.
        assertEquals("Morning Light", ((TextView) visualizer.findViewById(R.id.title)).getText().toString());
        View view = visualizer.findViewById(R.id.visualizerView);
        capture();
        assertDrawn(view);
    }

    @Test
    public void arrowsToggleTextureMode() throws Exception {
        Activity main = NowPlayingTest.playAndOpen();
        swipeRight(main);
        withText(main, "Full-screen visualizer").performClick();
        Activity visualizer = AppHost.open(main);
        View view = visualizer.findViewById(R.id.visualizerView);
        TextureView texture = visualizer.findViewById(R.id.textureView);

        // The right arrow swaps the drawn view for the texture view.
        withText(visualizer, ">").performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, texture.getVisibility());
        // The system hands the view's surface to its listener once the window draws it.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 400);
        capture();
        // In texture mode, the plain view draws nothing even after a capture.
        assertEquals(0, draw(view).lines.size());

        withText(visualizer, "<").performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, texture.getVisibility());
        capture();
        assertDrawn(view);
    }

    /** The user denies the microphone: each screen asks once, not again each time it comes back. */
    @Test
    public void asksForMicrophoneOnce() throws Exception {
        LocalMusicActivity library = NowPlayingTest.start();
        NowPlayingTest.row(library.findViewById(R.id.recyclerView), "Morning Light").performClick();
        AppHost.settle();
        // The microphone is denied before the now-playing screen opens, so its first resume meets
        // a refused permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        NowPlayingTest.button(library.getWindow().getDecorView(), "onPlayerBar").performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(library).getNextStartedActivity()).setup();
        assertAsksOnce(main);
        swipeRight(main.get());
        assertAsksOnce(EqualizerTest.tap(main.get(), "Full-screen visualizer"));
    }

    private static void assertAsksOnce(ActivityController<? extends Activity> screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertNotNull(asked);
        // Pausing, answering with a denial and then resuming mimics the system dialog closing;
        // finding the same request object afterwards shows that resuming asked for nothing new.
        screen.pause();
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        screen.resume();
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }
}
