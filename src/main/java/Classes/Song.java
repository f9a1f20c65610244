/*
 * Models one track, whether from parsed JSON or from a file on the device, and drives its download
 * to external storage. startDownload checks the app folder, sets the flags and calls
 * startDownloadProcess, which streams the file with Ion. Progress, completion and failure then
 * flow back through setProgress, setDownloadFinished and onDownloadFaild, and each raises a named
 * event on eventObj that screens listen to. After a successful transfer the ID3 tags are rewritten
 * and the media scanner is told about the file. delete removes the file or cancels the transfer,
 * and keeps the shared downloads list and its screen in step.
 */
package Classes;

import Events.MyEventObj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.fenvilio.mp3.ActivityMain;
import com.fenvilio.mp3.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;
import org.json.JSONObject;

public class Song {
    /**
     * Set by onDownloadFaild, including after a cancel, and cleared when a download starts or
     * resumes; while it is true, no progress events are raised.
     */
    public boolean downloadFaild;
    Activity ctx;
    /**
     * Channel for the progressChanged, downloadStart, downloadFinished, downloadFaild and
     * downloadCanceled events raised in this class.
     */
    public MyEventObj eventObj=new MyEventObj();
    public String title;
    public String uri;
    public String id;
    public String genre;
    public  String duration;
    public  String size;
    public  String img;
    public  String artist;
    public  String description;
    public  String date;
    public  String stream;
    public  String artist_image;
    public static Song Playing=null;
    public  int progress = 0;
    public String path ;
    public boolean isPhoneSong = false;
    public Bitmap thumb;
    public boolean downloading=false;
    public boolean downloaded=false;
    /**
     * True from startDownload until delete. Unlike downloading, it stays set after a pause or a
     * failure, which lets delete cancel and drop an unfinished entry.
     */
    public boolean EntredDownloadProcess=false;
    /**
     * Handle of the running Ion request, kept so that pause and delete can cancel it.
     */
    Future<File> downloadingProcessObj;
    /**
     * Held in a field so the scanner callbacks can reach the connection they belong to.
     */
    MediaScannerConnection scanner;
    public Song(String title, String uri, String id, String genre, String duration, String size, String img, String artist, String description, String date, String stream,String artist_image) {
        this.title = title;
        this.uri = uri;
        this.id = id;
        this.artist_image = artist_image;
        this.genre = genre;
        this.duration = duration;
        this.size = size;
        this.img = img;
        this.artist = artist;
        this.description = description;
        this.date = date;
        this.stream = stream;

    }

    /**
     * Returns true when the file was deleted or an unfinished entry was dropped. When the removed
     * entry was at index 0, the whole list is refreshed; otherwise only the removed row is. A song
     * not found in the list also triggers a full refresh. If the file cannot be deleted, the list
     * is left as it is and false is returned.
     */
    public boolean delete(){
        File file;
       boolean ret_val=false;
        if (downloaded) {

            file = new File(path);
           ret_val= file.delete();
            if (ret_val) {
                try {
                    int ind = DownloadedClassAdapter.list.indexOf(this);
                    if (ind != -1) {
                        DownloadedClassAdapter.list.remove(this);
                        if(ind==0){

                            ActivityMain.downloadedFragment.main.NotifyItemsChanged();
                        }else {
                           ActivityMain.downloadedFragment.main.NotifyItemRemoval(ind);
                        }
                    } else {
                       ActivityMain.downloadedFragment.main.NotifyItemsChanged();
                    }
                }catch (Exception ex){
                    Log.e("exception delete",""+ex.getMessage());
                }
            }
            EntredDownloadProcess=false;

        } else {
            if(EntredDownloadProcess) {
                // A running transfer stops, so no file is written for a dropped entry.
                if(downloadingProcessObj!=null)downloadingProcessObj.cancel();
                try {
                    int ind = DownloadedClassAdapter.list.indexOf(this);
                    if (ind != -1) {
                        DownloadedClassAdapter.list.remove(this);
                        if(ind==0){

                            ActivityMain.downloadedFragment.main.NotifyItemsChanged();
                        }else {
                            ActivityMain.downloadedFragment.main.NotifyItemRemoval(ind);
                        }
                    } else {
                        ActivityMain.downloadedFragment.main.NotifyItemsChanged();
                    }

                    EntredDownloadProcess=false;
                    return true;
                }catch (Exception ex){
                    Log.e("exception delete",""+ex.getMessage());
                }

            }
        }
        return ret_val;
    }

    public void setProgress(int progre) {
        if(!downloadFaild) {
            eventObj.myCallback(progre,"progressChanged");
        }
        this.progress = progre;
    }
    public void setDownloadFinished(){
        downloading=false;downloaded=true;
        eventObj.myCallback(this,"downloadFinished");
    }
    /**
     * Clears path and both state flags, so listeners redraw the song as not downloaded.
     */
    public void onDownloadFaild(String msg){
        downloadFaild=true;
        downloading=false;
        downloaded=false;
        path="";
        eventObj.myCallback(this,"downloadFaild");
    }
    /**
     * Stops with a toast if the app folder cannot be created. The activity is kept because the
     * progress and completion callbacks post back through its runOnUiThread.
     */
    public void startDownload( Activity ctx){
        if(!createFolderIfNotExist(ctx)){
            Toast.makeText(ctx, "Write Permission was not granted to the app!", Toast.LENGTH_LONG).show();
            return;
        }
        this.ctx=ctx;
        downloading=true;EntredDownloadProcess=true;
        downloaded=false;
        downloadFaild=false;
        eventObj.myCallback(this,"downloadStart");
        startDownloadProcess();
    }

