/*
 * Immutable value holding the fields of one MediaStore row, made Parcelable so instances can
 * travel in a Bundle or Intent. writeToParcel and the Parcel constructor must read and write the
 * same fields, with the same types and in the same order, so a new field needs changes to both,
 * and to toString. The media type is stored as its enum ordinal, with -1 standing for null.
 */
package com.aldebex.app.data.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaStoreData implements Parcelable {

  /**
   * Parcelable requires this static CREATOR; it rebuilds each instance through the Parcel
   * constructor.
   */
  public static final Creator<MediaStoreData> CREATOR = new Creator<MediaStoreData>() {
    @Override
    public MediaStoreData createFromParcel(Parcel in) {
      return new MediaStoreData(in);
    }

    @Override
    public MediaStoreData[] newArray(int size) {
      return new MediaStoreData[size];
    }
  };

  public final long rowId;

  public final String name;

  public final Uri uri;

  public final String path;

  public final String mimeType;

  public final MediaType type;

  public final long dateTaken;

  public final long dateModified;

  public final int width;

  public final int height;

  /**
   * MediaLoader sets this to 0 for images.
   */
  public final long duration;

  /**
   * For videos, MediaLoader always sets 0, because the video query selects a constant in place of
   * this column.
   */
  public final int orientation;

  public MediaStoreData(long rowId, String name, Uri uri, String path, String mimeType, MediaType type, long dateTaken,
      long dateModified, int width, int height, long duration, int orientation) {
    this.rowId = rowId;
    this.name = name;
    this.uri = uri;
    this.path = path;
    this.mimeType = mimeType;
    this.type = type;
    this.dateTaken = dateTaken;
    this.dateModified = dateModified;
    this.width = width;
    this.height = height;
    this.duration = duration;
    this.orientation = orientation;
  }

  protected MediaStoreData(Parcel in) {
    rowId = in.readLong();
    name = in.readString();
    // Uri's own class loader is passed so the parcelled Uri can be rebuilt.
    uri = in.readParcelable(Uri.class.getClassLoader());
    path = in.readString();
    mimeType = in.readString();
    int tmpType = in.readInt();
    // -1 becomes null, and any other value indexes values(), e.g. 1 gives IMAGE, so the result
    // depends on MediaType's declaration order.
    type = tmpType == -1 ? null : MediaType.values()[tmpType];
    dateTaken = in.readLong();
    dateModified = in.readLong();
    width = in.readInt();
    height = in.readInt();
    duration = in.readLong();
    orientation = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "MediaStoreData{" +
        "rowId=" + rowId +
        ", name='" + name + '\'' +
        ", uri=" + uri +
        ", path='" + path + '\'' +
        ", mimeType='" + mimeType + '\'' +
        ", type=" + type +
        ", dateTaken=" + dateTaken +
        ", dateModified=" + dateModified +
        ", width=" + width +
        ", height=" + height +
        ", duration=" + duration +
        ", orientation=" + orientation +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(rowId);
    dest.writeString(name);
    dest.writeParcelable(uri, flags);
    dest.writeString(path);
    dest.writeString(mimeType);
    dest.writeInt(type == null ? -1 : type.ordinal());
    dest.writeLong(dateTaken);
    dest.writeLong(dateModified);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeLong(duration);
    dest.writeInt(orientation);
  }
}
