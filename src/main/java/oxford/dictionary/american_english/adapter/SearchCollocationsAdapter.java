/*
 * Shows collocation entries in a RecyclerView with a word-prefix search filter, and wires up three
 * actions on each row: opening the entry through the listener, playing its pronunciation, and
 * toggling its favourite. Pronunciation uses OpenMp3AsyncTask to fetch audio from a URL built from
 * the entry's getBre() value. Its Start, Success and PlayDone callbacks switch the speaker icon to
 * a progress bar, to a running wave animation, and back to the speaker icon. Favourite state is
 * read on bind and written on tap through CollocationsDetailInterator, whose callbacks set the
 * like icon. The filter swaps the shown list in from publishResults and reports the match count to
 * the listener.
 */
package oxford.dictionary.american_english.adapter;

import android.content.Context;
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
import android.widget.Toast;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.listener.OpenMp3AsyncTask;
import oxford.dictionary.american_english.model.CollocationsDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.utils.NetworkUtils;

public class SearchCollocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full list; the filter reads from it, and an empty query brings it back as the shown list.
     */
    private ArrayList<Collocations> mArrayList = new ArrayList<>();
    /**
     * Rows currently shown. It begins as the same object as mArrayList and is replaced by each
     * filter result.
     */
    public ArrayList<Collocations> mFilteredList = new ArrayList<>();
    private Context context;
    private CollocationsAdapterListener listener;
    private CollocationsDetailInterator collocationsDetailInterator;

    /**
     * Written only in Success, where it stores the wave drawable of whichever row last started
     * playing.
     */
    AnimationDrawable waveAnimation = null;

    public SearchCollocationsAdapter(Context context, ArrayList<Collocations> array, CollocationsAdapterListener listener) {
        this.context = context;
        this.mArrayList = array;
        this.mFilteredList = array;
        this.listener = listener;
        // Shared by every row, both for the favourite lookup on bind and for the write on tap.
        this.collocationsDetailInterator = new CollocationsDetailInterator(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_search_collocations, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) viewHolder;
            // Positions index mFilteredList, so they refer to rows of the current filter result.
            final Collocations word = mFilteredList.get(position);
            holder.tvWord.setText(word.getWord());
            holder.tvType.setText(word.getType());
            holder.ivPhatAm.setVisibility(View.VISIBLE);
            // Unlike the speaker icon, the phonetic text view is hidden on every row.
            holder.tvPhienam.setVisibility(View.GONE);
            // An empty audio name means the row gets no pronunciation control.
            if (word.getBre().length() == 0) {
                holder.rlPhatAm.setVisibility(View.GONE);
            } else {
                holder.rlPhatAm.setVisibility(View.VISIBLE);
            }
            // The result sets the like icon's selected state; the no-network case leaves it
            // unchanged.
            collocationsDetailInterator.CheckFavourite(word.getId(), new LoadCallBackListenerOut<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    holder.ivLike.setSelected(aBoolean);
                }

                @Override
                public void onErrorNoNetwork(Boolean object) {
                }
            });
            holder.lnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the entry is the listener's job; the adapter only passes the entry
                    // and its bound position.
                    listener.click_item(word, position);
                }
            });
            holder.rlPhatAm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Checked again at tap time; an empty name shows a short "Empty" toast
                        // instead of playing.
                        if (word.getBre().length() > 0) {
                            // Without a network no request is made, and the no_network string is
                            // shown instead.
                            if (NetworkUtils.hasNetWork(context)) {
                                int bmAnimation = R.drawable.wave_animation;
                                // The bitmap is cleared and the wave drawable set as the
                                // background first, so that Success and PlayDone can cast the
                                // background to AnimationDrawable.
                                holder.ivPhatAm.setImageBitmap(null);
                                holder.ivPhatAm.setBackgroundResource(bmAnimation);
                                // The icon becomes a 22 dp square, converted to pixels by the
                                // display density and truncated: at density 2.0 that is 44 by 44
                                // pixels.
                                RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                                rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                holder.ivPhatAm.setLayoutParams(rlpRuot);

                                // The audio address is a fixed base path with the getBre() value
                                // appended as its last segment.
                                String url = "http://dict.example/resources/longman/english/collocations/bre/" + word.getBre();
                                OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(context, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                    @Override
                                    public void Start() {
                                        // While the audio loads, the icon is hidden and the
                                        // progress bar takes its place.
                                        holder.ivPhatAm.setVisibility(View.GONE);
                                        holder.progressBarPhatAm.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void Success() {
                                        // The background was set to the wave drawable before
                                        // execute(), so this cast holds only while that drawable
                                        // is still in place. waveAnimation is a single field
                                        // shared by every row, so PlayDone stops this row's own
                                        // wave instead.
                                        waveAnimation = (AnimationDrawable) holder.ivPhatAm.getBackground();

                                        holder.ivPhatAm.setVisibility(View.VISIBLE);
                                        holder.progressBarPhatAm.setVisibility(View.GONE);
                                        waveAnimation.start();
                                    }

                                    @Override
                                    public void PlayDone() {
                                        ((AnimationDrawable) holder.ivPhatAm.getBackground()).stop();
                                        // The speaker drawable comes back as the background, sized
                                        // 18 by 16 dp: at density 3.0 that is 54 by 48 pixels.
                                        holder.ivPhatAm.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (18 * context.getResources().getDisplayMetrics().density), (int) (16 * context.getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        holder.ivPhatAm.setLayoutParams(rlpRuot);
                                    }
                                });
                                openMp3AsyncTask.execute();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.rlLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told first; the favourite write follows in the same tap.
                    listener.click_like(word, position);
                    boolean status = holder.ivLike.isSelected();
                    // Passes the state from before the tap, 1 if the icon was selected and 0 if
                    // not; the icon then takes whatever boolean SetFavourite reports back.
                    collocationsDetailInterator.SetFavourite(word.getId(), status ? 1 : 0, new LoadCallBackListenerOut<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            holder.ivLike.setSelected(aBoolean);
                        }

                        @Override
                        public void onErrorNoNetwork(Boolean object) {
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null shown list counts as zero rows.
        return (null != mFilteredList ? mFilteredList.size() : 0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Query and word are both upper-cased, so the prefix test ignores case: query
                // "make" matches "Make a decision" but not "to make".
                charString = charString.toString().toUpperCase();
                // The result is built in a local list. Only publishResults, on the main thread,
                // replaces mFilteredList, which the rows are bound from.
                ArrayList<Collocations> results;
                // An empty query hands back mArrayList itself, not a copy.
                if (charString.isEmpty()) {
                    results = mArrayList;
                } else {
                    ArrayList<Collocations> filteredList = new ArrayList<>();
                    filteredList.clear();
                    for (Collocations collocation : mArrayList) {
                        if (collocation.getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(collocation);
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
                mFilteredList = (ArrayList<Collocations>) filterResults.values;
                notifyDataSetChanged();
                // The listener learns the new row count after the refresh; 0 means nothing
                // matched.
                listener.check_filter(mFilteredList.size());
            }
        };
    }

    /**
     * Row views are looked up once per inflated row and reused on each bind.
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
            rlLike = view.findViewById(R.id.rlLike);
            ivLike = view.findViewById(R.id.ivLike);
            progressBarPhatAm = view.findViewById(R.id.progressBarPhatAm);
        }
    }

    /**
     * Callbacks for the hosting screen; this adapter calls check_filter, click_item and
     * click_like, but never click_phatam.
     */
    public abstract static class CollocationsAdapterListener {
        public abstract void check_filter(int count);

        public abstract void click_phatam(Collocations word, int position);

        public abstract void click_like(Collocations word, int position);

        public abstract void click_item(Collocations word, int position);
    }

}
