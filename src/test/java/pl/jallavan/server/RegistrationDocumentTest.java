package pl.jallavan.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;

import pl.jallavan.core.OAuthError;
import pl.jallavan.core.aztec.AztecEntry;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.service.DecodeService;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.DefaultClient;

/**
 * The decode endpoint: base64 of a length and NRV2E-compressed UTF-16LE fields.
 */
public class RegistrationDocumentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Made once by the UCL library's NRV2E compressor (8-bit flags) from DOCUMENT twice. */
    private static final String COMPRESSED =
            "Yg4AAP1GADAAfAClCjHLMpczND9XAFjeACA2Mu0mHjV/IlMASwD7TwBEAEFH7zcLlzg5OzJ3QwBUNu9WAElDbxZNAEIA"
            + "u0oCUnNOAEW536afNt33MrkPMzk0OTU2Txs3D3I4cDldazC5DzE5MjkzOTQ5NTk2OTc5ODafZDPlM4MLXzlCLgCxMC/b"
            + "Mw+TNJM1kzaTN5M4Zq803H80F080JzQM43Y0D+Q15DbkN+Q42Z+TNZM1kzWTNZM1kzWTNZM1kzWTNZM2kzaTNpM2kzaT"
            + "NpM2kzaTNpM2kzeTN5M3kzeTN5M3kzeTN5M3kzeTOJM4kziTOJM4kziTOKI4Tzs4D2yfyTnJOck5yTnJOck5yTnJOdE5"
            + "8xufMTHGQ+kTMQ4yQ5Az5DQ5NQ42Q5A35Dg2xxkxDjFDkDHkMTkxDjFDkDHkMTkxDjFDkDLkMjkyDjJDkDLkMjoyq6ux"
            + "NxPIOGzHMjMcM4czXRN2MxM5NA41Q5A25Dc5OA2GxzRDkDTkNDo069+xNBPINXI2HDeHOCGwx8g1cjUcNYc1IcA1K6ux"
            + "NRPINnI3HDiGw8c2Icg2cjYcNoc2IcA2aXexNhPIN3I4G8cMN4c3Icg3cjccN4c3IcA3qUOxNxPIOGzHMjgcOIc4Icg4"
            + "cjgcOIc4IcA46Q+xOBOwx8g5cjkcOYc5Icg5cjkcOYc5IcA56dtkxyZjoIgwkkkkkqD/";

    /** An old-format document: A, D.1, D.3, E and P.1 among numbered filler fields. */
    private static final String[] DOCUMENT = new String[200];

    static {
        for (int i = 0; i < DOCUMENT.length; i++)
            DOCUMENT[i] = "F" + i;
        DOCUMENT[5] = "WX 12345";
        DOCUMENT[6] = "SKODA";
        DOCUMENT[10] = "OCTAVIA";
        DOCUMENT[11] = "TMBJJ7NE8F0123456";
        DOCUMENT[32] = "1598.00";
    }

    /** The fields as the document's code holds them; literal-only NRV2E: each byte behind a 1 flag. */
    public static String payload(String... fields) {
        byte[] text = String.join("|", fields).getBytes(StandardCharsets.UTF_16LE);
        Nrv2e out = new Nrv2e(text.length);
        for (byte b : text) {
            out.bit(1);
            out.data[out.size++] = b;
        }
        out.bit(0);
        out.code(0x1000002, true);
        out.data[out.size++] = (byte) 0xff;
        return Base64.getEncoder().encodeToString(Arrays.copyOf(out.data, out.size));
    }

    private static class Nrv2e {
        final byte[] data;
        int size = 4;
        int flags;
        int used = 8;

        Nrv2e(int length) {
            data = new byte[length * 2 + 32];
            for (int i = 0; i < 4; i++)
                data[i] = (byte) (length >> 8 * i);
        }

        void bit(int bit) {
            if (used == 8) {
                flags = size++;
                used = 0;
            }
            data[flags] |= bit << 7 - used++;
        }

        /** The prefix code the decompressor reads offsets with, as its reading turned round. */
        void code(int value, boolean last) {
            int half = value >> 1;
            if (half > 1) {
                code((half >> 1) + 1, false);
                bit(half & 1);
            }
            bit(value & 1);
            bit(last ? 1 : 0);
        }
    }

    private DecodeService service() throws IOException {
        AutoplusClient client = new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        return new DecodeService(client.setOAuth2Token(new OAuthService(client).generateToken().getAccessToken()));
    }

    @Test
    public void decompressesWhatARealCompressorMade() {
        String[] twice = Arrays.copyOf(DOCUMENT, DOCUMENT.length * 2);
        System.arraycopy(DOCUMENT, 0, twice, DOCUMENT.length, DOCUMENT.length);
        assertArrayEquals(twice, RegistrationDocument.fields(COMPRESSED));
    }

    @Test
    public void readsTheOldAndTheNewFormat() throws IOException {
        AztecEntry old = service().carRegistrationDocument(COMPRESSED);
        assertEquals(Arrays.asList("WX 12345", "SKODA", "OCTAVIA", "TMBJJ7NE8F0123456", "1598.00"),
                Arrays.asList(old.getLicensePlateNumber(), old.getCarBrand(), old.getModel(), old.getVin(), old.getEngine()));
        String[] fields = new String[50];
        Arrays.fill(fields, "");
        fields[0] = "XX1";
        fields[7] = "KR 9876A";
        fields[8] = "TOYOTA";
        fields[48] = "1998";
        AztecEntry entry = service().carRegistrationDocument(payload(fields));
        assertEquals("KR 9876A", entry.getLicensePlateNumber());
        assertEquals("TOYOTA", entry.getCarBrand());
        assertEquals("1998", entry.getEngine());
    }

    @Test
    public void refusesDataItCannotRead() throws IOException {
        String cut = Base64.getEncoder().encodeToString(Arrays.copyOf(Base64.getDecoder().decode(COMPRESSED), 300));
        for (String data : new String[] { "WX 12345 SKODA", cut, payload("F0", "F1", "F2") }) {
            try {
                service().carRegistrationDocument(data);
                fail(data);
            } catch (RequestException e) {
                assertEquals(400, e.getStatus());
            }
        }
    }

    @Test
    public void aPostRefusedForWantOfATokenSaysWhy() throws IOException {
        try {
            new DecodeService(new DefaultClient()).carRegistrationDocument(COMPRESSED);
            fail();
        } catch (RequestException e) {
            assertEquals("OAuth2 authentication required", ((OAuthError) e.getError()).getErrorDescription());
        }
    }
}
