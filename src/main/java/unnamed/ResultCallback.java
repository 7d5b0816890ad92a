/*
 * Turns a Kotlin Result into a reply for a Pair callback. A failure becomes a three-element error
 * list, and a success is wrapped with AppState.wrap. For other kinds, the result value is
 * forwarded in a new Result.
 */
package unnamed;

import android.util.Log;

import java.util.List;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * kind 0 replies with a Boolean, kind 1 with a String, any other kind forwards to a Function1 target.
 */
public final class ResultCallback implements Function1 {
  public final int kind;
  public final Object target;

  public ResultCallback(final int kind, final Object target) { this.kind = kind; this.target = target; }

  @Override
  public final Object invoke(final Object argument) {
    switch (kind) {
      case 0: {
        final Pair callback = (Pair) target;
        final Result result = (Result) argument;
        final Throwable exception = Result.exceptionOrNull(result.value);
        List details;
        if (exception != null) {
          if (exception instanceof ErrorWithDetails) {
            final ErrorWithDetails error = (ErrorWithDetails) exception;
            // Errors with details send their own code, message and details unchanged.
            details = ListUtils.listOf(new Object[]{error.code, error.message, error.details});
          } else {
            // Any other exception sends its simple class name, its toString text and a string
            // built from its cause and stack trace. For example, IllegalStateException("x") starts
            // with "IllegalStateException" and "java.lang.IllegalStateException: x".
            details = ListUtils.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(),
                MessageFormatter.format("Cause: ", exception.getCause(), ", Stacktrace: ", Log.getStackTraceString(exception))});
          }
        } else {
          final Object value = result.value;
          // A Failure value is sent as null.
          details = AppState.wrap((Boolean) (!(value instanceof Failure) ? value : null));
        }
        callback.reply(details);
        return Unit.INSTANCE;
      }
      case 1: {
        final Pair callback = (Pair) target;
        final Result result = (Result) argument;
        final Throwable exception = Result.exceptionOrNull(result.value);
        List details;
        if (exception != null) {
          if (exception instanceof ErrorWithDetails) {
            final ErrorWithDetails error = (ErrorWithDetails) exception;
            details = ListUtils.listOf(new Object[]{error.code, error.message, error.details});
          } else {
            details = ListUtils.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(),
                MessageFormatter.format("Cause: ", exception.getCause(), ", Stacktrace: ", Log.getStackTraceString(exception))});
          }
        } else {
          final Object value = result.value;
          // Same as kind 0, but the success value must be a String or the cast throws.
          details = AppState.wrap((String) (!(value instanceof Failure) ? value : null));
        }
        callback.reply(details);
        return Unit.INSTANCE;
      }
      default: {
        final Result result = (Result) argument;
        ((Function1) target).invoke(new Result(result.value));
        return Unit.INSTANCE;
      }
    }
  }
}
