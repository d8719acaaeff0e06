package com.torriro.eq.booster.offline.music.player.e_player;

import com.torriro.eq.booster.offline.music.bean.Music;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Drives two FadePlayer engines in turns: each new track is loaded into the idle engine, which
 * then becomes the active one. activePlayer is 1 or 2. index is -1 until a track has been picked
 * by index or added to an empty playlist, and again after the playlist is replaced or cleared.
 */
public final class PlaylistController {
    private int activePlayer              = 1;
    private int index                     = -1;
    private ArrayList<Music> playlist     = new ArrayList<>();
    private FadePlayer primaryEngine      = null;
    private FadePlayer secondaryEngine    = null;
    private String     playMode           = "_music_mode_cycle_";
    private Music      currentMusic       = null;
    private Random     random             = new Random();

    /**
     * Set just two engine for music player
     */
    public void setPlayers(FadePlayer[] fadePlayers){
        primaryEngine   = fadePlayers[0];
        secondaryEngine = fadePlayers[1];
    }

    /**
     * Set music play list
     */
    public void setPlaylist(ArrayList<Music> newPlaylist){
        // A null or empty list is ignored, so this cannot be used to empty the playlist. A new
        // list starts with no track picked, as the old index has no meaning in it.
        if (newPlaylist == null){
            return;
        }

        if (newPlaylist.size() == 0){
            return;
        }

        // Copies into the existing list, so a reference returned earlier by getPlaylist sees the
        // new contents.
        playlist.clear();
        playlist.addAll(newPlaylist);
        index = -1;
    }

    /**
     * Get music player list
     */
    public ArrayList<Music> getPlaylist(){
        // Returns the internal list itself, so changes made by the caller change the controller's
        // playlist.
        return playlist;
    }

    /**
     * Set play mode to control the play order in the playlist
     * */
    public void setPlayMode(String mode){
        this.playMode = mode;
    }

    /**
     * Play or continue to play music
     */
    public void play(){
        if (activePlayer == 1){
            if (primaryEngine != null){
                primaryEngine.start();
            }
        }else {
            if (activePlayer == 2){
                if (secondaryEngine != null){
                    secondaryEngine.start();
                }
            }
        }
    }

    /**
     * Let player play this music
     */
    public void playMusic(Music music){
        // Stops the active engine, then resets and loads the track into the other one, then flips
        // activePlayer. Afterwards play, pause, stop and seekTo act on the newly loaded engine.
        currentMusic = music;
        if (activePlayer == 1){
            if (primaryEngine != null){
                // stop current playing
                primaryEngine.stop(false);
            }

            // Reset and load the music into the other player
            if (secondaryEngine != null){
                resetPlayer(secondaryEngine);
                secondaryEngine.load(music.url);
                secondaryEngine.notifyMusicChanged(music);
            }

            // Switch to another active player, here's 2
            activePlayer = 2;
        }else if (activePlayer == 2){
            if (secondaryEngine != null){
                secondaryEngine.stop(false);
            }

            // Reset and load the music into the other player
            if (primaryEngine != null){
                resetPlayer(primaryEngine);
                primaryEngine.load(music.url);
                primaryEngine.notifyMusicChanged(music);
            }

            // Switch to another active player, here's 1
            activePlayer = 1;
        }
    }

    /**
     * Play the music at the given index of the playlist
     */
    public void playAt(int newIndex){
        // The playlist is null after release(), and these checks make the call a no-op then.
        if (playlist == null){
            return;
        }

        if (playlist.size() == 0){
            return;
        }

        if (newIndex < 0){
            return;
        }

        // An index outside 0..size-1 is ignored, and index keeps its old value.
        if (newIndex >= playlist.size()){
            return;
        }

        index = newIndex;
        playMusic(playlist.get(index));
    }

    /**
     * Play next music in the play list
     */
    public void playNext(){
        if (playlist == null){
            return;
        }

        if (playlist.size() == 0){
            return;
        }

        // Cycle back to the first music after the last one
        if (playMode.equals("_music_mode_cycle_")){
            // Starting from -1 this goes to the first track. With 3 tracks, index 2 wraps to 0.
            index += 1;
            if (index >= playlist.size()){
                index = 0;
            }
            playMusic(playlist.get(index));
        }else {
            // Play current music next time
            if (playMode.equals("_music_mode_single_")){
                // Does nothing until some track has been picked by index.
                if (index != -1){
                    playMusic(playlist.get(index));
                }
            }else {
                // Play music in random when player set to this mode
                if (playMode.equals("_music_mode_random_")){
                    // The result is in 0..size-1 and can be the same as the current index.
                    index = random.nextInt(playlist.size());
                    playMusic(playlist.get(index));
                }
            }
        }
    }

