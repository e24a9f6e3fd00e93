/*
 * Immutable description of one media file: name, path, a preformatted duration string and the
 * duration in milliseconds. writeToParcel writes the four fields in the order name, path,
 * duration, durationV, and the Parcel constructor must read them back in that same order.
 */
package com.music.editor.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.editor.diy.util.TimeFormatter;

/**
 * One audio, video or image file from the media store or the app directory. Passed between
 * screens as an intent extra.
 */
public class MediaModel implements Parcelable {
    private final String name;
    private final String path;
    /**
     * durationV as TimeFormatter.formatTime text; "00:00:00" for images.
     */
    private final String duration;
    /**
     * Length in milliseconds; 0 when unknown.
     */
    private final long durationV;

    public MediaModel(String name, String path, long durationV) {
        this.name = name;
        this.path = path;
        this.durationV = durationV;
        // formatTime takes an int, so durationV is narrowed here before formatting.
        this.duration = TimeFormatter.formatTime((int) durationV);
    }

    protected MediaModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        // The duration text is read back as it was written, not recomputed from durationV.
        duration = in.readString();
        durationV = in.readLong();
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public long getDurationV() {
        return durationV;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeLong(durationV);
    }
}
