/*
 * Shows the end-of-game screen. Its two buttons and the back key all close the hosting activity;
 * the rate button first sends the user to the app's store page. onCreateView inflates the layout,
 * registers the fragment as the parent activity's active fragment and wires both buttons. The
 * click handlers use the activity field assigned there, so it must run before any click.
 */
package com.solsavel.cw.crossword;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.uk.best.cross.word.game.R;

import unnamed.ActiveFragment;
import unnamed.AnalyticsEvent;
import unnamed.AppHelper;
import unnamed.AppLinks;

public class FinishScreenFragment extends ActiveFragment  {

    public FinishScreenFragment() {
    }

    /**
     * Attaches an empty arguments bundle; nothing in this class reads from it.
     */
    public static FinishScreenFragment newInstance() {
        FinishScreenFragment fragment = new FinishScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Closes the whole activity, not just this fragment, and returns true to report the back
        // press as handled.
        activity.finish();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_main_fragment_finish, container, false);
        // The cast requires the host to be a CrosswordParentActivity; any other host throws
        // ClassCastException here.
        activity = (CrosswordParentActivity) getActivity();
        activity.setActiveFragment(this);

        setupViews();

        rootView.findViewById(R.id.finish_screen_bt_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(activity, R.string.finish_screen_toast, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Runs after the toast is shown and opens the store page for this app's own
                // package name. The rate event is then logged and the activity closed.
                AppLinks.getInstance().openStorePage(activity, activity.getPackageName());

                Bundle params = new Bundle();
                params.putString("language", AppHelper.getSystemLanguage());
                params.putString("item", "finish_screen");
                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.RATE_APP, params);

                activity.finish();
            }
        });

        rootView.findViewById(R.id.finish_screen_bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setupViews() {

    }
}
