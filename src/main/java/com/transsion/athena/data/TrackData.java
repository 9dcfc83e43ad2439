/*
 * Holds an event's parameters in a mutable HashMap and carries them across Android Parcels, so
 * writeToParcel and the Parcel constructor must stay symmetric.
 */
package com.transsion.athena.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/** An event's parameters; it travels in track_event broadcasts. */
public class TrackData implements Parcelable {
    private final HashMap<String, Object> params;

    public TrackData() {
        params = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    protected TrackData(Parcel in) {
        // Reads back the map that writeToParcel wrote, loading its values with this class's class
        // loader.
        params = in.readHashMap(TrackData.class.getClassLoader());
    }

    /**
     * Returns the live map, so callers add parameters by putting into it directly.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackData> CREATOR = new Creator<TrackData>() {
        @Override
        public TrackData createFromParcel(Parcel in) {
            return new TrackData(in);
        }

        @Override
        public TrackData[] newArray(int size) {
            return new TrackData[size];
        }
    };
}
