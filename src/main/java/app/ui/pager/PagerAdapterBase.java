package app.ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * Base class for providing the contents of the pages to be shown in a pager.
 * To use this class, subclass it and override {@link #startUpdate(ViewGroup)},
 * {@link #destroyItem(ViewGroup, int, Object)} and {@link #finishUpdate(ViewGroup)}.
 */
public abstract class PagerAdapterBase {
    public PagerAdapterBase() {
        new DataSetObservable();
    }

    /** Registers an observer of this adapter. Observers are currently not kept.
     * @param observer - observer to register
     */
    public void registerDataSetObserver(DataSetObserver observer){
        synchronized (this) {
        }
    }

    /**
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public abstract void startUpdate(ViewGroup container);

    /**
     * Removes a page <b>OR</b> collapses it (depending on circumstances) <br>
     *
     * @param container - the parent ViewPager
     * @param position - position in the parent ViewPager of the page being removed/collapsed
     * @param object - the object being hidden from the ViewPager
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public abstract void finishUpdate(ViewGroup container);

}
