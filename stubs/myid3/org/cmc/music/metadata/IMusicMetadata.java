// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: the members this app
// calls, with the tag work handed to mp3agic.
package org.cmc.music.metadata;

public interface IMusicMetadata {
    String getSongTitle();

    String getArtist();

    String getGenre();
}
