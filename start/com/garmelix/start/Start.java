/*
 * The start: runs the backend stand-in on this machine and the app's launcher under Robolectric
 * (its host here), with Java's HTTP proxy setting pointing the app's fixed addresses at the stand-in,
 * then prints what the screen shows.
 */
package com.garmelix.start;

import com.garmelix.backend.Backend;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend().start(Integer.getInteger("http.proxyPort"));
        Result result = JUnitCore.runClasses(LauncherScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
