/*
 * An ImageView that loads images from URL strings through Glide, center-cropped, with a
 * placeholder while loading and an error drawable on failure, and an optional cross-fade. The
 * animation switch and duration live in fields read at each load, and callers can register one
 * error listener and one success listener, which are called from Glide's request callbacks. The
 * shorter overloads fill in default drawables and the cache choice before reaching the
 * four-argument loader.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solmero.android.common.utils.StringUtils;

public class NetImageView extends ImageView {
    public NetImageView(Context context) {
        super(context);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setImageResourceWithoutClean(int resId) {
        super.setImageResource(resId);
    }
    
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }
   
    /**
     * Read when a load starts; changing them later does not affect requests already made.
     */
    protected boolean animationEnabled = true;
    protected int animationDuration = 1000;
    public void setAnimationEnabled(boolean enable) {
        this.animationEnabled = enable;
    }

    public void setAnimationDuration(long duration) {
        // Narrowed to int milliseconds, the unit crossFade takes.
        this.animationDuration = (int) duration;
    }

    /**
     * Uses the default drawable as both placeholder and error image, with caching on.
     */
    public void setImageUrl(String url) {
        setImageUrl(url, R.drawable.drw_img_default);
    }
    
    public void setImageUrl(String url, int errorResId) {
        // errorResId also serves as the loading placeholder, and caching stays on.
        setImageUrl(url, errorResId, true, errorResId);
    }
    
    /**
     * When StringUtils.isEmpty reports the url empty, nothing is loaded and the current image
     * stays. With useCrossFade false, both memory and disk caches are skipped, so every call
     * fetches again. Animation follows animationEnabled, not this flag.
     */
    public void setImageUrl(final String url, final int loadingResId,final boolean useCrossFade,final int errorResId) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        
        // The into(this) call at the end replaces any earlier Glide request for this view, so only
        // the latest URL ends up shown.
        DrawableRequestBuilder<Uri> builder = Glide.with(getContext())
                .load(Uri.parse(url))
                .placeholder(loadingResId)
                .error(errorResId)
                .centerCrop()
                .skipMemoryCache(!useCrossFade);
        if(!useCrossFade){
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        
        (animationEnabled ? builder.crossFade(animationDuration) : builder.dontAnimate())
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e,
                            Uri model,
                            Target<GlideDrawable> target,
                            boolean isFirstResource) {
                        // Listener fields are read when the callback runs, not when the load
                        // starts, so the most recently set listener is called. Returning false
                        // leaves Glide to show the error drawable as usual.
                        if(errorListener != null){
                            errorListener.onError();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable,
                            Uri model,
                            Target<GlideDrawable> target,
                            boolean isFromMemoryCache,
                            boolean isFirstResource) {
                        // Returning false lets Glide set the loaded image on this view itself.
                        if(successListener != null){
                            successListener.onSuccess();
                        }
                        return false;
                    }
                }).into(this);
    }

    public void setImageUrl(String url, boolean useCrossFade) {
        setImageUrl(url, R.drawable.drw_img_default,useCrossFade,R.drawable.drw_img_default);
    }
    
    /**
     * id serves as both the placeholder and the error image.
     */
    public void setImageUrl(String url, boolean useCrossFade, int id) {
        setImageUrl(url, id, useCrossFade, id);
    }

    public interface OnImageLoadErrorListener{
        void onError();
    }
    
    public interface OnImageLoadSuccessListener{
        void onSuccess();
    }
    
    /**
     * One listener of each kind: setting another replaces it, and null stops the calls.
     */
    private OnImageLoadErrorListener errorListener;
    
    private OnImageLoadSuccessListener successListener;
    
    public void setOnImageLoadErrorListener(OnImageLoadErrorListener errorListener){
        this.errorListener = errorListener;
    }
    
    public void setOnImageLoadSuccessListener(OnImageLoadSuccessListener listener){
        this.successListener = listener;
    }

}
