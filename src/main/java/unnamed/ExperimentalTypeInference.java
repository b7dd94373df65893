package unnamed;

/** Kotlin's kotlin.experimental.ExperimentalTypeInference as the copied stdlib files in this package name it. */
public @interface ExperimentalTypeInference {
}
