// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: the members this app
// calls, with the tag work handed to mp3agic.
package org.cmc.music.metadata;

/**
 * Tag values; null means "not set".
 */
public class MusicMetadata implements IMusicMetadata {
    String songTitle, artist, album, genre;

    /**
     * name only labels the set; it is not written to the file.
     */
    public MusicMetadata(String name) {
    }

    public String getSongTitle() { return songTitle; }

    public String getArtist() { return artist; }

    public String getAlbum() { return album; }

    public String getGenre() { return genre; }

    public void setSongTitle(String songTitle) { this.songTitle = songTitle; }

    public void setArtist(String artist) { this.artist = artist; }

    public void setAlbum(String album) { this.album = album; }

    public void setGenre(String genre) { this.genre = genre; }
}
