package unnamed;

/**
 * Stands where the code hid its own strings (the campaign server's address): nothing is decoded,
 * the text is handed back as it is given.
 */
public class StringEncryption {

    public static String decrypt(String text) {
        return text;
    }
}
