/*
 * Decodes one image Uri with Glide into a bitmap sized for maxWidth by maxHeight, writes it to the
 * target file as a JPEG at quality 70, and records that file with the decoded bitmap's width and
 * height. The constructor stores the single Uri-to-file pair, and subscribe walks that map and
 * builds the result map in the same order of work: decode, write, record. Glide's get() blocks, so
 * the Flowable should be subscribed on a background scheduler. CompressedImageInfo is the Image
 * and Parcelable result carried in the emitted map.
 */
package com.solmero.android.foxtalk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solmero.android.foxtalk.model.Image;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Emits at most one map from each source Uri to its compressed file and decoded size, then
 * completes, or signals an error if decoding or writing fails.
 */
public class CompressOnSubscribe implements FlowableOnSubscribe<Map<Uri, CompressOnSubscribe.CompressedImageInfo>> {

    private Context context;
    /**
     * Maps each source Uri to the file its JPEG is written to; the constructor puts exactly one
     * entry, so the emitted map has one entry on success.
     */
    private Map<Uri, File> files;
    /**
     * Target size handed to Glide's into(width, height); the stored width and height come from the
     * bitmap Glide returns, not from these fields.
     */
    private int maxWidth;
    private int maxHeight;

    public CompressOnSubscribe(Context context, Uri uri, File file, int maxWidth, int maxHeight) {
        this.context = context;
        this.files = new HashMap<>();
        this.files.put(uri, file);

        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public void subscribe(FlowableEmitter<Map<Uri, CompressOnSubscribe.CompressedImageInfo>> emitter) throws Exception {
        Set<Map.Entry<Uri, File>> entrySet = files.entrySet();
        HashMap<Uri, CompressedImageInfo> compressedImageInfoMap = new HashMap<>();
        try {
            for (Map.Entry<Uri, File> entry : entrySet) {
                // Skipping the memory cache and using DiskCacheStrategy.NONE makes every
                // subscription decode the Uri afresh, and get() blocks the calling thread until
                // the bitmap is ready.
                Bitmap bitmap = Glide.with(context)
                        .load(entry.getKey())
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(maxWidth, maxHeight)
                        .get();

                // Opening the stream creates the target file or truncates an existing one, so
                // earlier contents are replaced.
                FileOutputStream out = new FileOutputStream(entry.getValue());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();

                // Width and height are read from the decoded bitmap, so they describe the JPEG
                // actually written.
                CompressedImageInfo info = new CompressedImageInfo();
                info.setPath(entry.getValue());
                info.setWidth(bitmap.getWidth());
                info.setHeight(bitmap.getHeight());

                compressedImageInfoMap.put(entry.getKey(), info);
            }

            // The map is emitted once and only after every entry has been written; a failure on
            // any entry emits no map, only onError.
            emitter.onNext(compressedImageInfoMap);
            emitter.onComplete();
        } catch (InterruptedException e) {
            // Checked failures from Glide's get() and from file writing all go to onError;
            // FileNotFoundException is caught before its superclass IOException, and other
            // exceptions leave subscribe through its throws clause.
            emitter.onError(e);
        } catch (ExecutionException e) {
            emitter.onError(e);
        } catch (FileNotFoundException e) {
            emitter.onError(e);
        } catch (IOException e) {
            emitter.onError(e);
        }
    }

    /**
     * Reports type IMG with no URL or second type; its path is only set as a File through setPath,
     * so the string setters for path and URL throw.
     */
    public static class CompressedImageInfo implements Image {
        public int mWidth;
        public int mHeight;
        public File mPath;

        @Override
        public String getType() {
            return "IMG";
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public void setWidth(int width) {
            this.mWidth = width;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public void setHeight(int height) {
            this.mHeight = height;
        }

        @Override
        public String getImagePath() {
            // setPath must have been called first; on a fresh instance mPath is null and this call
            // throws.
            return mPath.getPath();
        }

        @Override
        public String getSecondType() {
            return null;
        }

        @Override
        public void setImagePath(String imagePath) {
            throw new IllegalStateException("Not support");
        }

        @Override
        public String getImageUrl() {
            return null;
        }

        @Override
        public void setImageUrl(String imageUrl) {
            throw new IllegalStateException("Not support");
        }

        public void setPath(File path) {
            this.mPath = path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order path, width, height, and the Parcel constructor must
            // read them back in that same order.
            dest.writeSerializable(this.mPath);
            dest.writeInt(this.mWidth);
            dest.writeInt(this.mHeight);
        }

        public CompressedImageInfo() {
        }

        protected CompressedImageInfo(Parcel in) {
            this.mPath = (File) in.readSerializable();
            this.mWidth = in.readInt();
            this.mHeight = in.readInt();
        }

        /**
         * Lets Android rebuild instances from a Parcel through the protected constructor, as
         * Parcelable requires.
         */
        public static final Parcelable.Creator<CompressedImageInfo> CREATOR = new Parcelable.Creator<CompressedImageInfo>() {
            public CompressedImageInfo createFromParcel(Parcel source) {
                return new CompressedImageInfo(source);
            }

            public CompressedImageInfo[] newArray(int size) {
                return new CompressedImageInfo[size];
            }
        };
    }
}
