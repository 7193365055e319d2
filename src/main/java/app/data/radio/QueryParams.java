/*
 * Holds an ordered list of name/value pairs and turns it into a URL-encoded query string; the set
 * methods update a pair in place or append it.
 */
package app.data.radio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QueryParams implements Parcelable {

	public static final Creator<QueryParams> CREATOR = new Creator<QueryParams>() {
		public QueryParams createFromParcel(Parcel source) {
			return new QueryParams(source);
		}

		public QueryParams[] newArray(int size) {
			return new QueryParams[size];
		}
	};
	public List<KeyValue> params;

	public QueryParams() {
		params = new ArrayList<>();
	}

	public QueryParams(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Encodes name and value as UTF-8 and joins pairs with "&": ("q","rock & roll") and ("n","10")
	 * give "q=rock+%26+roll&n=10"; an empty list gives "".
	 */
	public String toQueryString() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < params.size(); i++) {
			try {
				list.add(URLEncoder.encode(params.get(i).name, "UTF-8") + "=" + URLEncoder.encode(params.get(i).value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return TextUtils.join("&", list);
	}

	/**
	 * Removes only the first pair with this name, then stops.
	 */
	public void removeParam(String name) {
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i).name.equals(name)) {
				params.remove(i);
				return;
			}
		}
	}

	public void setIntParam(String name, int value) {
		Boolean found = false;
		for (KeyValue kv : params) {
			if (kv.name.equals(name)) {
				kv.value = String.valueOf(value);
				found = true;
				break;
			}
		}
		if (!found) {
			params.add(new KeyValue(name, String.valueOf(value)));
		}
	}

	/**
	 * Updates the first match or appends at the end, keeping order; String.valueOf turns a null
	 * value into the text "null".
	 */
	public void setParam(String name, String value) {
		Boolean found = false;
		for (KeyValue kv : params) {
			if (kv.name.equals(name)) {
				kv.value = String.valueOf(value);
				found = true;
				break;
			}
		}
		if (!found) {
			params.add(new KeyValue(name, String.valueOf(value)));
		}
	}

}
