/*
 * Shows culture entries in a RecyclerView with a word-prefix search filter, and sends every row
 * action to the premium screen. The full list and the shown list start as the same object. The
 * filter builds a new shown list and swaps it in from publishResults, which also reports the match
 * count to the listener. Each bind asks CultureDetailInterator whether the entry is a favourite
 * and marks the like icon from its callback. The listener hears about likes and filter results,
 * while item and pronunciation taps only start the premium activity.
 */
package oxford.dictionary.american_english.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.CultureDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.view.PremiumActivity;

public class CultureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full, unfiltered list; the filter reads from it, and an empty query restores it as the shown
     * list.
     */
    private ArrayList<Culture> mArrayList = new ArrayList<>();
    /**
     * Rows that are shown and bound. It starts as the same list object as mArrayList and is
     * replaced wholesale by each filter result.
     */
    public ArrayList<Culture> mFilteredList = new ArrayList<>();
    private Context context;
    private CultureAdapterListener listener;
    private CultureDetailInterator cultureDetailInterator;

    AnimationDrawable waveAnimation = null;

    public CultureAdapter(Context context, ArrayList<Culture> array, CultureAdapterListener listener) {
        this.context = context;
        this.mArrayList = array;
        this.mFilteredList = array;
        this.listener = listener;
        // One CultureDetailInterator per adapter, used on every bind to look up whether the entry
        // is a favourite.
        cultureDetailInterator = new CultureDetailInterator(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_culture, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) viewHolder;
            // Rows come from mFilteredList, so a position is a position in the current filter
            // result, not in the full list.
            final Culture culture = mFilteredList.get(position);
            holder.tvWord.setText(culture.getWord());
            holder.tvType.setText(culture.getType());

            // The pronunciation area is hidden when getBre() returns an empty string; either test
            // alone decides this, since an empty string has length 0.
            if (culture.getBre().length() == 0 || culture.getBre().equals("")) {
                holder.rlPhatAm.setVisibility(View.GONE);
            } else {
                holder.rlPhatAm.setVisibility(View.VISIBLE);
            }
            // The callback writes into the holder captured here and sets the like icon's selected
            // state to the result; the no-network case leaves the icon as it was.
            cultureDetailInterator.CheckFavourite(culture.getId(), new LoadCallBackListenerOut<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    holder.ivLike.setSelected(aBoolean);
                }

                @Override
                public void onErrorNoNetwork(Boolean object) {
                }
            });

            // Every row shows the speaker icon and has its phonetic text cleared, so a recycled
            // row keeps no old text.
            holder.ivPhatAm.setVisibility(View.VISIBLE);
            holder.tvPhienam.setText("");

            // Item, pronunciation and like actions all lead to the premium screen
            holder.lnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PremiumActivity.class);
                    context.startActivity(intent);
                }
            });

            holder.rlPhatAm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, PremiumActivity.class);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.rlLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener hears of the like before the premium screen opens; the
                    // favourite state itself is not changed here.
                    listener.click_like(culture, position);
                    Intent intent = new Intent(context, PremiumActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null filter result counts as zero rows rather than failing.
        return (null != mFilteredList ? mFilteredList.size() : 0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Upper-casing both the query and each word makes the prefix test ignore case:
                // query "ap" becomes "AP", which "Apple" (as "APPLE") matches and "grape" does
                // not.
                charString = charString.toString().toUpperCase();
                // The result is built in a local list. Only publishResults, on the main thread,
                // replaces mFilteredList, which the rows are bound from.
                ArrayList<Culture> results;
                // An empty query returns the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    results = mArrayList;
                } else {
                    ArrayList<Culture> filteredList = new ArrayList<>();
                    filteredList.clear();
                    for (Culture culture : mArrayList) {
                        if (culture.getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(culture);
                        }
                    }
                    results = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mFilteredList = (ArrayList<Culture>) filterResults.values;
                notifyDataSetChanged();
                // Tells the listener the new row count after the rows are refreshed; 0 means no
                // word matched.
                listener.check_filter(mFilteredList.size());
            }
        };
    }

    /**
     * Holds a row's views, found once when the row is inflated so that binds don't search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvWord, tvType, tvPhienam;
        public LinearLayout lnItem;
        public ImageView ivPhatAm, ivLike;
        public RelativeLayout rlPhatAm, rlLike;
        public ProgressBar progressBarPhatAm;

        public MyViewHolder(View view) {
            super(view);
            rlPhatAm = view.findViewById(R.id.rlPhatAm);
            tvWord = view.findViewById(R.id.tvWord);
            tvType = view.findViewById(R.id.tvType);
            tvPhienam = view.findViewById(R.id.tvPhienam);
            lnItem = view.findViewById(R.id.lnItem);
            ivPhatAm = view.findViewById(R.id.ivPhatAm);
            ivLike = view.findViewById(R.id.ivLike);
            rlLike = view.findViewById(R.id.rlLike);
            progressBarPhatAm = view.findViewById(R.id.progressBarPhatAm);
        }
    }

    /**
     * Callbacks for the hosting screen; this adapter only ever calls check_filter and click_like.
     */
    public abstract static class CultureAdapterListener {
        public abstract void check_filter(int count);

        public abstract void click_phatam(Culture culture, int position);

        public abstract void click_like(Culture culture, int position);

        public abstract void click_item(Culture culture, int position);
    }

}
