/*
 * Lists thesaurus entries under the search box owned by MainTabActivity.instance, following the
 * same pattern as the home fragment but without a home panel. On view creation it binds its views,
 * registers itself as a watcher on the shared box, creates ThesaurusPresenter with itself as the
 * view, and requests the top list. Each edit requests a search for the typed text, or the top list
 * again when the box is empty; results are handed to the presenter. ResultSearchWord builds a new
 * adapter whose item taps open ThesaurusDetailActivity.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.ThesaurusAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.presenter.ThesaurusPresenter;
import oxford.dictionary.american_english.utils.Session;

/**
 * Acts both as the TextWatcher on the shared search box and as the FragmentThesaurusView given to
 * the presenter.
 */
public class FragmentThesaurus extends Fragment implements TextWatcher, FragmentThesaurusView {
    RelativeLayout  rlWrapper, rlContent, rlBoxSearch, rlResult;
    public TextView tvNotification;
    ProgressBar progressBar;
    public RecyclerView recyclerList;
    View rootView;
    TextView tvTitleWord;

    ThesaurusPresenter thesaurusPresenter = null;
    /**
     * Stays null until a non-empty result arrives, which is what CloseEditSearch checks for.
     */
    ThesaurusAdapter thesaurusAdapter = null;
    ArrayList<Thesaurus> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_thesaurus,null);

        InitId();
        // The presenter is created after InitId registers the watcher, and before the first
        // request below uses it.
        thesaurusPresenter = new ThesaurusPresenter(this, getActivity());
        tvTitleWord.setText("Top thesaurus");
        // An empty query with the mode "top" requests the default list, which is shown under the
        // "Top thesaurus" title.
        thesaurusPresenter.SearchWord("","top",Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Thesaurus>>() {
            @Override
            public void onSuccess(ArrayList<Thesaurus> object) {
                thesaurusPresenter.ResultSearchWord(object);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Thesaurus> object) {

            }
        });
        return rootView;
    }

    private void InitId() {
        rlWrapper = rootView.findViewById(R.id.rlWrapper);
        rlContent = rootView.findViewById(R.id.rlContent);
        rlBoxSearch = rootView.findViewById(R.id.rlBoxSearch);
        tvNotification = rootView.findViewById(R.id.tvNotification);
        recyclerList = rootView.findViewById(R.id.recyclerList);
        rlResult = rootView.findViewById(R.id.rlResult);
        tvTitleWord = rootView.findViewById(R.id.tvTitleWord);
        // This registration is undone in onDestroyView, so each view lifetime keeps a single
        // watcher on the box.
        MainTabActivity.instance.etValueSearch.addTextChangedListener(this);
    }

    // The search box outlives this view, so the view's watcher is taken off it with the view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainTabActivity.instance.etValueSearch.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit sends a request. Any text searches for that text, and an empty box goes back
        // to the top list and hides the close icon.
        if(s.length()>0){
            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.VISIBLE);
            tvTitleWord.setText("Results");
            thesaurusPresenter.SearchWord(s.toString(),"search",Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Thesaurus>>() {
                @Override
                public void onSuccess(ArrayList<Thesaurus> object) {
                    thesaurusPresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Thesaurus> object) {

                }
            });
        }else {
            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.GONE);
            tvTitleWord.setText("Top thesaurus");
            thesaurusPresenter.SearchWord("","top",Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Thesaurus>>() {
                @Override
                public void onSuccess(ArrayList<Thesaurus> object) {
                    thesaurusPresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Thesaurus> object) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets the adapter filter to an empty query, and does nothing until an adapter exists.
     */
    public void CloseEditSearch() {
        if (thesaurusAdapter != null) {
            thesaurusAdapter.getFilter().filter("");
        }
    }

    @Override
    public void ResultSearchWord(ArrayList<Thesaurus> list) {
        // On a non-empty list, this stores the list and installs a fresh layout manager and
        // adapter. On an empty list, it hides the result area and shows "No results".
        if(list.size()>0){
            this.list=list;
            rlResult.setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.VISIBLE);
            tvNotification.setVisibility(View.GONE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerList.setLayoutManager(linearLayoutManager);
            thesaurusAdapter = new ThesaurusAdapter(getActivity(), this.list, new ThesaurusAdapter.ThesaurusAdapterListener() {
                @Override
                public void click_item(Thesaurus thesaurus, int index) {
                    Intent intent = new Intent(getActivity(), ThesaurusDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The captured "list" parameter is the same object as this.list, so the detail
                    // screen receives every entry together with the tapped index.
                    bundle.putSerializable("objects", list);
                    bundle.putInt("index",index);
                    intent.putExtra("THESAURUS", bundle);
                    startActivity(intent);
                    // Called straight after startActivity so that the slide animations apply to
                    // the transition just started.
                    getActivity().overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                }
            });
            recyclerList.setItemAnimator(new DefaultItemAnimator());
            recyclerList.setAdapter(thesaurusAdapter);
        }else{
            rlResult.setVisibility(View.GONE);
            recyclerList.setVisibility(View.GONE);
            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText("No results");
        }
    }
}
