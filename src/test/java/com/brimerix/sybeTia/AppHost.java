package com.brimerix.sybeTia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInBackend;

/**
 * The host's part for tests, as the phone's system does it: the stand-in backend on this machine with the app's
 * server setting pointing at it, the app installed (key store, signing certificate, the providers that the manifest
 * declares), MainActivity through its lifecycle, the services that the app starts and binds (created once, then given
 * each start command or bind), the connectivity broadcast, and the main looper run while the app's background calls
 * answer. No class of the app is replaced.
 */
public final class AppHost {

    private static StandInBackend backend;
    private static Application app;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** A self-signed "CN=Android Debug" certificate (DER, Base64), made with keytool for this host. */
    static final String DEBUG_CERTIFICATE = "MIIBhzCCAS2gAwIBAgIIC8yJNzwYPR4wCgYIKoZIzj0EAwIwNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoTB0FuZHJvaWQxFjAUBgNV"
            + "BAMTDUFuZHJvaWQgRGVidWcwIBcNMjYxMjE3MTQzNDQ2WhgPMjA1NjEyMDkxNDM0NDZaMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQK"
            + "EwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE5Us9HpPQchkYHhv5TRHa"
            + "7edYQ5GR+N4m+HH1hT/yGJbcxGRtRJOPiO6F72gMzK5LNk/KpS/XgsqY/oYvvJeVJqMhMB8wHQYDVR0OBBYEFGBZ8xqnfXp2YVBj"
            + "mr4DabHofhyEMAoGCCqGSM49BAMCA0gAMEUCIA5LN5058LEzmVgmhq975gvUELTmr6V7gAsrfxJgIiJCAiEAuBL1EyeZsPk4sukl"
            + "pjINbS5mwUguu0QqjR1RiJfvC4s=";

    private static Application servicesOf;
    private static final List<Object[]> binds = new ArrayList<>();
    private static int startId;

    private AppHost() {
    }

    /** Starts the stand-in backend once per JVM; call it before any app class reads its server addresses. */
    public static synchronized StandInBackend backend() {
        if (backend == null) {
            try {
                backend = StandInBackend.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend did not start", e);
            }
            System.setProperty("sybetia.server", "http://127.0.0.1:" + backend.port());
            // the phone's VM name: Retrofit then answers on the main looper, as on a phone
            System.setProperty("java.vm.name", "Dalvik");
        }
        return backend;
    }

    /** Starts the app with intent the way the launcher does, and runs the services that its start-up starts. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        backend();
        install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runServices();
        // the phone's sticky connectivity broadcast, which the system posts to a receiver just registered for it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return controller;
    }

    /**
     * The app as this host installs it, once per Application: the phone's key store, the app signed with a debug
     * certificate made on this machine (not the release key), and the content providers that the manifest declares,
     * higher initOrder first.
     */
    public static void install() {
        if (app == RuntimeEnvironment.getApplication()) {
            return;
        }
        app = RuntimeEnvironment.getApplication();
        HostKeyStore.install();
        try {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signingInfo = new SigningInfo();
            shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(Base64.getDecoder().decode(DEBUG_CERTIFICATE))});
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
            for (ProviderInfo p : providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException("the app did not install", e);
        }
    }

    /**
     * Hands each service start and bind that the app has asked for to its service in this app, creating the service
     * first; a bind's connection then gets the service's binder, or onNullBinding when it has none.
     */
    public static void runServices() {
        Application context = RuntimeEnvironment.getApplication();
        if (servicesOf != context) {
            servicesOf = context;
            services.clear();
            binds.removeIf(bind -> bind[2] != context);
        }
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null || !binds.isEmpty()) {
            if (intent != null) {
                ServiceController<? extends Service> service = service(intent);
                if (service != null) {
                    service.withIntent(intent).startCommand(0, ++startId);
                }
                continue;
            }
            Object[] bind = binds.remove(0);
            intent = (Intent) bind[0];
            Service service = service(intent).get();
            IBinder binder = service.onBind(intent);
            ComponentName name = new ComponentName(context, service.getClass());
            if (binder != null) {
                ((ServiceConnection) bind[1]).onServiceConnected(name, binder);
            } else {
                ((ServiceConnection) bind[1]).onNullBinding(name);
            }
        }
    }

    /** The running service that intent reaches in this app, created on first use; null when it reaches none. */
    private static ServiceController<? extends Service> service(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return null;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
            service.create();
        }
        return service;
    }

    /** The system's side of Context.bindService (robolectric.properties): runServices binds the service. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class BindShadow extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Application context = RuntimeEnvironment.getApplication();
            if (context.getPackageManager().resolveService(intent, 0) == null) {
                return false;
            }
            binds.add(new Object[]{intent, connection, context});
            return true;
        }
    }

    /** Runs the main looper and the started services until done holds or timeoutMillis pass; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
