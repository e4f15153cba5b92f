/*
 * Shows the user's saved favourite collocations for the language stored in Session, and opens a
 * detail screen when one is tapped. onCreateView inflates the layout, binds the views through
 * InitId, then asks CollocationsInterator for the favourites. Its onSuccess callback either fills
 * the RecyclerView with a SearchCollocationsAdapter or shows a "No result" message. Each tap first
 * checks a count kept in Session: at 10 or more, the premium screen opens instead of the detail
 * screen.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.SearchCollocationsAdapter;
import oxford.dictionary.american_english.model.CollocationsInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.utils.Session;

public class FragmentFavouriteCollocations extends Fragment {
	ProgressBar progressBar;
	public RecyclerView recyclerList;
	SearchCollocationsAdapter searchCollocationsAdapter = null;
	CollocationsInterator collocationsInterator = null;
	String type = null;
	View rootView;
	TextView tvNotification;

	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favourite_collocations, null);
		// The views must be bound before the load starts, because onSuccess writes to
		// tvNotification and recyclerList.
		InitId();
		collocationsInterator = new CollocationsInterator(getActivity());
		collocationsInterator.GetListFavourite(Session.getLangSwitch(getActivity()), new LoadCallBackListenerOut<ArrayList<Collocations>>() {
			@Override
			public void onSuccess(final  ArrayList<Collocations> list) {
				// An empty list swaps the RecyclerView for the notification text; otherwise the
				// notification is hidden and the adapter is built over the returned list.
				if(list.size() > 0){
					tvNotification.setVisibility(View.GONE);
					recyclerList.setVisibility(View.VISIBLE);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
					recyclerList.setLayoutManager(linearLayoutManager);
					searchCollocationsAdapter = new SearchCollocationsAdapter(getActivity(), list, new SearchCollocationsAdapter.CollocationsAdapterListener() {
						@Override
						public void click_item(Collocations collocations, int i) {
							// For example, a stored count of 9 opens the detail screen and a count
							// of 10 opens PremiumActivity.
							int limited = Session.getLimitCollocations(getActivity());
							if (limited >= 10) {
								Intent intent = new Intent(getActivity(), PremiumActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(), CollocationsDetailActivity.class);
								Bundle bundle = new Bundle();
								// The whole favourites list and the tapped position travel
								// together, nested in one bundle under the extra key COLLOCATIONS,
								// so the receiving activity must read that key.
								bundle.putSerializable("objects", list);
								bundle.putInt("index", i);
								intent.putExtra("COLLOCATIONS", bundle);
								startActivity(intent);
							}
						}

						@Override
						public void click_phatam(Collocations collocations, int i) {

						}

						@Override
						public void click_like(Collocations collocations, int i) {

						}

						@Override
						public void check_filter(int i) {

						}
					});
					recyclerList.setItemAnimator(new DefaultItemAnimator());
					recyclerList.setAdapter(searchCollocationsAdapter);
				}else {
					tvNotification.setVisibility(View.VISIBLE);
					tvNotification.setText("No result");
					recyclerList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorNoNetwork(ArrayList<Collocations> object) {

			}
		});


		return rootView;
	}


	/**
	 * Looks up the three views by id inside rootView, so it works only after rootView has been
	 * inflated.
	 */
	private void InitId() {
		progressBar = rootView.findViewById(R.id.progressBar);
		recyclerList = rootView.findViewById(R.id.recyclerList);
		tvNotification = rootView.findViewById(R.id.tvNotification);
	}
}
