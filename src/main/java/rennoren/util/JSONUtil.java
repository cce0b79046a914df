/*
 * Builds the paged JSON payload for a song list. A window of the full list is cut out, and its
 * songs become the records array, with the page size, the total count and the start index kept
 * beside it so a client can page further.
 */
package rennoren.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.RennoRenSong;

public final class JSONUtil
{
    /**
     * Clamps both ends to the list size, so a start past the end yields an empty page; e.g. 10
     * songs, start 8, 5 results gives subList(8, 10), two songs. Both values are expected to be
     * non-negative.
     */
    private static List<RennoRenSong> trim(List<RennoRenSong> songItems, int startIndex, int results)
    {
        return songItems.subList(
                Math.min(songItems.size(), startIndex),
                Math.min(songItems.size(), startIndex + results));
    }


    //--- json stuff --------------------------------------------------------------------------------------------------

    public static JSONObject getSongsJSON(List<RennoRenSong> listAllSongObjs, int startIndex, int results)
            throws JSONException
    {
        List<RennoRenSong> listSongObjs = trim(listAllSongObjs, startIndex, results);
        JSONObject contents = new JSONObject();
        contents.put("recordsReturned", listSongObjs.size());
        contents.put("totalRecords", listAllSongObjs.size());
        contents.put("startIndex", startIndex);
        // Seeded empty so a page with no songs still yields an empty array; append then adds each
        // song to this array.
        contents.put("records", new JSONArray());
            
        for(RennoRenSong song : listSongObjs)
        {
            JSONObject jsonSong = new JSONObject()
                    .put("id", song.id)
                    .put("persistentId", song.persistentId)
                    .put("fileformat", song.format)
                    .put("trackNumber", song.trackNumber == null ? "" : song.trackNumber.toString())
                    .put("name", song.name)
                    .put("artist", song.artist)
                    .put("album", song.album)
                    .put("genre", song.genre)
                    .put("rating", song.rating)
                    .put("canRate", song.canRate);
            contents.append("records", jsonSong);
        }

        return contents;
    }
}
