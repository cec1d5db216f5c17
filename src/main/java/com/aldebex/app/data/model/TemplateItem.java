/*
 * Parcelable menu entry holding an icon resource id, a display name, a numeric id and a mutable
 * checked flag. The constructor leaves checked false. The flag survives parceling because
 * writeToParcel and the Parcel constructor handle the same four values in the same order.
 */
package com.aldebex.app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateItem implements Parcelable {
    public final int icon;
    public final String name;
    public final int id;
    private boolean checked;

    public TemplateItem(int icon, String name, int id) {
        this.icon = icon;
        this.name = name;
        this.id = id;
    }


    /**
     * Reads in exactly the order writeToParcel writes: int, String, int, byte. Reordering either
     * side shifts every later value.
     */
    protected TemplateItem(Parcel in) {
        icon = in.readInt();
        name = in.readString();
        id = in.readInt();
        checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(name);
        dest.writeInt(id);
        // Parcel has no boolean writer here, so checked is stored as one byte, 1 or 0, and read
        // back as non-zero.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Creator<TemplateItem> CREATOR = new Creator<TemplateItem>() {
        @Override
        public TemplateItem createFromParcel(Parcel in) {
            return new TemplateItem(in);
        }

        @Override
        public TemplateItem[] newArray(int size) {
            return new TemplateItem[size];
        }
    };

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
