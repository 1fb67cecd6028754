/*
 * Parcelable carrier for a hotspot's SSID, password and icon, so it can be passed between Android
 * components. Bitmaps are compressed to PNG on the way in, and only the bytes are stored. The
 * parcel constructor must read fields in the order writeToParcel writes them: SSID, password, then
 * icon bytes.
 */
package com.cyvotor.easyshare.ui.entry;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class HotpotInfo implements Parcelable {

    private String ssid;
    private String password;
    private byte[] icon;

    public HotpotInfo() {
    }

    public HotpotInfo(String ssid, String password, Bitmap bitmap) {
        this.ssid = ssid;
        this.password = password;
        // A null bitmap leaves icon null, and writeByteArray and createByteArray carry that null
        // through a parcel.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 doesn't change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            icon = baos.toByteArray();
        }
    }

    protected HotpotInfo(Parcel in) {
        ssid = in.readString();
        password = in.readString();
        icon = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeByteArray(icon);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<HotpotInfo> CREATOR = new Creator<HotpotInfo>() {
        @Override
        public HotpotInfo createFromParcel(Parcel in) {
            return new HotpotInfo(in);
        }

        @Override
        public HotpotInfo[] newArray(int size) {
            return new HotpotInfo[size];
        }
    };

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(Bitmap bitmap) {
        // Replaces the stored bytes with a fresh PNG encoding of the given bitmap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        icon = baos.toByteArray();
    }
}
