package tasks;

import messaging.ResultValue;

import java.util.concurrent.Executor;

/**
 * Declares registering a ResultListener on an Executor and delivering a ResultValue.
 */
public interface ResultSource {
    void addListener(Executor executor, ResultListener listener);

    void deliverResult(ResultValue result);
}
