/**
 * Halts the JVM with exit status 1, throwing if exit ever returns.
 */
public object HaltAction: () -> Unit {
    public override fun invoke() {
        System.exit(1)
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }
}
