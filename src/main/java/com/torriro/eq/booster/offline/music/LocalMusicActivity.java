/*
 * Shows the local music library as five swipeable tabs (random play, artists, albums, folders and
 * songlists) above a player bar with the current track's cover, title, author and a play/pause
 * button. onCreate builds the views, inserts a songlist through DatabaseManager and starts
 * BridgeService. Between onStart and onStop the activity is a PlayerManager listener. refresh
 * pulls the current track and state from PlayerController, and the listener callbacks post later
 * changes to the same views through MainThreadPoster. The back button and the player bar both open
 * MainActivity and finish this activity.
 */
package com.torriro.eq.booster.offline.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.playlist.AlbumFragment;
import com.torriro.eq.booster.offline.music.playlist.ArtistFragment;
import com.torriro.eq.booster.offline.music.playlist.BaseFragment;
import com.torriro.eq.booster.offline.music.playlist.FolderFragment;
import com.torriro.eq.booster.offline.music.playlist.RandomPlayFragment;
import com.torriro.eq.booster.offline.music.playlist.SonglistFragment;
import com.torriro.eq.booster.offline.music.util.ImageLoader;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.player.BridgeService;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.player.PlayerManager;
import com.torriro.eq.booster.offline.music.view.Indicator;

public class LocalMusicActivity extends BaseActivity implements PlayerManager.PlayerListener
{

    /**
     * Follows the pager and reports the selected page index, which drives the title highlighting;
     * it is detached in onDestroy.
     */
    private Indicator indicator;

    private ViewPager viewPager;

    /**
     * The five fragment fields stay null until PageAdapter.getItem first asks for their position,
     * and that instance is reused after that.
     */
    private BaseFragment randomPlayFragment;

    private BaseFragment artistsFragment;

    private BaseFragment albumsFragment;

    private BaseFragment foldersFragment;

    private BaseFragment songlistFragment;

    private ImageView coverView;

    private TextView titleView;

    private TextView subtitleView;

    private ImageView playStateView;

    /**
     * Last track taken from PlayerController or onMusicChanged; when it is null, updateSongInfo
     * leaves the bar's previous text and cover in place.
     */
    private Music currentMusic;

    /**
     * Index i in this array matches pager position i in PageAdapter, so tapping title i opens page
     * i; titleViews must have the same length.
     */
    private int[] titleIds = { R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5 };

    private TextView[] titleViews = new TextView[5];

    @Override
    public void onButtonBack(View button)
    {
        // Opens MainActivity and finishes this activity, so back does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_music);

        initContent();
        // Runs on every creation, with the same fixed id and a localized default name each time.
        DatabaseManager.getInstance().insertSonglist(App.getInstance(), "0x0x0x0x0x0x0x0x", getString(R.string.default_songlist));
        // A started service, not a bound one, so finishing this activity does not stop it.
        startService(new Intent(this, BridgeService.class));
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Refreshing before adding the listener makes the bar show the current track and state at
        // once instead of waiting for the next callback.
        refresh();
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Pairs with the addListener call in onStart; while stopped the bar gets no updates, and
        // the refresh in the next onStart catches up.
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // Detaching the indicator and clearing the adapter drop the pager's links to its pages;
        // the null checks cover a destroy that happens before initContent ran.
        if (indicator != null)
        {
            indicator.detach();
        }
        if (viewPager != null)
        {
            viewPager.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    protected void initContent()
    {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (Indicator) findViewById(R.id.indicator);

        for (int i = 0; i < titleIds.length; i++)
        {
            titleViews[i] = (TextView) findViewById(titleIds[i]);

            // The anonymous listener needs a final copy of the loop variable to know which page it
            // opens.
            final int index = i;
            titleViews[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewPager.setCurrentItem(index);
                }
            });
        }

        // With five pages, a limit of 5 on each side keeps every page's fragment alive, so
        // switching tabs never rebuilds a page.
        viewPager.setOffscreenPageLimit(5);

        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewPager);

