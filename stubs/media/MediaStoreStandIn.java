/*
 * Stand-in for the phone's media store, which the host here (Robolectric) lacks in a form that
 * works: its own media provider throws on the delete that Tab1.setTone makes first. Tests register
 * it for the authority "media" with ShadowContentResolver.registerProviderInternal. It keeps the
 * rows it is given in memory, with only what setTone and RingtoneManager call, and query to read
 * them back as a cursor does on the phone.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(++lastId, new ContentValues(values));
        return ContentUris.withAppendedId(uri, lastId);
    }

    /** Takes a selection of the form "column=?", as setTone gives it. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> ids = matching(uri, selection, selectionArgs);
        rows.keySet().removeAll(ids);
        return ids.size();
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    /** Booleans come back as 1 and 0, as the phone stores them. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection fails here, where the phone's provider returns all columns, and
        // sortOrder is ignored, so rows come back in insertion order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id : matching(uri, selection, selectionArgs)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                Object value = rows.get(id).get(projection[i]);
                values[i] = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, while the phone's media provider applies updates to the rows
        // that match.
        throw new UnsupportedOperationException("nothing updates the media store here");
    }

    /** The rows of the table, or the one row that the uri's last segment names, that the selection takes. */
    private List<Long> matching(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            boolean inUri = !last.matches("\\d+") || row.getKey() == Long.parseLong(last);
            // Only one column=? selection is read, using its first argument, where the phone's
            // provider accepts any SQL selection.
            boolean selected = selection == null || selectionArgs[0].equals(
                    row.getValue().getAsString(selection.substring(0, selection.indexOf('=')).trim()));
            if (inUri && selected) {
                ids.add(row.getKey());
            }
        }
        return ids;
    }
}
