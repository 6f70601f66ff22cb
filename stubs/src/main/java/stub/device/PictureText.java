/*
 * For the stand-ins of the OCR and liveness engines (exocr, Megvii), which have no engine to look at a picture: what
 * such an engine would read from a photo is taken from the photo's JPEG comment (COM segment, UTF-8), one
 * "label value" a line, e.g. "姓名 张三" for an ID card, the card number for a bank card. A photo without a comment
 * is one the engine can't read.
 */
package stub.device;

import java.nio.charset.StandardCharsets;

public final class PictureText {
    private PictureText() {
    }

    /** The comment of a JPEG, or null for none (or not a JPEG). */
    public static String comment(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            return null;
        }
        int i = 2;
        while (i + 4 <= jpeg.length && (jpeg[i] & 0xff) == 0xff) {
            int marker = jpeg[i + 1] & 0xff;
            int length = ((jpeg[i + 2] & 0xff) << 8) | (jpeg[i + 3] & 0xff);
            if (marker == 0xfe && i + 2 + length <= jpeg.length) {
                return new String(jpeg, i + 4, length - 2, StandardCharsets.UTF_8);
            }
            if (marker == 0xda) {
                return null; // the image data starts; no comment before it
            }
            i += 2 + length;
        }
        return null;
    }

    /** The value of the line that starts with the label, or null. */
    public static String value(String text, String label) {
        if (text == null) {
            return null;
        }
        for (String line : text.split("\n")) {
            if (line.startsWith(label + " ")) {
                return line.substring(label.length() + 1).trim();
            }
        }
        return null;
    }
}
