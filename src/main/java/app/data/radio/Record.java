/*
 * Holds a code, a text label and a count for one entry.
 */
package app.data.radio;

public class Record {
	public int code;
	public String text;
	public int count;

	public Record(int code, int country, String text, int count) {
		this.code = code;
		this.text = text;
		this.count = count;
	}
}
