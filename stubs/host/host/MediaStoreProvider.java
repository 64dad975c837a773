/*
 * Stand-in for Android's media store (authority "media"), which Robolectric lacks. It lists the
 * picture files under the external storage's DCIM and Pictures folders as they are on disk at
 * query time, answers a picture's row by its content Uri or by "_id=?", and serves the picture
 * itself for thumbnails. The start and the tests register it, not the app.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN };

	/** Each file keeps the id it was first seen with, as the media store's rows do. */
	private final Map<String, Long> m_ids = new LinkedHashMap<String, Long>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private synchronized Map<Long, File> scan() {
		List<File> found = new ArrayList<File>();
		File root = Environment.getExternalStorageDirectory();
		collect(new File(root, Environment.DIRECTORY_DCIM), found);
		collect(new File(root, Environment.DIRECTORY_PICTURES), found);
		found.sort(null);

		Map<Long, File> files = new LinkedHashMap<Long, File>();
		for (File file : found) {
			if (!m_ids.containsKey(file.getPath()))
				m_ids.put(file.getPath(), (long) m_ids.size() + 1);
			files.put(m_ids.get(file.getPath()), file);
		}
		return files;
	}

	private static void collect(File dir, List<File> found) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				collect(child, found);
			else if (child.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)"))
				found.add(child);
		}
	}

	/** The id that the Uri or a "_id=?" selection asks for; null for all rows. */
	private static Long requestedId(Uri uri, String selection, String[] selectionArgs) {
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+"))
			return Long.valueOf(last);
		// Any other selection is ignored and all rows come back, unlike the media store, which
		// applies the selection as SQL.
		if (selection != null && selection.replace(" ", "").equals(MediaStore.Images.Media._ID + "=?"))
			return Long.valueOf(selectionArgs[0]);
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : COLUMNS;
		Long only = requestedId(uri, selection, selectionArgs);
		MatrixCursor cursor = new MatrixCursor(columns);
		List<Map.Entry<Long, File>> rows = new ArrayList<Map.Entry<Long, File>>(scan().entrySet());
		// Rows always come in id order, because sortOrder is ignored, unlike the media store.
		rows.sort(Map.Entry.comparingByKey());
		for (Map.Entry<Long, File> row : rows) {
			if (only != null && !only.equals(row.getKey()))
				continue;
			File file = row.getValue();
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				switch (columns[i]) {
				case MediaStore.Images.Media._ID: values[i] = row.getKey(); break;
				case MediaStore.Images.Media.DATA: values[i] = file.getAbsolutePath(); break;
				case MediaStore.Images.Media.SIZE: values[i] = file.length(); break;
				case MediaStore.Images.Media.DISPLAY_NAME: values[i] = file.getName(); break;
				case MediaStore.Images.Media.DATE_TAKEN: values[i] = file.lastModified(); break;
				}
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = scan().get(requestedId(uri, null, null));
		if (file == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * insert, delete and update change nothing, unlike the media store; deleting a row here leaves
	 * both the file and its row in place.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
