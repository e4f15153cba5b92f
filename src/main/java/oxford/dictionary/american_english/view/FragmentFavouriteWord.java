/*
 * Shows the user's favourite words for the language set in Session, and opens WordDetailActivity
 * for a tapped entry. onCreateView inflates the layout, binds the views through InitId, then asks
 * WordInterator for the favourites. onSuccess either builds a SearchWordAdapter over the list or
 * shows "No result" and hides the RecyclerView.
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
import oxford.dictionary.american_english.adapter.SearchWordAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.Session;

public class FragmentFavouriteWord extends Fragment {
	ProgressBar progressBar;
	public RecyclerView recyclerList;
	WordInterator wordInterator;
	SearchWordAdapter searchWordAdapter;
	View rootView;
	/**
	 * Not used by the shown code; the click handler captures the onSuccess parameter of the same
	 * name instead.
	 */
	ArrayList<Word> list = new ArrayList<>();
	TextView tvNotification;

	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favourite_word, null);
		// Must come before GetListFavourite, because onSuccess changes the visibility of the bound
		// views.
		InitId();
		wordInterator = new WordInterator(getActivity());
		wordInterator.GetListFavourite(Session.getLangSwitch(getActivity()), new LoadCallBackListenerOut<ArrayList<Word>>() {
			@Override
			public void onSuccess(final  ArrayList<Word> list) {
				// A zero-length result takes the else branch, which shows the notification text in
				// place of the list.
				if(list.size() > 0){
					tvNotification.setVisibility(View.GONE);
					recyclerList.setVisibility(View.VISIBLE);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
					recyclerList.setLayoutManager(linearLayoutManager);
					searchWordAdapter = new SearchWordAdapter(getActivity(), list, new SearchWordAdapter.WordAdapterListener() {
						@Override
						public void click_item(Word word, int i) {
							Intent intent = new Intent(getActivity(), WordDetailActivity.class);
							Bundle bundle = new Bundle();
							// Sends the whole list, the tapped index and a type entry, all in one
							// bundle under the WORD extra key; for example, tapping the third row
							// sends index 2.
							bundle.putSerializable("objects", list);
							bundle.putInt("index", i);
							bundle.putString("type", "");
							intent.putExtra("WORD", bundle);
							startActivity(intent);
						}

						@Override
						public void click_phatam(Word word, int i) {

						}

						@Override
						public void click_like(Word word, int i) {

						}

						@Override
						public void check_filter(int i) {

						}
					});
					recyclerList.setItemAnimator(new DefaultItemAnimator());
					recyclerList.setAdapter(searchWordAdapter);
				}else {
					tvNotification.setVisibility(View.VISIBLE);
					tvNotification.setText("No result");
					recyclerList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorNoNetwork(ArrayList<Word> object) {

			}
		});


		return rootView;
	}

	/**
	 * Resolves the three view ids against rootView, which onCreateView sets just before calling
	 * this method.
	 */
	private void InitId() {
		progressBar = rootView.findViewById(R.id.progressBar);
		recyclerList = rootView.findViewById(R.id.recyclerList);
		tvNotification = rootView.findViewById(R.id.tvNotification);
	}
}
