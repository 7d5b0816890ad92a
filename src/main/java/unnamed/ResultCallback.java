package unnamed;

import android.util.Log;

import java.util.List;

/**
 * kind 0 replies with a Boolean, kind 1 with a String, any other kind forwards to a t9 target.
 */
public final class ResultCallback implements t9 {
  public final int kind;
  public final Object target;

  public ResultCallback(final int kind, final Object target) { this.kind = kind; this.target = target; }

  @Override
  public final Object g(final Object result$param) {
    final ek unit = ek.a;
    switch (kind) {
      case 0: {
        final Pair callback = (Pair) target;
        final ch result = (ch) result$param;
        final Throwable exception = ch.a(result.c);
        List details;
        // ErrorWithDetails maps to [code, message, details]; other throwables to class name,
        // toString and cause with stack trace.
        if (exception != null) {
          if (exception instanceof ErrorWithDetails) {
            final ErrorWithDetails error = (ErrorWithDetails) exception;
            details = ListUtils.listOf(new Object[]{error.code, error.message, error.details});
          } else {
            details = ListUtils.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(),
                MessageFormatter.format("Cause: ", exception.getCause(), ", Stacktrace: ", Log.getStackTraceString(exception))});
          }
        } else {
          final Object value = result.c;
          // A Closed value is sent as null.
          details = AppState.wrap((Boolean) (!(value instanceof Closed) ? value : null));
        }
        callback.reply(details);
        return unit;
      }
      case 1: {
        final Pair callback = (Pair) target;
        final ch result = (ch) result$param;
        final Throwable exception = ch.a(result.c);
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
          final Object value = result.c;
          details = AppState.wrap((String) (!(value instanceof Closed) ? value : null));
        }
        callback.reply(details);
        return unit;
      }
      default: {
        final ch result = (ch) result$param;
        ((t9) target).g(new ch(result.c));
        return unit;
      }
    }
  }
}
