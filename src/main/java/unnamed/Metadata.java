package unnamed;

/** Kotlin's kotlin.Metadata as the copied stdlib files in this package name it. */
public @interface Metadata {
    int k() default 1;

    int[] mv() default {};

    int[] bv() default {};

    String[] d1() default {};

    String[] d2() default {};

    int xi() default 0;
}
