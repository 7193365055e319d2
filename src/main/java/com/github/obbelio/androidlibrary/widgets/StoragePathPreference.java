/*
 * A text preference for choosing a folder whose XML default is resolved against external storage,
 * as in FilePathPreference. In place of a text dialog it opens a FileDialog that starts at the
 * current value. The dialog is kept in a field so the OK handler can read its currentPath when the
 * button is pressed. Confirming stores that folder, or the parent of a chosen file.
 */
package com.github.obbelio.androidlibrary.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import app.res.widgets.FileDialog;

import java.io.File;

public class StoragePathPreference extends EditTextPreference {
    public String relativePath;
    public FileDialog dialog;

    public StoragePathPreference(Context context) {
        this(context, null);
    }

    public StoragePathPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoragePathPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        relativePath = a.getString(index);
        return new File(Environment.getExternalStorageDirectory().getPath(), relativePath).getPath();
    }

    @Override
    public void showDialog(Bundle state) {
        dialog = new FileDialog(getContext());
        String text = getText();
        if (text == null || text.isEmpty())
            text = Environment.getExternalStorageDirectory().getPath();
        dialog.currentPath = new File(text);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File path = StoragePathPreference.this.dialog.currentPath;
                String p = path.getPath();
                // a selected file stands for the folder that contains it
                if (!path.isDirectory())
                    p = path.getParent();
                // Listeners may refuse the change, and only an accepted path is stored through
                // setText.
                if (callChangeListener(p))
                    setText(p);
            }
        });
        dialog.display();
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
