package unnamed;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The game screen's timer view. The running game writes the time into it every second; refresh
 * applies the show-timer setting at once, when the menu switch changes it.
 */
public class GameTimer {

    private static WeakReference<TextView> timerView = new WeakReference<>(null);

    /**
     * Makes view the timer refresh applies to, and hands it back.
     */
    public static TextView bind(TextView view) {
        timerView = new WeakReference<>(view);
        return view;
    }

    public static void refresh() {
        TextView view = timerView.get();

        if (view != null) {
            view.setVisibility(AppPreferences.getInstance(view.getContext()).isShowTimer() ? View.VISIBLE : View.GONE);
        }
    }
}
