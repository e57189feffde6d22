/*
 * Sends the text read from a scanned Aztec code to the decode service as a car registration
 * document request, as a client task bound to the decoder activity. decode() starts the task and
 * returns the same instance.
 */
package pl.jallavan.mobile.ui.car.aztec.decode;

import java.io.IOException;

import pl.jallavan.core.aztec.AztecEntry;
import pl.jallavan.core.service.DecodeService;
import pl.jallavan.mobile.auth.ClientTask;
import pl.jallavan.mobile.ui.car.aztec.DecoderActivity;

public class DecodeAztecTask extends ClientTask<AztecEntry> {

    private DecodeService decodeService;
    private final String content;

	public DecodeAztecTask(DecodeService decodeService, DecoderActivity activity, final String content) {
        super(activity);
        this.decodeService = decodeService;
        this.content = content;
	}

    @Override
    protected AztecEntry run() throws IOException {
		// The content given to the constructor goes to the service unchanged, and an IOException
		// from the service leaves run() unhandled.
		return decodeService.carRegistrationDocument(this.content);
	}


    public DecodeAztecTask decode() {
    	this.execute();
    	return this;
    }

}
