/*
 * Holds one server probe result and can be passed between processes as a Parcelable.
 * mapToProbeInfo builds an instance from a string map by matching map keys to declared field names
 * through reflection. writeToParcel and the Parcel constructor handle the fields in the same order
 * (result, status, isExpired, isCache, extendStat), and the two must stay in step or values shift
 * into the wrong fields.
 */
package com.MelvaLor.Apollo.probe;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ProbeInfo implements Parcelable {
    public int status;
    public boolean isCache;
    public boolean isExpired;
    public String extendStat;
    public String result;

    public ProbeInfo() {}

    public ProbeInfo(String result,
                     int status,
                     boolean isExpired,
                     boolean isCache,
                     String extendStat) {
        this.result = result;
        this.status = status;
        this.isExpired = isExpired;
        this.isCache = isCache;
        this.extendStat = extendStat;
    }

    public ProbeInfo(Parcel in) {
        result = in.readString();
        status = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isExpired = in.readByte() != 0;
        isCache = in.readByte() != 0;
        extendStat = in.readString();
    }

    public static final Creator<ProbeInfo> CREATOR = new Creator<ProbeInfo>() {
        @Override
        public ProbeInfo createFromParcel(Parcel in) {
            return new ProbeInfo(in);
        }

        @Override
        public ProbeInfo[] newArray(int size) {
            return new ProbeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeInt(status);
        dest.writeByte((byte) (isExpired ? 1 : 0));
        dest.writeByte((byte) (isCache ? 1 : 0));
        dest.writeString(extendStat);
    }

    /**
     * Map keys with no matching field are ignored, and fields without a key keep their defaults.
     * For example, {"status":"3","isCache":"yes"} sets status to 3 and isCache to false, because
     * only "true" (in any case) parses as true.
     */
    public static ProbeInfo mapToProbeInfo(HashMap<String, String> map) {
        ProbeInfo realProbeData = new ProbeInfo();

        Class clazz = ProbeInfo.class;
        // getDeclaredFields also returns the static CREATOR field. Its type matches no branch
        // below, so it is never assigned.
        for (Field field : clazz.getDeclaredFields()) {
            String fieldName = field.getName();
            if (map.containsKey(fieldName)) {
                try {
                    Class fieldClazz = field.getType();
                    field.setAccessible(true);

                    if (fieldClazz == String.class) {
                        field.set(realProbeData, map.get(fieldName));
                    } else if (fieldClazz == int.class) {
                        // A non-numeric or null value throws NumberFormatException. It is printed,
                        // and the field stays 0 while the remaining fields are still filled.
                        field.set(realProbeData, Integer.parseInt(map.get(fieldName)));
                    } else if (fieldClazz == boolean.class) {
                        field.set(realProbeData, Boolean.parseBoolean(map.get(fieldName)));
                    } else if (fieldClazz == float.class) {
                        field.set(realProbeData, Float.parseFloat(map.get(fieldName)));
                    }
                } catch (IllegalAccessException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return realProbeData;
    }
}
