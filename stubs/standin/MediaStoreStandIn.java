// A stand-in for the device's media provider (MediaStore, authority "media"), used where no media
// provider runs (Robolectric). Rows are kept in memory, each row's bytes in a file under the
// context's files dir. A collection is content://media/<volume>/<table> (images/media, downloads);
// an inserted row is its collection Uri plus the row id.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreStandIn extends ContentProvider {
    // The columns a query without projection returns; _size is the length of the row's file.
    private static final String[] COLUMNS = {"_id", "_display_name", "relative_path", "mime_type", "_size"};
    // The one selection form the code uses: "column=?" terms joined by AND.
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    private final Map<Long, ContentValues> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("relative_path");
        if (path != null && !path.endsWith("/")) row.put("relative_path", path + "/");
        long id = nextId++;
        row.put("_id", id);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (long id : match(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = columns[i].equals("_size") ? file(id).length() : rows.get(id).get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Long> ids = match(uri, selection, selectionArgs);
        for (long id : ids) rows.get(id).putAll(values);
        return ids.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> ids = match(uri, selection, selectionArgs);
        for (long id : ids) {
            rows.remove(id);
            file(id).delete();
        }
        return ids.size();
    }

    @Override
    public synchronized String getType(Uri uri) {
        Long id = rowId(uri);
        ContentValues row = id == null ? null : rows.get(id);
        return row == null ? null : row.getAsString("mime_type");
    }

    // Opens the row's file in the mode asked ("r", "w", "wt", "wa", "rw", ...).
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Long id = rowId(uri);
        if (id == null || !rows.containsKey(id)) throw new FileNotFoundException(uri.toString());
        File file = file(id);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private File file(long id) {
        return new File(getContext().getFilesDir(), "media/" + id);
    }

    // The id a row Uri ends in, or null for a collection Uri.
    private static Long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    // The ids of the rows a Uri names (its row, or all of a collection) that match the selection,
    // each "column=?" compared with its selectionArgs value.
    private List<Long> match(Uri uri, String selection, String[] selectionArgs) {
        String[] terms = TextUtils.isEmpty(selection) ? new String[0] : selection.split("(?i)\\s+AND\\s+");
        String[] columns = new String[terms.length];
        for (int i = 0; i < terms.length; i++) {
            Matcher m = TERM.matcher(terms[i]);
            if (!m.matches()) throw new IllegalArgumentException("Unsupported selection: " + selection);
            columns[i] = m.group(1);
        }
        Long id = rowId(uri);
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            boolean matches = id == null || id.equals(row.getKey());
            for (int i = 0; i < columns.length && matches; i++)
                matches = selectionArgs[i].equals(row.getValue().getAsString(columns[i]));
            if (matches) ids.add(row.getKey());
        }
        return ids;
    }
}
