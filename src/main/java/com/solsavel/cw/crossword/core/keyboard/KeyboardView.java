/*
 * Turns touches on an inflated keyboard layout into key strings for a KeyboardDelegate.
 * setupKeyboard inflates the chosen layout into this view, looks up the preview overlay and the
 * four godan buttons through viewFinder, and then registers this view as touch listener on every
 * tagged key. On ACTION_DOWN, setCurrentKeyPressing maps the touched view to a key string and
 * shows a preview above the key. On ACTION_UP, the preview is hidden and the key is passed to
 * delegate.onKeyReleased. pressedView and pressedKey carry the press from the down event to the up
 * event, and setDelegate must be called before the first key is released.
 */
package com.solsavel.cw.crossword.core.keyboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.solsavel.cw.crossword.core.view.ViewGrid;
import com.uk.best.cross.word.game.R;

import unnamed.AppHelper;
import unnamed.KeyboardDelegate;

public class KeyboardView extends LinearLayout implements View.OnTouchListener  {

    public Context context;
    /**
     * Resolves the overlay and godan ids in setupKeyboard; only the Activity constructor assigns
     * it, so the other constructors build a keyboard without a preview.
     */
    public ViewGrid.GameListener viewFinder;
    /**
     * Layout resource inflated by setupKeyboard: keyboard_jp when layoutType is 2, keyboard_us
     * otherwise.
     */
    public int layoutId;
    /**
     * The value 2 also turns on the four godan buttons in setupKeyboard, setTouchListerner,
     * showPreview and hidePreview.
     */
    public int layoutType;
    public KeyboardDelegate delegate;

    /**
     * Written on ACTION_DOWN and read on ACTION_UP, so only one press is tracked at a time.
     */
    public View pressedView;
    public String pressedKey;
    public int[] pressedLocation = new int[2];

    /**
     * Tags that setTouchListerner compares with each child's tag to decide whether the child is a
     * key.
     */
    public static String specialKeyTag = "keyboard_special_key_tag";
    public static String navArrowKeyTag = "nav_arrow_key_tag";
    public static String actionBarKeyTag = "actionbar_key_tag";

    /**
     * Key strings sent to the delegate for keys that are matched by id rather than by label.
     */
    public static String backspaceKey = "b";
    public static String menuKey = "m";
    public static String revealLetterKey = "r_l";
    public static String revealWordKey = "r_w";
    public static String revealSolutionKey = "r_s";

    /**
     * For views with this tag, the key string is the Button's own label text.
     */
    public static String letterKeyTag = "letter_key_tag";

    public AppCompatTextView previewText;
    public int overlayId = R.id.keyboard_overlay;

    public Button godanLeftButton;
    public Button godanTopButton;
    public Button godanRightButton;
    public Button godanBottomButton;

    public int godanLeftId = R.id.key_godan_left;
    public int godanTopId = R.id.key_godan_top;
    public int godanRightId = R.id.key_godan_right;
    public int godanBottomId = R.id.key_godan_bottom;

    public KeyboardView(Activity context, ViewGrid.GameListener viewFinder, int layoutType) {
        super(context);

        this.context = context;
        this.viewFinder = viewFinder;
        this.layoutType = layoutType;

        layoutId = R.layout.keyboard_us;
        if (layoutType == 2) {
            layoutId = R.layout.keyboard_jp;
        }

        setupKeyboard();
    }

