/*
 * Lists the user's favourite culture entries for the language set in Session, and opens
 * CultureDetailActivity on a tap. onCreateView inflates the shared favourite-word layout, binds
 * its views, then asks CultureInterator for the favourites. onSuccess fills the RecyclerView with
 * a CultureAdapter or, for an empty result, shows "No result" and hides the list.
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
import oxford.dictionary.american_english.adapter.CultureAdapter;
import oxford.dictionary.american_english.model.CultureInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.utils.Session;

public class FragmentFavouriteCulture extends Fragment {
	ProgressBar progressBar;
	public RecyclerView recyclerList;
	CultureInterator cultureInterator;
	CultureAdapter cultureAdapter;
	View rootView;
	/**
	 * Stays empty in the shown code; the click handler reads the list given to onSuccess, which
	 * shadows this field.
	 */
	ArrayList<Culture> list = new ArrayList<>();
	TextView tvNotification;

	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Reuses the fragment_favourite_word layout, which must contain the progressBar,
		// recyclerList and tvNotification ids that InitId looks up.
		rootView = inflater.inflate(R.layout.fragment_favourite_word, null);
		// The views are bound before the load so that onSuccess can set the visibility of the list
		// and notification views.
		InitId();
		cultureInterator = new CultureInterator(getActivity());
		cultureInterator.GetListFavourite(Session.getLangSwitch(getActivity()), new LoadCallBackListenerOut<ArrayList<Culture>>() {
			@Override
			public void onSuccess(final  ArrayList<Culture> list) {
				if(list.size() > 0){
					tvNotification.setVisibility(View.GONE);
					recyclerList.setVisibility(View.VISIBLE);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
					recyclerList.setLayoutManager(linearLayoutManager);
					cultureAdapter = new CultureAdapter(getActivity(), list, new CultureAdapter.CultureAdapterListener() {
						@Override
						public void click_item(Culture culture, int i) {
							Intent intent = new Intent(getActivity(), CultureDetailActivity.class);
							Bundle bundle = new Bundle();
							// Passes the full list and the tapped index, for example index 2 of a
							// five-item list, nested in a bundle under the CULTURE extra key.
							bundle.putSerializable("objects", list);
							bundle.putInt("index", i);
							intent.putExtra("CULTURE", bundle);
							startActivity(intent);
						}

						@Override
						public void click_phatam(Culture culture, int i) {

						}

						@Override
						public void click_like(Culture culture, int i) {

						}

						@Override
						public void check_filter(int i) {

						}
					});
					recyclerList.setItemAnimator(new DefaultItemAnimator());
					recyclerList.setAdapter(cultureAdapter);
				}else {
					tvNotification.setVisibility(View.VISIBLE);
					tvNotification.setText("No result");
					recyclerList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorNoNetwork(ArrayList<Culture> object) {

			}
		});


		return rootView;
	}

	/**
	 * Must run after rootView is set, since every lookup goes through it.
	 */
	private void InitId() {
		progressBar = rootView.findViewById(R.id.progressBar);
		recyclerList = rootView.findViewById(R.id.recyclerList);
		tvNotification = rootView.findViewById(R.id.tvNotification);
	}
}
