// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: the members this app
// calls, with the tag work handed to mp3agic.
package org.cmc.music.metadata;

/**
 * The tags read from one file: ID3v2 values, with ID3v1 filling what ID3v2 lacks.
 */
public class MusicMetadataSet {
    final MusicMetadata simplified;

    public MusicMetadataSet(MusicMetadata simplified) {
        this.simplified = simplified;
    }

    public IMusicMetadata getSimplified() {
        return simplified;
    }
}
