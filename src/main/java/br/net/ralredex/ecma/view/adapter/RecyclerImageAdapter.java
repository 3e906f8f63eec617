package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.net.ralredex.api.comm.SincronizacaoServer;
import br.net.ralredex.api.glide.GlideApp;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.ecma.view.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileNotFoundException;

import org.slf4j.Logger;

public class RecyclerImageAdapter extends RecyclerView.Adapter<RecyclerImageAdapter.ImageViewHolder> {

    private static final Logger LOG = Logs.of(RecyclerImageAdapter.class);

    private Context context;
    private String[] correlations;

    private OnItemClickListener itemClickListener;

    /**
     * Set only in onAttachedToRecyclerView. onClick uses it to scroll.
     */
    private RecyclerView parentRecycler; // Reference to RecyclerView, which is parent for Adapter.

    private float density;

    private int defaultItemBackground;

    private Bitmap placeholder;

    private Bitmap imageCurrent;

    private int width;

    private int height;

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept so that click handlers can scroll to the clicked item.
        this.parentRecycler = recyclerView; // Set RecyclerView as parent RecyclerView.
    }

    public RecyclerImageAdapter(Context context, String[] correlations, int width, int height) {
        this.context = context;
        this.correlations = correlations;
        this.width = width;
        this.height = height;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(String[] correlations) {
        this.correlations = correlations;
        // The array reference is swapped and every item is redrawn. A null array is allowed, and
        // getItemCount then returns 0.
        notifyDataSetChanged();
    }

    public int getCount() {
        // Reads the length directly, so correlations must be non-null when this is called.
        return correlations.length;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_image_item, parent, false);
        // Every item gets the same fixed width and height from the constructor, and these replace
        // the size declared in the layout.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
        itemView.setLayoutParams(param);

        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        if (correlations != null && correlations.length > 0) {
            ContextCompat.getColor(holder.itemView.getContext(), R.color.grayIconTint);

            final String correlation = correlations[position];

            // A null or empty correlation leaves the holder's image and correlation as its
            // previous binding set them.
            if (correlation != null && !correlation.equals("")) {
                //Load the images here using Glide/Picasso/Image loader libraries
                holder.correlation = correlation;
                // Values starting with "http" in any case, which also covers "https", load as URLs
                // with full disk caching. Any other value is treated as the name of a capture
                // file.
                if (correlation.toLowerCase().startsWith("http")) {
                    GlideApp.with(holder.imageView.getContext())
                            .load(correlation)
                            .thumbnail(0.25f)
                            .apply(new RequestOptions().transforms(new FitCenter()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.imageView);
                } else {

                    // The local capture file with index 0 is tried first. Only when it is missing
                    // is the image fetched from the server link.
                    final File fileImage =
                            DirectoryManager.createCaptureFile(context, correlation, 0);
                    if (fileImage.exists()) {

                        GlideApp.with(holder.imageView.getContext())
                                .load(fileImage)
                                .thumbnail(0.25f)
                                .apply(new RequestOptions().transforms(new FitCenter()))
                                .into(holder.imageView);
                    } else {
                        // Glide's disk cache is off here because the downloaded bitmap is written
                        // to the capture file. A later binding then finds the file and uses the
                        // local branch above. Until it arrives the holder shows no image, and a
                        // load still pending for its earlier binding is cancelled.
                        GlideApp.with(holder.imageView.getContext()).clear(holder.imageView);
                        holder.imageView.setImageDrawable(null);
                        GlideApp.with(context)
                                .asBitmap()
                                .load(Uri.parse(SincronizacaoServer.criarUrlLinkImageS3(correlation)))
                                .thumbnail(0.25f)
                                .apply(new RequestOptions().transforms(new FitCenter()))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new CustomTarget<Bitmap>() {
                                    // Left empty, so the image view keeps the bitmap it was given.
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }

                                    @Override
                                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        // A holder rebound to another item meanwhile keeps its image.
                                        if (correlation.equals(holder.correlation)) {
                                            holder.imageView.setImageBitmap(bitmap);
                                        }
                                        try {
                                            // arquiva a imagem baixada no arquivo de captura local
                                            BitmapManager.saveImage(bitmap,
                                                    DirectoryManager.createCaptureFile(context, correlation, 0));
                                        } catch (FileNotFoundException e) {
                                            // A failed save is only logged. The image still shows,
                                            // and the next binding downloads it again.
                                            LOG.error(e.toString());
                                        }
                                    }
                                });

                    }

                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return this.correlations != null ? this.correlations.length : 0;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        private ImageView imageView;
        private TextView textView;
        private String correlation;

        /**
         * Calls to inflate view.
         *
         * @param view view for ViewHolder
         */
        public ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.recycler_image);
            textView = (TextView) view.findViewById(R.id.recycler_description);
            View container = view.findViewById(R.id.container);

            // The listener is read when the holder is built, so only holders created after
            // setOnItemClickListener react to clicks. Set it before the RecyclerView creates its
            // items.
            if (itemClickListener != null) {
                container.setOnClickListener(this);
                container.setOnLongClickListener(this);
            }
        }

        /**
         * Click event for items.
         *
         * @param view view, which will be clicked
         */
        @Override
        public void onClick(View view) {

            // Scrolls the RecyclerView to the clicked item before notifying the listener.
            parentRecycler.smoothScrollToPosition(getAdapterPosition());

            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while a layout is pending.
            // That value is passed through to the listener.
            itemClickListener.onItemClick(getAdapterPosition(), view);

        }

        /**
         * Long click event for items.
         *
         * @param view view, which will be clicked
         */
        @Override
        public boolean onLongClick(View view) {
            itemClickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning false leaves the long press unconsumed, so releasing it can also fire
            // onClick.
            return false;
        }
    }

    public String getCorrelation(int position) {
        // There is no bounds check, so position must be within the array.
        return correlations != null ? correlations[position] : null;
    }

    /**
     * Interface, designed for adding an external item click listener to the corresponding RecyclerViewItem.
     */
    public interface OnItemClickListener {
        /**
         * Click event for item.
         *
         * @param position item position
         * @param view     view, which will be clicked
         */
        void onItemClick(int position, View view);

        /**
         * Long click event for item.
         *
         * @param position item position
         * @param view     view, which will be clicked
         */
        void onItemLongClick(int position, View view);
    }

    /**
     * Item click listener, which will be added to RecyclerView items.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
