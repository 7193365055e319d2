/*
 * Turns one search response into stations: it clears the activity's SEARCH list for offset 0,
 * appends each parsed station, updates stationAdapter and the empty view, then ends the fragment's
 * loading state and runs any search queued in pendingRequest. requestPage builds it with that
 * request's offset and append flag.
 */
package app.radio.ui;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.radio.HttpResponse;
import app.data.radio.HttpTask;
import app.data.radio.PlaybackQueue;
import app.data.radio.Station;

public class SearchResponseHandler implements HttpTask.Callback {
    public final SearchFragment owner;
    public final int offset;
    public final boolean append;

    public SearchResponseHandler(SearchFragment owner, int offset, boolean append) {
        this.owner = owner;
        this.offset = offset;
        this.append = append;
    }

    @Override
    public void onResponse(HttpResponse http_response) {
        ArrayList<Station> items = owner.activity.playbackState.getStations(PlaybackQueue.Mode.SEARCH);
        // Clearing depends on offset, not append, so any request from offset 0 replaces the list.
        if (offset == 0) {
            items.clear();

        }
        // Where the new rows begin, e.g. 20 held plus 10 parsed gives a changed range starting at
        // 20 with 10 rows.
        int start = items.size();

        try {
            JSONObject jsonObject = new JSONObject(http_response.body);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // The response's size value becomes the adapter's load-more threshold.
            owner.stationAdapter.loadMoreThreshold = jsonObject.getInt("size");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rdob = jsonArray.getJSONObject(i);
                // Genres are joined with a trailing space, e.g. ["rock","pop"] becomes "rock pop
                // ".
                JSONArray iArray = rdob.getJSONArray("genre");
                StringBuilder gen = new StringBuilder();
                for (int j = 0; j < iArray.length(); j++) {
                    gen.append(iArray.getString(j));
                    gen.append(" ");
                }
                items.add(new Station(rdob.getInt("id"),
                        rdob.getInt("country"),
                        rdob.getInt("region"),
                        rdob.getInt("city"),
                        rdob.getString("stream"),
                        rdob.getString("title"),
                        gen.toString(),
                        owner.activity.favoriteIds.contains(rdob.getInt("id")),
                        rdob.getInt("like"),
                        rdob.getInt("dlike")));
            }

        } catch (JSONException e) {
            // A parse error ends the loop early; stations added before it stay in the list.
            e.printStackTrace();
        }
        // The adapter and the empty view follow the list after a malformed response too, as it
        // may have been cleared or partly filled.
        if (append) {
            owner.stationAdapter.notifyItemRangeChanged(start, items.size() - start);
        } else {
            owner.stationAdapter.notifyDataSetChanged();
        }
        if (items.size() == 0) {
            owner.emptyFrame.setVisibility(View.VISIBLE);
            owner.radioList.setVisibility(View.GONE);
        } else {
            owner.emptyFrame.setVisibility(View.GONE);
            owner.radioList.setVisibility(View.VISIBLE);
        }
        // loading is cleared before the pending search runs, since requestPage would otherwise
        // only queue it again.
        owner.progressBar.setVisibility(View.GONE);
        owner.stationAdapter.loadingMore = false;
        owner.loading = false;
        // A new search asked for during this load goes out now.
        Runnable pending = owner.pendingRequest;
        // Cleared before running so the new request starts with no queued search.
        owner.pendingRequest = null;
        if (pending != null) pending.run();
    }
}
