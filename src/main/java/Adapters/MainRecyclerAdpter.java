/*
 * Lists songs as rows with title, artist, genre and a cover. A tap on the row plays the song, and
 * a tap on the three-dot icon opens the options screen for it. Each bind sets the text right away
 * and loads the cover with Ion from the song's img address; when the image arrives, the row's
 * background takes the bitmap's dominant color. With tuto set, the first bind of position 0 starts
 * the second tutorial step, anchored on that row's menu icon.
 */
package Adapters;

import Classes.ImageUtils;
import Classes.Song;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenvilio.mp3.ActivityMain;
import com.fenvilio.mp3.ActivityOptions;
import com.fenvilio.mp3.R;

import java.util.List;

public class MainRecyclerAdpter extends RecyclerView.Adapter<MainRecyclerAdpter.MyViewHolder> {
    public static MyViewHolder selected=null;
    public class MyViewHolder extends RecyclerView.ViewHolder {
       public  TextView title,artsTitle,genre;
        public ImageView dotes3,cover,bg;
        public RelativeLayout infoHolder;
        public ImageView playIcon;
        public int dominantColor;
        public View parent;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);

genre = (TextView) view.findViewById(R.id.textView2);
            artsTitle = (TextView) view.findViewById(R.id.artist);
            bg=(ImageView)view.findViewById(R.id.bg);
            dotes3 = (ImageView)view.findViewById(R.id.dotes3);
            cover = (ImageView) view.findViewById(R.id.cover);
            parent=view;
        }
    }

    private List<Song> list;
    /**
     * Set through the two-argument constructor and cleared after its one use in onBindViewHolder,
     * so the tutorial starts at most once per adapter.
     */
    public boolean tuto=false;
    public MainRecyclerAdpter(List<Song> songs) {
        this.list = songs;
    }
    public MainRecyclerAdpter(List<Song> songs,boolean tuto) {
        this.tuto=tuto;
        this.list = songs;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
       final Song s = list.get(position);
        // The tutorial waits for position 0's own bind so it has a real dotes3 view to anchor to;
        // clearing tuto stops a later rebind of position 0 from starting it again.
        if (position==0)
        if (tuto==true){
           ActivityMain.main.startTuto2(holder.dotes3);
            tuto=false;
        }
        Log.e("tuto",tuto+"");
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the tapped song and passes along the whole list shown.
                ActivityMain.main.playSong(list,s);
            }
        });
        holder.dotes3.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The options screen reads the song and list from static fields on
                 // ActivityOptions, so they are set before the activity starts; from Lollipop on,
                 // the cover becomes the shared element "song_thumb".
                 ActivityOptions.song=s;
                 ActivityOptions.Songs=list;
                 Intent intent = new Intent(v.getContext(), ActivityOptions.class);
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
holder.genre.setText(s.genre);
        Log.e("title",position+"");

        // A null or empty img starts no load.
        if(s.img!=null&&!s.img.equals("")){
                Ion.with(holder.cover.getContext())
                        .load(s.img)


                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {


                                // The cover shows the bitmap after ImageUtils.scaleDown with 130,
                                // and the dominant color is taken from that scaled copy rather
                                // than from the loaded bitmap.
                                Bitmap newresult=ImageUtils.scaleDown(result,130, false);
                                if(newresult!=null) {
                                    holder.cover.setImageBitmap(newresult);
                                }
                                holder.dominantColor = ImageUtils.getDominantColor(newresult);

// set the uiColors
                                holder.bg.setBackgroundColor(holder.dominantColor);
                                // The loaded bitmap is not recycled: Ion keeps it in its cache and
                                // hands the same one to every row with this cover.

                            }
                        });
    }
    }




    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return list != null? list.size():0;
    }
}
