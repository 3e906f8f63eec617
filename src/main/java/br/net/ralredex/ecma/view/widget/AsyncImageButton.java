package br.net.ralredex.ecma.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.images.ImageProcessor;
import br.net.ralredex.ecma.view.images.ImageRequest;
import br.net.ralredex.ecma.view.util.ImageUtils;

import org.slf4j.Logger;

/**
 * Button that shows an image loaded from a URL as its top compound drawable. While no image is
 * loaded, it shows a default resource, drawable or bitmap instead.
 */
public class AsyncImageButton extends Button implements ImageRequest.ImageRequestCallback {

	private static final Logger LOG = Logs.of(AsyncImageButton.class);

	private static final String LOG_TAG = AsyncImageButton.class.getSimpleName();

	/**
	 * Marks which mDefault* field setDefaultImage reads. UNKNOWN clears the drawable.
	 */
	private static final int IMAGE_SOURCE_UNKNOWN = -1;
	private static final int IMAGE_SOURCE_RESOURCE = 0;
	private static final int IMAGE_SOURCE_DRAWABLE = 1;
	private static final int IMAGE_SOURCE_BITMAP = 2;

	/**
	 * The url used to set the image's content.
	 */
	private String mUrl;

	private Bitmap mImageNormal;
	private Bitmap mImageFocused;
	private Bitmap mImagePressed;

	/**
	 * Where the default image comes from.
	 */
	private int mImageSource;
	/**
	 * The default image resource
	 */
	private int mDefaultResId;
	/**
	 * The default image drawable
	 */
	private Drawable mDefaultDrawable;
	/**
	 * The default image bitmap
	 */
	private Bitmap mDefaultBitmap;

	/**
	 * The ongoing request, if any.
	 */
	private ImageRequest mRequest;

	/**
	 * Decoding options.
	 */
	private BitmapFactory.Options mOptions;

	private boolean mPaused;

	/**
	 * See {@link #setImageProcessor}.
	 */
	private ImageProcessor mImageProcessor;

	/**
	 * Listener to be notified of loading events.
	 */
	private OnImageViewLoadListener mOnImageViewLoadListener;

	public AsyncImageButton(Context context) {
		this(context, null);
	}

	public AsyncImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initializeDefaultValues();

		// The TypedArray must be recycled once read. Every attribute is read before recycle()
		// below.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);

		//set the default image
		final Drawable d = a.getDrawable(R.styleable.AsyncImageView_defaultSrc);
		if (d != null) {
			setDefaultImageDrawable(d);
		}
		//set the inDensity
		final int inDensity = a.getInt(R.styleable.AsyncImageView_inDensity, -1);
		// -1 is the sentinel for an absent attribute, so decoding options are only created when
		// inDensity was given.
		if (inDensity != -1) {
			setInDensity(inDensity);
		}
		//set the URL
		setUrl(a.getString(R.styleable.AsyncImageView_url));

