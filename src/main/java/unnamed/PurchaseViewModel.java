package unnamed;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Whether the user owns the Play Pass (or its debug product), for MainActivity to remove the ads.
 */
public class PurchaseViewModel extends ViewModel {
    private final BillingRepository repository;

    public PurchaseViewModel(BillingRepository repository) {
        this.repository = repository;
    }

    public LifecycleObserver getLifecycleObserver() {
        return repository.getLifecycleObserver();
    }

    public LiveData<Boolean> isPlayPass() {
        return repository.isPurchased(BillingRepository.SKU_PLAY_PASS);
    }

    /**
     * The debug product counts in debug builds only: elsewhere it never answers, so it can't undo the Play Pass.
     */
    public LiveData<Boolean> isDebugPlayPass() {
        if (!AppLinks.getInstance().isDebug()) {
            return new MutableLiveData<>();
        }
        return repository.isPurchased(BillingRepository.SKU_DEBUG_PLAY_PASS);
    }
}
