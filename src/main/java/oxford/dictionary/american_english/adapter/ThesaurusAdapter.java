/*
 * Shows a list of thesaurus entries in a RecyclerView and narrows it by case-insensitive prefix as
 * the user types. Rows are bound from mFilteredList, which starts as the caller's list and is
 * replaced by the Filter's publishResults. Each row shows the word, hides its type line, and marks
 * its like icon from a favourite lookup through ThesaurusDetailInterator. Tapping the row or the
 * like area opens PremiumActivity rather than acting on the entry.
 */
package oxford.dictionary.american_english.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.ThesaurusDetailInterator;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.view.PremiumActivity;

public class ThesaurusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Full list that every filter pass searches. It is the same object as mFilteredList until a
     * non-empty query builds a new list.
     */
    private ArrayList<Thesaurus> mArrayList = new ArrayList<>();
    public ArrayList<Thesaurus> mFilteredList = new ArrayList<>();
    private Context context;
    private ThesaurusAdapterListener listener;
    private ThesaurusDetailInterator thesaurusDetailInterator;

    public ThesaurusAdapter(Context context, ArrayList<Thesaurus> arrayList, ThesaurusAdapterListener listener) {
        this.context = context;
        this.mArrayList = arrayList;
        this.mFilteredList = arrayList;
        this.listener = listener;
        // Used here only for the favourite check in onBindViewHolder; nothing in this adapter
        // changes a favourite.
        this.thesaurusDetailInterator = new ThesaurusDetailInterator(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_thesaurus, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final Thesaurus thesaurus = mFilteredList.get(position);

            myViewHolder.tvWord.setText(thesaurus.getWord());
            // The type line is hidden for every thesaurus row, even though the holder still looks
            // the view up.
            myViewHolder.tvType.setVisibility(View.GONE);
            // The no-network callback does nothing, leaving the like icon as it was last set.
            thesaurusDetailInterator.CheckFavourite(thesaurus.getId(), new LoadCallBackListenerOut<Boolean>() {
                @Override
                public void onSuccess(Boolean favourite) {
                    myViewHolder.ivLike.setSelected(favourite);
                }

                @Override
                public void onErrorNoNetwork(Boolean object) {
                }
            });

            myViewHolder.lnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the row and the like area start PremiumActivity from the adapter's
                    // context. Neither the entry nor its position is passed on, and the listener
                    // is not called.
                    Intent intent = new Intent(context, PremiumActivity.class);
                    context.startActivity(intent);
                }
            });

            myViewHolder.rlLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PremiumActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // A null filtered list counts as zero rows rather than throwing.
        return (mFilteredList == null) ? 0 : mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                charString = charString.toString().toUpperCase();
                // The result is built in a local list. Only publishResults, on the main thread,
                // replaces mFilteredList, which the rows are bound from.
                ArrayList<Thesaurus> results;
                if (charString.isEmpty()) {
                    // An empty query republishes the full list object itself, not a copy.
                    results = mArrayList;
                } else {
                    ArrayList<Thesaurus> filteredList = new ArrayList<>();
                    filteredList.clear();
                    for (Thesaurus thesaurus : mArrayList) {
                        // The query and each word are both upper-cased, so "sa" matches "Sad" but
                        // not "Unsafe".
                        if (thesaurus.getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(thesaurus);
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
                // This swaps the shown list on the main thread and refreshes the view; unlike the
                // word adapter, no listener is told the new count.
                mFilteredList = (ArrayList<Thesaurus>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvWord, tvType;
        public LinearLayout lnItem;
        public RelativeLayout rlLike;
        public ImageView ivLike;

        public MyViewHolder(View v) {
            super(v);
            tvWord = v.findViewById(R.id.tvWord);
            tvType = v.findViewById(R.id.tvType);
            lnItem = v.findViewById(R.id.lnItem);
            rlLike = v.findViewById(R.id.rlLike);
            ivLike = v.findViewById(R.id.ivLike);
        }
    }

    /**
     * Hosting screens supply this when they create the adapter. It declares a single click_item
     * callback that takes the entry and its position.
     */
    public static abstract class ThesaurusAdapterListener {

        public abstract void click_item(Thesaurus thesaurus, int position);
    }
}
