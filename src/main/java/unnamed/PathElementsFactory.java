package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the dex path elements of a class loader for the given files.
 */
public interface PathElementsFactory {
    Object[] createPathElements(Object any, ArrayList bundleContents, File privateDataDir, ArrayList sharedLibraries);
}
