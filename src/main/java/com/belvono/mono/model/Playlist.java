/*
 * Persisted playlist record whose in-memory queue all_audio_list drives playback. Callers fill the
 * queue with addListToCurrent or push one song to its front with addSongToCurrent, call prepare
 * before getCurrentSong, then step with next or last according to playMode, which defaults to
 * LOOP. playingIndex is the cursor that every playback method reads or moves, and NO_POSITION (-1)
 * means there is no current song. The ORM skips fields marked @Ignore, so the queue is not stored
 * with the row.
 */
package com.belvono.mono.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@Table("playlist")
public class Playlist implements Serializable
{

    public final static String PLAYLIST_ID = "playlist_id";
    public final static String FAV_SONG_LIST = "favorite";
    public final static int OBJECT_TYPE_PLAYLIST = 54;
    /**
     * removeSongFromCurrent also reaches this value when it empties the queue, since the size 0
     * minus 1 is -1.
     */
    public final static int NO_POSITION = -1;

    /**
     * The caller assigns this key; the database does not generate it.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(PLAYLIST_ID)
    public int id;

    @Column(FAV_SONG_LIST)
    @Default("false")
    public boolean fav_song_list;

    public int ref_object_type;

    public String ref_object_id;

    public int type;

    public int song_num;

    public String cover;

    public String name;

    @Ignore
    public List<Entity> all_audio_list;

    @Ignore
    public CopyOnWriteArrayList<Entity> entity_list;

    /**
     * Cursor into all_audio_list; it is either in 0..size-1 or NO_POSITION.
     */
    @Default("0")
    private int playingIndex;

    @Ignore
    public boolean isMyHistory;

    private PlayMode playMode = PlayMode.LOOP;

    public boolean hasSongList()
    {
        if (all_audio_list != null && all_audio_list.size() > 0)
        {
            return true;
        }
        return false;
    }

    public void addListToCurrent(List<Entity> list, int index)
    {
        if (all_audio_list == null)
            all_audio_list = new ArrayList<>();
        // The index is taken even when the same list is passed back in.
        playingIndex = index;
        // The list already held must return here, because clearing it first would also empty the
        // source and addAll would then copy nothing.
        if (all_audio_list == list)
            return;
        all_audio_list.clear();
        all_audio_list.addAll(list);
    }

    public void addSongToCurrent(Entity song)
    {
        if (all_audio_list == null)
        {
            all_audio_list = new ArrayList<>();
        }
        // Removing any earlier copy keeps the song in the queue once; e.g. with [A,B,C] playing 2,
        // adding B removes it at 1, then the queue becomes [B,A,C] at index 0.
        if (all_audio_list.contains(song))
        {
            removeSongFromCurrent(song);
        }
        playingIndex = 0;
        all_audio_list.add(0, song);
    }



    public int getPlayingIndex()
    {
        return playingIndex;
    }

    public void setPlayingIndex(int playingIndex)
    {
        this.playingIndex = playingIndex;
    }

    public PlayMode getPlayMode()
    {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode)
    {
        this.playMode = playMode;
    }

    /**
     * Removes by equals when a match is found, otherwise removes every item with the same
     * entityId, and keeps playingIndex on the same song when an earlier item goes; all_audio_list
     * must already be set.
     */
    public void removeSongFromCurrent(Entity entity)
    {
        if (entity == null)
        {
            return;
        }

        int index = all_audio_list.indexOf(entity);

        if (index != -1)
        {
            all_audio_list.remove(index);
            // Removing the playing item itself leaves the index unchanged, so it now points to the
            // song that followed it.
            if (index < playingIndex)
                playingIndex--;
        }
        else
        {
            Iterator<Entity> iterator = all_audio_list.iterator();
            // i counts only kept items, so it is the removed item's index in the shrinking list;
            // e.g. [A,B,C,D] playing 3, removing B at i=1 moves playingIndex to 2, still D.
            int i = 0;
            while (iterator.hasNext())
            {
                if (entity.entityId().equals(iterator.next().entityId()))
                {
                    iterator.remove();
                    if (i < playingIndex)
                        playingIndex--;
                }
                else
                {
                    i++;
                }
            }
        }
        // Clamps after the last item is removed; an emptied queue gets -1, which equals
        // NO_POSITION.
        if (playingIndex >= all_audio_list.size())
            playingIndex = all_audio_list.size() - 1;
    }

    /**
     * Returns false for an empty queue; otherwise turns NO_POSITION into 0 so that getCurrentSong
     * has a song.
     */
    public boolean prepare()
    {
        if (all_audio_list.isEmpty())
            return false;
        if (playingIndex == NO_POSITION)
            playingIndex = 0;
        return true;
    }

    public Entity getCurrentSong()
    {
        if (playingIndex != NO_POSITION)
        {
            // Any index other than NO_POSITION goes straight to get, so it must be in range.
            return all_audio_list.get(playingIndex);
        }
        return null;
    }

    /**
     * hasLast and hasNext only test for a non-empty queue, because last and next wrap around
     * instead of running out.
     */
    public boolean hasLast()
    {
        return all_audio_list != null && all_audio_list.size() != 0;
    }

    public boolean hasNext()
    {
        return all_audio_list != null && all_audio_list.size() != 0;
    }

    public Entity last()
    {

        switch (playMode)
        {
            case LOOP:
            case SINGLE:
                // LOOP and SINGLE step the same way here; e.g. size 3 at index 0 goes to -1, then
                // wraps to 2.
                playingIndex--;
                playingIndex = playingIndex < 0 ? all_audio_list.size() - 1 : playingIndex;
                break;
            case SHUFFLE:
                // SHUFFLE falls into default, which only breaks.
                playingIndex = randomPlayIndex();
            default:
                break;
        }
        return all_audio_list.get(playingIndex);
    }



    public Entity next()
    {
        switch (playMode)
        {
            case LOOP:
            case SINGLE:
                playingIndex++;
                // e.g. size 3 at index 2 goes to 3, then wraps to 0.
                playingIndex = playingIndex >= all_audio_list.size() ? 0 : playingIndex;
                break;
            case SHUFFLE:
                playingIndex = randomPlayIndex();
            default:
                break;
        }
        return all_audio_list.get(playingIndex);
    }


    /**
     * Draws again until the pick differs from playingIndex when the queue holds more than one
     * song, so a one-song queue returns 0; the queue must not be empty, because Random.nextInt
     * rejects a bound of 0.
     */
    private int randomPlayIndex()
    {
        Random random = new Random();
        int nextPlayIndex = random.nextInt(all_audio_list.size());
        if (all_audio_list.size() > 1 && nextPlayIndex == playingIndex)
        {
            return randomPlayIndex();
        }
        return nextPlayIndex;
    }


}
