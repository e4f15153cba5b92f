package oxford.dictionary.american_english.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Word;

/**
 * Makes one page per entry in pages; each page receives the full words list and filters it by
 * that entry's type.
 */
public class SearchFragmentPagerAdapter extends FragmentPagerAdapter {
    Context context;
    ArrayList<Word> pages = null;
    ArrayList<Word> words = null;

    public SearchFragmentPagerAdapter(Context context, ArrayList<Word> pages, ArrayList<Word> words, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.pages = pages;
        this.words = words;
    }

    @Override
    public int getCount() {
        // pages must not be null; an empty list gives no pages.
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return SearchFragment.newInstance(position + 1, pages.get(position), words);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the type string the page filters by.
        return pages.get(position).getType();
    }


}