        indicator.setListener(new Indicator.OnIndexSelectedListener()
        {
            @Override
            public void onIndexSelected(int index)
            {
                // Exactly one title, the one at the reported index, is selected and gets colour
                // A3; every other title gets A2 and is deselected.
                for (int i = 0; i < titleViews.length; i++)
                {
                    if (i == index)
                    {
                        titleViews[i].setSelected(true);
                        titleViews[i].setTextColor(getResources().getColor(R.color.A3));
                    }
                    else
                    {
                        titleViews[i].setTextColor(getResources().getColor(R.color.A2));
                        titleViews[i].setSelected(false);
                    }
                }
            }
        });
        // Gives the first title the selected colour at start, matching the pager's initial page 0,
        // before any selection is reported.
        titleViews[0].setTextColor(getResources().getColor(R.color.A3));

        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        playStateView = (ImageView) findViewById(R.id.playState);

        playStateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The icon is not changed here; it follows the state reported back through
                // onStateChanged.
                PlayerController.getInstance().togglePlay();
            }
        });
    }

    /**
     * Maps pager positions 0 to 4 to the five tab fragments; getCount returns 5, which must match
     * titleIds.
     */
    class PageAdapter extends FragmentPagerAdapter
    {

        public PageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    // Each fragment is cached in its field, so repeated getItem calls return the
                    // same instance.
                    return randomPlayFragment = (randomPlayFragment == null) ? new RandomPlayFragment() : randomPlayFragment;

                case 1:
                    return artistsFragment = (artistsFragment == null) ? new ArtistFragment() : artistsFragment;

                case 2:
                    return albumsFragment = (albumsFragment == null) ? new AlbumFragment() : albumsFragment;

                case 3:
                    return foldersFragment = (foldersFragment == null) ? new FolderFragment() : foldersFragment;

                case 4:
                    return songlistFragment = (songlistFragment == null) ? new SonglistFragment() : songlistFragment;

                default:
                    // Not reached in practice, because getCount limits positions to 0 to 4.
                    return null;
            }
        }

        @Override
        public int getCount()
        {
            return 5;
        }
    }

    /**
     * Tapping the player bar leaves this screen the same way the back button does.
     */
    public void onPlayerBar(View playerBar)
    {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void onPlayNext(View nextButton)
    {
        PlayerController.getInstance().next();
    }

    /**
     * This bar shows no playback progress, so progress callbacks are ignored.
     */
    @Override
    public void onProgress(int current, int duration)
    {

    }

    @Override
    public void onStateChanged(final String state)
    {
        // The view change runs in a posted Runnable through MainThreadPoster rather than on the
        // thread that calls the listener.
        MainThreadPoster.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // Only the exact string "_music_playing_" counts as playing; any other state
                    // deselects the icon, and a null state throws the NullPointerException caught
                    // below.
                    if (state.equals("_music_playing_"))
                    {
                        if (playStateView != null)
                        {
                            playStateView.setSelected(true);
                        }
                    }
                    else
                    {
                        if (playStateView != null)
                        {
                            playStateView.setSelected(false);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(int sessionId)
    {

    }

    @Override
    public void onMusicChanged(final Music music)
    {
        MainThreadPoster.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The track is stored before updateSongInfo runs; a null track is stored too,
                    // but updateSongInfo then changes nothing.
                    currentMusic = music;
                    updateSongInfo();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refresh()
    {
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        updateSongInfo();

        // Unlike the callbacks, this has no catch, so getCurrentState() must not return null here.
        if (PlayerController.getInstance().getCurrentState().equals("_music_playing_"))
        {
            playStateView.setSelected(true);
        }
        else
        {
            playStateView.setSelected(false);
        }
    }

    /**
     * Fills in the title, the author and the cover, with bottom_cover as the placeholder image;
     * does nothing when no track is known.
     */
    private void updateSongInfo() throws NullPointerException
    {
        if (currentMusic != null)
        {
            titleView.setText(currentMusic.title);
            subtitleView.setText(currentMusic.author);
            ImageLoader.loadImage(coverView.getContext(), coverView, currentMusic.pic, R.mipmap.bottom_cover);
        }
    }
}
