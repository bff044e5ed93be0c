/*
 * PathElementsFactory that reflectively calls makePathElements on the given object with a List,
 * File and List argument and casts the result to Object[].
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PathElementsInvoker  implements PathElementsFactory {
    @Override
    public final Object[] createPathElements(Object any, ArrayList bundleContents, File privateDataDir, ArrayList sharedLibraries) {
        return (Object[]) ReflectionHelper.invokeMethod(any,"makePathElements", Object[].class, List.class, bundleContents, File.class, privateDataDir, List.class, sharedLibraries);
    }


}
