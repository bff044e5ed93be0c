package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.solsavel.cw.crossword.CrosswordParentActivity;

/**
 * The screen MainActivity shows: it gets back presses, keys, the end of a purchase and the activity's resume.
 */
public class ActiveFragment extends Fragment {

    public CrosswordParentActivity activity;
    public View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (CrosswordParentActivity) context;
    }

    /**
     * Returns true when the screen handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void updateUiAfterIAP() {
    }

    /**
     * The activity resumed or a purchase changed: once ads are removed, the screen drops what showed them.
     */
    public void notifyResumed() {
        if (activity != null && AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            updateUiAfterIAP();
        }
    }
}