		a.recycle();
	}

	private void initializeDefaultValues() {
		mImageSource = IMAGE_SOURCE_UNKNOWN;
		mPaused = false;
	}

	/**
	 * Indicates whether the image is getting loaded.
	 *
	 * @return A boolean indicating whether the image is getting loaded.
	 */
	public boolean isLoading() {
		// True exactly while mRequest holds a request. It is cleared on end, failure, cancel and
		// stopLoading().
		return mRequest != null;
	}

	/**
	 * Indicates whether the image is loaded.
	 *
	 * @return A boolean indicating whether the image is loaded.
	 */
	public boolean isLoaded() {
		return mRequest == null && mImageNormal != null;
	}

	/**
	 * Define whether the image can be loaded or not.
	 *
	 * @param paused true if you don't want any image to be loaded. When this attribute becomes
	 * false, the image pointed by {@link #mUrl} is reloaded.
	 */
	public void setPaused(boolean paused) {
		// Only a change from paused to unpaused triggers reload(). Repeated calls with the same
		// value do nothing.
		if (mPaused != paused) {
			mPaused = paused;
			if (!mPaused) {
				reload();
			}
		}
	}

	/**
	 * Defines the density at which a bitmap is rendered.
	 *
	 * @param inDensity The density of the bitmap to render.
	 *
	 * @see android.graphics.BitmapFactory.Options#inDensity
	 */
	public void setInDensity(int inDensity) {
		// Options are created lazily, targeting the display's densityDpi. If setOptions was called
		// first, the caller's Options object is modified in place.
		if (mOptions == null) {
			mOptions = new BitmapFactory.Options();
			mOptions.inDither = true;
			mOptions.inScaled = true;
			mOptions.inTargetDensity = getContext().getResources().getDisplayMetrics().densityDpi;
		}

		mOptions.inDensity = inDensity;
	}

	/**
	 * Define the decoding options to use.
	 *
	 * @param options The decoding options to use.
	 *
	 * @see BitmapFactory
	 */
	public void setOptions(BitmapFactory.Options options) {
		mOptions = options;
	}

	public void reload() {
		reload(mUrl, false);
	}

	/**
	 * Reloads the image, unless a request is ongoing or no url is set.
	 *
	 * @param url             Url of the image.
	 * @param skipMemoryCache true to ignore the cached image.
	 */
	public void reload(String url, boolean skipMemoryCache) {
		// The guard checks mUrl, not the url argument. With no current URL nothing is loaded, even
		// if url is non-null.
		if (mRequest == null && mUrl != null) {
			mImageNormal = null;
			if (!skipMemoryCache) {
				mImageNormal = ImageUtils.getImageCache().get(url);
			}
			if (mImageNormal != null) {
				setImageBitmap(mImageNormal);
			} else {
				setDefaultImage();
				downloadImage(url, skipMemoryCache);
			}
		}
	}

	/**
	 * Returns the cached bitmap, or null after starting an ImageRequest. The result arrives later
	 * through the ImageRequestCallback methods.
	 */
	private Bitmap downloadImage(String url, Boolean skipMemoryCache) {
		Bitmap bitmap = ImageUtils.getImageCache().get(url);
		if (bitmap != null)
			return bitmap;
		mRequest = new ImageRequest(url, this, mImageProcessor, mOptions);
		mRequest.load(getContext());
		return bitmap;
	}

	/**
	 * Forces the current loading operation to stop.
	 */
	public void stopLoading() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	/**
	 * Sets the listener to be called whenever the image is loaded.
	 *
	 * @param onImageViewLoadListener The listener to trigger on image load.
	 */
	public void setOnImageViewLoadListener(OnImageViewLoadListener onImageViewLoadListener) {
		mOnImageViewLoadListener = onImageViewLoadListener;
	}

	/**
	 * Loads an image from a given URL by using an {@link ImageRequest}.
	 * <p></p>
	 * If loading fails, the listener's onLoadingFailed is triggered.
	 *
	 * @param url Url of the image.
	 *
	 * @see ImageRequest
	 */
	public void setImageUrl(final String url) {
		setUrl(url);
	}

	/**
	 * Sets a StateListDrawable.
	 * <p></p>
	 * This method can be used to set "normal", "focused" and "pressed" images.
	 *
	 * @param normalUrl  The URL of image for a "normal" state.
	 * @param focusedUrl The URL of the image for a "focused" state.
	 * @param pressedUrl The URL of the image for a "pressed" state.
	 */
	public void setImageStateListDrawable(String normalUrl, String focusedUrl, String pressedUrl) {
		// Each image is taken only if already cached. Otherwise a request is started and that
		// state is left out of the drawable built here. Only the normal image's request stays in
		// mRequest; the focused and pressed requests just fill the cache.
		boolean skipMemoryCache = true;

		this.mImageNormal = downloadImage(normalUrl, skipMemoryCache);
		ImageRequest normalRequest = mRequest;
		this.mImageFocused = downloadImage(focusedUrl, skipMemoryCache);
		this.mImagePressed = downloadImage(pressedUrl, skipMemoryCache);
		mRequest = normalRequest;

		StateListDrawable stateListDrawable = new StateListDrawable();


		// StateListDrawable uses the first entry whose states match. The specific combinations
		// therefore go first, and the empty state set goes last as the fallback.
		if (mImagePressed != null && mImageFocused != null) {
			int[] items = new int[]{
					android.R.attr.state_pressed,
					android.R.attr.state_focused
			};
			stateListDrawable.addState(items, new BitmapDrawable(getResources(), mImageNormal));
		}

		if (mImagePressed != null) {
			int[] items = new int[]{
					android.R.attr.state_pressed
			};
			stateListDrawable.addState(items, new BitmapDrawable(getResources(), mImagePressed));
		}

		if (mImageFocused != null) {
			int[] items = new int[]{
					android.R.attr.state_focused
			};
			stateListDrawable.addState(items, new BitmapDrawable(getResources(), mImageFocused));
		}

		if (mImageNormal != null) {
			int[] items = new int[]{};
			stateListDrawable.addState(items, new BitmapDrawable(getResources(), mImageNormal));
		}

		setImageDrawable(stateListDrawable);
	}

	public void setUrl(String url) {

		// Same URL with an image already loaded: no restart. A null or different URL always stops
		// the ongoing request first.
		if (mImageNormal != null && url != null && url.equals(mUrl)) {
			return;
		}

		stopLoading();
		mUrl = url;

		// Empty or null URL: clears the loaded image and shows the default. When paused, only the
		// memory cache is consulted and nothing is downloaded.
		if (TextUtils.isEmpty(url)) {
			mImageNormal = null;
			setDefaultImage();
		} else if (!mPaused) {
			reload();
		} else {
			mImageNormal = ImageUtils.getImageCache().get(mUrl);
			if (mImageNormal != null) {
				setImageBitmap(mImageNormal);
			} else {
				setDefaultImage();
			}
		}
	}

	/**
	 * Sets the default image bitmap.
	 *
	 * @param bitmap The bitmap to use as the default image.
	 * @see #setUrl(String)
	 */
	public void setDefaultImageBitmap(Bitmap bitmap) {
		// Each setter switches the source and refreshes. The default is only displayed while no
		// image has been loaded.
		mImageSource = IMAGE_SOURCE_BITMAP;
		mDefaultBitmap = bitmap;
		setDefaultImage();
	}

	/**
	 * Sets the default image drawable.
	 *
	 * @param drawable The drawable to use as the default image.
	 * @see #setUrl(String)
	 */
	public void setDefaultImageDrawable(Drawable drawable) {
		mImageSource = IMAGE_SOURCE_DRAWABLE;
		mDefaultDrawable = drawable;
		setDefaultImage();
	}

	/**
	 * Sets the default drawable, using a resource id.
	 *
	 * @param resId The resource id of the image to use as the default image.
	 * @see #setUrl(String)
	 */
	public void setDefaultImageResource(int resId) {
		mImageSource = IMAGE_SOURCE_RESOURCE;
		mDefaultResId = resId;
		setDefaultImage();
	}

	/**
	 * Sets the processor passed to the image requests.
	 *
	 * @param imageProcessor The bitmap processor that will be used.
	 */
	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageProcessor = imageProcessor;
	}

	private void setDefaultImage() {
		// A loaded image is never replaced by the default here.
		if (mImageNormal == null) {
			switch (mImageSource) {
				case IMAGE_SOURCE_RESOURCE:
					setImageResource(mDefaultResId);
					break;
				case IMAGE_SOURCE_DRAWABLE:
					setImageDrawable(mDefaultDrawable);
					break;
				case IMAGE_SOURCE_BITMAP:
					setImageBitmap(mDefaultBitmap);
					break;
				case IMAGE_SOURCE_UNKNOWN:
				default:
					setImageDrawable(null);
					break;
			}
		}
	}

	private void setImageResource(int resId) {
		Drawable d = getResources().getDrawable(resId);
		// All images go to the top slot of the compound drawables, and the other slots are
		// cleared.
		setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
	}

	private void setImageDrawable(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	private void setImageBitmap(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();

		SavedState ss = new SavedState(parcelable);
		// Only the URL is saved. After restore, setUrl reloads it or takes it from the cache,
		// depending on mPaused.
		ss.url = mUrl;

		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state came from onSaveInstanceState above. Any other Parcelable type throws
		// ClassCastException.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		setUrl(ss.url);
	}

	@Override
	public void onImageRequestStarted(ImageRequest imageRequest) {
		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingStarted(this);
		}
	}

	@Override
	public void onImageRequestFailed(ImageRequest imageRequest, Throwable throwable) {
		if (imageRequest == mRequest) {
			mRequest = null;
		}

		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingFailed(this, throwable);
		}
	}

	@Override
	public void onImageRequestEnded(ImageRequest imageRequest, Bitmap bitmap) {
		// Only the request in mRequest sets the image; any other (a focused or pressed image of
		// setImageStateListDrawable) leaves the drawable as it is.
		if (imageRequest != mRequest) {
			return;
		}
		// The listener runs before mRequest is cleared, so isLoading() is still true inside
		// onLoadingEnded.
		mImageNormal = bitmap;
		setImageBitmap(bitmap);

		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingEnded(this, bitmap);
		}

		mRequest = null;
	}

	@Override
	public void onImageRequestCancelled(ImageRequest imageRequest) {
		mRequest = null;

		if (mOnImageViewLoadListener != null) {
			// A cancellation is reported as a failure with a null throwable.
			mOnImageViewLoadListener.onLoadingFailed(this, null);
		}
	}

	/**
	 * Listener notified of the image loading events.
	 */
	public static interface OnImageViewLoadListener {
		/**
		 * Called when a request starts. A request starts when an image starts loading.
		 *
		 * @param asyncImageButton The image that will be loaded.
		 */
		public void onLoadingStarted(AsyncImageButton asyncImageButton);

		/**
		 * Called when a request fails or is cancelled.
		 *
		 * @param asyncImageButton The image that encountered the error.
		 * @param throwable        Exception, or null when the request was cancelled.
		 */
		public void onLoadingFailed(AsyncImageButton asyncImageButton, Throwable throwable);

		/**
		 * Called when a request ends and an image is returned.
		 *
		 * @param asyncImageButton The image that has been loaded.
		 * @param bitmap           The returned bitmap.
		 */
		public void onLoadingEnded(AsyncImageButton asyncImageButton, Bitmap bitmap);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Saved state
	// /////////////////////////////////////////////////////////////////////////

	static class SavedState extends View.BaseSavedState {

		String url;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Fields must be read in the same order writeToParcel writes them: superclass state
			// first, then url.
			url = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(url);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
