/*
 * Thread that sleeps the given delay plus 100 ms, then reads the service's pendingMessage and
 * passes it to updateMessage when it is non-empty. An interrupt during the sleep ends the thread
 * without showing anything.
 */
package app.card;

import com.belrevo.android.libsupremaac.SupremaAcService;

public class DelayedNoticeThread extends Thread {
    public final SupremaAcService service;
    public final long millis;

    public DelayedNoticeThread(SupremaAcService service, long millis) {
        this.service = service;
        this.millis = millis;
    }

    @Override
    public void run() {
        try {
            sleep(millis + 100);

            String find = service.pendingMessage;

            if (find.length() > 0) {

                String message = "Delay Done : show reserved noti message : " + find;
                service.updateMessage(find);

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
