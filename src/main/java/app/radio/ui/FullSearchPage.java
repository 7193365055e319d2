/*
 * Fragment for browsing radio stations by country, region and city. The spinners are filled from
 * the local RadioDatabase: countries at construction, regions by SQL when a country is picked, and
 * cities through loadCities. Each choice calls loadRadios, which posts the filter to the station
 * list service and adds the parsed stations to the FULL_SEARCH list from the activity's
 * playbackState. The recycler adapter is built from that list and asks for further pages through
 * its load-more listener. userSelected keeps the spinners' first automatic selections from loading
 * until the city spinner has fired once.
 */
package app.radio.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import app.data.radio.CityItem;
import app.data.radio.CountryItem;
import app.data.radio.HttpResponse;
import app.data.radio.HttpTask;
import app.data.radio.MediaItem;
import app.data.radio.PlaybackQueue;
import app.data.radio.QueryParams;
import app.data.radio.RadioDatabase;
import app.data.radio.Record;
import app.data.radio.Station;
import d.d.a.q0.radiodb.RadioDbHelper;
import app.radio.ui.list.ChoiceAdapter;
import app.radio.ui.list.FlagAdapter;
import app.radio.ui.list.PlaylistAdapter;
import app.radio.ui.list.RadioListAdapter;
import app.radio.ui.list.RegionAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullSearchPage extends Fragment {

    public Spinner countrySpinner,regionSpinner,citySpinner;
    public FlagAdapter selectorAdapter;
    public RegionAdapter regionAdapter;
    public ChoiceAdapter cityAdapter;
    public ConnectivityManager connectivityManager;
    /**
     * Read once in onCreateView; later connectivity changes update neither this field nor the
     * no-network text.
     */
    public NetworkInfo activeNetwork;
    public TextView noNetworkText;
    /**
     * True only while the app bar offset is 0, meaning fully expanded; the offset listener keeps
     * it current.
     */
    public boolean appBarExpanded;
    public RecyclerView radioList;
    public RadioListAdapter radioListAdapter;
    public AppBarLayout appBar;
    public ProgressBar progressBar,loadMoreBar;
    public FrameLayout mainFrame;
    public LinearLayout searchPanel,spinnerBar;
    public Context context;
    /**
     * Null until the city spinner first fires, then true.
     */
    public Boolean cityPicked;
    /**
     * Shared by all requests. locale and aid are set once in the constructor. country, region and
     * city are overwritten only by non-append loads, so a next-page request reuses the last
     * filter.
     */
    public QueryParams requestParams;
    /**
     * loading allows one request in flight at a time. userSelected stays false until the city
     * spinner's first callback, so country and region changes before that only refresh the
     * spinners.
     */
    public boolean loading,userSelected;
    /**
     * A new filter picked while a load runs; the load's callback sends it when it ends.
     */
    public Runnable pendingLoad;
    public RadioDatabase dbHelper;
    public RadioDbHelper repository;
    public MainActivity activity;
    public String countryCode;
    public ArrayList<CountryItem> countries;
    public ArrayList<Record> regions;
    public ArrayList<CityItem> cities;

    /**
     * History entries, refilled in place on each resume; listAdapter is built from this same list.
     */
    public ArrayList<MediaItem> items;
    public PlaylistAdapter listAdapter;

    /**
     * Runs before any view exists. It reads the countries from the local database and puts locale
     * and device id into requestParams, which every later request carries, so activity.deviceId
     * must already be set.
     */
    public FullSearchPage(RadioDbHelper repository, Context ctx, AudioInfoPopup popup, MainActivity activity){
        super();
        this.userSelected=false;
        this.requestParams=new QueryParams();
        this.loading=false;
        this.repository=repository;
        this.context=ctx;
        this.activity=activity;

        items = new ArrayList<>();
        listAdapter = new PlaylistAdapter(items,ctx);

        // The default locale picks both the database opened below and the locale parameter; a
        // device set to en_US sends "us".
        this.countryCode=Locale.getDefault().getCountry().toLowerCase();//ISO 3166
        System.out.println("LOCALE:"+this.countryCode);

        dbHelper=new RadioDatabase(ctx,this.countryCode);
        requestParams.setParam("locale",this.countryCode);
        requestParams.setParam("aid", activity.deviceId);
        countries=dbHelper.getCountries();
        regions = new ArrayList<>();
        cities = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.home_fragment, container, false);

        // Reset so that a recreated view again ignores the spinners' automatic first selections.
        userSelected=false;

        countrySpinner = root.findViewById(R.id.country);
        regionSpinner = root.findViewById(R.id.region);
        citySpinner = root.findViewById(R.id.city);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();

        noNetworkText = root.findViewById(R.id.no_network);
        progressBar = root.findViewById(R.id.progressCir);

        // Only the no-network text and the progress bar change here. Spinners, list and listeners
        // are still set up, and loads can still start.
        if (null == activeNetwork || !activeNetwork.isConnected()) {
            noNetworkText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        mainFrame = root.findViewById(R.id.home_frame);
        searchPanel = root.findViewById(R.id.ss_panel);
        spinnerBar = root.findViewById(R.id.spinner_top);
        loadMoreBar = root.findViewById(R.id.isLoadMore);
        appBar = root.findViewById(R.id.appBarLayout);

        radioList = root.findViewById(R.id.radio_list);

        radioList.setLayoutManager(new LinearLayoutManager(context));
        // Rows of view type 0 keep up to 20 recycled views, so long pages inflate fewer new rows
        // while scrolling.
        radioList.getRecycledViewPool().setMaxRecycledViews(0, 20);

        selectorAdapter = new FlagAdapter(context, R.layout.adapter_selector, countries);
        regionAdapter = new RegionAdapter(context, R.layout.adapter_region, regions);
        cityAdapter= new ChoiceAdapter(context, R.layout.adapter_region, cities);

        countrySpinner.setAdapter(selectorAdapter);
        regionSpinner.setAdapter(regionAdapter);
        citySpinner.setAdapter(cityAdapter);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarExpanded= (verticalOffset==0);
            }
        });

        radioListAdapter=new RadioListAdapter(radioList,activity.playbackState.getStations(PlaybackQueue.Mode.FULL_SEARCH),context,activity.imageLoader);
        // Next page: offset is the current list size and append is true, so the zero country,
        // region and city are not sent. With 40 stations loaded, this asks for offset 40.
        radioListAdapter.loadMoreListener= new RadioListAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRadios(0,0,0,activity.playbackState.getStations(PlaybackQueue.Mode.FULL_SEARCH).size(),true,activity.playbackState.getStations(PlaybackQueue.Mode.FULL_SEARCH));
            }
        };
        radioList.setAdapter(radioListAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                System.out.println("FIRSRT_COUNTRY");
                int countryId=countries.get(position).id,countryCount=countries.get(position).size;

                // first entry stands for all regions of the country
                regions.clear();
                // Code -1 marks the all-regions entry, and its count is the whole country's
                // station total, which loadCities receives below.
                regions.add(new Record(-1, countryId, dbHelper.context.getResources().getString(R.string.all_regions), countryCount));
                // Only the integer country id goes into the SQL. Rows are sorted by
                // dbHelper.nameColumn, the same column the display name is read from.
                Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM region WHERE country="+countryId+" ORDER BY "+dbHelper.nameColumn+" ASC", null);
                if (cursor.moveToFirst()) {
                    do {
                        int regionId = cursor.getInt(cursor.getColumnIndex("id"));
                        int regionSize = cursor.getInt(cursor.getColumnIndex("size"));
                        String regionName = cursor.getString(cursor.getColumnIndex(dbHelper.nameColumn));
                        // The first letter is upper-cased for display; an empty name would make
                        // substring(0, 1) throw.
                        regions.add(new Record(regionId, cursor.getInt(cursor.getColumnIndex("country")), regionName.substring(0, 1).toUpperCase() + regionName.substring(1), regionSize));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                regionAdapter.notifyDataSetChanged();
                regionSpinner.setSelection(0);
                // Cities are reloaded for the all-regions entry right here, without waiting for
                // the region spinner's own callback.
                dbHelper.loadCities(countries.get(countrySpinner.getSelectedItemPosition()).id, regions.get(0).code,regions.get(0).count,cities);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setSelection(0);
                radioListAdapter.notifyDataSetChanged();

                // Before the first city callback, a country change only refreshes the lists and
                // sends no request.
                if(!userSelected) { return; }

                // A new country sends the all-regions code and the first city entry's id at offset
                // 0, so the station list is emptied first.
                loadRadios(countries.get(position).id, regions.get(0).code,cities.get(0).id,0,false,activity.playbackState.getStations(PlaybackQueue.Mode.FULL_SEARCH));
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                System.out.println("FIRSRT_REGI");

                // Cities are reloaded for the chosen region, and the region's count is passed
                // along with its code.
                dbHelper.loadCities(countries.get(countrySpinner.getSelectedItemPosition()).id, regions.get(position).code,regions.get(position).count,cities);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setSelection(0);
                radioListAdapter.notifyDataSetChanged();

                int countrySelected=countrySpinner.getSelectedItemPosition();

                if(!userSelected) { return; }
                // The region filter keeps the current country and resets the city to the first
                // entry.
                loadRadios(countries.get(countrySelected).id,regions.get(position).code,cities.get(0).id,0,false,activity.playbackState.getStations(PlaybackQueue.Mode.FULL_SEARCH));
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            // Unlike the other two spinners, this one loads without checking userSelected and only
            // then sets it. So the first city callback, automatic or not, both loads and unlocks
            // later country and region loads.
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                System.out.println("FIRSRT_CITY");
                cityPicked=true;

                int selectedCountry=countrySpinner.getSelectedItemPosition();

                int selectedRegion=regionSpinner.getSelectedItemPosition();

                loadRadios(countries.get(selectedCountry).id,regions.get(selectedRegion).code,cities.get(position).id,0,false,activity.playbackState.getStations(PlaybackQueue.Mode.FULL_SEARCH));

                radioListAdapter.notifyDataSetChanged();

                userSelected=true;
            }


            public void onNothingSelected(AdapterView<?> parent) { }
        });

        radioListAdapter.itemListener=new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // Only one list shows a selection: if the activity's current adapter is another
                // list, its selection is cleared first.
                if(activity.currentListAdapter()!=radioListAdapter) { activity.currentListAdapter().clearSelection(); }
                // Playback takes this position in the activity's current mode. The row is then
                // marked, now-playing is refreshed, and a wradio.PlayNewAudio broadcast with
                // status newAudio is sent.
                activity.playbackState.setMode(activity.currentMode,position);
                radioListAdapter.selectPosition(position,true);
                activity.refreshNowPlaying();

                Intent broadcastIntent = new Intent("wradio.PlayNewAudio");
                broadcastIntent.putExtra("status", "newAudio");
                context.sendBroadcast(broadcastIntent);
            }
        };
        radioListAdapter.favoriteListener=new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // The repository toggles the stored favorite and the activity's favoriteIds. The
                // row's own flag is then flipped to match, and only that row is redrawn.
                repository.toggleFavorite(radioListAdapter.radios.get(position),activity.favoriteIds);
                radioListAdapter.radios.get(position).favorite=!radioListAdapter.radios.get(position).favorite;
                radioListAdapter.notifyItemChanged(position);
            }
        };
        radioListAdapter.reportListener=new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // The report goes to the activity with the station id. hasError and showProgress
                // are set on the whole adapter, but only this row is redrawn.
                activity.reportFix((radioListAdapter.radios.get(position).id));
                radioListAdapter.hasError = true;
                radioListAdapter.showProgress = true;
                radioListAdapter.notifyItemChanged(position);
            }
        };

        // The light theme gets white backgrounds and black spinner arrows; any other theme gets
        // the dark color and white arrows.
        if(MainActivity.themeStyle==R.style.AppThemeLight){
            mainFrame.setBackgroundColor(Color.parseColor("#ffffffff"));
            searchPanel.setBackgroundColor(Color.parseColor("#ffffffff"));
            spinnerBar.setBackgroundResource(R.drawable.spinner_top);
            countrySpinner.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            regionSpinner.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            citySpinner.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        }else{
            mainFrame.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            searchPanel.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            spinnerBar.setBackgroundResource(R.drawable.spinner_top_dark);
            countrySpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            regionSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            citySpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        return root;
    }

    @Override
    public void onHiddenChanged(boolean value) {
    }

    @Override
    public void onResume() {
        System.out.println("onResume");
        super.onResume();
        // History is reloaded into the same items list on each resume, then the adapter is
        // notified.
        repository.loadHistory(items);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        System.out.println("onStart");
        super.onStart();
    }

    /**
     * One request at a time. A next page asked for while one is in flight is dropped; a new filter
     * is kept as pendingLoad (the latest wins) and sent when the load ends.
     * append=false replaces the country, region and city filter. offset 0 empties the list first.
     */
    public final void loadRadios(final int country,final int region,final int city,final int offset,boolean append,final ArrayList<Station> stations){

        System.out.println("LOAD---MORE");

        if(this.loading){
            System.out.println("load_l8pist");
            if(!append){
                // The pending call keeps every original argument, offset included. It runs from
                // the response callback after loading is cleared, so it gets past this guard.
                pendingLoad=new Runnable() {
                    @Override
                    public void run() {
                        loadRadios(country,region,city,offset,false,stations);
                    }
                };
            }
            return;
        }
        this.loading=true;
        // Only filter loads rewrite country, region and city; next-page loads keep the values
        // already in requestParams.
        if(!append){
            this.requestParams.setIntParam("country",country);
            this.requestParams.setIntParam("region",region);
            this.requestParams.setIntParam("city",city);
        }

        // Offset 0 starts a fresh list, so earlier stations are removed before the request goes
        // out.
        if(offset==0) { stations.clear(); }

        this.loadMoreBar.setVisibility(View.VISIBLE);
        this.requestParams.setIntParam("offset", offset);
        // POSTs requestParams as a query string. The response is read as JSON with a list array of
        // stations and a size field.
        new HttpTask(new HttpTask.Callback() {

            @Override
            public void onResponse(HttpResponse response) {
                // The size before parsing marks where this page starts, for the range notification
                // below.
                int previousSize=stations.size();

                try {
                    JSONObject result = new JSONObject(response.body);
                    JSONArray stationsArray = result.getJSONArray("list");

                    // The response's size field becomes the adapter's load-more threshold.
                    radioListAdapter.loadMoreThreshold=result.getInt("size");

                    for(int i=0;i<stationsArray.length();++i){

                        JSONObject radioEntry= stationsArray.getJSONObject(i);
                        JSONArray genres=radioEntry.getJSONArray("genre");
                        // Each genre is followed by a space, so ["pop","rock"] gives "pop rock ".
                        StringBuilder radioGenres=new StringBuilder();
                        for(int j=0;j<genres.length();++j){
                            radioGenres.append(genres.getString(j)).append(" ");
                        }
                        // The favorite flag comes from the activity's favoriteIds at parse time;
                        // like and dlike are copied as given.
                        stations.add(new Station(radioEntry.getInt("id"),0,0,0, radioEntry.getString("stream"),radioEntry.getString("title"), radioGenres.toString(), activity.favoriteIds.contains(radioEntry.getInt("id")), radioEntry.getInt("like"),radioEntry.getInt("dlike")));

                    }

                } catch (JSONException e) {
                    // On a malformed entry, parsing stops there. Stations added before it stay in
                    // the list, and the adapter and flags below are still updated.
                    e.printStackTrace();
                }

                // A page append notifies only the new rows. With 20 stations plus 15 parsed, the
                // range starts at 20 with a count of 15. A filter load redraws everything.
                if(append){
                    radioListAdapter.notifyItemRangeChanged(previousSize,stations.size()-previousSize);
                }else {
                    radioListAdapter.notifyDataSetChanged();
                }

                // Cleared so the adapter can ask for another page and loadRadios accepts a new
                // request.
                radioListAdapter.loadingMore=false;
                loading=false;
                loadMoreBar.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);

                // A new filter picked during this load goes out now.
                Runnable pending=pendingLoad;
                // Nulled before running, so the same filter is not sent twice.
                pendingLoad=null;
                if(pending!=null) pending.run();
            }
        }
        ).execute("https://api.service.example/api/v2/radio/list","POST", requestParams.toQueryString(),"", "{}");


    }
}
