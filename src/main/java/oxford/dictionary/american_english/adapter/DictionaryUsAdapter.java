package oxford.dictionary.american_english.adapter;

import android.content.Context;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.MoreApp;

/**
 * Adapter for the publisher's other dictionaries: the same rows as UsAppAdapter.
 */
public class DictionaryUsAdapter extends UsAppAdapter {

    public DictionaryUsAdapter(Context context, ArrayList<MoreApp> arrayList) {
        super(context, arrayList);
    }
}
