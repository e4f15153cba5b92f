/*
 * Shows the user's favourite thesaurus entries for the language set in Session, and opens
 * ThesaurusDetailActivity when one is tapped. onCreateView binds the views of the shared
 * favourite-word layout, then asks ThesaurusInterator for the favourites. Its onSuccess callback
 * builds a ThesaurusAdapter over a non-empty result and shows "No result" otherwise.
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
import oxford.dictionary.american_english.adapter.ThesaurusAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.ThesaurusInterator;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.utils.Session;

public class FragmentFavouriteThesaurus extends Fragment {
	ProgressBar progressBar;
	public RecyclerView recyclerList;
	ThesaurusInterator thesaurusInterator;
	ThesaurusAdapter thesaurusAdapter;
	View rootView;
	/**
	 * Never filled in the shown code; onSuccess receives its own list parameter, and the click
	 * handler captures that one.
	 */
	ArrayList<Thesaurus> list = new ArrayList<>();
	TextView tvNotification;

	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favourite_word, null);
		// Runs before the load so that the callback finds recyclerList and tvNotification already
		// bound.
		InitId();
		thesaurusInterator = new ThesaurusInterator(getActivity());
		thesaurusInterator.GetListFavourite(Session.getLangSwitch(getActivity()), new LoadCallBackListenerOut<ArrayList<Thesaurus>>() {
			@Override
			public void onSuccess(final  ArrayList<Thesaurus> list) {
				if(list.size() > 0){
					tvNotification.setVisibility(View.GONE);
					recyclerList.setVisibility(View.VISIBLE);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
					recyclerList.setLayoutManager(linearLayoutManager);
					// This adapter's listener has only a click_item callback, unlike the other
					// favourite adapters shown.
					thesaurusAdapter = new ThesaurusAdapter(getActivity(), list, new ThesaurusAdapter.ThesaurusAdapterListener() {
						@Override
						public void click_item(Thesaurus thesaurus, int i) {
							Intent intent = new Intent(getActivity(), ThesaurusDetailActivity.class);
							Bundle bundle = new Bundle();
							// The detail activity receives the entire list and the tapped position
							// in a bundle under the THESAURUS extra key, so it must read that same
							// key.
							bundle.putSerializable("objects", list);
							bundle.putInt("index", i);
							intent.putExtra("THESAURUS", bundle);
							startActivity(intent);
						}
					});
					recyclerList.setItemAnimator(new DefaultItemAnimator());
					recyclerList.setAdapter(thesaurusAdapter);
				}else {
					tvNotification.setVisibility(View.VISIBLE);
					tvNotification.setText("No result");
					recyclerList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorNoNetwork(ArrayList<Thesaurus> object) {

			}
		});


		return rootView;
	}

	/**
	 * Finds the views inside rootView, so it depends on onCreateView having inflated the layout
	 * first.
	 */
	private void InitId() {
		progressBar = rootView.findViewById(R.id.progressBar);
		recyclerList = rootView.findViewById(R.id.recyclerList);
		tvNotification = rootView.findViewById(R.id.tvNotification);
	}
}
