// Stand-in backend for the clan app, written from the app's callers: reads the multipart/form-data
// bodies of the app's uploads. Text parts become parameters (UTF-8 unless the
// part names another charset); each file part is stored in the Store, and the paths of the parts
// named img_list (the app's only file part name) are listed in Params.images in order.
package stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body on its boundary into text parameters and stored files; it
 * stops without an error at a missing boundary or a part with no blank line or no following
 * delimiter, keeping the parts already read, and skips any part whose Content-Disposition has no
 * name.
 */
final class Multipart {
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET = Pattern.compile(";\\s*charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile(";\\s*boundary=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

    private Multipart() {
    }

    static void parse(byte[] body, String contentType, StubServer.Params params, Store store) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return;
        byte[] delimiter = ("--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return; // closing delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) return;
            int next = indexOf(body, delimiter, headEnd + 4);
            if (next < 0) return;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            part(new String(body, start, headEnd - start, StandardCharsets.UTF_8),
                    Arrays.copyOfRange(body, headEnd + 4, end), params, store);
            at = next;
        }
    }

    private static void part(String headers, byte[] content, StubServer.Params params, Store store) {
        String disposition = "";
        String type = "";
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String name = line.substring(0, colon).trim();
            if (name.equalsIgnoreCase("Content-Disposition")) disposition = line.substring(colon + 1);
            if (name.equalsIgnoreCase("Content-Type")) type = line.substring(colon + 1);
        }
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) return;
        Matcher filename = FILENAME.matcher(disposition);
        if (filename.find()) {
            String path = store.saveUpload(filename.group(1), content);
            if (name.group(1).equals("img_list")) params.images.add(path);
            return;
        }
        Matcher charset = CHARSET.matcher(type);
        Charset cs = StandardCharsets.UTF_8;
        if (charset.find() && Charset.isSupported(charset.group(1))) cs = Charset.forName(charset.group(1));
        params.add(name.group(1), new String(content, cs));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
