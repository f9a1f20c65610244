/*
 * Shows a list of songs as download rows, each with title, artist, cover, a progress bar, a status
 * text and an action button, followed by one extra "add more" row. Positions map either to a song
 * or to that extra row, and MyViewHolder holds the views for both layouts. On each bind the
 * adapter subscribes the holder to the song's events (progressChanged, downloadStart,
 * downloadFinished, downloadCanceled, downloadFaild), so the row changes as the download runs. It
 * also sets the row from the song's current flags, so a row bound mid-download starts in the right
 * state. Taps play the song, open the options screen, or pause or restart the download.
 */
package Adapters;

import Classes.ImageUtils;
import Classes.Song;

import Events.Event;

import Interfaces.EventHandler;

import Listner_you.Listner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenvilio.mp3.ActivityMain;
import com.fenvilio.mp3.ActivityOptions;
import com.fenvilio.mp3.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadedRecyclerAdpter extends RecyclerView.Adapter<DownloadedRecyclerAdpter.MyViewHolder> {

    /**
     * Songs shown in order: adapter position i is list.get(i) for each i below list.size(). The
     * reference passed to the constructor is kept and read on every count and bind.
     */
    private List<Song> list;


    /**
     * Holds the views of one row. For the "add more" layout only parent is set and title is null,
     * and the other view fields stay null, so song binding must never reach such a holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, artsTitle, duration,progressTxt;
        public ImageView dotes3, cover, bg,actionBtn;
        public RelativeLayout infoHolder;
        public TextView cover_holder;
        public View parent;
        public ProgressBar progressBar;
        public ImageView playIcon;
        public Bitmap bluredImg;
        /** The song bound last and the listeners this holder put on it. */
        public Song song;
        public List<Listner> listners = new ArrayList<>();

        public MyViewHolder(View view) {
            super(view);
            this.parent=view;
            title = (TextView) view.findViewById(R.id.title);
            // the "add more" layout has no song views
if(title==null)
    return;
            // The status text starts at "0%" and the bar at 0 of 100 until a bind or a progress
            // event sets the real value.
            progressTxt = (TextView) view.findViewById(R.id.progress_textt);
            progressTxt.setText("0%");

            artsTitle = (TextView) view.findViewById(R.id.artist);
            bg=(ImageView)view.findViewById(R.id.bg);
            // The background image starts fully transparent.
            bg.setAlpha(0f);
            dotes3 = (ImageView)view.findViewById(R.id.dotes3);
            cover = (ImageView) view.findViewById(R.id.cover);
            actionBtn=(ImageView)view.findViewById(R.id.action_btn);
            progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
            // A max of 100 means s.progress is read as a percentage: a progress of 40 fills 40 of
            // 100 and the text shows "40%".
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // Tints the bar's progress drawable with #009283 using SRC_IN.
            progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#009283"), PorterDuff.Mode.SRC_IN);

        }
    }
    public DownloadedRecyclerAdpter(List<Song> songs) {
        this.list = songs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        Log.e("view type","/"+viewType);
        if (viewType == 1){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_more_layout, parent, false);}
        else{
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.downloaded_song_item, parent, false);}
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType=0;
        if (position >= list.size()){
           if (position!=0) viewType=1;
        }
        return viewType;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

