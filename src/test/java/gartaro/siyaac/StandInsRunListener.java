/*
 * JUnit calls testRunStarted once before any test and testRunFinished once after all, so the
 * servers the tests talk to run for the whole run; this only happens when the listener is added to
 * the runner.
 */
package gartaro.siyaac;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import standins.StandIns;

/**
 * Brings the web API and S3 stand-ins up before the first test and down after the last.
 */
public class StandInsRunListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		StandIns.start();
	}

	@Override
	public void testRunFinished(Result result) {
		StandIns.stop();
	}
}
