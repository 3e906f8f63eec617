package br.net.ralredex.ecma.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.ecma.view.R;

/**
 * ImageAdapter.
 *
 */
public class ImageAdapter extends BaseAdapter {

    /** Padrão para cada item */
    private int defaultItemBackground;

    /** Contexto da Galeria */
    private Context galleryContext;

    /** Densidade */
    private float density;

    /** Correlações */
    private String[] correlations;
    
    /** Item vazio */
    private Bitmap placeholder;
    
    /** Imagem Atual */
    private Bitmap imageCurrent;

    /**
     * Construtor da classe.
     *
     * @param	context	Contexto da galeria.
     * @param	correlations	Correlações das imagens.
     */
    public ImageAdapter(final Context context, String[] correlations) {

		this.galleryContext = context;
		this.correlations = correlations;
    }

    /**
     * Cria o Thumb. 
     *
     * @param	position	Posição onde se deve buscar o Thumb.
     * @return	Bitmap	Bitmap criado para o thumb.  
     */
    public Bitmap makeThumbBitmap(final int position) {

    	// With an empty array, nothing is loaded and the last thumbnail built (or null) is
    	// returned. Position must be a valid index.
    	if (correlations.length > 0) {
    		
    		String correlation = correlations[position];
    		
    		// The context must be an Activity, or this cast throws. The path is the temp directory
    		// plus "/<correlation>.jpg", e.g. correlation "a1" gives "<temp>/a1.jpg".
    		imageCurrent = BitmapManager.makeThumbBitmapDefaultDisplay((Activity) galleryContext, 
    				
    															   String.format("%s/%s.jpg", DirectoryManager.getTempDirectoryPath(galleryContext), correlation)
    															   		);
    		/**
			 * Recupera e libera os atributos de estilo OSEGallery.
			 */
			TypedArray typedArray = galleryContext.obtainStyledAttributes(R.styleable.OSEGallery);
    		typedArray.recycle();
    	}
    	
    	// imageCurrent holds the most recently built thumbnail, so every call overwrites it.
    	return imageCurrent;
    }

    // Overrides
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
    
    	// Unlike getItem and getCorrelation, this assumes correlations is not null.
    	return correlations.length;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(final int position) {

    	if (correlations != null) {
    	
    		if (correlations.length > 0) {
    		
    			// Each call decodes a new thumbnail; results are not cached per position.
    			return makeThumbBitmap(position);
    		}
    	}

    	return null;
    }

    public String getCorrelation(final int position) {

    	if (correlations != null) {
    	
    			return correlations[position];
    	}

    	return null;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(final int position) {
     
    	return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(final int position, final View convertView, final ViewGroup parent) {
    
        final ImageView imageView;
        
        if (convertView == null) { // if it's not recycled, instantiate and initialize
        
        	// The thumbnail is loaded only when a new ImageView is created for this position.
        	imageView = new ImageView(galleryContext);
            imageView.setImageBitmap(makeThumbBitmap(position));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        } else { // otherwise re-use the converted view
        
        	imageView = (ImageView) convertView;
        }

        return imageView;
    }
}
