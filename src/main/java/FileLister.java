import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Lists the phone's file system for FileBrowserCanvas. At path "/" the items are the roots;
 * elsewhere they are the names in the folder "file:///" + path, folders ending in "/".
 */
public final class FileLister {
    public Vector items = new Vector();
    public String path = "/";

    /**
     * Starts at the top, the list of roots.
     */
    public final void load() {
        path = "/";
        reload();
    }

    /**
     * A folder that cannot be read leaves the list empty.
     */
    public final void reload() {
        items.removeAllElements();
        try {
            if (path.equals("/")) {
                addAll(FileSystemRegistry.listRoots());
            } else {
                FileConnection folder = (FileConnection) Connector.open("file:///" + path, Connector.READ);
                try {
                    addAll(folder.list());
                } finally {
                    folder.close();
                }
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    private void addAll(Enumeration names) {
        while (names.hasMoreElements()) {
            items.addElement(names.nextElement());
        }
    }
}
