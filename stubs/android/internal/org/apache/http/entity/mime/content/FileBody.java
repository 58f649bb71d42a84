// Stand-in for the repackaged httpmime FileBody, written from the app's callers;
// httpmime 4.5.14's class of the same name does the work.
package internal.org.apache.http.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file, String mimeType) {
        super(file, mimeType);
    }
}
