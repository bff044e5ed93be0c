package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The home screen's resume card: the last unfinished grid and its pack. The loader fills the plain
 * values first and the last grid id last, which the fragment observes.
 */
public class GameViewModel extends ViewModel {
    private final MutableLiveData<Integer> lastGridId = new MutableLiveData<>(0);
    private volatile int packId;
    private volatile String gridType;
    private volatile String packName;
    private volatile String gridTitle;
    private volatile int progress;

    public LiveData<Integer> getLastGridId() {
        return lastGridId;
    }

    /**
     * Safe from any thread: observers get the value on the main thread.
     */
    public void setLastGridId(int gridId) {
        lastGridId.postValue(gridId);
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getGridType() {
        return gridType;
    }

    public void setGridType(String gridType) {
        this.gridType = gridType;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getGridTitle() {
        return gridTitle;
    }

    public void setGridTitle(String gridTitle) {
        this.gridTitle = gridTitle;
    }

    /**
     * The card shows no time of access, so the loader's value is not kept.
     */
    public void setLastAccess(String lastAccess) {
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
