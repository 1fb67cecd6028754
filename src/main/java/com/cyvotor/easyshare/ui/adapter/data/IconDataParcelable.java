/*
 * Carries an icon description across a Parcel: either a fixed drawable value or a name plus a
 * position, with type telling which form it is. writeToParcel and the Parcel constructor handle
 * the five fields in the same order, and enabled travels as 1 or 0.
 */
package com.cyvotor.easyshare.ui.adapter.data;

import android.os.Parcel;
import android.os.Parcelable;

public class IconDataParcelable implements Parcelable {
    public final int type;
    public final String name;
    public final int value;
    public final int position;
    private boolean enabled = false;
    public static final Parcelable.Creator<IconDataParcelable> CREATOR = new Parcelable.Creator<IconDataParcelable>() {
        @Override
        public IconDataParcelable createFromParcel(Parcel in) {
            return new IconDataParcelable(in);
        }

        @Override
        public IconDataParcelable[] newArray(int size) {
            return new IconDataParcelable[size];
        }
    };

    public IconDataParcelable(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.value = in.readInt();
        this.position = in.readInt();
        this.enabled = in.readInt() == 1 ? true : false;
    }

    public IconDataParcelable(int type, int value) {
        // Rejects type 1, so a value-style icon can't claim the named form. The fields this form
        // doesn't use get -1 and null.
        if (type == 1) throw new IllegalArgumentException();
        this.type = type;
        this.value = value;
        this.position = -1;
        this.name = null;
    }

    public IconDataParcelable(int type, String url, int position) {
        // Rejects type 0, the value-style type; value is set to -1 here.
        if (type == 0) throw new IllegalArgumentException();
        this.type = type;
        this.name = url;
        this.position = position;
        this.value = -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field by field, or every later field is
        // read into the wrong slot.
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeInt(value);
        dest.writeInt(position);
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
