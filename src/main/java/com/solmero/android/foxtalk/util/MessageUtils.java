package com.solmero.android.foxtalk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.model.Image;

import java.io.File;

public class MessageUtils {

    /**
     * Welcome and timeout notices count as text, the same as ordinary TEXT messages.
     */
    public static boolean isTextType(Message message) {
        String type = message.getAttachment().getType();
        return "TEXT".equals(type)
                || "CUSTOMER_WELCOME_INFO".equals(type)
                || "CUSTOMER_NO_RESPONSE_1MIN_INFO".equals(type)
                || "EMPLOYEE_NO_RESPONSE_3MIN_INFO".equals(type)
                || "EMPLOYEE_TERMINATE_INITIATIVE_INFO".equals(type)
                || "CUSTOMER_NO_RESPONSE_TERMINATE_INFO".equals(type);
    }

    public static boolean isFromUser(Message message, long userId) {
        return userId == message.getFrom().getId();
    }

    /**
     * True for the user's own message whose send status is still 0.
     */
    public static boolean isPendingSend(Message message, long userId) {
        return isFromUser(message, userId)
                && message.getSendStatus() == 0;
    }

    /**
     * userId is not used. The result is the same as isTextType.
     */
    public static boolean isTextMessage(Message message, long userId) {
        return isTextType(message);
    }

    /**
     * Return the {@link Uri} of a image. A image must contain a valid {@code path} or {@code url}
     * to be shown in the chat list.It will try use a local file if the image exists(decided by
     * its {@link Image#getImagePath()}), or use the URL if the path is empty. If neither of
     * them can be represented as a correct Uri, return null.
     *
     * @param image An image filed message.
     * @return The URI of the image or null if both of the {@code path} and {@code url} are invalid.
     * @see #imageFileExists(Image)
     */
    public static Uri getImageUri(Image image) {
        Uri uri = null;
        String path = image.getImagePath();
        String url = image.getImageUrl();
        // A non-empty path takes precedence: if that file is missing the result is null even when
        // a URL is present. The URL is used only when path is empty.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                uri = Uri.fromFile(file);
            }
        } else if (!TextUtils.isEmpty(url)) {
            // Uri.parse does not validate, so any non-empty URL yields a Uri.
            uri = Uri.parse(url);
        }

        return uri;
    }

    /**
     * Check if the {@code path} of the image exists.
     *
     * @param image An image filed message.
     * @return True if the image exists, false otherwise.
     */
    public static boolean imageFileExists(Image image) {
        // Checks existence only, not readability.
        String path = image.getImagePath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * <p>A message is ready only when all of its filed members are available.</p>
     * <ul>
     * <li>A text message is always ready when it reach local.</li>
     * <li>A image message is ready only when its image file is accessible.</li>
     * </ul>
     *
     * @param message The message to check.
     * @return True if the message is ready, false otherwise.
     */
    public static boolean isAttachmentReady(Message message) {
        Attachment attachment = message.getAttachment();
        String type = attachment.getType();
        if ("TEXT".equals(type)) {
            return true;
        } else if ("IMG".equals(type)) {
            // Any attachment typed "IMG" must implement Image, or this cast throws.
            Image image = (Image) attachment;

            return imageFileExists(image);
        }

        // always ready for unknown
        return true;
    }
}
