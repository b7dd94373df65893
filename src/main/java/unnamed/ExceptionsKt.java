/*
 * Final class that takes all its members from ExceptionsKt__ExceptionsKt; the private constructor
 * stops instantiation.
 */
package unnamed;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 16}, bv = {1, 0, 3}, k = 4, d1 = "kotlin/ExceptionsKt__ExceptionsKt", xi = 1)
public final class ExceptionsKt extends ExceptionsKt__ExceptionsKt {
   private ExceptionsKt() {
   }
}
