package unnamed;

/** The file part behind the copied ExceptionsKt facade (stdlib's own is not public). */
public class ExceptionsKt__ExceptionsKt {
    /**
     * Package-private: only code in this package can create one.
     */
    ExceptionsKt__ExceptionsKt() {
    }
}
