/*
 * Runs the equalizer screen and the effect picker under Robolectric, opened from the now-playing
 * screen by the views' texts. It checks, through the shadows, what each tap, drag and knob turn
 * sets on the effects of the player's current audio session. The shadow classes let Robolectric
 * register effects created through the newer native setup, and give the equalizer five bands, a
 * +-15 dB range and ten presets whose levels land on the bands. Helpers tap views, build the
 * screen a tap starts, go back and destroy it, and synthesise touch paths.
 */
package com.torriro.eq.booster.offline.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.view.croller.CrollerView;
import com.torriro.eq.booster.offline.music.view.vertical.VerticalSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Jobs 12 and 13: the equalizer screen and the effect picker, opened from the now-playing screen,
 * acting on the effects that the player service attaches to the audio session it plays on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.DeviceAudioEffect.class, EqualizerTest.DeviceEqualizer.class,
        EqualizerTest.DeviceBassBoost.class, EqualizerTest.DeviceVirtualizer.class, EqualizerTest.DevicePresetReverb.class})
public class EqualizerTest {
    /**
     * Robolectric registers an effect and its session only through the native setup of API 29 and
     * below; this hands API 35's on to it. The effects are named too, so that no shadow kept from
     * another test class applies to them.
     */
    @Implements(AudioEffect.class)
    public static class DeviceAudioEffect extends ShadowAudioEffect {
        /**
         * Robolectric calls this by name and signature in place of the native method. It forwards
         * type, uuid, priority, session, id and descriptor to ShadowAudioEffect's older
         * native_setup, dropping device type, address, attribution and probe and passing null as
         * the last argument.
         */
        @Implementation
        protected int native_setup(Object self, String type, String uuid, int priority, int session, int deviceType,
                String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            return native_setup(self, type, uuid, priority, session, id, desc, null);
        }
    }

    // Each effect class needs its own @Implements class, listed in @Config, for these shadows to
    // apply to it; the bodies add nothing.
    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends DeviceAudioEffect {
    }

    @Implements(Virtualizer.class)
    public static class DeviceVirtualizer extends DeviceAudioEffect {
    }

    @Implements(PresetReverb.class)
    public static class DevicePresetReverb extends DeviceAudioEffect {
    }

