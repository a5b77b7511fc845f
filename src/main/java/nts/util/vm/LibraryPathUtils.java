package nts.util.vm;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Helpers for the library path of the running virtual machine.
 */
public final class LibraryPathUtils {

    private LibraryPathUtils() {
    }

    /**
     * Appends each folder to the system property java.library.path, so that it is listed there
     * afterwards.
     *
     * @param paths folders as file URLs
     * @throws URISyntaxException if a URL is not a valid URI
     */
    public static void loadPaths(URL[] paths) throws URISyntaxException {
        for (URL url : paths) {
            String folder = new File(url.toURI()).getAbsolutePath();
            String libraryPath = System.getProperty("java.library.path", "");
            System.setProperty("java.library.path",
                    libraryPath.isEmpty() ? folder : libraryPath + File.pathSeparator + folder);
        }
    }
}
