/*
 * Inflates the drawer with the progress bar showing and the list hidden, then requests the
 * "dictionary" more-apps list. On success it swaps their visibility and attaches a new
 * UsAppAdapter over the returned rows. On the no-network callback nothing changes, so the progress
 * bar stays visible. The host calls setUp separately with its DrawerLayout and Toolbar; setUp only
 * wires a drawer toggle and does not depend on the list load.
 */
package oxford.dictionary.american_english.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.UsAppAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MoreAppInterator;
import oxford.dictionary.american_english.model.entity.MoreApp;

/**
 * Content of the right-hand drawer of the list screens: the publisher's other apps, fetched like
 * UsAppActivity does. The hosts open and close the drawer at Gravity.RIGHT themselves.
 */
public class MenuMoreAppDrawnerFragment extends Fragment {
    /**
     * Kept in a field so the asynchronous success callback can reach its context after
     * onCreateView has returned.
     */
    View view;
    RecyclerView recyclerList;
    ProgressBar progressBar;
    UsAppAdapter usAppAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Null until setUp runs; onCreateView does not use it.
     */
    private DrawerLayout mDrawerLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more_app_drawer, container, false);
        recyclerList = view.findViewById(R.id.recyclerList);
        progressBar = view.findViewById(R.id.progressBar);
        // Starts in the loading state. The list stays GONE until data arrives, so an empty list is
        // never shown while waiting.
        progressBar.setVisibility(View.VISIBLE);
        recyclerList.setVisibility(View.GONE);
        recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The reply arrives later through the callback, which reads the fields set above.
        MoreAppInterator.GetListMoreApp(getActivity(), "dictionary", new LoadCallBackListenerOut<ArrayList<MoreApp>>() {
            @Override
            public void onSuccess(ArrayList<MoreApp> object) {
                recyclerList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Each successful load builds a fresh adapter rather than updating an existing
                // one.
                usAppAdapter = new UsAppAdapter(view.getContext(), object);
                recyclerList.setItemAnimator(new DefaultItemAnimator());
                recyclerList.setAdapter(usAppAdapter);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<MoreApp> object) {

            }
        });
        return view;
    }

    /**
     * Same as MenuLeftDrawerFragment.setUp: a toggle with its toolbar icon hidden, synced after the
     * pending layout pass.
     */
    public void setUp(int framentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle as a listener lets it follow the drawer's slide, open and close
        // events.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // The toggle stays registered as a drawer listener; only its toolbar indicator is switched
        // off.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    }
}