    /**
     * Clears pressedKey first, so a view that matches no rule leaves it null; that suppresses both
     * the preview and the delegate call on release. Id matches are tested before the letter tag,
     * so an id match wins even on a tagged view.
     */
    private void setCurrentKeyPressing(View view) {
        pressedKey = null;
        pressedView = view;
        if (pressedView == null)
            return;

        // Window coordinates of the key's top-left corner, later used as the preview's margins.
        pressedLocation = new int[2];
        pressedView.getLocationInWindow(pressedLocation);

        if (R.id.keyboard_key_backspace == pressedView.getId()) {
            pressedKey = backspaceKey;
        } else if (R.id.keyboard_key_menu == pressedView.getId()) {
            pressedKey = menuKey;
        } else if (R.id.keyboard_bt_reveal_letter == pressedView.getId()) {
            pressedKey = revealLetterKey;
        } else if (R.id.keyboard_bt_reveal_word == pressedView.getId()) {
            pressedKey = revealWordKey;
        } else if (R.id.keyboard_bt_reveal_solution == pressedView.getId()) {
            pressedKey = revealSolutionKey;
        } else if (letterKeyTag.equals(pressedView.getTag())) {
            // A letter key must be a Button; a key labelled "A" yields "A".
            pressedKey = ((Button) pressedView).getText().toString();
        } else if (pressedView instanceof ImageButton) {
            // other image buttons produce no key
        }

        // The pulse runs for every touched view, including ones that produce no key.
        AppHelper.pulseView(view);
        if (pressedKey != null) {
            showPreview(pressedKey, pressedLocation, pressedView.getWidth(), pressedView.getHeight());
        }
    }

    /**
     * Walks the view tree depth-first. A tagged Button, ImageButton or SquareImageView gets this
     * listener, and a tagged view is never descended into. Only untagged ViewGroups are searched
     * further, and a tagged view of any other type gets nothing.
     */
    private void setTouchListerner(ViewGroup rootLayout) {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            if (letterKeyTag.equals(child.getTag())
                    || specialKeyTag.equals(child.getTag())
                    || actionBarKeyTag.equals(child.getTag())) {
                if (child instanceof Button) {
                    child.setOnTouchListener(this);
                } else if (child instanceof ImageButton) {
                    child.setOnTouchListener(this);
                } else if (child instanceof SquareImageView) {
                    child.setOnTouchListener(this);
                }
            } else {
                if (child instanceof ViewGroup) {
                    setTouchListerner((ViewGroup) child);
                }
            }
        }