    /**
     * What a phone's equalizer has and Robolectric's lacks: five bands with their centres, a level
     * range of +-15 dB, ten named presets, and the band levels each preset sets.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceAudioEffect {
        /**
         * Indexed by preset number: NAMES[9] is Rock, and LEVELS[9] holds its levels in millibels,
         * one per band from low to high, {1500, 0, -1500, 0, 1500}.
         */
        static final String[] NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop",
                "Jazz", "Pop", "Rock"};
        static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
                {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
                {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {1500, 0, -1500, 0, 1500}};
        /**
         * Centre frequencies in milliHertz, as the Equalizer API reports them: 60000 is 60 Hz and
         * 14000000 is 14 kHz, shown on screen as 60.0Hz and 14.0KHz.
         */
        static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};

        private static Optional<ByteBuffer> bytes(byte[]... parts) {
            // Sized by the first part, so every part must be as long as it: two shorts give a
            // 4-byte buffer. Rewinding sets the position back to 0 for the reader.
            ByteBuffer buffer = ByteBuffer.allocate(parts.length * parts[0].length);
            for (byte[] part : parts) buffer.put(part);
            return Optional.of((ByteBuffer) buffer.rewind());
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // The key is the parameter id as an int, optionally followed by a second int, the band
            // or preset index; a 4-byte key reads as index 0.
            int index = key.limit() > 4 ? AudioEffect.byteArrayToInt(key.array(), 4) : 0;
            switch (AudioEffect.byteArrayToInt(key.array())) {
                case Equalizer.PARAM_NUM_BANDS: return bytes(AudioEffect.shortToByteArray((short) 5));
                case Equalizer.PARAM_LEVEL_RANGE: return bytes(AudioEffect.shortToByteArray((short) -1500),
                        AudioEffect.shortToByteArray((short) 1500));
                // Every band starts at 0 mB until a preset or a drag sets it.
                case Equalizer.PARAM_BAND_LEVEL: return bytes(AudioEffect.shortToByteArray((short) 0));
                case Equalizer.PARAM_CENTER_FREQ: return bytes(AudioEffect.intToByteArray(CENTRES[index]));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: return bytes(AudioEffect.shortToByteArray((short) 10));
                // The name is read as a zero-terminated string, hence the trailing \0.
                case Equalizer.PARAM_GET_PRESET_NAME: return bytes((NAMES[index] + "\0").getBytes());
                default: return Optional.empty();
            }
        }

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Selecting a preset first stores each band's level under the 8-byte key
            // PARAM_BAND_LEVEL plus band, with a 2-byte value, so getBandLevel then reads the
            // preset's levels. For example, value 9 sets bands 0 to 4 to 1500, 0, -1500, 0 and
            // 1500.
            if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
                short[] levels = LEVELS[AudioEffect.byteArrayToShort(value)];
                for (int band = 0; band < levels.length; band++) {
                    byte[] key = bytes(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL), AudioEffect.intToByteArray(band)).get().array();
                    super.native_setParameter(8, key, 2, AudioEffect.shortToByteArray(levels[band]));
                }
            }
            // Every parameter, the preset included, is still stored by the base shadow, so
            // getCurrentPreset returns it.
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /** The live effect of that type on the audio session that the player plays on now. */
    static <T extends AudioEffect> T playerEffect(Class<T> type) {
        // The session changes when the player moves to another song, so the effect is looked up
        // again on every call rather than kept.
        int session = PlayerController.getInstance().getAudioSessionId();
        for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
            // The first effect of that type on the session is returned; finding none fails the
            // test, naming the type and the session.
            if (type.isInstance(effect) && ((ShadowAudioEffect) Shadow.extract(effect)).getAudioSession() == session) {
                return type.cast(effect);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on session " + session);
    }

    /** Taps the view with that description or text. */
    static void click(Activity on, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the content description as well as the text, and taps the first match; a name
        // that matches no view throws.
        on.getWindow().getDecorView().findViewsWithText(found, description,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Taps the view with that description and builds the screen it starts, as Android would. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> tap(Activity from, String description) throws Exception {
        click(from, description);
        // The tap only records the intent; building with setup runs the new screen through create,
        // start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Goes back (the screen's own button, else the system's); Android destroys the screen. */
    static void back(ActivityController<Activity> screen) {
        // The equalizer has its own Back button; other screens use the system back. Finishing only
        // marks the screen, so pause, stop and destroy are driven here as Android would.
        if (screen.get() instanceof EqualizerActivity) click(screen.get(), "Back"); else screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** Presses at the first point, moves through the others and lifts at the last. */
    private static void drag(View view, float... xy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            // The last pair lifts the finger and any pairs between are moves; the event time is
            // the array index, so the times rise. Example: drag(v, 20, 100, 20, 0) sends DOWN at
            // (20, 100) and UP at (20, 0).
            int action = i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
        }
        // A single point is pressed and lifted in place.
        if (xy.length == 2) view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
    }

    /** Drags a knob round its centre through the given angles, clockwise from the right. */
    private static void turn(View knob, double... degrees) {
        float[] xy = new float[degrees.length * 2];
        for (int i = 0; i < degrees.length; i++) {
            // Each point lies a quarter of the knob's size from its centre; screen y grows
            // downward, so 90 degrees is below the centre and 270 above it.
            xy[2 * i] = knob.getWidth() / 2f + (float) (knob.getWidth() / 4f * Math.cos(Math.toRadians(degrees[i])));
            xy[2 * i + 1] = knob.getHeight() / 2f + (float) (knob.getHeight() / 4f * Math.sin(Math.toRadians(degrees[i])));
        }
        drag(knob, xy);
    }

    private static VerticalSeekbar band(Activity eq, int i) {
        // Band i runs from 0, the lowest centre frequency, to 4, the highest.
        int[] ids = {R.id.vseek_1, R.id.vseek_2, R.id.vseek_3, R.id.vseek_4, R.id.vseek_5};
        return eq.findViewById(ids[i]);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 12: the controls act on the player's session at once, and its next session gets them. */
    @Test
    public void equalizerActsOnPlayerSession() throws Exception {
        Activity main = NowPlayingTest.playAndOpen();
        ActivityController<Activity> screen = tap(main, "Equalizer");
        Activity eq = screen.get();
        View onOff = eq.findViewById(R.id.switchState);
        // The equalizer starts switched off, on both the screen and the effect.
        assertFalse(onOff.isSelected());
        assertFalse(playerEffect(Equalizer.class).getEnabled());
        onOff.performClick();
        assertTrue(onOff.isSelected());
        assertTrue(playerEffect(Equalizer.class).getEnabled());

        eq.findViewById(R.id.rock).performClick();
        // Rock is preset 9 in NAMES.
        assertEquals(9, playerEffect(Equalizer.class).getCurrentPreset());
        assertTrue(eq.findViewById(R.id.rock_image).isSelected());
        VerticalSeekbar second = band(eq, 1);
        // Dragging from the middle to y 0 clamps at the top, progress 3000, which is level 3000 -
        // 1500 = 1500 mB.
        drag(second, 20, second.getHeight() / 2f, 20, 0);
        assertEquals(1500, playerEffect(Equalizer.class).getBandLevel((short) 1));
        // A touch straight above the centre reads 50%, and the strength is ten times the
        // percentage.
        turn(eq.findViewById(R.id.croller), 270);
        assertEquals("50%", text(eq, R.id.progressBassBoot));
        assertEquals(500, playerEffect(BassBoost.class).getRoundedStrength());
        // A touch to the right of the centre reads 83%, which is strength 830.
        turn(eq.findViewById(R.id.croller_viltualizer), 0);
        assertEquals("83%", text(eq, R.id.progress_viltualizer));
        assertEquals(830, playerEffect(Virtualizer.class).getRoundedStrength());
        back(screen);

        int session = PlayerController.getInstance().getAudioSessionId();
        click(main, "Next");
        AppHost.settle();
        assertNotEquals(session, PlayerController.getInstance().getAudioSessionId());
        Equalizer equalizer = playerEffect(Equalizer.class);
        // These are Rock's levels with band 1 raised from 0 to 1500 by the drag: the new session
        // gets the bands as last set, not the preset's own levels.
        short[] expected = {1500, 1500, -1500, 0, 1500};
        for (short i = 0; i < 5; i++) {
            assertEquals(expected[i], equalizer.getBandLevel(i));
        }
        assertEquals(500, playerEffect(BassBoost.class).getRoundedStrength());
        assertEquals(830, playerEffect(Virtualizer.class).getRoundedStrength());
        assertTrue(equalizer.getEnabled());
    }

    /** Job 13: tiles act only while the switch is on; the chosen reverb is kept and shown again. */
    @Test
    public void effectPickerSetsReverbAndRemembersIt() throws Exception {
        Activity main = NowPlayingTest.playAndOpen();
        ActivityController<Activity> screen = tap(main, "Sound effect");
        Activity picker = screen.get();
        picker.findViewById(R.id.bass).performClick();
        // With the switch off, a tile sets no reverb and shows no name.
        assertEquals(0, playerEffect(PresetReverb.class).getPreset());
        assertEquals("", text(picker, R.id.getMusicEffect));

        picker.findViewById(R.id.none_image).performClick();
        assertTrue(picker.findViewById(R.id.none_image).isSelected());
        picker.findViewById(R.id.rotate).performClick();
        // The rotate tile sets reverb preset 2 and also the equalizer preset of the same number.
        assertEquals(2, playerEffect(PresetReverb.class).getPreset());
        assertTrue(playerEffect(PresetReverb.class).getEnabled());
        assertEquals(2, playerEffect(Equalizer.class).getCurrentPreset());
        // The chosen tile's text is shown in quotes.
        assertEquals("\"" + text(picker, R.id.rotate_text) + "\"", text(picker, R.id.getMusicEffect));
        back(screen);

        screen = tap(main, "Sound effect");
        picker = screen.get();
        // A new picker shows the kept choice, and the effect stays on.
        assertTrue(picker.findViewById(R.id.none_image).isSelected());
        assertTrue(picker.findViewById(R.id.rotate_image).isSelected());
        assertFalse(picker.findViewById(R.id.bass_image).isSelected());
        assertTrue(playerEffect(PresetReverb.class).getEnabled());
        assertEquals("\"" + text(picker, R.id.rotate_text) + "\"", text(picker, R.id.getMusicEffect));

        picker.findViewById(R.id.none_image).performClick();
        // Switching off resets the reverb to preset 0, disables it and clears the tile.
        assertEquals(0, playerEffect(PresetReverb.class).getPreset());
        assertFalse(playerEffect(PresetReverb.class).getEnabled());
        assertFalse(picker.findViewById(R.id.rotate_image).isSelected());
        back(screen);
        picker = tap(main, "Sound effect").get();
        assertFalse(picker.findViewById(R.id.none_image).isSelected());
        assertFalse(picker.findViewById(R.id.rotate_image).isSelected());
        assertFalse(playerEffect(PresetReverb.class).getEnabled());
    }

    /** Rule: millibels to slider position and back, at both ends of the range and its middle. */
    @Test
    public void bandLevelMapsToSliderAndBack() throws Exception {
        Activity eq = tap(NowPlayingTest.playAndOpen(), "Equalizer").get();
        eq.findViewById(R.id.switchState).performClick();
        assertEquals("60.0Hz", text(eq, R.id.tag_1));
        assertEquals("14.0KHz", text(eq, R.id.tag_5));
        eq.findViewById(R.id.rock).performClick();
        // Progress is level + 1500 on a range of 3000: Rock's -1500, 0 and 1500 mB sit at 0, 1500
        // and 3000.
        int[] positions = {3000, 1500, 0, 1500, 3000};
        for (int i = 0; i < 5; i++) {
            assertEquals(3000, band(eq, i).getMax());
            assertEquals(positions[i], band(eq, i).getProgress());
        }
        VerticalSeekbar first = band(eq, 0);
        // Dragging to the bottom gives progress 0, which is level -1500. Dragging to y 0 gives
        // 3000, level 1500. Pressing and lifting at mid-height gives 1500, level 0.
        drag(first, 20, 10, 20, first.getHeight());
        drag(band(eq, 1), 20, 60, 20, 0);
        drag(band(eq, 2), 20, first.getHeight() / 2f, 20, first.getHeight() / 2f);
        Equalizer equalizer = playerEffect(Equalizer.class);
        assertEquals(-1500, equalizer.getBandLevel((short) 0));
        assertEquals(1500, equalizer.getBandLevel((short) 1));
        assertEquals(0, equalizer.getBandLevel((short) 2));
        assertEquals(0, first.getProgress());
    }

    /** Rule: a touch at a known angle gives its value, the drag stops at the ends, off is inert. */
    @Test
    public void knobAngleGivesValueAndEndsClamp() throws Exception {
        Activity eq = tap(NowPlayingTest.playAndOpen(), "Equalizer").get();
        CrollerView bass = eq.findViewById(R.id.croller);
        turn(bass, 270);
        // Switched off, the knob ignores the turn.
        assertEquals(0, bass.getProgress());
        eq.findViewById(R.id.switchState).performClick();

        // A touch to the left of the centre reads 17.
        turn(bass, 180);
        assertEquals(17, bass.getProgress());
        // The path passes the top, at 50%, and goes on clockwise; the value stops at 100 and does
        // not wrap round to the low end.
        turn(bass, 270, 45, 60, 90);
        assertEquals(100, bass.getProgress());
        assertEquals("100%", text(eq, R.id.progressBassBoot));
        assertEquals(1000, playerEffect(BassBoost.class).getRoundedStrength());
        // The reverse path stops at 0.
        turn(bass, 180, 135, 120, 90);
        assertEquals(0, bass.getProgress());
        assertEquals(0, playerEffect(BassBoost.class).getRoundedStrength());
    }

    /** Rule: what the screen saved is loaded by a new one; switched off, presets do nothing. */
    @Test
    public void settingsRestoredInNewScreen() throws Exception {
        Activity main = NowPlayingTest.playAndOpen();
        ActivityController<Activity> screen = tap(main, "Equalizer");
        Activity eq = screen.get();
        eq.findViewById(R.id.switchState).performClick();
        eq.findViewById(R.id.jazz).performClick();
        // Band 3 dragged to the top gives progress 3000, level 1500, replacing Jazz's 200.
        drag(band(eq, 3), 20, 40, 20, 0);
        turn(eq.findViewById(R.id.croller), 270);
        back(screen);

        screen = tap(main, "Equalizer");
        eq = screen.get();
        assertTrue(eq.findViewById(R.id.switchState).isSelected());
        assertTrue(eq.findViewById(R.id.jazz_image).isSelected());
        assertEquals(7, playerEffect(Equalizer.class).getCurrentPreset());
        assertEquals(3000, band(eq, 3).getProgress());
        assertEquals(1500, playerEffect(Equalizer.class).getBandLevel((short) 3));
        // Band 4 still holds Jazz's 500 mB: 500 + 1500 = 2000.
        assertEquals(2000, band(eq, 4).getProgress());
        assertEquals(50, ((CrollerView) eq.findViewById(R.id.croller)).getProgress());
        assertEquals("50%", text(eq, R.id.progressBassBoot));
        drag(band(eq, 1), 20, 40, 20, band(eq, 1).getHeight());
        assertEquals(-1500, playerEffect(Equalizer.class).getBandLevel((short) 1));
        // Band 0 keeps Jazz's 400 after another band is dragged.
        assertEquals(400, playerEffect(Equalizer.class).getBandLevel((short) 0));

        eq.findViewById(R.id.switchState).performClick();
        assertFalse(playerEffect(Equalizer.class).getEnabled());
        assertFalse(eq.findViewById(R.id.jazz_image).isSelected());
        // Switched off, a preset tap selects no tile, and the effect keeps preset 7.
        eq.findViewById(R.id.rock).performClick();
        assertEquals(7, playerEffect(Equalizer.class).getCurrentPreset());
        assertFalse(eq.findViewById(R.id.rock_image).isSelected());
        back(screen);
        eq = tap(main, "Equalizer").get();
        assertFalse(eq.findViewById(R.id.switchState).isSelected());
        assertFalse(eq.findViewById(R.id.jazz_image).isSelected());
    }
}
