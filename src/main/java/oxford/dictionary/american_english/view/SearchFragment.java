/*
 * Shows one tab of search results. newInstance packs a page number, a Word whose type names the
 * tab, and the full result list into the arguments Bundle. onCreate reads them back and builds
 * list_active: the whole list for the "All matches" type, or else only the words whose type equals
 * the tab word's type. onCreateView binds list_active to a SearchWordAdapter, and tapping a row
 * opens WordDetailActivity with that list and the tapped index.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.SearchWordAdapter;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.MainInterator;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Word;

public class SearchFragment extends Fragment implements View.OnClickListener {
    private int mPage;
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String WORD = "WORD";
    public static final String LIST_WORD = "LIST_WORD";
    View view;
    RelativeLayout rlResult;
    RecyclerView recyclerList;
    SearchWordAdapter searchWordAdapter;
    Admob admob = null;
    Ads ads = null;
    AdsInterator adsInterator = null;
    /**
     * list holds every result passed in, and list_active is what this tab shows. On the "All
     * matches" tab list_active is the same object as list, not a copy.
     */
    ArrayList<Word> list = new ArrayList<>();
    ArrayList<Word> list_active = new ArrayList<>();
    Word word = null;
    private MainInterator mainInterator;

    /**
     * The values go into the fragment arguments rather than fields, so the framework can recreate
     * the fragment with them. word and list are stored as Serializable values and read back in
     * onCreate.
     */
    public static SearchFragment newInstance(int page, Word word, ArrayList<Word> list) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putSerializable(WORD, word);
        args.putSerializable(LIST_WORD, list);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        word = (Word) getArguments().getSerializable(WORD);
        list = (ArrayList) getArguments().getSerializable(LIST_WORD);
        // word and its type must not be null, or this throws. Example: tab type "Noun" with list
        // types [Noun, Verb, Noun] gives list_active the first and third words, in their original
        // order.
        if (word.getType().equals("All matches"))
            list_active = list;
        else
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).getType().equals(word.getType()))
                    list_active.add(list.get(i));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        admob = new Admob(getActivity());
        adsInterator = new AdsInterator(getActivity());
        ads = adsInterator.GetAds();
        mainInterator = new MainInterator(getActivity());
        // InitId searches inside view, so it must run after the inflate above and before
        // recyclerList is used below.
        InitId();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerList.setLayoutManager(linearLayoutManager);
        searchWordAdapter = new SearchWordAdapter(getActivity(), list_active, new SearchWordAdapter.WordAdapterListener() {
            @Override
            public void click_phatam(Word word, int index) {

            }

            @Override
            public void click_item(Word word, int index) {
                Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets the filtered list, so index is a position in list_active,
                // matching the adapter's rows. The Bundle is sent under the WORD key, with "type"
                // set to an empty string.
                bundle.putSerializable("objects", list_active);
                bundle.putInt("index", index);
                bundle.putString("type", "");
                intent.putExtra(WORD, bundle);
                startActivity(intent);
            }


            @Override
            public void check_filter(int i) {

            }

            @Override
            public void click_like(Word word, int index) {

            }
        });
        recyclerList.setItemAnimator(new DefaultItemAnimator());
        recyclerList.setAdapter(searchWordAdapter);
        recyclerList.setVisibility(View.VISIBLE);
        return view;
    }

    private void InitId() {
        rlResult = view.findViewById(R.id.rlResult);
        recyclerList = view.findViewById(R.id.recyclerList);
    }

    @Override
    public void onClick(View view) {

    }


}
