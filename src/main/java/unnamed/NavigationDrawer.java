/*
 * The constructor builds a dim overlay holding a scrolling panel with a header and an empty
 * sections column, adds it over the container and wires the menu icon to open it. It also records
 * itself as the current drawer, and the static close, isOpen and showPopup act on that drawer.
 * addSection and addMenuItem then fill the panel, each inserting its view by order so the screen
 * matches the sort. addMenuItem must come after the addSection for its section name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.uk.best.cross.word.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's side menu: a panel over the screen's container, opened by the action bar's menu
 * icon and closed by back, a tap beside it or a chosen item. Sections and their items are kept in
 * order; a chosen item goes to the listener. It also shows and dismisses the app's full-screen popups.
 */
public class NavigationDrawer {

    /**
     * Called after the drawer has closed, with the item whose row was tapped.
     */
    public interface SideMenuListener {
        void onMenuItemSelected(MenuItem item);
    }

    /**
     * Kept as the row's tag; order sorts rows within a section.
     */
    public static class MenuItem {
        public String title;
        public int order;
    }

    /**
     * view holds the optional title and the items column, so hiding view hides both.
     */
    private static class Section {
        String name;
        int order;
        LinearLayout view;
        LinearLayout items;
    }

    /**
     * The last drawer built: the one on screen.
     */
    private static NavigationDrawer current;

    private final Activity activity;
    private final SideMenuListener listener;
    private final FrameLayout overlay;
    private final LinearLayout sectionsView;
    private final List<Section> sections = new ArrayList<>();
    /**
     * Kept in step with the overlay's visibility by open and close.
     */
    private boolean open;

    public NavigationDrawer(Activity activity, String title, String subtitle, int iconRes, ViewGroup container,
                            SideMenuListener listener, View menuIcon) {
        this.activity = activity;
        this.listener = listener;

        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(ContextCompat.getColor(activity, R.color.dim));
        overlay.setVisibility(View.GONE);
        // A tap on the dimmed area outside the panel closes the drawer.
        overlay.setOnClickListener(v -> close());

        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_dark));
        // Clickable so taps on the panel are consumed by it and never reach the overlay's
        // listener, which would close the drawer.
        scroll.setClickable(true);
        // 280dp wide, full height, on the start side of the screen.
        overlay.addView(scroll, new FrameLayout.LayoutParams(dp(280), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(panel);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(ContextCompat.getColor(activity, R.color.primary));
        header.setPadding(dp(16), dp(16), dp(16), dp(16));
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        header.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));
        header.addView(text(title, 20, Color.WHITE));
        header.addView(text(subtitle, 14, Color.WHITE));
        panel.addView(header);

        sectionsView = new LinearLayout(activity);
        sectionsView.setOrientation(LinearLayout.VERTICAL);
        panel.addView(sectionsView);

        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuIcon.setOnClickListener(v -> open());
        // From here the static close and isOpen act on this drawer, not on any built before.
        current = this;
    }

    public void addSection(String name, int order, boolean showTitle, boolean visible) {
        Section section = new Section();
        section.name = name;
        section.order = order;
        section.view = new LinearLayout(activity);
        section.view.setOrientation(LinearLayout.VERTICAL);
        if (showTitle) {
            TextView titleView = text(name, 14, ContextCompat.getColor(activity, R.color.accent));
            titleView.setPadding(dp(16), dp(12), dp(16), dp(4));
            section.view.addView(titleView);
        }
        section.items = new LinearLayout(activity);
        section.items.setOrientation(LinearLayout.VERTICAL);
        section.view.addView(section.items);
        section.view.setVisibility(visible ? View.VISIBLE : View.GONE);

        int index = 0;
        // Skips every section whose order is less than or equal to the new one, so equal orders
        // keep the order they were added in; with orders 1 and 3 present, a new 3 goes to index 2.
        while (index < sections.size() && sections.get(index).order <= order) {
            index++;
        }
        sections.add(index, section);
        // The same index is used here and in the list, keeping list and child views aligned,
        // because only this method adds children to sectionsView.
        sectionsView.addView(section.view, index);
    }

    public void addMenuItem(int iconRes, String sectionName, String title, int order, boolean visible) {
        Section section = findSection(sectionName);
        if (section == null) {
            // An item for an unknown section name is dropped without error.
            return;
        }
        MenuItem item = new MenuItem();
        item.title = title;
        item.order = order;

        TextView row = text(title, 16, Color.WHITE);
        row.setTag(item);
        row.setMinHeight(dp(48));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setCompoundDrawablePadding(dp(24));
        // An icon resource of 0 means a row with no icon.
        if (iconRes != 0) {
            row.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        TypedValue pressed = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressed, true);
        // The theme's selectable background gives the row its pressed feedback.
        row.setBackgroundResource(pressed.resourceId);
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        row.setOnClickListener(v -> {
            // The drawer is closed before the listener runs, so a screen the listener opens is not
            // covered by it.
            close();
            listener.onMenuItemSelected(item);
        });

        int index = 0;
        while (index < section.items.getChildCount()
                && ((MenuItem) section.items.getChildAt(index).getTag()).order <= order) {
            index++;
        }
        section.items.addView(row, index);
    }

    public void setSectionVisible(String sectionName, boolean visible) {
        Section section = findSection(sectionName);
        if (section != null) {
            section.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void open() {
        open = true;
        overlay.setVisibility(View.VISIBLE);
        // Raises the overlay above container children added after it.
        overlay.bringToFront();
    }

    public static boolean isOpen() {
        return current != null && current.open;
    }

    public static void close() {
        // Does nothing before any drawer has been built.
        if (current != null) {
            current.open = false;
            current.overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the popup over the whole window of the activity its views belong to.
     */
    public static void showPopup(PopupWindow popup) {
        Context context = popup.getContentView().getContext();
        // Unwraps ContextWrapper layers until an Activity, or a context that wraps nothing
        // further, is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Without an Activity it falls back to the current drawer's root view, which needs a
        // drawer to have been built.
        View anchor = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : current.overlay.getRootView();
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Returns whether the popup was showing and is now dismissed.
     */
    public static boolean dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    private Section findSection(String name) {
        for (Section section : sections) {
            // Returns the first match, so a later section with a repeated name can't be reached by
            // name.
            if (section.name.equals(name)) {
                return section;
            }
        }
        return null;
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private int dp(int value) {
        // Truncates toward zero; at density 2.75, 280dp gives 770 pixels.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
