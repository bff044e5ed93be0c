package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * resolve and get stand where the code hid its own strings (ad unit ids, the privacy-policy
 * address, the backup grid address): they hand back what they are given.
 * decode, decodeLayerOne and decodeLayerTwo read the grid data. Its JSON travels without commas,
 * as Base64 of the UTF-8 text (layer one) or as hex digits of the UTF-8 text (layer two).
 */
public class AdUnitIdProvider {

    public static String resolve(String value) {
        return value;
    }

    public static String get(String value) {
        return value;
    }

    /**
     * Plain JSON comes back as it is; otherwise layer one, then layer two, is tried, and the text
     * comes back unchanged when neither gives JSON.
     */
    public static String decode(String text) {
        if (text.startsWith("{")) {
            return text;
        }
        try {
            String json = decodeLayerOne(text);
            if (json.startsWith("{")) {
                return json;
            }
        } catch (Exception e) {
            // not layer one
        }
        try {
            return decodeLayerTwo(text);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Base64 of UTF-8. Throws IllegalArgumentException or CharacterCodingException otherwise.
     */
    public static String decodeLayerOne(String text) throws CharacterCodingException {
        String s = text.trim();
        if (!s.matches("[A-Za-z0-9+/]+=*")) {
            throw new IllegalArgumentException("not Base64");
        }
        byte[] bytes = Base64.decode(s, Base64.DEFAULT);
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
    }

    /**
     * Hex digits of UTF-8. Throws IllegalArgumentException or CharacterCodingException otherwise.
     */
    public static String decodeLayerTwo(String text) throws CharacterCodingException {
        String s = text.trim();
        if (s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]+")) {
            throw new IllegalArgumentException("not hex");
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
    }
}
