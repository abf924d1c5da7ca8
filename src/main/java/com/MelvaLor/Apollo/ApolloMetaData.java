package com.MelvaLor.Apollo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of the media a player has opened. {@link #isValid} is false until the media is
 * prepared.
 */
public class ApolloMetaData {
    public boolean isValid;
    public final List<TrackInfo> trackList = new ArrayList<>();

    public static class TrackInfo {
        /** Stream index, the number a track is selected by. */
        public int index;
        /** 1 video, 2 audio, 3 subtitle. */
        public int type;
        public int subType;
        public String language;
        public String title;
        public String detectedLanguage;
        public String resourceID;
        /** Whether the track was added from outside the media, e.g. an external subtitle. */
        public boolean isPlugin;

        @Override
        public String toString() {
            return "TrackInfo{index=" + index + ", type=" + type + ", subType=" + subType
                    + ", language=" + language + ", title=" + title + ", isPlugin=" + isPlugin + "}";
        }
    }

    @Override
    public String toString() {
        return "ApolloMetaData{isValid=" + isValid + ", tracks=" + trackList + "}";
    }
}
