/*
 * Loads images, videos or both from the external MediaStore on a background thread and merges them
 * into one list, newest dateTaken first. The loader lifecycle drives it: onStartLoading delivers
 * any cached list, forces a load when needed and registers one ForceLoadContentObserver on each
 * enabled content URI, so a MediaStore change triggers a reload. onReset cancels, clears the cache
 * and unregisters. queryMedia does the cursor work for both kinds, and queryImages and queryVideos
 * only supply their table's URI and column names. Every delivery passes through setResults, which
 * drops results once the loader is reset or not started.
 */
package com.aldebex.app.data.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaLoader extends AsyncTaskLoader<List<MediaStoreData>> {
  private static final String[] imageProjection = new String[] {
      MediaStore.Images.Media._ID,
      MediaStore.Images.Media.DISPLAY_NAME,
      MediaStore.Images.Media.DATA,
      MediaStore.Images.Media.MIME_TYPE,
      MediaStore.Images.Media.DATE_TAKEN,
      MediaStore.Images.Media.DATE_MODIFIED,
      MediaStore.Images.Media.WIDTH,
      MediaStore.Images.Media.HEIGHT,
      MediaStore.Images.Media.ORIENTATION,
  };

  /**
   * Compared with images, this adds DURATION, which queryMedia reads only when the type is VIDEO.
   */
  private static final String[] videoProjection = new String[] {
      MediaStore.Video.Media._ID,
      MediaStore.Video.Media.DISPLAY_NAME,
      MediaStore.Video.Media.DATA,
      MediaStore.Video.Media.MIME_TYPE,
      MediaStore.Video.Media.DATE_TAKEN,
      MediaStore.Video.Media.DATE_MODIFIED,
      MediaStore.Video.Media.WIDTH,
      MediaStore.Video.Media.HEIGHT,
      MediaStore.Video.Media.DURATION,
      // Videos are queried without an orientation column, so a constant 0 is selected under that name.
      "0 AS " + MediaStore.Images.ImageColumns.ORIENTATION
  };

  /**
   * With both flags false, loadAllMedia returns an empty list and no observer is registered.
   */
  private final boolean includeImages;
  private final boolean includeVideos;
  /**
   * A null cache makes onStartLoading force a fresh load.
   */
  private List<MediaStoreData> cachedItems;
  /**
   * Becomes true only once at least one URI is registered, and guards against registering the same
   * observer twice.
   */
  private boolean observing = false;
  /**
   * One observer serves both URIs; on a change the Loader reloads if started, or else sets the
   * flag that takeContentChanged reads on the next start.
   */
  private final Loader<List<MediaStoreData>>.ForceLoadContentObserver observer = new ForceLoadContentObserver();

  public MediaLoader(Context context, boolean includeImages, boolean includeVideos) {
    super(context);
    this.includeImages = includeImages;
    this.includeVideos = includeVideos;
  }

  private void startObserving() {
    if (observing) {
      return;
    }

    ContentResolver cr = getContext().getContentResolver();
    if (includeImages) {
      cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
      observing = true;
    }
    if (includeVideos) {
      cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, observer);
      observing = true;
    }
  }

  private void stopObserving() {
    if (!observing) {
      return;
    }
    observing = false;
    // Both URIs share the same observer object, so one unregister call removes it from each.
    getContext().getContentResolver().unregisterContentObserver(observer);
  }

  private List<MediaStoreData> queryMedia(Uri contentUri, String[] projection, String sort,
      String idColumn, String nameColumn, String dataColumn, String mimeTypeColumn,
      String dateTakenColumn, String dateModifiedColumn, String widthColumn, String heightColumn,
      String durationColumn, String orientationColumn, MediaType type) {
    List<MediaStoreData> items = new ArrayList<>();
    // No selection, so every row is returned, sorted by the given column, e.g. "datetaken DESC". A
    // null cursor yields an empty list.
    Cursor cursor = getContext().getContentResolver().query(contentUri, projection, null, null, sort + " DESC");

    if (cursor != null) {
      try {
        // getColumnIndexOrThrow throws IllegalArgumentException when a name is missing from the
        // projection, so each column name passed in must also appear there.
        int idColumnIndex = cursor.getColumnIndexOrThrow(idColumn);
        int nameColumnIndex = cursor.getColumnIndexOrThrow(nameColumn);
        int dataColumnIndex = cursor.getColumnIndexOrThrow(dataColumn);
        int mimeTypeColumnIndex = cursor.getColumnIndex(mimeTypeColumn);
        int dateTakenColumnIndex = cursor.getColumnIndexOrThrow(dateTakenColumn);
        int dateModifiedColumnIndex = cursor.getColumnIndexOrThrow(dateModifiedColumn);
        int widthColumnIndex = cursor.getColumnIndexOrThrow(widthColumn);
        int heightColumnIndex = cursor.getColumnIndexOrThrow(heightColumn);
        int orientationColumnIndex = cursor.getColumnIndexOrThrow(orientationColumn);

        // Images pass a null duration column, so it is looked up only for videos and -1 marks it
        // as unused.
        int durationColumnIndex = -1;
        if (type == MediaType.VIDEO) {
          durationColumnIndex = cursor.getColumnIndexOrThrow(durationColumn);
        }

        while (cursor.moveToNext()) {
          long rowId = cursor.getLong(idColumnIndex);
          String name = cursor.getString(nameColumnIndex);
          String path = cursor.getString(dataColumnIndex);
          String mimeType = cursor.getString(mimeTypeColumnIndex);
          long dateTaken = cursor.getLong(dateTakenColumnIndex);
          long dateModified = cursor.getLong(dateModifiedColumnIndex);
          int width = cursor.getInt(widthColumnIndex);
          int height = cursor.getInt(heightColumnIndex);
          int orientation = cursor.getInt(orientationColumnIndex);
          long duration = type == MediaType.VIDEO ? cursor.getLong(durationColumnIndex) : 0;

          Uri uri = Uri.withAppendedPath(contentUri, Long.toString(rowId));


          MediaStoreData data =
              new MediaStoreData(rowId, name, uri, path, mimeType, type, dateTaken, dateModified, width, height,
                  duration, orientation);

          items.add(data);

        }
      } finally {
        // The finally block closes the cursor even when a column lookup throws.
        cursor.close();
      }
    }

    return items;
  }

  private List<MediaStoreData> queryImages() {
    return queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
        MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
        null, MediaStore.Images.Media.ORIENTATION, MediaType.IMAGE);
  }

  private List<MediaStoreData> queryVideos() {
    // The Images ORIENTATION name is passed to match the alias that videoProjection selects.
    return queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, MediaStore.Video.Media.DATE_TAKEN,
        MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION,
        MediaStore.Images.Media.ORIENTATION, MediaType.VIDEO);
  }

  /**
   * Results go on to super.deliverResult only when isReset() is false and isStarted() is true;
   * otherwise they are dropped.
   */
  public void setResults(List<MediaStoreData> newItems) {
    if (!isReset() && isStarted()) {
      super.deliverResult(newItems);
    }
  }

  /**
   * Routes every deliverResult call through the same check as setResults.
   */
  @Override public void deliverResult(List<MediaStoreData> newItems) {
    setResults(newItems);
  }

  @Override public List<MediaStoreData> loadInBackground() {
    return loadAllMedia();
  }

  /**
   * Each query is already sorted, but the merged list is sorted again so images and videos
   * interleave. For dateTaken 300 (image), 200 (video) and 100 (image), the order is 300, 200,
   * 100. Comparing o2 to o1 gives descending order, and Long.compareTo avoids the overflow a
   * subtraction could cause.
   */
  public List<MediaStoreData> loadAllMedia() {
    List<MediaStoreData> items = new ArrayList<>();
    if (includeImages) {
      items.addAll(queryImages());
    }
    if (includeVideos) {
      items.addAll(queryVideos());
    }
    Collections.sort(items, new Comparator<MediaStoreData>() {
      @Override public int compare(MediaStoreData o1, MediaStoreData o2) {
        return Long.valueOf(o2.dateTaken).compareTo(o1.dateTaken);
      }
    });

    return items;
  }

  /**
   * A cached list is delivered first; forceLoad() runs when takeContentChanged() is true or nothing
   * is cached. Observing starts afterwards and repeat calls are harmless.
   */
  @Override protected void onStartLoading() {
    if (cachedItems != null) {
      setResults(cachedItems);
    }

    // takeContentChanged also clears the flag, so a single change forces only one reload.
    if (takeContentChanged() || cachedItems == null) {
      forceLoad();
    }

    startObserving();
  }

  @Override protected void onStopLoading() {
    // Stopping cancels any running load but keeps the observer registered, so a change while
    // stopped sets the content-changed flag and the next start reloads.
    cancelLoad();
  }

  /**
   * Clears the cache and unregisters the observer, so the next onStartLoading() queries again and
   * re-registers.
   */
  @Override protected void onReset() {
    super.onReset();

    // Any running load is cancelled before the cache is cleared.
    onStopLoading();

    cachedItems = null;

    stopObserving();
  }
}
