package net.melronex.himenu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.api.ConsumerApi;
import app.net.WebsiteConnector;
import gateway.GatewayServer;

import net.melronex.himenu.utils.FirebaseMessagingServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the gateway stand-in for each test, points WebsiteConnector at it and clears the
 * app's singletons, which outlive a test in Robolectric's class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GatewayServer gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayServer.start(0);
        ConsumerApi.instance = null;
        WebsiteConnector.instance = null;
        WebsiteConnector.getInstance().baseUrl = gateway.baseUrl();
        // An installed app is signed; the verification code request hashes the signatures.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0123")};
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Logs the seed's verified consumer in, as LoginActivity does once the push token is in. */
    public static void logIn() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseMessagingServiceHelper.requestToken(context);
        waitFor(() -> ConsumerApi.getInstance().ready);
        ConsumerApi.getInstance().login("+393331234567", "secret1", context, (error, consumer) -> { });
        waitFor(() -> ConsumerApi.getInstance().consumer != null);
    }

    /** Runs the main looper until the condition holds, while the requests run on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
