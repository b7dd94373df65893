package unnamed;

/** Kotlin's kotlin.annotation.Retention as the copied stdlib files in this package name it. */
public @interface Retention {
    kotlin.annotation.AnnotationRetention value();
}
