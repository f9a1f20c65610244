/*
 * Keeps one shared, lazily created list of songs for the downloads screen. addSong puts a new song
 * at the front and starts its download. getDownloadedData fills the list from the .mp3 files
 * already in the app's folder on external storage, reading each file's ID3 tags through
 * getSongInfo.
 */
package Classes;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenvilio.mp3.ActivityMain;
import com.fenvilio.mp3.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class DownloadedClassAdapter {
    public static List<Song> list;

    public static void init(){
        list=new ArrayList<>();
    }
    /**
     * Index 0 keeps the newest download on top, and a null song is ignored. Any exception from the
     * list refresh is swallowed, so the download still starts.
     */
    public static void addSong(Song sn, Activity ctx){
 if(sn!=null){
     getList().add(0,sn);
     try {

         ActivityMain.downloadedFragment.main.NotifyItemsChanged();
     }catch (Exception ex){}
     sn.startDownload(ctx);
 }
    }
    /**
     * Creates the list on first use, so callers that never ran init still get an empty list rather
     * than null.
     */
    public static List<Song> getList() {
        if(list==null){
            list=new ArrayList<>();
        }
        return list;
    }
    public static void getDownloadedData(Context ctx){
       String folder=Environment.getExternalStorageDirectory()+"/"+ctx.getString(R.string.app_name);
        File dir =new File(folder);

        File[] filelist = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".mp3");
            }
        });
        // the folder may not exist yet
        if(filelist==null){
            return;
        }
        // Each readable file is appended after the songs already in the list. getSongInfo stores
        // the file path in stream, so it is copied to path, which delete relies on.
        for(File f:filelist){
          Song s=  getSongInfo(ctx,f);
            if(s!=null){
                s.path=s.stream;
               getList().add(s);
                s.downloaded=true;
            }
        }
    }
    public static Song getSongInfo(Context ctx,File src){
        MusicMetadataSet src_set = null;
        try {
            src_set = new MyID3().read(src);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (src_set == null) {
            Log.i("NULL", "NULL");
            return null;
        }
        try {

            IMusicMetadata metadata = src_set.getSimplified();
            String artist = metadata.getArtist();
            String title = metadata.getSongTitle();
            if(title==null||title.equals("")){
                // A missing or empty title falls back to the file name without its extension,
                // matched without regard to case: track.MP3 becomes track.
                title=src.getName().replaceAll("(?i)\\.mp3$","");
            }
            String genre = metadata.getGenre();

            return new Song(title, "", "", genre, "", "", "", artist, "", "", src.getPath(), "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
