/*
 * Wraps a SupportSQLiteOpenHelper so that the delegate never opens a stale file. The first
 * getWritableDatabase or getReadableDatabase call after construction or close checks the database
 * file on disk. When that file is absent, or its header version differs from the expected one, a
 * packaged copy overwrites it before the delegate opens it. The verified flag records a passed
 * check, and close clears it so the next open checks again. Both open methods and close are
 * synchronized, so two threads cannot check and copy at once.
 */
package unnamed;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Before the delegate first opens its database, copies the packaged one in its place (from the
 * asset assetPath, else from the file copyFrom) when the file is missing or its version is not
 * the expected one. Everything else goes to the delegate.
 */
public class VirtualDiskCache implements SupportSQLiteOpenHelper {
    private final Context context;
    private final String assetPath;
    private final File copyFrom;
    private final int version;
    private final SupportSQLiteOpenHelper delegate;
    /**
     * Stays false until verifyDatabaseFile completes; a failed copy throws before it is set, so
     * the next open tries again.
     */
    private boolean verified;

    public VirtualDiskCache(Context context, String assetPath, File copyFrom, int version, SupportSQLiteOpenHelper delegate) {
        this.context = context;
        this.assetPath = assetPath;
        this.copyFrom = copyFrom;
        this.version = version;
        this.delegate = delegate;
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public synchronized SupportSQLiteDatabase getWritableDatabase() {
        verifyDatabaseFile();
        return delegate.getWritableDatabase();
    }

    @Override
    public synchronized SupportSQLiteDatabase getReadableDatabase() {
        verifyDatabaseFile();
        return delegate.getReadableDatabase();
    }

    @Override
    public synchronized void close() {
        delegate.close();
        verified = false;
    }

    private void verifyDatabaseFile() {
        if (verified) {
            return;
        }
        File file = context.getDatabasePath(getDatabaseName());
        try {
            // readVersion gives -1 when the header cannot be read, so a truncated or unreadable
            // file counts as a mismatch unless the expected version is itself -1.
            if (!file.exists() || readVersion(file) != version) {
                file.getParentFile().mkdirs();
                // assetPath takes precedence, and copyFrom is read only when assetPath is null.
                // FileOutputStream truncates an existing file, so a stale database is fully
                // replaced rather than partly overwritten.
                try (InputStream in = assetPath != null ? context.getAssets().open(assetPath) : new FileInputStream(copyFrom);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // An unchecked exception lets the open methods keep the SupportSQLiteOpenHelper
            // signatures, which declare no IOException.
            throw new IllegalStateException("Unable to copy the packaged database", e);
        }
        verified = true;
    }

    /**
     * The user_version in the SQLite file header (4 bytes at offset 60), or -1 if unreadable.
     */
    private static int readVersion(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // SQLite stores the header integers big-endian, which is the byte order
            // RandomAccessFile.readInt uses.
            raf.seek(60);
            return raf.readInt();
        } catch (IOException e) {
            return -1;
        }
    }
}