        // The godan buttons come from viewFinder rather than from this walk, so they are attached
        // here. Because this block sits inside the recursive method, it runs once per visited
        // ViewGroup, and each run simply sets the same listener again.
        if (layoutType == 2) {
            godanLeftButton.setOnTouchListener(this);
            godanTopButton.setOnTouchListener(this);
            godanRightButton.setOnTouchListener(this);
            godanBottomButton.setOnTouchListener(this);
        }
    }

    public void setupKeyboard() {
        // With a null parent, the inflater drops the root's XML layout params, so MATCH_PARENT
        // params are set explicitly on the next line.
        ViewGroup rootLayout = (ViewGroup)LayoutInflater.from(getContext()).inflate(layoutId, null);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rootLayout);

        // The overlay must be an AppCompatTextView, and showPreview later casts its params to
        // LinearLayout.LayoutParams. A keyboard built without a viewFinder has no overlay and
        // shows no preview.
        if (viewFinder != null) {
            previewText = (AppCompatTextView) viewFinder.getViewById(overlayId);

            godanLeftButton = (Button) viewFinder.getViewById(godanLeftId);
            godanTopButton = (Button) viewFinder.getViewById(godanTopId);
            godanRightButton = (Button) viewFinder.getViewById(godanRightId);
            godanBottomButton = (Button) viewFinder.getViewById(godanBottomId);

            // Hides the godan buttons for every layout type except 2.
            int vis = (layoutType == 2) ? VISIBLE : GONE;
            godanLeftButton.setVisibility(vis);
            godanTopButton.setVisibility(vis);
            godanRightButton.setVisibility(vis);
            godanBottomButton.setVisibility(vis);
        }

        // Starting the walk at this view also covers the inflated root, which is its child.
        setTouchListerner(this);
    }

    /**
     * Shows a preview only for keys that equal their upper-case form. "A" passes, while "b", "m"
     * and "r_l" return early, so the id-matched keys never show one.
     */
    public void showPreview(String key, int location[], int keyWidth, int keyHeight) {
        if (!key.toUpperCase().equals(key) || previewText == null)
            return;

        String labelText = key;

        // Centres the preview over the key and sits its bottom on the key's top. For example, a
        // preview 120 wide and 60 tall over an 80-wide key at (300, 900) gives a padding of 20, a
        // left margin of 280 and a top margin of 840.
        int previewPadding = (previewText.getWidth() - keyWidth) / 2;
        int previewHeight = previewText.getHeight();
        LayoutParams params = (LayoutParams) previewText.getLayoutParams();
        params.leftMargin = location[0] - previewPadding;
        params.topMargin = location[1] - previewHeight;
        previewText.setLayoutParams(params);
        previewText.setText(labelText);
        previewText.clearAnimation();
        previewText.setVisibility(VISIBLE);

        // Places key-sized copies of the label beside the key. For a 60x80 key at (100, 500), the
        // buttons go to left (40, 500), top (100, 420), right (160, 500) and bottom (100, 580).
        if (layoutType == 2) {
            // Left
            setGodanButtonParams(godanLeftButton,
                    location[0] - keyWidth, location[1], keyWidth, keyHeight, labelText);
            // Top
            setGodanButtonParams(godanTopButton, location[0], location[1] - keyHeight, keyWidth, keyHeight, labelText);
            // Right
            setGodanButtonParams(godanRightButton,
                    location[0] + keyWidth, location[1], keyWidth, keyHeight, labelText);
            // Bottom
            setGodanButtonParams(godanBottomButton,
                    location[0], location[1] + keyHeight, keyWidth, keyHeight, labelText);
        }
    }

    /**
     * Hides the overlay, and for layout type 2 also the godan buttons; the key argument does not
     * affect what is hidden.
     */
    public void hidePreview(String key) {
        if (previewText == null)
            return;
        previewText.setVisibility(GONE);
        if (layoutType == 2){
            godanLeftButton.setVisibility(GONE);
            godanTopButton.setVisibility(GONE);
            godanRightButton.setVisibility(GONE);
            godanBottomButton.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // MOVE changes nothing, and CANCEL undoes the press without delivering the key. Because
        // true is returned for every event, the key views' own click handling never runs.
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (view != null) {
                    view.setPressed(true);
                }
                setCurrentKeyPressing(view);
                break;
            case MotionEvent.ACTION_UP:
                // A release on the backspace view delivers the backspace key, whatever the down
                // event recorded.
                if (view.getId() == R.id.keyboard_key_backspace) {
                    pressedKey = backspaceKey;
                }
                if (pressedView != null) {
                    pressedView.setPressed(false);
                }
                if (pressedKey != null) {
                    hidePreview(pressedKey);
                    // A delegate must already be set via setDelegate, because it is called here
                    // without a check.
                    delegate.onKeyReleased(pressedKey);
                }
                // Also clears the pressed state of the view receiving the release, which can
                // differ from the one recorded on ACTION_DOWN.
                view.setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressedView != null) {
                    pressedView.setPressed(false);
                }
                if (pressedKey != null) {
                    hidePreview(pressedKey);
                }
                break;
        }

        return true;
    }

    public void setDelegate(KeyboardDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds fresh FrameLayout params on each call. The WRAP_CONTENT sizes are replaced at once by
     * the exact key width and height, and the margins place the button.
     */
    public void setGodanButtonParams(Button button, int x, int y, int width, int height, String text) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Set parameters
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.width = width;
        lp.height = height;
        // Apply params
        button.setLayoutParams(lp);
        // Set text
        button.setText(text);
        // Clear animation
        button.clearAnimation();
        // Show view
        button.setVisibility(VISIBLE);
    }

    /**
     * Uses the keyboard_us layout with layoutType 1 and stores the application context rather than
     * the given one.
     */
    public KeyboardView(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        layoutId = R.layout.keyboard_us;
        layoutType = 1;

        setupKeyboard();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutId = R.layout.keyboard_us;
        layoutType = 1;

        setupKeyboard();
    }
}
