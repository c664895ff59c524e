/*
 * Runs a list screen that shows a fixed playlist of tracks and controls their playback through a
 * bound AudioService. onStart binds the audio and cache services and registers three broadcast
 * receivers; onStop saves the playlist, unbinds and unregisters them, so code that uses
 * audioService or cacheService checks them for null. The playlist is either built directly from
 * array resources or, when expandable, loaded or expanded by the playlist manager service, whose
 * broadcasts then swap it in. Shuffle and repeat modes live in shared preferences and are pushed
 * to this playlist and to the service's playlist, and a long-press menu offers per-track actions
 * such as ringtone, share, download and track info.
 */
package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio71420
    extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Builds the "listening to" text for an item: its title followed by
     * "(artist, album, year)" for the parts that are present, and the item's URI
     * when the item asks for it. Without a title, the URI is used instead.
     *
     * @param currentItem the item, may be null
     * @return the formatted string
     */
    private String buildTitle(AudioItem currentItem)
    {
        String title;
        if ( currentItem != null ) {
            title = currentItem.getTitle();
            if ( title != null && title.length() > 0 ) {
                String artist = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", artist "A", no album and year "1999" go through the
                // artist branch and give "Song (A, 1999)"; with only a year the result is "Song
                // (1999)".
                if ( hasArtist || hasAlbum || hasYear ) {
                    title += " (";
                    if ( hasArtist ) {
                        title += artist;
                        if ( hasAlbum ) {
                            title += ", " + album;
                        }
                        if ( hasYear ) {
                            title += ", " + year;
                        }
                    } else if ( hasAlbum ) {
                        title += album;
                        if ( hasYear ) {
                            title += ", " + year;
                        }
                    } else if ( hasYear ) {
                        title += year;
                    }
                    title += ")";
                }
                if ( currentItem.isUriShown() ) {
                    // The title is non-empty on this branch, so the space always separates it from
                    // the URI.
                    if ( title.length() > 0 ) {
                        title += " ";
                    }
                    title += currentItem.getUrl();
                }
            }
            else {
                // Without a title the URL stands alone and the URI-shown flag is not consulted; a
                // null or empty URL gives an empty string.
                title = currentItem.getUrl();
                if ( title != null && title.length() > 0 )
                    title = currentItem.getUrl();
                else
                    title = "";
            }
        }
        else
            title = "";
        // The built text is the format argument of listening_to, so a null item still yields the
        // resource text with an empty argument.
        return getString(R.string.listening_to, title);
    }

    /**
     * Asks SetRingtoneService to install the item at position as the given RingtoneManager type
     * after a chain of checks: external storage mounted, a playlist present, a valid item, not a
     * live stream and, for TYPE_RINGTONE only, a phone radio on the device. Each failed check
     * shows a long toast instead. The service's answer comes back as a broadcast to the ringtone
     * receiver.
     */
    private void setRingtone(int position, int type)
    {
        String state = Environment.getExternalStorageState();
        // ringtoneTypeName throws IllegalArgumentException for any type other than alarm,
        // notification or ringtone, even on this error path.
        if ( !Environment.MEDIA_MOUNTED.equals(state) ) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,
                ringtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
        }
        else {
            if ( playlist != null ) {
                // An out-of-range position yields null rather than an exception and ends at the
                // could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if ( item != null ) {
                    if ( item.getSource().isLiveStream() ) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                            ringtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    }
                    else {
                        if ( !isCallCapable() && type == RingtoneManager.TYPE_RINGTONE ) {
                            Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                        else {
                            // AudioItem is Parcelable, as onSaveInstanceState stores it with
                            // putParcelable, so the item itself travels in the intent together
                            // with the playlist's folder and the ringtone type.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAge in
     * milliseconds for the manager to judge the file by; onCreate passes 86400000 (one day) or 0,
     * and onRestart passes one day. The result arrives later as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED at the playlist receiver.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71420.PlaylistManager.action.LOAD", null, this,
            Audio71420_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list and restores the scroll position that
     * saveListPosition stored; a null list view makes it do nothing.
     */
    void bindListAdapter(ListView listV)
    {
        if ( listV != null ) {
            // The adapter is created once and afterwards only given the new playlist, so repeated
            // loads and expansions replace its data without replacing the adapter.
            if ( getListAdapter() == null ) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio71420));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if ( adapter != null ) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The row index and pixel offset come from this activity's private preferences; both
            // default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if ( prefs != null ) {
                int idx = prefs.getInt(LIST_INDEX_KEY, 0);
                int top = prefs.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(idx, top);
            }
            // needRestoreSelection is a one-shot request: once playlist and service are both
            // known, track 0 is played if the service asks for autoplay, or if it is active with a
            // playlist that does not match this one; then the flag is cleared.
            if ( needRestoreSelection && playlist != null && audioService != null ) {
                Playlist activePlaylist = audioService.getPlaylist();
                boolean ourPlaylistItemActive = playlist.matches(activePlaylist);
                boolean playIsOn = audioService.shouldAutoPlay();
                if ( playIsOn || (audioService.isActive() && !ourPlaylistItemActive ) ) {
                    playTrack(0);
                }
                needRestoreSelection = false;
            }
        }
    }

    /**
     * Sets the shuffle icon: on only for SHUFFLE, off for SEQUENTIAL and any other order. A layout
     * without the indicator makes this a no-op.
     */
    private void updateShuffleIndicator(PlayOrder mode)
    {
        final ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
        if ( shuffleImage != null ) {
            switch ( mode ) {
            case SEQUENTIAL:
                shuffleImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a play order to this activity's playlist and to the playlist the service is playing,
     * updates the icon, stores the order name in shared preferences under PLAYLIST_MODE, where
     * getPlaylistMode reads it back, and toasts when given text.
     */
    private void setPlaylistMode(PlayOrder mode, String toastText)
    {
        if ( playlist != null ) {
            playlist.setPlayOrder(mode);
            // Choosing SHUFFLE reshuffles the local playlist every time, even if it was already
            // shuffled.
            if ( mode == PlayOrder.SHUFFLE ) {
                playlist.shuffle();
            }
        }
        Playlist playingPlaylist = (audioService != null) ?
            audioService.getPlaylist() : null;
        if ( playingPlaylist != null ) {
            playingPlaylist.setPlayOrder(mode);
            // The service's playlist is shuffled on its own only when hasSameOrder reports a
            // different order from the local playlist, or when there is no local playlist.
            if ( mode == PlayOrder.SHUFFLE &&
                 (playlist != null ? !playingPlaylist.hasSameOrder(playlist) : true) ) {
                playingPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so the new order is readable by getPlaylistMode as
                // soon as this returns.
                editor.commit();
            }
        }
        if ( toastText != null && toastText.length() > 0 ) {
            showToast(toastText);
        }
    }

    /**
     * Maps each repeat mode to its icon, falling back to the off icon for any other value; a
     * missing indicator view makes this a no-op.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        final ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
        if ( repeatImage != null ) {
            switch ( mode ) {
            case OFF:
                repeatImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Pushes a repeat mode to the service and to this playlist, updates the icon and stores the
     * mode name under REPEAT_MODE for getRepeatMode. The menu handlers pass null text, so only the
     * indicator tap shows a toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastText)
    {
        if ( audioService != null )
            audioService.setRepeatMode(mode);
        if ( playlist != null )
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if ( toastText != null && toastText.length() > 0 ) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast created on first use, so rapid toggles replace the visible message instead
     * of queueing a new toast per tap; null or empty text shows nothing.
     */
    private void showToast(String toastText)
    {
        if ( toastText != null && toastText.length() > 0 ) {
            if ( toast == null )
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if ( toast != null ) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of the Play and Pause buttons, each looked up once and cached; a button
     * missing from the layout is skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // The caller's flag is ANDed with isPlayingOurPlaylist, so Play stays visible while the
        // service is playing some other playlist.
        isPlaying &= isPlayingOurPlaylist();
        if ( playButton == null )
            playButton = (ImageButton)findViewById(R.id.play);
        if ( playButton != null ) {
            if ( isPlaying )
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if ( pauseButton == null )
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if ( pauseButton != null ) {
            if ( isPlaying )
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /** Whether the cache service holds a local file for the given URI. */
    boolean isCached(String uri)
    {
        // The bound cache service is needed to map the URI to a local path; without it, or for a
        // null or empty URI, the answer is false.
        return cacheService != null && uri != null && uri.length() > 0 &&
            new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Starts the track at position: marks it current in this playlist, hands the playlist to the
     * service and sends the service its play action with the index in EXTRA_TRACK_INDEX.
     */
    void playTrack(int position)
    {
        if ( playlist != null )
            playlist.setCurrentIndex(position);
        // The item is read through the list adapter, so bindListAdapter must have set one first;
        // without a service the method returns without playing.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if ( item != null && audioService != null ) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Playback chosen by the user switches off the service's auto-resume.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, position);
            startService(intent);
            // Clearing the cached title view makes refreshSeekBar fetch the now-playing text
            // again, since it only sets the title while this view is null.
            trackTitleView = null;
            // If the service is not bound yet, it is bound with the same intent and
            // BIND_AUTO_CREATE; otherwise the seek bar is refreshed at once.
            if ( !serviceBound ) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
                refreshSeekBar();
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track
     * selected when the service is already playing the same playlist.
     */
    void attachPlaylist(Playlist newPlaylist)
    {
        if ( audioService != null && newPlaylist != null ) {
            Playlist activePlaylist = audioService.getPlaylist();
            // With no playlist in the service the new one is installed directly.
            if ( activePlaylist != null ) {
                Playlist.sync();
                // When the active playlist is not the same as the activity's current one, it must
                // match the new playlist, or the method returns without touching the service.
                if ( !activePlaylist.isSame(playlist) ) {
                    if ( !activePlaylist.matches(newPlaylist) )
                        return;
                    // The service's current item decides the index: keep the active playlist's
                    // index if its item is that item, else look the item up in the new playlist by
                    // identity and then by URI; -1 means no match.
                    int index = activePlaylist.getCurrentIndex();
                    if ( index == -1 ||
                         !AudioItem.isSame(activePlaylist.getItem(index),
                             audioService.getCurrentItem()) ) {
                        AudioItem latestItem = audioService.getCurrentItem();
                        if ( latestItem != null ) {
                            index = newPlaylist.indexOf(latestItem);
                            if ( index == -1 )
                                index = newPlaylist.indexOfUri(latestItem.getUrl());
                        }
                        else
                            index = -1;
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if ( newPlaylist.isValidIndex(index) )
                        newPlaylist.setCurrentIndex(index);
                }
                // The new playlist copies the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Caches the total-time view on first use and sets its text; a layout without it is ignored.
     */
    private void setTimeTotal(String timeText)
    {
        if ( timeTotalView == null )
            timeTotalView = (TextView)findViewById(R.id.time_total);
        if ( timeTotalView != null )
            timeTotalView.setText(timeText);
    }

    /**
     * Returns the display name for one of RingtoneManager's three sound types; any other value
     * throws IllegalArgumentException, so callers pass only those constants.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String typeName = "";
        switch ( ringtoneType ) {
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Caches the current-time view on first use; stopBlinking only acts once this or resetSeekBar
     * has cached it.
     */
    void setTimeCurrent(String timeText)
    {
        if ( timeCurrentView == null )
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if ( timeCurrentView != null )
            timeCurrentView.setText(timeText);
    }

    /**
     * The text is recorded in statusText before it is shown, so the receivers and
     * onSaveInstanceState see the latest title even when the view is missing.
     */
    final void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;
        if ( trackTitleView == null )
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if ( trackTitleView != null )
            trackTitleView.setText(trackTitle);
    }

    /**
     * Rebuilds the playlist from the track array resources through the playlist manager service. A
     * playlist with id, load mode, modes and owner but no tracks is put in the manager's static
     * slot, and the EXPAND intent names the four resource arrays to fill it from and asks for a
     * save afterwards. The progress indicator runs until PLAYLIST_EXPANDED or an expansion error
     * arrives at the playlist receiver.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71420.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio71420_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setId(PLAYLIST_PATH)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        // If the builder returns null, failure is reported and whatever playlist is current is
        // shown in the list.
        if ( newPlaylist != null ) {
            Audio71420_PlaylistManager.setLoadedPlaylist(newPlaylist);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio71420_track_files);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio71420_track_titles);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio71420_track_descriptions);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio71420_track_types);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Before the options menu exists this only marks the progress as pending, and
            // onCreateOptionsMenu shows it later.
            showProgressAction();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listV = getListView();
            bindListAdapter(listV);
        }
    }

    /**
     * Reads the repeat mode saved by setRepeatMode, defaulting to OFF when nothing is stored;
     * valueOf throws if the stored text is not a RepeatMode name.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ( prefs != null ) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
                RepeatMode.OFF.name()));
        }
        // Reached when no preferences object was returned: the playlist's mode is used, then the
        // service's, then OFF.
        if ( repeatMode == null ) {
            if ( playlist != null )
                repeatMode = playlist.getRepeatMode();
            else if ( audioService != null )
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Reads the play order saved by setPlaylistMode, defaulting to SEQUENTIAL when nothing is
     * stored; valueOf throws if the stored text is not a PlayOrder name.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ( prefs != null ) {
            playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE,
                PlayOrder.SEQUENTIAL.name()));
        }
        // Reached when no preferences object was returned: the playlist's order is used, then the
        // service's, then SEQUENTIAL.
        if ( playOrder == null ) {
            if ( playlist != null )
                playOrder = playlist.getPlayOrder();
            else if ( audioService != null )
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, for bindListAdapter to scroll back to the
     * same spot, together with the playlist's player state name and current index.
     */
    private void saveListPosition()
    {
        int listIdx = getListView().getFirstVisiblePosition();
        View v = (getListView()).getChildAt(0);
        // The first child's top is negative when that row is partly scrolled off, for example -40
        // for a row scrolled 40 px above the edge; with no child it is 0.
        int top = v == null ? 0 : v.getTop();
        // getPreferences gives a file private to this activity, separate from the PREFS_NAME file
        // that holds the modes.
        SharedPreferences localVars = getPreferences(MODE_PRIVATE);
        if ( localVars != null ) {
            SharedPreferences.Editor editor = localVars.edit();
            if ( editor != null ) {
                editor.putInt(LIST_INDEX_KEY, listIdx);
                editor.putInt(LIST_TOP_KEY, top);
                if ( playlist != null ) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is present, this activity has a playlist and that playlist
     * matches the service's; the receivers and the controls gate their updates on it.
     */
    final boolean isPlayingOurPlaylist()
    {
        return ( audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist()) );
    }

    /** Stops the blinking of the current time and leaves it visible. */
    void stopBlinking()
    {
        // Does nothing until setTimeCurrent or resetSeekBar has cached the current-time view.
        if ( ticker != null && timeCurrentView != null ) {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the device as call-capable unless the telephony service reports PHONE_TYPE_NONE; with
     * no telephony manager it answers true.
     */
    private boolean isCallCapable()
    {
        boolean callCapable = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if ( tm != null )
            callCapable = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return callCapable;
    }

    /**
     * Builds a plain-text ACTION_SEND intent about what is playing: the service's now-playing
     * text, unless it is the no-track text, plus the URI when the item shows it; else the local
     * playlist's current item through buildTitle; else the app name.
     */
    private Intent buildShareIntent()
    {
        String shareText = "";
        if ( audioService != null && audioService.hasTrack() ) {
            String trackTitle = audioService.getNowPlayingText();
            if ( trackTitle != null && trackTitle.length() > 0 &&
                 !trackTitle.equals(getString(R.string.no_track)) )
                shareText = getString(R.string.listening_to, trackTitle);
            AudioItem currentItem = audioService.getCurrentItem();
            if ( currentItem != null && currentItem.isUriShown() ) {
                if ( shareText.length() > 0 )
                    shareText += " ";
                shareText += currentItem.getUrl();
            }
        }
        else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
            AudioItem item = playlist.getCurrentItem();
            shareText = buildTitle(item);
        }
        // Example: a service track whose text equals the no-track string and whose URI is hidden
        // leaves shareText empty, so the app name is shared instead.
        if ( shareText.length() == 0 )
            shareText = getString(R.string.listening_to,
                ActionBarHelper.getAppName(this, themeMode));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    //
    // Activity "status" methods
    //

    private void showProgressAction()
    {
        // Replaces the refresh action with an indeterminate spinner. Before the menu exists
        // refreshItem is null, so progressPending records the request for onCreateOptionsMenu and
        // survives recreation through onSaveInstanceState.
        if ( refreshItem != null ) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
            progressPending = true;
    }

    /**
     * Puts the seek bar and current-time label back at zero, caching the seek bar view if needed.
     */
    void resetSeekBar()
    {
        if ( seekBar == null )
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ( seekBar != null )
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    /**
     * Restores the refresh action's normal look and clears any pending request, so
     * onCreateOptionsMenu does not start the spinner again.
     */
    final void hideProgressAction()
    {
        if ( refreshItem != null )
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Keys in the PREFS_NAME shared preferences where the repeat mode and play order are stored as
     * enum names.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_NAME = "com.lorsalin.freeonline12.AudioActivity";

    /**
     * PLAYLIST_FILENAME is the file the playlist manager loads and saves; PLAYLIST_PATH is the id
     * given to every playlist built here.
     */
    private static final String PLAYLIST_FILENAME = "Audio71420_playlist.json";
    private static final String PLAYLIST_PATH = "Audio71420/playlist_496514_529499_71420";

    /**
     * Intent extra keys sent to the audio service: the track index to play and a player type,
     * always sent as 0 here.
     */
    private static final String EXTRA_TRACK_INDEX = "com.lorsalin.freeonline12.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.lorsalin.freeonline12.extra.PLAYER_TYPE";

    /**
     * Keys for the activity-private preferences (scroll, player state, current track) and for the
     * saved instance state bundle.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String LIST_STATE_KEY = "listState";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_SHOWING_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String TRACK_TITLE_KEY = "StatusText";
    private static final String NEED_PROGRESS_INDICATOR_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int RETRIEVE_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids; onContextItemSelected dispatches on the group while the item id
     * carries the row position.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_FILE_OPTIONS_PLAY_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_GROUP_FILE_OPTIONS_DOWNLOAD_ONLY = 12;
    private static final int CONTEXT_MENU_GROUP_FILE_OPTIONS_DELETE = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_AFTER = 15;
    private static final int CONTEXT_MENU_GROUP_STOP_AFTER = 16;
    private static final int CONTEXT_MENU_GROUP_STOP_NOW = 17;
    private static final int CONTEXT_MENU_GROUP_SET_POSITION = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE = 19;

    private static boolean isFirstLaunch = true;

    private static HomeAsUpHelper themeResolver = new HomeAsUpHelper();

    /**
     * Track whose info the retrieve dialog is fetching; saved in instance state so a recreated
     * activity restarts the lookup.
     */
    AudioItem pendingTrack;
    private Audio71420$AudioServiceReceiver audioReceiver;
    private Audio71420$SetRingtoneReceiver ringtoneReceiver;
    private Audio71420$PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask6 loadTask;
    private View trackInfoView;

    /**
     * Results of the last track-info lookup and the info dialog's scroll position, shown by
     * onPrepareDialog and kept across recreation.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The running info lookup, cancelled in onDestroy.
     */
    TrackInfoTask infoTask;

    /**
     * Switches for the per-track context menu entries and the share action; all start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;
    private boolean shareButtonEnabled = true;

    boolean blinkVisible = false;

    /**
     * One-shot request for bindListAdapter to autoplay once the service is known.
     */
    boolean needRestoreSelection;

    Playlist playlist;

    PlaylistLoader playlistLoader;

    /**
     * progressPending means the spinner was requested before the refresh item existed.
     */
    private boolean progressPending;
    private boolean retainingConfig;

    boolean showingTrackInfo;

    /**
     * Theme id, resolved once in onCreate while it is still -1.
     */
    int themeMode = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /** The text last shown as the track title. */
    String statusText;

    TextView timeCurrentView;
    SeekBar seekBar;
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    private ImageView albumArtView;

    /** The actionbar refresh button, if present */
    private MenuItem refreshItem;

    /**
     * Whether the refresh action belongs in the options menu; it follows whether the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    /** The view that shows the total time of the current item. */
    private TextView timeTotalView;

    /** The Play button. */
    private ImageButton playButton;
    /** The Pause button. */
    private ImageButton pauseButton;

    private TextView trackTitleView;

    private Toast toast = null;

    /**
     * serviceBound and serviceBinding keep onStart from binding twice; onStop resets both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean playlistExpandable;

    /**
     * listOffset is added to adapter positions before they index the playlist.
     */
    private int listOffset;
    /**
     * Display rotation read in onCreate, -1 until then.
     */
    private int rotation = -1;

    /**
     * ListView state captured in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable savedListState;

    /** Handler for posting track info results to the UI thread. */
    private final Handler uiHandler = new Handler();

    private ServiceConnection audioConnection = new Audio71420ServiceConnection(this);

    private ServiceConnection cacheConnection = new Audio71420CacheConnection(this);

    /**
     * ticker blinks the current time while paused; progressRunnable is what refreshSeekBar posts
     * one second later while playing.
     */
    ProgressTicker ticker = new ProgressTicker(new Audio71420BlinkRunnable(this));

    Runnable progressRunnable = new Audio71420ProgressRunnable(this);

    /**
     * Synchronises the seek bar, time labels and buttons with the service. It is enabled only
     * while the service plays this playlist; with a track, max is set to the duration, progress to
     * the position (0 when the service reports -1), both labels are filled, and while playing
     * progressRunnable is posted after 1000 ms. Example: position 65000 and duration 180000 give
     * progress 65000 of max 180000, with labels from TimeFormatter.format.
     */
    final void refreshSeekBar()
    {
        // The view is looked up again on every call, since onStop clears the cached field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ( seekBar != null ) {
            if ( audioService != null && isPlayingOurPlaylist() ) {
                seekBar.setEnabled(true);
                if ( audioService.hasTrack() ) {
                    seekBar.setMax(audioService.getDuration());
                    if ( trackTitleView == null )
                        setTrackTitle(audioService.getNowPlayingText());
                    int progress = audioService.getPosition();
                    if ( progress != -1 ) {
                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormatter.format(progress));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int playerDuration = audioService.getDuration();
                    if ( playerDuration != -1 )
                        setTimeTotal(TimeFormatter.format(playerDuration));
                    else
                        setTimeTotal("0:00");
                    if ( audioService.isPlaying() )
                        seekBar.postDelayed(progressRunnable, 1000);
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener15(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The manager reads the playlist from its static slot, so this activity's playlist is placed
     * there before the SAVE intent is sent.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71420.PlaylistManager.action.SAVE", null, this,
            Audio71420_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio71420_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /** Starts blinking the current time, as shown while paused. */
    void startBlinking()
    {
        if ( ticker != null )
            ticker.start();
    }

    /**
     * Redraws both icons from the stored preferences rather than from the playlist.
     */
    void refreshModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int req, int resultCode, Intent intent)
    {
        super.onActivityResult(req, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if ( v != null ) {
            int vid = v.getId();
            if ( vid == R.id.play ) {
                // Play sends this playlist to the service and starts its current index, or 0
                // without a playlist; unlike playTrack it leaves auto-resume unchanged and does
                // not bind.
                if ( audioService != null ) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, (playlist != null) ?
                        playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(intent);
                }
            }
            else if ( vid == R.id.pause ) {
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if ( vid == R.id.stop ) {
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if ( vid == R.id.prev ) {
                // While the service plays this playlist the previous action goes to it; otherwise
                // only the local current index moves and the rows are redrawn, without starting
                // playback.
                if ( isPlayingOurPlaylist() ) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if ( playlist != null ) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
            else if ( vid == R.id.next ) {
                // Next works the same way, moving the local index with AdvanceMode.MANUAL when the
                // service is not playing this playlist.
                if ( isPlayingOurPlaylist() ) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if ( playlist != null ) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
            else if ( vid == R.id.indicator_shuffle_box ) {
                PlayOrder playOrder;
                String toastText = null;
                // The toggle starts from the stored order, so it flips whatever preferences hold.
                playOrder = getPlaylistMode();
                if ( playOrder == PlayOrder.SEQUENTIAL ) {
                    playOrder = PlayOrder.SHUFFLE;
                    toastText = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    playOrder = PlayOrder.SEQUENTIAL;
                    toastText = getString(R.string.audio_shuffle_is_off);
                }
                setPlaylistMode(playOrder, toastText);
            }
            else if ( vid == R.id.indicator_repeat_box ) {
                String toastText = null;
                RepeatMode newRepeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                switch ( newRepeatMode ) {
                case OFF:
                    newRepeatMode = RepeatMode.ONE_TRACK;
                    toastText = getString(R.string.repeating_current_song);
                    break;
                case ONE_TRACK:
                    newRepeatMode = RepeatMode.ALL_TRACKS;
                    toastText = getString(R.string.repeating_all_songs);
                    break;
                case ALL_TRACKS:
                    newRepeatMode = RepeatMode.OFF;
                    toastText = getString(R.string.repeat_is_off);
                    break;
                default:
                    return;
                }
                setRepeatMode(newRepeatMode, toastText);
            }
        }
    }

    /**
     * Dispatches context menu choices by group; the item id holds the list row, shifted by
     * listOffset into a playlist index. Handled groups return true, an unknown group or an item id
     * of -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean returnValue = false;
        final int selectedItem = item.getItemId();
        if ( selectedItem != -1 ) {
            int groupId = item.getGroupId();
            int position = selectedItem + listOffset;
            switch ( groupId ) {
            case CONTEXT_MENU_GROUP_PLAY :
                playTrack(position);
                break;
            // Play-after starts the track at once, exactly as play does.
            case CONTEXT_MENU_GROUP_PLAY_AFTER :
                playTrack(position);
                break;
            // Stop-after and stop-now act only when the row is the current track of the playlist
            // the service plays: the service pauses or stops with auto-resume off.
            case CONTEXT_MENU_GROUP_STOP_AFTER :
                if ( audioService != null && playlist != null ) {
                    Playlist activePlaylist = audioService.getPlaylist();
                    boolean ourPlaylistItemActive = playlist.matches(activePlaylist);
                    boolean playingThisSong = ourPlaylistItemActive && playlist.isCurrentIndex(position);
                    if ( playingThisSong ) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent =  new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_STOP_NOW :
                if ( audioService != null && playlist != null ) {
                    Playlist activePlaylist = audioService.getPlaylist();
                    boolean ourPlaylistItemActive = playlist.matches(activePlaylist);
                    boolean playingThisSong = ourPlaylistItemActive && playlist.isCurrentIndex(position);
                    if ( playingThisSong ) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent =  new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Set-position rewinds the stored progress for the item to 0 in the cache service and,
            // for the playing track, also seeks the player to 0; the rows are redrawn only when
            // something was reset.
            case CONTEXT_MENU_GROUP_SET_POSITION :
                if ( audioService != null && playlist != null ) {
                    Playlist activePlaylist = audioService.getPlaylist();
                    boolean ourPlaylistItemActive = playlist.matches(activePlaylist);
                    boolean playingThisSong = ourPlaylistItemActive && playlist.isCurrentIndex(position);
                    boolean doneWithThis = false;
                    if ( playingThisSong ) {
                        // This track is playing -- stop it and reset its position to zero
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        doneWithThis = true;
                        if ( cacheService != null ) {
                            String uri = playlist.getItemUri(position);
                            cacheService.setProgress(uri, 0);
                        }
                    }
                    else {
                        // Reset the position kept by the cache service
                        if ( cacheService != null ) {
                            String uri = playlist.getItemUri(position);
                            cacheService.setProgress(uri, 0);
                            doneWithThis = true;
                        }
                    }
                    if ( doneWithThis ) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if ( adapter != null )
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_DELETE :
                if ( playlist != null ) {
                    AudioItem item1 = playlist.getItem(position);
                    if ( item1 != null ) {
                        // Delete goes through the bound cache service, or as a DELETE intent to
                        // AudioCacheService when it is not bound.
                        if ( cacheService != null ) {
                            cacheService.deleteItem(item1.getUrl());
                        }
                        else {
                            Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item1.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_TRACK_INFO :
                if ( playlist != null ) {
                    AudioItem item1 = playlist.getItem(position);
                    if ( item1 != null ) {
                        item1.getSource().isLiveStream();
                        // The lookup itself starts in onPrepareDialog of the retrieve dialog,
                        // which reads pendingTrack.
                        pendingTrack = item1;
                        showDialog(RETRIEVE_TRACK_INFO_DIALOG);
                    }
                }
                break;
            // Only cacheable, non-live items are downloaded; this group passes true as the last
            // argument and as AUTOPLAY, while download-only passes false for both.
            case CONTEXT_MENU_GROUP_FILE_OPTIONS_PLAY_DOWNLOAD :
                if ( playlist != null ) {
                    AudioItem item1 = playlist.getItem(position);
                    if ( item1 != null && item1.isCacheable() &&
                         !item1.getSource().isLiveStream() ) {
                        if ( cacheService != null ) {
                            cacheService.download(item1.getUrl(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item1.getUrl());
                            intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_FILE_OPTIONS_DOWNLOAD_ONLY :
                if ( playlist != null ) {
                    AudioItem item1 = playlist.getItem(position);
                    if ( item1 != null && item1.isCacheable() &&
                         !item1.getSource().isLiveStream() ) {
                        if ( cacheService != null ) {
                            cacheService.download(item1.getUrl(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item1.getUrl());
                            intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // This delete does nothing unless the cache service is bound.
            case CONTEXT_MENU_GROUP_FILE_OPTIONS_DELETE :
                if ( playlist != null ) {
                    if ( cacheService != null ) {
                        AudioItem item1 = playlist.getItem(position);
                        if ( item1 != null ) {
                            cacheService.deleteItem(item1.getUrl());
                        }
                    }
                }
                break;
            // Each sound type is gated by its enable flag; setRingtone makes the remaining checks.
            case CONTEXT_MENU_GROUP_RINGTONE:
                if ( ringtoneEnabled ) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
                if ( notificationEnabled ) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_GROUP_ALARM_SOUND:
                if ( alarmEnabled ) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_MENU_GROUP_SHARE:
                if ( shareEnabled ) {
                    Intent intent;
                    if ( playlist != null ) {
                        AudioItem item2 = playlist.getItem(position);
                        if ( item2 != null ) {
                            // Shares the chosen row's formatted title, not the track that is
                            // playing.
                            String shareText = buildTitle(item2);
                            if ( shareText.length() == 0 )
                                shareText = getString(R.string.listening_to,
                                    ActionBarHelper.getAppName(this, themeMode));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if ( intent != null )
                        startActivity(intent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            // Every handled group reports true, even when its guard skipped the action.
            returnValue = true;
        }
        else {
            returnValue = super.onContextItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if ( controlsStub != null ) {
            // The controls stub is replaced by the music_controls layout before the buttons below
            // are looked up; with NO_ID the inflated view keeps its own id.
            controlsStub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id from their own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if ( controls == null )
                controlsStub.setVisibility(View.GONE);
            else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if ( titleView != null ) {
                    try {
                        // The fixed title color is parsed at runtime; a parse failure keeps the
                        // layout's color.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch ( IllegalArgumentException e ) {
                        // keep the layout's text color
                    }
                }
            }
        }
        if ( playButton == null )
            playButton = (ImageButton)findViewById(R.id.play);
        if ( playButton != null )
            playButton.setOnClickListener(this);
        if ( pauseButton == null )
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if ( pauseButton != null )
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if ( prevButton != null )
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if ( nextButton != null )
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if ( shuffleBox != null )
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if ( repeatBox != null )
            repeatBox.setOnClickListener(this);
        if ( themeMode == -1 )
            themeMode = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            ActionBarHelper.configure(actionBar, false, themeResolver.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }
        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        // 0x7F333333 is a dark grey at about half opacity, alpha 0x7F being 127 of 255.
        if ( frosting != null )
            frosting.setBackgroundColor(0x7F333333);
        boolean startTrackInfoTask;
        // After recreation the info dialog data, last title and progress flags come back; a
        // pending lookup or an open info dialog means a track-info task is restarted.
        if ( savedInstanceState != null ) {
            showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWING_KEY);
            pendingTrack = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            startTrackInfoTask = pendingTrack != null || showingTrackInfo;
            trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(TRACK_TITLE_KEY);
            if ( statusText != null )
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean(NEED_PROGRESS_INDICATOR_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }
        else
            startTrackInfoTask = false;

        needRestoreSelection = false;

        // While the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so nothing new is started.
        if ( !Audio71420_PlaylistManager.isLoadingOrExpanding(this) ) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio71420_track_types, R.array.Audio71420_track_files);
            if ( playlistExpandable ) {
                needRefreshAction = true;
                // Example: a fresh start passes 86400000 ms, one day, as the max age; while track
                // info is pending or shown it passes 0.
                loadPlaylist(!showingTrackInfo && !startTrackInfoTask ? 86400000L :
                    0L);
            }
            else {
                // A playlist that is not expandable is built at once from the four array resources
                // and bound straight away.
                playlist =  new PlaylistBuilder(this)
                    .setId(PLAYLIST_PATH)
                    .addTracks(this,
                        R.array.Audio71420_track_files, R.array.Audio71420_track_titles,
                        R.array.Audio71420_track_descriptions, R.array.Audio71420_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                bindListAdapter(listView);
            }
        }
        else {
            // Only a fresh start recomputes expandability; after recreation the restored value is
            // kept.
            if ( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio71420_track_types, R.array.Audio71420_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is shown again while an expansion is still running.
            if ( Audio71420_PlaylistManager.isExpanding(this) )
                showProgressAction();
        }
        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        UiHelper.init(this);
        final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();
        if ( d != null )
            rotation = d.getRotation();
    }

    /**
     * Builds the long-press menu for a row; each entry carries the raw row position as its id,
     * which onContextItemSelected shifts by listOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int adjustedPosition = info.position + listOffset;
        if ( playlist != null && playlist.isValidIndex(adjustedPosition) ) {
            AudioItem item = playlist.getItem(adjustedPosition);
            if ( item != null ) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists; the ringtone entry also needs a
                // phone radio.
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
                    R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if ( ringtoneEnabled && isCallCapable() )
                menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0,
                    R.string.audio_context_menu_ringtone);
            if ( notificationEnabled )
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
            if ( alarmEnabled )
                menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            if ( shareEnabled )
                menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
                    R.string.audio_context_menu_share);
            // Cacheable non-live items get delete when a cached file exists, otherwise
            // download-only.
            if ( item != null && item.isCacheable() && !item.getSource().isLiveStream() ) {
                boolean kept = isCached(item.getUrl());
                menu.add(kept ? CONTEXT_MENU_GROUP_DELETE : CONTEXT_MENU_GROUP_FILE_OPTIONS_DOWNLOAD_ONLY, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    /**
     * Creates each dialog on its first showDialog; onPrepareDialog fills it on every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
        case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this))
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio71420ResetFlagClickListener(this))
                .setOnCancelListener(new Audio71420ResetFlagCancelListener(this))
                .create();
            break;
        case RETRIEVE_TRACK_INFO_DIALOG:
            ProgressDialog progressDlg = new ProgressDialog(this);
            dialog = progressDlg;
            progressDlg.setMessage(getString(R.string.getting_track_info));
            progressDlg.setIndeterminate(true);
            progressDlg.setOnCancelListener(new PrimaryCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if ( shareButtonEnabled ) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if ( shareItem != null ) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if ( shareProvider != null ) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so it describes the
                    // track at that moment.
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when the refresh action is needed, and a spinner requested
        // earlier is applied now.
        if ( needRefreshAction ) {
            refreshItem = menu.findItem(R.id.refresh);
            if ( progressPending )
                showProgressAction();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // The info task is cancelled and the references to the pending track, service and album
        // art are dropped so they are not held past this activity.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if ( infoTask != null ) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;

        if ( albumArtView != null ) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Negative adjusted positions are ignored.
        int adjustedPosition = position + listOffset;
        if ( adjustedPosition >= 0 )
            playTrack(adjustedPosition);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean rc = false;
        switch ( item.getItemId() ) {
        case R.id.stop:
            if ( audioService != null ) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            rc = true;
            break;
        case R.id.refresh:
            // Refresh stores the scroll position first so the rebuilt list can return to it, then
            // expands again.
            saveListPosition();
            expandPlaylist();
            rc = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            rc = true;
            break;
        // The shuffle items leave rc false, so the item is also passed to ActionBarHelper and the
        // superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat items apply only when a playlist exists; otherwise they fall through to
            // the helpers.
            if ( playlist != null ) {
                setRepeatMode(RepeatMode.OFF, null);
                rc = true;
            }
            break;
        case R.id.repeat_mode_single:
            if ( playlist != null ) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                rc = true;
            }
            break;
        case R.id.repeat_mode_all:
            if ( playlist != null ) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                rc = true;
            }
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            rc = true;
            break;
        default:
            break;
        }
        // Unhandled items go to ActionBarHelper first, then to the superclass.
        if ( !rc )
            rc = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        return rc;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Fills the track info dialog from the stored fields, or starts the lookup for the
        // retrieve dialog.
        if ( id == TRACK_INFO_DIALOG) {
        	// Each field shows its heading, divider and text only when non-empty; null or empty
        	// text hides all three.
        	if ( showingTrackInfo && trackInfoView !=null ) {
	        	TextView titleTV = (TextView)trackInfoView.findViewById(R.id.title_text);
	        	if ( titleTV != null ) {
	        		if (trackTitle != null && trackTitle.length() > 0) {
		        		titleTV.setText(trackTitle);
	        		}
	        		else {
	        			titleTV.setText(getString(R.string.track_has_no_title));
	        		}
	        	}
	        	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        	TextView artistTV = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if ( trackArtist != null && trackArtist.length() > 0 ) {
					if ( artistHeading != null ) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if ( artistLine != null ) {
						artistLine.setVisibility(View.VISIBLE);
					}
	        		if (artistTV != null) {
	            		artistTV.setText(trackArtist);
	                    artistTV.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if ( artistHeading != null ) {
	        			artistHeading.setVisibility(View.GONE);
	        		}
	        		if ( artistLine != null ) {
	        			artistLine.setVisibility(View.GONE);
	        		}
		        	if ( artistTV != null ) {
	        			artistTV.setVisibility(View.GONE);
	        		}
	        	}
	        	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        	View albumLine = trackInfoView.findViewById(R.id.album_line);
	        	TextView albumTV = (TextView)trackInfoView.findViewById(R.id.album_text);
	        	if ( trackAlbum != null && trackAlbum.length() > 0 ) {
					if ( albumHeading != null ) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if ( albumLine != null ) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if ( albumTV != null ) {
	    	    		albumTV.setText(trackAlbum);
	    	        	albumTV.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if ( albumHeading != null ) {
	        			albumHeading.setVisibility(View.GONE);
	        		}
					if ( albumLine != null ) {
						albumLine.setVisibility(View.GONE);
					}
	        		if ( albumTV != null ) {
	        			albumTV.setVisibility(View.GONE);
	        		}
	        	}
	        	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        	View yearLine = trackInfoView.findViewById(R.id.year_line);
	        	TextView yearTV = (TextView)trackInfoView.findViewById(R.id.year_text);
	        	if ( trackYear != null && trackYear.length() > 0 ) {
					if ( yearHeading != null ) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if ( yearLine != null ) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if ( yearTV != null ) {
	            		yearTV.setText(trackYear);
	                    yearTV.setVisibility(View.VISIBLE);
	        		}
	        	}
				else {
	        		if ( yearHeading != null ) {
	        			yearHeading.setVisibility(View.GONE);
	        		}
					if ( yearLine != null ) {
						yearLine.setVisibility(View.GONE);
					}
	        		if ( yearTV != null ) {
	        			yearTV.setVisibility(View.GONE);
	        		}
	        	}
	        	View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	        	TextView shoutcastTV = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if ( trackShoutcast != null && trackShoutcast.length() > 0 ) {
					if ( shoutcastHeading != null ) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if ( shoutcastLine != null ) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
	        		if (shoutcastTV != null) {
	            		shoutcastTV.setText(trackShoutcast);
	            		shoutcastTV.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if ( shoutcastHeading != null ) {
	        			shoutcastHeading.setVisibility(View.GONE);
	        		}
					if ( shoutcastLine != null ) {
						shoutcastLine.setVisibility(View.GONE);
					}
	        		if ( shoutcastTV != null ) {
	        			shoutcastTV.setVisibility(View.GONE);
	        		}
	        	}
	        	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	        	TextView descriptionTV = (TextView)trackInfoView.findViewById(R.id.description_text);
	        	if ( trackDescription != null && trackDescription.length() > 0 ) {
					if ( descriptionHeading != null ) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if ( descriptionLine != null ) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
	        		if ( descriptionTV != null ) {
	            		descriptionTV.setText(trackDescription);
	            		descriptionTV.setVisibility(View.VISIBLE);
	            		ScrollView scrollV = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		        		if ( scrollV != null ) {
		        			// The scroll restoration is posted so it runs after the dialog has
		        			// laid out.
		        			scrollV.post(new ScrollToPositionTask4(this, scrollV));
		        		}
	        		}
	        	}
	        	else {
	        		if ( descriptionHeading != null ) {
	        			descriptionHeading.setVisibility(View.GONE);
	        		}
					if ( descriptionLine != null ) {
						descriptionLine.setVisibility(View.GONE);
					}
	        		if ( descriptionTV != null ) {
	        			descriptionTV.setVisibility(View.GONE);
	        		}
	        	}
        	}
        }
        else if (id == RETRIEVE_TRACK_INFO_DIALOG) {
        	AudioItem track = pendingTrack;
        	if ( track != null ) {
        		// Live streams are queried remotely and other tracks are read locally; each
        		// callback is given the track so it can show the result.
        		if ( track.getSource().isLiveStream() ) {
					// Show the stream details
		        	Audio71420StreamInfoCallback streamInfoTaskCallback = new Audio71420StreamInfoCallback(this, track);
		        	RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(streamInfoTaskCallback);
		        	infoTask = streamInfoTask;
		        	streamInfoTask.execute(track.getUrl());
        		}
        		else {
		        	// Show the track details
		        	Audio71420TrackDetailsCallback trackInfoTaskCallback = new Audio71420TrackDetailsCallback(this, track);
        			if ( track.isAsset() ) {
		        		AssetTrackInfoTask assetTrackInfo = new AssetTrackInfoTask(trackInfoTaskCallback);
		        		infoTask = assetTrackInfo;
		        		try {
		        			String trackFilename = track.getUrl();
		        			String trackListFolder = playlist != null ? playlist.getFolder() : null;
		        			// Asset names are relative to the playlist folder: folder "music" and
		        			// url "a.mp3" open "music/a.mp3".
		        			if ( trackListFolder != null && !"".equals(trackListFolder) ) {
		        				trackFilename = trackListFolder + "/" + trackFilename;
		        			}
							AssetFileDescriptor afd = getAssets().openFd(trackFilename);
			        		assetTrackInfo.execute(afd);
		            	}
		        		catch (IOException iox) {
		        			// If the asset cannot be opened, the lookup state is cleared and the
		        			// track is shown through the UI handler instead.
		        			iox.printStackTrace();
		        			infoTask = null;
		        			pendingTrack = null;
		        			if ( uiHandler != null ) {
		        				uiHandler.post(new Audio71420ShowTrackRunnable(this, track));
		        			}
		        		}
	        		}
		    		else {
		    			FileTrackInfoTask fileTrackInfo = new FileTrackInfoTask(trackInfoTaskCallback);
		    			infoTask = fileTrackInfo;
		    			fileTrackInfo.execute(track.getUrl());
		    		}
        		}
        	}
        	else {
        		// With no pending track, an error runnable is posted to the UI handler.
        		if ( uiHandler != null ) {
        			uiHandler.post(new Audio71420TrackErrorRunnable(this));
        		}
        	}
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu entries that match the stored shuffle and repeat modes before the
        // menu appears.
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        if ( shuffleModeMenu != null ) {
            SubMenu shuffleModeSubmenu = shuffleModeMenu.getSubMenu();
            if ( shuffleModeSubmenu != null ) {
                int resId = -1;
                PlayOrder playOrder = getPlaylistMode();
                if ( playOrder == PlayOrder.SEQUENTIAL )
                    resId = R.id.shuffle_mode_off;
                else
                    resId = R.id.shuffle_mode_on;
                MenuItem resMenuItem = shuffleModeSubmenu.findItem(resId);
                if ( resMenuItem != null )
                    resMenuItem.setChecked(true);
            }
        }
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if ( repeatModeMenu != null ) {
            SubMenu repeatModeSubmenu = repeatModeMenu.getSubMenu();
            if ( repeatModeSubmenu != null ) {
                int resId = -1;
                RepeatMode repeatMode = getRepeatMode();
                switch ( repeatMode ) {
                case OFF:
                    resId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    resId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    resId = R.id.repeat_mode_all;
                    break;
                default:
                    resId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem resMenuItem = repeatModeSubmenu.findItem(resId);
                if ( resMenuItem != null )
                    resMenuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Returning to an expandable playlist reloads it by the manager's last status: EXPANDED
        // expands again, SAVED loads with a one-day max age, other statuses do nothing.
        if ( playlistExpandable ) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio71420_PlaylistManager.readStatus(this);
            if ( status == PlaylistStatus.EXPANDED )
                expandPlaylist();
            else if ( status == PlaylistStatus.SAVED )
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume applies it.
        savedListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if ( savedListState != null ) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change in progress; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
        super.onSaveInstanceState(saveState);
        // Saves the list state, the pending lookup, the info dialog content and scroll, the
        // progress and refresh flags and the title, for onCreate and onRestoreInstanceState to
        // read back.
        savedListState = getListView().onSaveInstanceState();
        saveState.putParcelable(LIST_STATE_KEY, savedListState);
        if ( pendingTrack != null ) {
            saveState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrack);
        }
        saveState.putBoolean(TRACK_INFO_SHOWING_KEY, showingTrackInfo);
        if ( showingTrackInfo && trackInfoView != null ) {
            View scrollV = trackInfoView.findViewById(R.id.scrollview);
            if ( scrollV != null ) {
                trackInfoScrollY = scrollV.getScrollY();
                saveState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        saveState.putString(TRACK_INFO_TITLE_KEY, trackTitle);
        saveState.putString(TRACK_INFO_ALBUM_KEY, trackAlbum);
        saveState.putString(TRACK_INFO_ARTIST_KEY, trackArtist);
        saveState.putString(TRACK_INFO_YEAR_KEY, trackYear);
        saveState.putString(TRACK_INFO_SHOUTCAST_KEY, trackShoutcast);
        saveState.putString(TRACK_INFO_DESCRIPTION_KEY, trackDescription);
        saveState.putBoolean(NEED_PROGRESS_INDICATOR_KEY, progressPending);
        saveState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        saveState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        saveState.putString(TRACK_TITLE_KEY, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Binds the audio and cache services and registers the three receivers, each guarded so
        // repeated starts do not bind or register twice; onStop undoes all of them.
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeMode);
        playerType = PodcastPreferences.getPlayerType(this);
        if ( !serviceBound && !serviceBinding ) {
            serviceBinding = true;
            // The START action is carried by a bind request only; bindService does not deliver it
            // as a start command.
            Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if ( audioReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio71420$AudioServiceReceiver(this);
            if ( audioReceiver != null )
                registerReceiver(audioReceiver, filter);
        }
        if ( ringtoneReceiver == null ) {
            IntentFilter filter =
                new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio71420$SetRingtoneReceiver(this);
            if ( ringtoneReceiver != null )
                registerReceiver(ringtoneReceiver, filter);
        }
        if ( playlistReceiver == null ) {
            IntentFilter filter = new IntentFilter(
                "com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorsalin.freeonline12.Audio71420.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio71420$PlaylistManagerReceiver(this);
            if ( playlistReceiver != null )
                registerReceiver(playlistReceiver, filter);
        }
        // The seek bar is synced at once; refreshSeekBar keeps it disabled until the service plays
        // this playlist.
        refreshSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if ( playlistExpandable && !Audio71420_PlaylistManager.isSavingOrExpanding(this) ) {
            savePlaylist();
        }
        if ( loadTask != null ) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if ( serviceBound ) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if ( audioReceiver != null ) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if ( ringtoneReceiver != null ) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if ( playlistReceiver != null ) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        // Hides the spinner and clears any pending request for it.
        hideProgressAction();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
