/*
 * Describes one request whose response body the client's parser reads as a JSON object. The
 * constructor fills the base request fields. A parse failure comes out of parseResponse as an
 * IOException, although the method declares no checked exception.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class JsonStreamParser extends StreamParser<JSONObject> {
    private static final String[] strings = {decode(""), decode("")};

    final ApiClient client;

    // Strings are stored XOR-masked; this restores them.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public JsonStreamParser(ApiClient client, String rid, String endpoint) {
        super(client);
        this.client = client;
        // Joins rid, the client id, a table string and a non-negative random number. The widening
        // to long before Math.abs matters: as an int, Integer.MIN_VALUE would stay negative, while
        // as a long it becomes 2147483648.
        this.requestId = rid + client.clientId + strings[0] + Math.abs((long)client.random.nextInt());
        this.endpoint = endpoint;
        this.method = strings[1];
    }

    @Override
    public JSONObject parseResponse(InputStream input) {
        try {
            return client.jsonParser.parse(input);
        } catch (ParseFailure failure) {
            // The ParseFailure is kept as the cause; the throw keyword only tells the compiler
            // this line cannot complete, since sneakyThrow itself throws.
            throw JsonStreamParser.<RuntimeException>sneakyThrow(new IOException(failure));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked at runtime, so the exception object is thrown
        // as it is, whatever T is inferred to be.
        throw (T) thrown;
    }
}
