package unnamed;

/** Kotlin's kotlin.SinceKotlin as the copied stdlib files in this package name it. */
public @interface SinceKotlin {
    String version();
}
