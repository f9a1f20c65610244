// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: the members this app
// calls, with the tag work handed to mp3agic.
package org.cmc.music.common;

public class ID3WriteException extends Exception {
    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
