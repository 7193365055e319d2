/*
 * Holds one name/value string pair, used for headers and query parameters.
 */
package app.data.radio;

import java.io.Serializable;

public class KeyValue implements Serializable {

	public String value;
	public String name;

	public KeyValue(String n, String v) {
		name = n;
		value = v;
	}
}
