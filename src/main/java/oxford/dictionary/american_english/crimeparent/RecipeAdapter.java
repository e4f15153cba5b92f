/*
 * Builds the expandable test menu on the expandablerecyclerview library. The superclass takes the
 * Recipe list and flattens it into parent and child rows, then asks this class to create and bind
 * a holder for each kind. Parent rows bind only the category name. Child rows bind the unit title
 * and forward taps, together with their parent and child positions, to the RecipeAdapterListener
 * given at construction.
 */
package oxford.dictionary.american_english.crimeparent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import java.util.List;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.entity.TestUnit;

/**
 * Expandable test menu: a parent row per Recipe (category name), a child row per TestUnit title.
 * Tapping a parent row expands or collapses it; tapping a child row calls the listener.
 */
public class RecipeAdapter extends ExpandableRecyclerAdapter<Recipe, TestUnit, RecipeAdapter.RecipeViewHolder, RecipeAdapter.TestUnitViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Stored as given and called on every child tap, so it must be non-null before any child row
     * is tapped.
     */
    private RecipeAdapterListener listener;

    public RecipeAdapter(Context context, List<Recipe> recipeList, RecipeAdapterListener listener) {
        super(recipeList);
        // One inflater built from the given context serves both row kinds.
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecipeViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View v = mInflater.inflate(R.layout.adapter_item_recipe, parentViewGroup, false);
        return new RecipeViewHolder(v);
    }

    @Override
    public TestUnitViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View v = mInflater.inflate(R.layout.adapter_item_test_unit, childViewGroup, false);
        return new TestUnitViewHolder(v);
    }

    @Override
    public void onBindParentViewHolder(RecipeViewHolder recipeViewHolder, int parentPosition, Recipe recipe) {
        recipeViewHolder.tvName.setText(recipe.getName());
    }

    @Override
    public void onBindChildViewHolder(TestUnitViewHolder testUnitViewHolder, final int parentPosition, final int childPosition, final TestUnit testUnit) {
        testUnitViewHolder.tvTitle.setText(testUnit.getTitle());
        testUnitViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positions are the ones captured when the row was bound; for example, the
                // third unit of the first category reports parentPosition 0 and childPosition 2.
                listener.click_child_item(testUnit, parentPosition, childPosition);
            }
        });
    }

    /**
     * Holder for a category row; the ParentViewHolder base handles its expanded state.
     */
    public class RecipeViewHolder extends ParentViewHolder<Recipe, TestUnit> {
        public TextView tvName;

        public RecipeViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
        }
    }

    public class TestUnitViewHolder extends ChildViewHolder<TestUnit> {
        public TextView tvTitle;

        public TestUnitViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Callback for a chosen unit. It is an abstract class rather than an interface, so callers
     * subclass it, usually anonymously.
     */
    public static abstract class RecipeAdapterListener {

        public abstract void click_child_item(TestUnit testUnit, int parentPosition, int childPosition);
    }
}
