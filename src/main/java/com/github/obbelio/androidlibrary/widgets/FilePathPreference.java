/*
 * Turns the XML default, a path relative to external storage, into an absolute path under that
 * directory, while an empty default stays empty; the raw relative value is kept in path.
 */
package com.github.obbelio.androidlibrary.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import java.io.File;

public class FilePathPreference extends EditTextPreference {
    public String path;

    public FilePathPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        path = a.getString(index);
        if (path.isEmpty())
            return "";
        // For example, a storage root R and a default of "Music" give R/Music.
        return new File(Environment.getExternalStorageDirectory().getPath(), path).getPath();
    }
}
