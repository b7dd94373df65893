package unnamed;

/** Kotlin's kotlin.annotation.Target as the copied stdlib files in this package name it. */
public @interface Target {
    kotlin.annotation.AnnotationTarget[] allowedTargets();
}
