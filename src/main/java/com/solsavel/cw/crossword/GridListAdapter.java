/*
 * Feeds crossword grid cards, both daily grids and grid packs, to a RecyclerView as a filtered
 * view of a full item list. filterItems rebuilds items from allItems by a stored tab preference:
 * completed grids, unfinished grids or everything. onBindViewHolder then fills each card with
 * title, percent, a two-slice pie chart and an optional puzzle count, subtitle and language label.
 * Clicking a card passes the current filtered list and the tapped item's fields to the
 * OnGridSelectedListener. Display mode 2 reads the secondary tab preference, shows non-empty
 * subtitles and hides the title header.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.echo.holographlibrary.PieGraph;
import com.uk.best.cross.word.game.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppHelper;
import unnamed.AppPreferences;
import androidx.core.content.ContextCompat;
import unnamed.LanguageSettings;
import com.echo.holographlibrary.PieSlice;

public class GridListAdapter extends RecyclerView.Adapter {

    /**
     * Callback for delivering a loaded item list; context starts null and nothing in this class
     * assigns it.
     */
    public static abstract class GridListCallback {
        public Context context;
        public GridListCallback() { this.context = null; }
        public abstract void onItemsLoaded(List<GridItem> gridItemList);
    }

    /**
     * Spreads spacing across a grid of spanCount columns so that each gap between neighbouring
     * items equals spacing.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position, which assumes each item spans exactly
            // one column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right 30/10, 20/20
                // and 10/30. The outer edges and each inner gap (10+20, 20+10) are then 30.
                // Integer division can make them differ by a pixel when spacing is not a multiple
                // of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing here; every item gets bottom spacing, which
                // separates the later rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same numbers give 0/20, 10/10 and 20/0: the outer edges are
                // zero and each inner gap still totals 30. Rows after the first get top spacing
                // instead of bottom.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public static class GridItem implements Serializable {
        public String type;             // daily, daily_archive, daily_reward or ""(grid package)
        public int number;              // ami kellenek pack betöltéséhez vagy grid id
        public String name;             // daily grid category vagy grid package name
        public String title;            // display szöveg
        /**
         * Completion percentage. filterItems treats 100 or more as completed, and the pie chart
         * shows it against 100 minus it.
         */
        public int percent;
        public int puzzleCount;
        public String subtitle;
        /**
         * Zero means unset. In display mode 2, onBindViewHolder replaces it with the secondary
         * text colour and stores that back into the item.
         */
        public int textColor;

        public GridItem(String type, int number, String name, String title, int percent, int puzzleCount, String subtitle, int textColor) {
            this.type = type; this.number = number; this.name = name; this.title = title; this.percent = percent; this.puzzleCount = puzzleCount; this.subtitle = subtitle; this.textColor = textColor;
        }
        public String getType() { return this.type; }
        public String getName() { return this.name; }
        public int getNumber() { return this.number; }
        public int getPercent() { return this.percent; }
        public String getTitle() { return this.title; }
        public int getPuzzleCount() { return this.puzzleCount; }
        public String getSubtitle() { return this.subtitle; }
    }

    public interface OnGridSelectedListener {
        void onGridSelected(List<GridItem> items, int pos, String name, String type, String subtitle);
    }

    public List<GridItem> items = new ArrayList<>();
    public List<GridItem> allItems;
    public int itemLayoutRes;
    public int displayMode;
    public Context context;
    public GridListAdapter.OnGridSelectedListener listener;

    /**
     * allItems is kept by reference, while items is a separate list that filterItems fills, so the
     * filtered list exists before the first bind. Only the activity's application context is
     * stored.
     */
    public GridListAdapter(int layoutRes, int mode, List<GridItem> allItems, CrosswordParentActivity act, GridListAdapter.OnGridSelectedListener onGridSelectedListener) {
        this.itemLayoutRes = layoutRes;
        this.displayMode = mode;
        this.allItems = allItems;
        this.context = act.getApplicationContext();
        this.listener = onGridSelectedListener;

        filterItems();
   }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(itemLayoutRes, parent, false);

        // The tapped item comes from the view's tag, which onBindViewHolder sets to the bound
        // GridItem. The listener gets the filtered items list, the item's number as pos and its
        // title as name.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridItem pi = (GridItem) v.getTag();
                listener.onGridSelected(items, pi.number, pi.title, pi.type, pi.subtitle);
            }
        });

        GridListAdapter.GridViewHolder viewHolder = new GridListAdapter.GridViewHolder(view);

        // Two slices are added once per holder with value 0. onBindViewHolder sets slice 0
        // (accent_text) to the percent and slice 1 (accent) to the rest, so 35% gives 35 and 65.
        PieSlice slice = new PieSlice();
        slice.setColor(context.getResources().getColor(R.color.accent_text));
        slice.setValue(0f);
        viewHolder.pieGraph.addSlice(slice);

        slice = new PieSlice();
        slice.setColor(context.getResources().getColor(R.color.accent));
        slice.setValue(0f);
        viewHolder.pieGraph.addSlice(slice);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridListAdapter.GridViewHolder currHolder = (GridListAdapter.GridViewHolder) holder;
        GridItem gi = items.get(position);

        currHolder.packNameText.setText(gi.getName());

        int headerBg = ContextCompat.getColor(this.context, R.color.primary);
        int headerIcon = R.drawable.ic_grid_type_pack;
        // Daily, daily archive and daily reward grids get the dark header colour and the daily
        // icon; every other type, including the empty pack type, keeps the pack look.
        if(gi.getType().equals("daily") ||
           gi.getType().equals("daily_archive") ||
           gi.getType().equals("daily_reward"))
        {
            headerBg = ContextCompat.getColor(this.context, R.color.primary_dark);
            headerIcon = R.drawable.ic_grid_type_daily;
        }

        currHolder.typeIcon.setImageResource(headerIcon);
        currHolder.titleBackground.setBackgroundColor(headerBg);
        currHolder.rootView.setTag(gi);
        currHolder.titleText.setText(gi.getTitle());
        currHolder.percentText.setText(gi.getPercent() + "%");

        String pcText = this.context.getString(R.string.grid_list_pack_puzzle_count_format, "" + gi.getPuzzleCount());
        currHolder.puzzleCountText.setText(pcText);
        // The puzzle count shows only when there is more than one puzzle; display mode 2 then
        // replaces this text with a non-empty subtitle.
        currHolder.puzzleCountText.setVisibility(gi.getPuzzleCount() > 1 ? View.VISIBLE : View.GONE);

        if (this.displayMode == 2 && !"".equals(gi.subtitle))
        {
            currHolder.puzzleCountText.setVisibility(View.VISIBLE);
            currHolder.puzzleCountText.setText(gi.subtitle);

            if(gi.textColor == 0)
                gi.textColor = ContextCompat.getColor(this.context, R.color.secondary_text);
            currHolder.puzzleCountText.setTextColor(gi.textColor);
        }

        if (currHolder.pieGraph != null) {
            currHolder.pieGraph.getSlice(0).setValue(gi.getPercent());
            currHolder.pieGraph.getSlice(1).setValue(100 - gi.getPercent());
        }

        if (LanguageSettings.getLanguageCount() > 1) {
            currHolder.languageText.setText(AppHelper.getLanguageDisplayName(this.context));
            currHolder.languageText.setVisibility(View.VISIBLE);
        } else {
            currHolder.languageText.setVisibility(View.GONE);
        }

        if (this.displayMode == 2)
            currHolder.titleBackground.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Filtering mode 2 keeps items at 100 percent or more, mode 1 keeps those below 100, and any
     * other value keeps all. items is cleared and refilled in place and no change notification is
     * sent, so callers must notify the adapter themselves.
     */
    public void filterItems() {
        int filteringMode = AppPreferences.getInstance(this.context).getMainTab();
        if (this.displayMode == 2)
            filteringMode = AppPreferences.getInstance(this.context).getSecondaryTab();

        this.items.clear();
        if(filteringMode == 2) {
            for (GridItem pi : allItems) {
                if (pi.getPercent() >= 100)
                    items.add(pi);
            }
        }
        else if(filteringMode == 1) {
            for (GridItem pi : allItems) {
                if (pi.getPercent() < 100)
                    items.add(pi);
            }
        } else
            this.items.addAll(allItems);
    }

    /**
     * Replaces the source list and filters again. For example, in mode 1, items at 40 and 100
     * percent leave only the 40 percent item visible.
     */
    public void updateItems(List<GridItem> allItems) {
        this.allItems = allItems;
        this.filterItems();
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView packNameText;
        public final TextView titleText;
        public final TextView percentText;
        public final TextView puzzleCountText;
        public final TextView languageText;
        public final PieGraph pieGraph;
        public final View titleBackground;
        public final ImageView typeIcon;

        public GridViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.titleBackground = view.findViewById(R.id.item_grid_title_background);
            this.typeIcon = view.findViewById(R.id.item_grid_type_daily);
            this.packNameText = view.findViewById(R.id.item_grid_pack_name);
            this.titleText = view.findViewById(R.id.item_grid_title);
            this.percentText = view.findViewById(R.id.item_grid_percent);
            this.puzzleCountText = view.findViewById(R.id.item_grid_puzzle_count);
            this.pieGraph = view.findViewById(R.id.graph);
            this.languageText = view.findViewById(R.id.item_grid_language);
        }
    }
}
