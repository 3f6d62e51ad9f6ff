package calnofen.bisekohat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import examboard.ExamBoardServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-in exam board and points the JVM's proxy at it; idles the main looper for its answers. */
final class Board {

    private Board() {
    }

    static ExamBoardServer start() throws IOException {
        ExamBoardServer server = new ExamBoardServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Idles the main looper until done holds, for ten seconds at most; tells whether it holds. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // runs what is queued first, so that a loading view just asked for is up before the wait
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