Log.e("position",position+"/"+getItemCount());

          // The extra row only needs a tap that sends the user to the search input; it has none of
          // the song views, so binding stops here.
          if (position >=list.size()&&position!=0){
           holder.parent.setOnClickListener(new View.OnClickListener(){
                   @Override
                   public void onClick(View v) {
                       ActivityMain.main.selectSearchInput();
                   }
               }
           );
           return;
       }


        final Song s = list.get(position);
        // Listeners live on the song, not the holder. Clearing them first means only the holder
        // bound now gets this song's events, and repeated binds don't stack handlers; the song
        // this holder showed before stops updating it.
        if(s.eventObj!=null){
            s.eventObj.removeAllListners();
        }
        if(holder.song!=null){
            holder.song.eventObj.removeEventListner(holder.listners);
        }
        // Remembers the song and the returned listener handles so that the next bind of this
        // holder can remove them from this song.
        holder.song=s;
        holder.listners.clear();
        holder.listners.add(s.eventObj.addEventListner("progressChanged" , new EventHandler() {
            @Override
            public void callback(Event event) {
                // Reads s.progress when the event fires, so the bar shows the song's latest value
                // whatever the event itself carries.
                holder.progressBar.setProgress(s.progress );
                holder.progressTxt.setText(s.progress+"%");

            }
        }));
        holder.listners.add(s.eventObj.addEventListner("downloadFaild" , new EventHandler() {
            @Override
            public void callback(Event event) {
                holder.progressBar.setProgress(0 );
                holder.progressTxt.setText("faild");
                holder.actionBtn.setImageResource(R.drawable.ic_download_circle);

            }
        }));



        holder.listners.add(s.eventObj.addEventListner("downloadStart" , new EventHandler() {
            @Override
            public void callback(Event event) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressTxt.setText("Start..");
                holder.actionBtn.setImageResource(R.drawable.ic_pause_circle);

            }
        }));
        holder.listners.add(s.eventObj.addEventListner("downloadFinished" , new EventHandler() {
            @Override
            public void callback(Event event) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressTxt.setText("Downloaded");
                holder.actionBtn.setImageResource(R.drawable.ic_play_circle);

            }
        }));
        holder.listners.add(s.eventObj.addEventListner("downloadCanceled" , new EventHandler() {
            @Override
            public void callback(Event event) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressTxt.setText("Paused");
                holder.actionBtn.setImageResource(R.drawable.ic_download_circle);

            }
        }));


       // Flags are checked in this order, so downloaded wins over downloading, and downloading
       // over failed. When none is set, the row shows a download that has not started.
       if(s.downloaded) {
           holder.progressBar.setVisibility(View.INVISIBLE);
           holder.progressTxt.setText("Downloaded");
           holder.actionBtn.setImageResource(R.drawable.ic_play_circle);
       } else if (s.downloading){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.actionBtn.setImageResource(R.drawable.ic_pause_circle);
            holder.progressBar.setProgress(s.progress);
            holder.progressTxt.setText(s.progress+"%");
       }
       else if (s.downloadFaild){
            holder.progressBar.setVisibility(View.INVISIBLE);
           holder.actionBtn.setImageResource(R.drawable.ic_download_circle);
           holder.progressTxt.setText("Faild!");
       }
       else {
           holder.progressBar.setVisibility(View.VISIBLE);
           holder.progressBar.setProgress(0);
           holder.actionBtn.setImageResource(R.drawable.ic_download_circle);
           holder.progressTxt.setText("0%");
       }

// The button acts by state: a downloaded song plays through the row's own click handler, a running
// download is paused, and a failed one restarts with the main activity. A song in none of these
// states ignores the tap.
holder.actionBtn.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if(s.downloaded) {
                 holder.parent.callOnClick();
        } else if(s.downloading){
                s.pauseDownloading();
        } else if(s.downloadFaild){
            s.startDownload(ActivityMain.main);
        }
    }
});


        // Marks the song as playing in Song.Playing and hands playSong the full list along with
        // the tapped song.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Song.Playing=s;
                ActivityMain.main.playSong(list,s);
            }
        });

        holder.dotes3.setOnClickListener(new View.OnClickListener(){

                                             @Override
                                             public void onClick(View v) {

                                                 // The options screen receives the song and the list
                                                 // through static fields on ActivityOptions rather
                                                 // than intent extras, so they are set before the
                                                 // activity starts.
                                                 ActivityOptions.song=s;
                                                 ActivityOptions.Songs=list;
                                                 Intent intent = new Intent(v.getContext(), ActivityOptions.class);
                                              // From Lollipop on, the cover is the shared element
                                              // named "song_thumb" in a scene transition; older
                                              // versions start the screen without it.
                                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                  ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityMain.main, holder.cover,"song_thumb");
                                                  v.getContext().startActivity(intent,options.toBundle());
                                              }else{
                                                  v.getContext().startActivity(intent);

                                              }
                                             }
                                         }
        );


        holder.title.setText(s.title);
        holder.artsTitle.setText(s.artist);

        Log.e("title",position+"");

        // Resets to the placeholder first. Otherwise a recycled holder would keep the previous
        // song's cover until the load below completes, and would keep it for good when this song
        // has no image.
        holder.cover.setImageResource(R.drawable.profile_holder);
        if(s.img!=null&&!s.img.equals("")){
                Ion.with(holder.cover.getContext())
                        .load(s.img)


                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                // On a load error the cover keeps the placeholder.
                                if(e!=null)return;

                                // The bitmap goes through ImageUtils.scaleDown with 130 before
                                // display; a null or recycled result leaves the placeholder in
                                // place.
                                result=ImageUtils.scaleDown(result,130, false);
                                if(result!=null&&!result.isRecycled()) {
                                    holder.cover.setImageBitmap(result);
                                }
                            }
                        });
    }

    }


    @Override
    public int getItemCount() {

        // one extra item for the "add more" entry
        int size= 0;
        if (list != null){
            size=list.size();
        }
        // Only a non-empty list gets the extra row: 0 songs give 0 items, and 3 songs give 4.
        if (size > 0){
            size = size+1;
        }
        return size;
    }
}
