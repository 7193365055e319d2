/*
 * Redraws one row of a RadioListAdapter; selectedPosition is read when the runnable runs, not when
 * it is posted, so a selection changed meanwhile is the row redrawn.
 */
package app.radio.ui.list;

/**
 * Posted one second after the progress spinner is hidden: redraws the adapter's selected row.
 */
public class ResumeRunnable implements Runnable {
    public final RadioListAdapter adapter;

    public ResumeRunnable(RadioListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(adapter.selectedPosition);
    }
}
