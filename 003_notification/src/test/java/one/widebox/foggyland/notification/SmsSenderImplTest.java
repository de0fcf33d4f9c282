/*
 * Starts an SmsGatewayStub on a free port for each test and stops it afterwards; the test sends
 * two messages through SmsSenderImpl and ThreeSmsClient and checks what the stub received and what
 * the logger recorded.
 */
package one.widebox.foggyland.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import stubs.SmsGatewayStub;

public class SmsSenderImplTest {

    private final SmsGatewayStub gateway;

    public SmsSenderImplTest() throws Exception {
        gateway = new SmsGatewayStub(0);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void sendsThroughTheGatewayAndReadsItsJobId() {
        RecordingLoggers logger = new RecordingLoggers();
        SmsSenderImpl sender = new SmsSenderImpl(null, new ThreeSmsClient(gateway.getUrl(), "DSEJ", "ims", "secret"), logger);

        sender.send("85366000001", "明天巡查");
        sender.send("85366000002", "Inspection tomorrow");

        assertEquals(2, gateway.getMessages().size());
        SmsGatewayStub.Message first = gateway.getMessages().get(0);
        assertEquals("DSEJ", first.account);
        assertEquals("85366000001", first.recipient);
        assertEquals("明天巡查", first.content);
        // The Chinese message is sent with language C, the English one with E.
        assertEquals("C", first.language);
        assertEquals("E", gateway.getMessages().get(1).language);
        // Index 1 is the first send's end event, since each send logs begin then end; its response
        // text should equal the first five characters of the gateway's job id.
        assertEquals("end 85366000001 " + first.jobId.substring(0, 5), logger.events.get(1));
        assertTrue(logger.errors.isEmpty());
    }
}
