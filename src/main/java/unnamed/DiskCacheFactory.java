/*
 * SupportSQLiteOpenHelper factory that wraps the helper made by the delegate factory in a
 * VirtualDiskCache, passing the configuration's context, the stored name and directory, and the
 * schema version from the configuration's callback. Each create call builds a new delegate helper
 * and a new wrapper.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;

public class DiskCacheFactory  implements SupportSQLiteOpenHelper.Factory {
    public final SupportSQLiteOpenHelper.Factory delegateFactory;
    public final File directory;
    public final String name;
    public DiskCacheFactory(String name, File directory, SupportSQLiteOpenHelper.Factory delegateFactory)
    {
        this.name = name;
        this.directory = directory;
        this.delegateFactory = delegateFactory;
    }
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config)
    {
        return(new VirtualDiskCache(config.context, name, directory, config.callback.version, delegateFactory.create(config)));
    }

}
