/*
 * Binds image messages. Each bind first sizes the image view from the width and height stored on
 * the Image attachment, clears the old picture, and has Glide load the attachment's URI into one
 * target owned by the holder. When the drawable arrives, its intrinsic size is written back onto
 * the attachment and the view is resized before the picture is shown. Tapping the body collects
 * the URIs of every IMG message in the adapter and opens PhotoActivity on this row's image.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.model.Image;
import com.solmero.android.foxtalk.ui.activity.PhotoActivity;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;
import com.solmero.android.foxtalk.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageMessageViewHolder extends MessageViewHolder<Image> {
    /**
     * One target per holder, so the callback reads whichever attachment is bound when the drawable
     * arrives rather than one captured at load time.
     */
    private SimpleTarget<GlideDrawable> imageTarget = new SimpleTarget<GlideDrawable>() {
        @Override
        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
            Image image = getAttachment();
            image.setWidth(drawable.getIntrinsicWidth());
            image.setHeight(drawable.getIntrinsicHeight());
            // Storing the real size on the attachment lets a later bind of the same message size
            // the view correctly before its load finishes.
            updateImageSize(image);
            imageView.setImageDrawable(drawable);
        }
    };
    ImageView imageView;

    public ImageMessageViewHolder(Context context, View itemView, AbstractBaseRecyclerAdapter<Message, ?> adapter, OnMessageOperationListener operationListener, FragmentManager fragmentManager, long userId) {
        super(context, itemView, adapter, operationListener, fragmentManager, userId);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    protected void bindContent(Image attachment) {
        updateImageSize(attachment);

        // Clearing the bitmap keeps a recycled holder from showing the previous row's image while
        // the new one loads.
        imageView.setImageBitmap(null);
        Glide.with(context).load(MessageUtils.getImageUri(attachment)).into(imageTarget);
    }

    // Scales the image view between the min and max message widths, keeping the aspect ratio
    private void updateImageSize(Image image) {
        Resources resources = context.getResources();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int width = image.getWidth();
        int height = image.getHeight();
        // A zero width means the size is unknown, so the view wraps its content; otherwise the
        // width is clamped between the min and max dimensions, e.g. with 100 and 200 a 600 px
        // image gets 200 and a 40 px image gets 100.
        layoutParams.width = width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :
                (int) Math.max(resources.getDimension(R.dimen.foxtalk_min_message_width), Math.min(width, resources.getDimension(R.dimen.foxtalk_max_message_width)));
        // Height keeps the aspect ratio against the clamped width: 600 by 300 clamped to 200 gives
        // 300 * 200 / 600 = 100; a known height with zero width gives 0.
        layoutParams.height = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :
                width == 0 ? 0 : height * layoutParams.width / width;
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onBodyClick(View v) {
        List<Message> messages = adapter.getItems();
        ArrayList<Uri> uris = new ArrayList<>();
        int currentImageIndex = 0;
        // This row's adapter position is matched against the loop index over the adapter's items
        // to find which image was tapped.
        int target = getAdapterPosition();
        for (int i = 0, c = messages.size(); i < c; i++) {
            Message message = messages.get(i);
            // Only IMG attachments are collected, so the index counts images alone: if this row is
            // the third message but the second image, currentImageIndex is 1; if no match is found
            // it stays 0.
            if ("IMG".equals(message.getAttachment().getType())) {
                Image image = (Image) message.getAttachment();
                uris.add(MessageUtils.getImageUri(image));
                if (target == i) {
                    currentImageIndex = uris.size() - 1;
                }
            }
        }
        context.startActivity(PhotoActivity.createIntent(context, uris, currentImageIndex));
    }
}
