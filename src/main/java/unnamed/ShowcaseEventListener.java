/*
 * Turns the showcase view's three visibility callbacks into one abstract event: subclasses
 * implement onShowcaseEvent, which runs only after the view has finished hiding, while the
 * hide-start and show callbacks do nothing.
 */
package unnamed;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;

/**
 * Hears one showcase event: the showcase has hidden.
 */
public abstract class ShowcaseEventListener implements OnShowcaseEventListener {

    public abstract void onShowcaseEvent(ShowcaseView view);

    @Override
    public void onShowcaseViewHide(ShowcaseView view) {
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView view) {
        onShowcaseEvent(view);
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView view) {
    }
}
