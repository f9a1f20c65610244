// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: the members this app
// calls, with the tag work handed to mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {
    /**
     * The file's tags, or null when it holds no MPEG audio frames.
     */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (InvalidDataException | UnsupportedTagException e) {
            return null;
        }
        MusicMetadata meta = new MusicMetadata(file.getName());
        ID3v1 v1 = mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
        ID3v2 v2 = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : null;
        if (v1 != null) {
            meta.setSongTitle(v1.getTitle());
            meta.setArtist(v1.getArtist());
            meta.setAlbum(v1.getAlbum());
            meta.setGenre(v1.getGenreDescription());
        }
        if (v2 != null) {
            meta.setSongTitle(either(v2.getTitle(), meta.getSongTitle()));
            meta.setArtist(either(v2.getArtist(), meta.getArtist()));
            meta.setAlbum(either(v2.getAlbum(), meta.getAlbum()));
            meta.setGenre(either(v2.getGenreDescription(), meta.getGenre()));
        }
        return new MusicMetadataSet(meta);
    }

    private static String either(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Writes the set values of meta into the file's ID3v2.4 tag, keeping the audio and the other
     * values. The ID3v2.4 genre is free text, so any genre name is kept as it is.
     */
    public void update(File file, MusicMetadataSet set, MusicMetadata meta) throws IOException, ID3WriteException {
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v2 tag = mp3.getId3v2Tag() instanceof ID3v24Tag ? mp3.getId3v2Tag() : new ID3v24Tag();
            if (meta.getSongTitle() != null) tag.setTitle(meta.getSongTitle());
            if (meta.getArtist() != null) tag.setArtist(meta.getArtist());
            if (meta.getAlbum() != null) tag.setAlbum(meta.getAlbum());
            if (meta.getGenre() != null) tag.setGenreDescription(meta.getGenre());
            mp3.setId3v2Tag(tag);
            // mp3agic cannot save over the file it reads, so it writes a copy that replaces it.
            File tmp = new File(file.getPath() + ".tmp");
            mp3.save(tmp.getPath());
            if (!file.delete() || !tmp.renameTo(file)) {
                throw new IOException("cannot replace " + file);
            }
        } catch (InvalidDataException | UnsupportedTagException | NotSupportedException e) {
            throw new ID3WriteException(e.getMessage(), e);
        }
    }
}
