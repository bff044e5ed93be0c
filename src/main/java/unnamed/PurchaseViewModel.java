package unnamed;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/** Whether the user owns the Play Pass (or its debug product), for MainActivity to remove the ads. */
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

    public LiveData<Boolean> isDebugPlayPass() {
        return repository.isPurchased(BillingRepository.SKU_DEBUG_PLAY_PASS);
    }
}
