/**
 * Crash-completion callback that exits the JVM with status 1, throwing if exit returns.
 */
public object HaltAfterCrash: () -> Unit {
    public override fun invoke() {
        System.exit(1)
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }
}
