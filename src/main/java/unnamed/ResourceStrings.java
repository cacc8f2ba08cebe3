package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a string table from the classpath resource "/" + path + ".bin". The resource holds a
 * big-endian int count followed by count strings in the DataOutputStream.writeUTF format.
 */
public class ResourceStrings {
    private String[] strings;
    private int count;
    private final String extension = ".bin";
    
    public ResourceStrings(final String path) {
        this.loadResource(path);
    }
    
    private void loadResource(final String path) {
        final InputStream is = this.getClass().getResourceAsStream("/" + path + ".bin");
        // A missing resource only prints a warning, and strings stays null.
        if (is != null) {
            this.readStrings(new DataInputStream(is));
        }
        else {
            System.out.println("\u8b66\u544a ! \u65e0\u5b57\u7b26\u4e32\u8d44\u6e90\u6587\u4ef6");
        }
    }
    
    private void readStrings(final DataInputStream dis) {
        if (dis != null) {
            try {
                this.count = dis.readInt();
                // A count of zero or less leaves strings null. A read failure partway through
                // leaves the later entries null.
                if (this.count > 0) {
                    this.strings = new String[this.count];
                    for (int i = 0; i < this.count; ++i) {
                        this.strings[i] = dis.readUTF();
                    }
                }
                else {
                    System.out.println("\u8b66\u544a ! \u65e0\u5b57\u5178\u5185\u5bb9");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                System.out.println("\u8b66\u544a ! \u8bfb\u53d6\u6587\u4ef6\u6d41 \u51fa\u9519\uff01\uff01\uff01");
            }
        }
    }
}
