package unnamed;

/** Kotlin's kotlin.annotation.MustBeDocumented as the copied stdlib files in this package name it. */
public @interface MustBeDocumented {
}
