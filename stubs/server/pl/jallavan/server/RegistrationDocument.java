/*
 * Part of the replacement REST server (see AutoplusServer): POST /decode/car-registration-document
 * reads the text of a vehicle registration document's Aztec code. The text is base64 of a 4-byte
 * little-endian length and the NRV2E-compressed UTF-16LE document, whose fields are split by "|".
 * The NRV2E decompressor below is written from the format.
 */
package pl.jallavan.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import pl.jallavan.server.AutoplusServer.Access;

class RegistrationDocument {

    /** Field positions of A, D.1, D.3, E and P.1; the newer format starts with "XX". */
    private static final int[] OLD = { 5, 6, 10, 11, 32 };
    private static final int[] NEW = { 7, 8, 12, 13, 48 };

    RegistrationDocument(AutoplusServer server) {
        server.route("POST", "/decode/car-registration-document", Access.CLIENT, call -> {
            String[] fields;
            try {
                fields = fields(call.string("data"));
            } catch (RuntimeException e) {
                throw AutoplusServer.error(400, "The data is not a registration document");
            }
            int[] at = fields[0].startsWith("XX") ? NEW : OLD;
            if (fields.length <= at[4])
                throw AutoplusServer.error(400, "The data is not a registration document");
            JsonObject entry = new JsonObject();
            entry.addProperty("license_plate_number", fields[at[0]].trim());
            entry.addProperty("car_brand", fields[at[1]].trim());
            entry.addProperty("model", fields[at[2]].trim());
            entry.addProperty("vin", fields[at[3]].trim());
            entry.addProperty("engine", fields[at[4]].trim());
            return entry;
        });
    }

    static String[] fields(String data) {
        byte[] packed = Base64.getMimeDecoder().decode(data);
        int length = (packed[0] & 0xff) | (packed[1] & 0xff) << 8 | (packed[2] & 0xff) << 16 | (packed[3] & 0xff) << 24;
        if (length < 0 || length > 1 << 20)
            throw new IllegalArgumentException("length " + length);
        return new String(decompress(packed, 4, length), StandardCharsets.UTF_16LE).split("\\|", -1);
    }

    /**
     * NRV2E with an 8-bit flag buffer: flag bits (highest first) are read a byte at a time from
     * the same stream as the literal and offset bytes. A 1 flag is a literal byte; a 0 flag is a
     * match whose offset and length follow as interleaved prefix codes. An offset code of 2
     * repeats the last offset; an offset of 0xffffffff ends the stream. Bad data throws.
     */
    static byte[] decompress(byte[] in, int from, int length) {
        byte[] out = new byte[length];
        int[] bits = { 0, from };
        int o = 0;
        int lastOffset = 1;
        while (true) {
            while (bit(in, bits) == 1)
                out[o++] = in[bits[1]++];
            int offset = 1;
            do {
                offset = offset * 2 + bit(in, bits);
                if (bit(in, bits) == 1)
                    break;
                offset = (offset - 1) * 2 + bit(in, bits);
            } while (true);
            int len;
            if (offset == 2) {
                offset = lastOffset;
                len = bit(in, bits);
            } else {
                offset = (offset - 3) * 256 + (in[bits[1]++] & 0xff);
                if (offset == -1)
                    break;
                len = (offset & 1) ^ 1;
                offset = (offset >>> 1) + 1;
                lastOffset = offset;
            }
            if (len == 1) {
                len = 1 + bit(in, bits);
            } else if (bit(in, bits) == 1) {
                len = 3 + bit(in, bits);
            } else {
                len = 1;
                do {
                    len = len * 2 + bit(in, bits);
                } while (bit(in, bits) == 0);
                len += 3;
            }
            len += offset > 0x500 ? 2 : 1;
            if (offset > o)
                throw new IllegalArgumentException("match before the start");
            for (int i = 0; i < len; i++, o++)
                out[o] = out[o - offset];
        }
        if (o != length)
            throw new IllegalArgumentException("length " + o + ", expected " + length);
        return out;
    }

    /** The next flag bit; bits[0] holds the flag byte shifted with a marker bit, bits[1] the input position. */
    private static int bit(byte[] in, int[] bits) {
        bits[0] = (bits[0] & 0x7f) != 0 ? bits[0] * 2 : (in[bits[1]++] & 0xff) * 2 + 1;
        return bits[0] >> 8 & 1;
    }
}
