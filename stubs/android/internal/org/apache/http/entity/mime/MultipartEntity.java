// Stand-in for the repackaged httpmime MultipartEntity, written from the app's callers;
// httpmime 4.5.14's class of the same name does the work.
package internal.org.apache.http.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity() {
        super();
    }
}
