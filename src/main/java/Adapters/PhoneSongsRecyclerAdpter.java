/*
 * Lists songs as rows with title, artist, genre and cover, using the song_item layout that
 * MainRecyclerAdpter also uses but without the tutorial or the background color. A tap on the row
 * plays the song with the whole list; a tap on the three-dot icon opens the options screen,
 * passing the song and list through static fields on ActivityOptions. The cover is loaded with Ion
 * from the song's img address and shown after scaling.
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

public class PhoneSongsRecyclerAdpter extends RecyclerView.Adapter<PhoneSongsRecyclerAdpter.MyViewHolder> {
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

    /**
     * The list handed in; it is read on each count and bind and passed as is to playSong and
     * ActivityOptions.
     */
    private List<Song> list;

    public PhoneSongsRecyclerAdpter(List<Song> songs) {
        this.list = songs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Binds one song: two click handlers that capture this song and the list, the three text
     * fields, and an asynchronous cover load that updates the holder when it finishes.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
       final Song s = list.get(position);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.main.playSong(list,s);
            }
        });
        holder.dotes3.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 ActivityOptions.song=s;
                 ActivityOptions.Songs=list;
                 Intent intent = new Intent(v.getContext(), ActivityOptions.class);
              // From Lollipop on, the cover animates into the options screen as the shared element
              // "song_thumb"; earlier versions open the screen without a transition.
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


                                // The loaded bitmap stays in Ion's cache; the cover shows the
                                // scaled copy.
                                Bitmap newresult=ImageUtils.scaleDown(result,130, false);
// A null result from scaleDown leaves the cover as it was.
if (newresult!=null){
    holder.cover.setImageBitmap(newresult);
}

                            }
                        });
    }
    }




    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are shown.
        return list != null? list.size():0;
    }
}
