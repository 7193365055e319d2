/*
 * Runs album-art lookups away from the UI thread. A SearchTask holds an artist, a title and a row
 * id, and runs on this helper's single executor thread, so queued lookups run one after another.
 * Its result step is posted through the activity's handler. encodeQuery joins the artist and the
 * title with one space and URL-encodes the pair as UTF-8.
 */
package app.radio.ui;

import com.melnotro.worldradio.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumImageHelper {
	public final MainActivity activity;
	public String title;
	public String artist;
	public int id;
	public ExecutorService executor;
	public ArrayList<Object> pendingTasks;

	public static JSONObject encodeQuery(AlbumImageHelper owner, String artist, String title){
		String paramValue=artist+" "+title;
		try {
			paramValue = URLEncoder.encode(paramValue,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public AlbumImageHelper(MainActivity activity) {
		// With one worker thread, SearchTasks submitted here run strictly in the order they were
		// submitted.
		this.executor = Executors.newSingleThreadExecutor();
		this.pendingTasks=new ArrayList<>();
		this.activity=activity;
	}

	/**
	 * Inner class so that run() can reach the activity.
	 */
	public class SearchTask implements Runnable {
		public String artist;
		public String title;
		public int rowId;

		public SearchTask(String artist, String title, int rowId) {
			this.artist = artist;
			this.title = title;
			this.rowId = rowId;
		}

		@Override
		public void run() {
			try {
				if (false) {
					throw (JSONException) null;
				}

				JSONObject jsonObj=encodeQuery(AlbumImageHelper.this,artist,title);
				// Views belong to the thread that created them, so the image change is posted to
				// the activity's handler and not made on the executor thread.
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						activity.bigImage.setImageResource(activity.defaultBgIcon);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
