/*
 * Builds and shows a folder browser dialog: display creates a ListView with an empty-list label,
 * wires a click listener, shows the dialog and calls load, which refills the adapter from the
 * folder of currentPath. Each click sets currentPath to the tapped entry and calls load again, so
 * the list, the title and currentPath stay in step.
 */
package app.res.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.res.DrawableRes;
import app.res.StringRes;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the folders and files of currentPath, ".." first as the way up. Tapping a folder enters it,
 * tapping a file selects it; either way currentPath follows, for the caller's positive button to
 * read.
 */
public class FileDialog extends AlertDialog.Builder {

    /**
     * Must be set before display, whose title is taken from its path.
     */
    public File currentPath;
    public AlertDialog dialog;
    public ListView listView;
    public TextView emptyText;
    public ArrayAdapter<File> adapter;
    /**
     * True when item 0 is the parent folder, drawn as ".."; load sets it before the adapter draws
     * rows.
     */
    public boolean hasUp;

    public FileDialog(Context context) {
        super(context);
    }

    public AlertDialog display() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getContext());
        emptyText = new TextView(getContext());
        emptyText.setText(StringRes.OpenFileDialogEmptyList);
        layout.addView(listView);
        layout.addView(emptyText);

        adapter = new ArrayAdapter<File>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<File>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File f = getItem(position);
                // Only item 0 can read "..", and only while hasUp holds; at the root every entry
                // shows its own name.
                view.setText(position == 0 && hasUp ? ".." : f.getName());
                view.setCompoundDrawablesWithIntrinsicBounds(f.isDirectory() ? DrawableRes.ic_folder : DrawableRes.ic_file, 0, 0, 0);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A folder (or "..") is entered; a file only becomes the selection.
                currentPath = adapter.getItem(position);
                load();
            }
        });

        setTitle(currentPath.getPath());
        setView(layout);
        // show must come before load, because load sets the title on dialog.
        dialog = show();
        load();
        return dialog;
    }

    /**
     * Fills the list with the folder currentPath names, or the folder holding it when it is a
     * file or does not exist.
     */
    public void load() {
        File dir = currentPath.isDirectory() ? currentPath : currentPath.getParentFile();
        adapter.clear();
        // A root folder has no parent and so no ".." entry; currentPath /a/b.txt lists /a, with /
        // first.
        hasUp = dir.getParentFile() != null;
        if (hasUp)
            adapter.add(dir.getParentFile());
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder or an I/O error, which is shown as an
        // empty folder.
        if (files == null)
            files = new File[0];
        adapter.addAll(files);
        // The label follows the folder's own entries, so it shows even while ".." is listed.
        emptyText.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
        dialog.setTitle(currentPath.getPath());
    }
}
