/*
 * Helpers for an MD5 hex digest of a string and for parsing a size-and-color string into pixels
 * and a color int through DisplayScaler.
 */
package app.ui.layout;

import android.graphics.Color;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	
	public static String md5(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Bytes in the platform default charset.
			md.update(input.getBytes());

			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masked to 0..255 and zero-padded, so each byte gives two hex digits: 10 becomes
				// "0a".
				String hex = Integer.toHexString(b & 0xff);
				while (hex.length() < 2)
					hex = "0" + hex;
				sb.append(hex);
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Empty string if MD5 is unavailable.
			return "";
		}
	}
	
	// convert a value such as "22dp #ff0000" to pixel size and color
	public static int[] parseDimension(String s, DisplayScaler scaler) {
		// Result is {pixels, color}; parts not parsed stay 0. "22dp #ff0000" at density 2 gives 44
		// and the color int for red; "10px" has no "#", so substring(-1) throws, the catch
		// swallows it and the result is {10, 0}.
		int[] pair = new int[] { 0, 0 };
		try {
			// A "@" means no color part is read.
			boolean hasColor = !s.contains("@");
			
			boolean isDpDimension = true;
			int start = 0,unitIndex = s.indexOf("dp");
			if(s.contains("px"))
			{
				isDpDimension = false;
				unitIndex = s.indexOf("px");
			}
			else if(!s.contains("dp")) 
				unitIndex = s.indexOf(" ");
			
			String dStr = s.substring(start,unitIndex);
			pair[0] = Integer.valueOf(dStr);
			if(isDpDimension)
				pair[0] = scaler.toPixels(pair[0], 1);
			
			if(hasColor) {
				String cStr = s.substring(s.indexOf("#"));
				pair[1] = Color.parseColor(cStr);
			}
			
			
		} catch (Exception e) {
		}
		return pair;
	}
}