    /**
     * Play previous music in the play list
     */
    public void playPrevious(){
        if (playlist == null){
            return;
        }

        if (playlist.size() == 0){
            return;
        }

        // Step back, stopping at the first music
        if (playMode.equals("_music_mode_cycle_")){
            index -= 1;
            if (index < 0){
                index = 0;
            }
            playMusic(playlist.get(index));
        }else {
            // Play current music next time
            if (playMode.equals("_music_mode_single_")){
                if (index != -1){
                    playMusic(playlist.get(index));
                }
            }else {
                // Play music in random when player set to this mode
                if (playMode.equals("_music_mode_random_")){
                    index = random.nextInt(playlist.size());
                    playMusic(playlist.get(index));
                }
            }
        }
    }

    /**
     * Pause to play music
     */
    public void pause(){
        if (activePlayer == 1){
            if (primaryEngine != null){
                primaryEngine.pause();
            }
        }else {
            if (activePlayer == 2){
                if (secondaryEngine != null){
                    secondaryEngine.pause();
                }
            }
        }
    }

    /**
     * Stop music on the active player
     */
    public void stop(){
        if (activePlayer == 1){
            if (primaryEngine != null){
                primaryEngine.stop(true);
            }
        }else {
            if (activePlayer == 2){
                if (secondaryEngine != null){
                    secondaryEngine.stop(true);
                }
            }
        }
    }

    /**
     * Seek music to point location
     */
    public void seekTo(int position){
        if (activePlayer == 1){
            if (primaryEngine != null){
                primaryEngine.seekTo(position);
            }
        }else {
            if (activePlayer == 2){
                if (secondaryEngine != null){
                    secondaryEngine.seekTo(position);
                }
            }
        }
    }

    /**
     * Pass the fade duration to both players
     */
    public void setFadeDuration(long duration){
        // Both engines get the same value, so it still holds after the next switch.
        if (primaryEngine != null){
            primaryEngine.setFadeDuration(duration);
        }

        if (secondaryEngine != null){
            secondaryEngine.setFadeDuration(duration);
        }
    }

    /**
     * Get the audio session id of the active player, or -1 if there is none
     */
    public int getAudioSessionId(){
        if (activePlayer == 1){
            if (primaryEngine != null){
                return primaryEngine.getAudioSessionId();
            }
        }else {
            if (activePlayer == 2){
                if (secondaryEngine != null){
                    return secondaryEngine.getAudioSessionId();
                }
            }
        }

        return -1;
    }

    /**
     * Get current music
     */
    public Music getCurrentMusic(){
        return currentMusic;
    }

    /**
     * Get current music index in the playlist
     */
    public int getIndex(){
        return index;
    }

    /**
     * Release the system resource
     * */
    public void release(){
        // After this the playlist and random fields are null, and methods that use them without a
        // null check will throw.
        currentMusic = null;
        playlist.clear();
        playlist = null;
        random = null;
    }

    /**
     * Reset the given player
     */
    private void resetPlayer(FadePlayer player){
        // The engine is reset before load() so it starts from a clean state.
        player.reset();
    }

    public void removeMusic(Music m){
        if (m == null){
            return;
        }

        try {
            Iterator<Music> iterator = playlist.iterator();
            int position = 0;
            while (iterator.hasNext()){
                // Matches by id and removes only the first match. A removal at or before the
                // current track moves index back, so the next track is the one that followed.
                if (iterator.next().id.equals(m.id)){
                    iterator.remove();
                    if (position <= index){
                        index -= 1;
                    }
                    break;
                }
                position++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearPlaylist(){
        // stop() is called only if the list held something.
        if (playlist.size() > 0){
            playlist.clear();
            index = -1;
            stop();
        }
    }

    public void addNext(com.torriro.eq.booster.offline.music.bean.Music m){
        try {
            if (playlist.size() > 0){
                // Inserts right after the current track. With index -1 it goes to position 0.
                playlist.add(index+1, m);
            }else {
                // On an empty playlist the added track starts playing at once.
                playlist.add(m);
                index = 0;
                playMusic(m);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addMusic(com.torriro.eq.booster.offline.music.bean.Music m){
        if (playlist.size() > 0){
            playlist.add(m);
        }else {
            playlist.add(m);
            index = 0;
            playMusic(m);
        }
    }

    public void addMusicList(List<com.torriro.eq.booster.offline.music.bean.Music> music){
        try {
            if (playlist.size() > 0){
                playlist.addAll(music);
            }else {
                playlist.addAll(music);
                // If both lists are empty, get(0) throws and the exception is swallowed.
                playMusic(music.get(0));
                index = 0;
            }
        }
        catch (Exception e){
        }
    }
}
