package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the view models: PurchaseViewModel over the billing repository, the others by their no-argument constructor.
 */
public class AdViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final BillingRepository repository;

    public AdViewModelFactory(BillingRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(PurchaseViewModel.class)) {
            return modelClass.cast(new PurchaseViewModel(repository));
        }
        return super.create(modelClass);
    }
}
