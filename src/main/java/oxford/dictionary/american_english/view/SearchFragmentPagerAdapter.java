package oxford.dictionary.american_english.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Word;

/**
 * Makes one page per entry in list; each page receives the full list2 and filters it by that
 * entry's type.
 */
public class SearchFragmentPagerAdapter extends FragmentPagerAdapter {
    Context context;
    ArrayList<Word> list = null;
    ArrayList<Word> list2 = null;

    public SearchFragmentPagerAdapter(Context context, ArrayList<Word> list, ArrayList<Word> list2, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.list = list;
        this.list2 = list2;
    }

    @Override
    public int getCount() {
        // list must not be null; an empty list gives no pages.
        return list.size();
    }

    @Override
    public Fragment getItem(int position) {
        return SearchFragment.newInstance(position + 1, list.get(position), list2);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the type string the page filters by.
        return list.get(position).getType();
    }


}