    /**
     * Compares canonical paths, so a title containing ../ or other segments that lead out of the
     * folder fails. The folder itself fails too, because no trailing separator follows it. Any
     * IOException counts as outside.
     */
    private boolean isInsideAppFolder(File file){
        try {
            String base = new File(Environment.getExternalStorageDirectory() + "/" + ctx.getString(R.string.app_name)).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * mkdir creates only the last folder level. The method returns true when the folder already
     * exists.
     */
    public boolean  createFolderIfNotExist(Context ctx){

        boolean isCreated = true;
        File folder=new File(Environment.getExternalStorageDirectory()+"/"+ctx.getString(R.string.app_name));
        if(!folder.exists()){
            isCreated=folder.mkdir();
        }
        return isCreated;
    }

    public void pauseDownloading(){
        // Cancels only a running transfer; the cancel reports a failure, which clears downloading.
        if(downloadingProcessObj!=null&&downloading) {
            downloadingProcessObj.cancel();
            eventObj.myCallback(this,"downloadCanceled");
        }
    }


    /**
     * Issues a new request through startDownloadProcess; ctx must already be set by startDownload.
     * The cancel of a pause reported a failure, so the flags are set back to downloading.
     */
    public void resumeDownloading(){
        downloading=true;downloadFaild=false;
        startDownloadProcess();
    }
    /**
     * Builds the target path from the title and fails it through onDownloadFaild when it resolves
     * outside the app folder. The request then writes straight to that file. Its callback reports
     * a failure directly; on success it rewrites the tags and then marks the song finished on the
     * UI thread.
     */
    void startDownloadProcess(){
        Log.e("download process","will start now");
          path = Environment.getExternalStorageDirectory() + "/" + ctx.getString(R.string.app_name) + "/" +  title + ".mp3";
          if(!isInsideAppFolder(new File(path))){
              Log.e("download exception","invalid file name for "+title);
              Song.this.onDownloadFaild("Invalid file name");
              return;
          }

      downloadingProcessObj= Ion.with(ctx)
                .load(stream)
              .progress(new ProgressCallback() {
                  @Override
                  public void onProgress(long dnld, long total) {
                      // Percent of the bytes received, so 512 of 2048 gives 25. The listener
                      // update is posted to the UI thread.
                      Song.this.progress=(int)((double) dnld / (double) total *100);
                      Log.e("download progress",""+progress);
                      Song.this.ctx.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            Song.this.setProgress(Song.this.progress);
                          }
                      });

                  }
              })
                .write(new File(path))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        if (e != null) {
                            Log.e("download exception","exception 255 : "+e.getMessage());
                            Song.this.onDownloadFaild(e.getMessage());
                        }else {
                            updateDownloadedSong();
                            Log.e("download complete","complete for "+title+" path "+file.getPath());
                            Song.this.ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                Song.this.setDownloadFinished();
                                }
                            });


                        }
                    }
                });

    }

    /**
     * Returns null if building the song throws; the exception is only logged.
     */
    public static Song parseSong(JSONObject data){
        Song sn=null;
        try {

            String  title = MyJsonParser.getString(data,"title") ;
            String uri =MyJsonParser.getString(data,"uri");
            String id = MyJsonParser.getString(data,"id");
            String genre = MyJsonParser.getString(data,"genre");
            String duration = MyJsonParser.getString(data,"duration");
            String size =MyJsonParser.getString(data,"size");
            String img = MyJsonParser.getString(data,"img");
            String artist = MyJsonParser.getString(data,"artist");
            String description =MyJsonParser.getString(data,"description");
            String date = MyJsonParser.getString(data,"date");
            String stream = MyJsonParser.getString(data,"stream");
            String artist_image = MyJsonParser.getString(data,"artist_image");
             sn = new Song(title, uri, id, genre, duration, size, img, artist, description, date, stream,artist_image);

        }catch (Exception ex){
            Log.e("Song","Exception parse song :"+ex.getMessage());
        }
        return sn;
    }
    /**
     * Recomputes the same path as startDownloadProcess and repeats the folder check before
     * writing. Tags are written only when the file could be read. The media scan follows only a
     * successful update.
     */
    void updateDownloadedSong(){
        String path = Environment.getExternalStorageDirectory() + "/" + ctx.getString(R.string.app_name)  + "/" + title + ".mp3";

        File src = new File(path);
        if(!isInsideAppFolder(src)){
            return;
        }

        MusicMetadataSet src_set = null;
        try {
            src_set = new MyID3().read(src);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (src_set == null) {
            Log.i("NULL", "NULL");
        } else {


            // The new tags take the title, artist and genre from this song, and the genre also
            // fills the album field.
            MusicMetadata meta = new MusicMetadata(title);
            meta.setAlbum(genre);
            meta.setGenre(genre);
            meta.setSongTitle(title);
            meta.setArtist(artist);
            try {
                new MyID3().update(src, src_set, meta);
                refrechSongInMediaStore( path);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (ID3WriteException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * connect is asynchronous: the scan starts once the service connects, and the connection is
     * closed and dropped when the scan completes.
     */
    void refrechSongInMediaStore(String path){

        scanner=new MediaScannerConnection(ctx.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scanner.disconnect();
                scanner = null;

            }

            @Override
            public void onMediaScannerConnected() {
                scanner.scanFile(path, "audio/*");
            }
        });
        scanner.connect();
    }





}
