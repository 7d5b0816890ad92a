/*
 * Reports a player failure to the controller, tagged with the lease and attempt the player was
 * created for, so the controller can tell a report from a replaced player apart from the current
 * one.
 */
package unnamed;

/**
 * A player failure for the lease and attempt the player was made with: kind 0 reports it at once,
 * kind 1 (from the writer thread) posts a kind 0 report to the controller's handler.
 */
public final class PlayerEventListener implements Runnable {
    public final AudioController controller;
    public final int lease;
    public final int attempt;
    public final int kind;

    public PlayerEventListener(AudioController controller, int lease, int attempt, int kind) {
        this.controller = controller;
        this.lease = lease;
        this.attempt = attempt;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            controller.onPlayerFailure(lease, attempt);
        } else {
            // Posting moves the report off the writer thread onto the handler's thread, where the
            // new kind 0 listener calls onPlayerFailure.
            controller.handler.post(new PlayerEventListener(controller, lease, attempt, 0));
        }
    }
}
