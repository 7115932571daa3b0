/*
 * Exact rational number held as two longs, used for times and ranges. Arithmetic and comparison go
 * through BigInteger, so intermediate products cannot overflow. Results are rebuilt through
 * Companion.of, which reduces them to lowest terms with a positive denominator. This keeps the
 * field-wise equals and hashCode consistent with numeric equality.
 */
package app.playback;

import java.math.BigInteger;

import kotlin.jvm.internal.Intrinsics;
import java.lang.StringBuilder;
import app.playback.Rational.Companion;
import java.lang.String;

public final class Rational implements Comparable {
   /** The factories (a Kotlin companion); declared before ZERO, which it builds. */
   public static final Companion Companion = new Companion();
   /**
    * Built through of, so it is stored as 0/1.
    */
   public static final Rational ZERO = Companion.of(0L, 1L);
   /**
    * The public constructor stores its arguments as given without reducing them; only values made
    * by Companion.of are guaranteed normalised.
    */
   public final long numerator;
   public final long denominator;

   public Rational(long numerator, long denominator) {
      this.numerator = numerator;
      this.denominator = denominator;
   }

   /**
    * Cross-multiplies instead of dividing. For 1/3 against 2/5 it compares 1·5=5 with 2·3=6 and
    * returns a negative number. The sign is correct only when both denominators are positive.
    */
   public final int compare(Rational other) {
      Intrinsics.checkNotNullParameter(other, "other");
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      Intrinsics.checkNotNullExpressionValue(thisNumerator, "access$bi(...)");
      BigInteger otherDenominator = BigInteger.valueOf(other.denominator);
      Intrinsics.checkNotNullExpressionValue(otherDenominator, "access$bi(...)");
      BigInteger left = thisNumerator.multiply(otherDenominator);
      Intrinsics.checkNotNullExpressionValue(left, "multiply(...)");
      BigInteger otherNumerator = BigInteger.valueOf(other.numerator);
      Intrinsics.checkNotNullExpressionValue(otherNumerator, "access$bi(...)");
      BigInteger thisDenominator = BigInteger.valueOf(this.denominator);
      Intrinsics.checkNotNullExpressionValue(thisDenominator, "access$bi(...)");
      BigInteger right = otherNumerator.multiply(thisDenominator);
      Intrinsics.checkNotNullExpressionValue(right, "multiply(...)");
      return left.compareTo(right);
   }

   /**
    * Computes (a·d − c·b)/(b·d) and reduces it. For example, 1/2 − 1/3 gives (3 − 2)/6 = 1/6. It
    * throws ArithmeticException when the reduced parts do not fit in a long.
    */
   public final Rational subtract(Rational other) {
      Intrinsics.checkNotNullParameter(other, "other");
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      Intrinsics.checkNotNullExpressionValue(thisNumerator, "access$bi(...)");
      long otherDenominator = other.denominator;
      BigInteger otherDenominatorValue = BigInteger.valueOf(otherDenominator);
      Intrinsics.checkNotNullExpressionValue(otherDenominatorValue, "access$bi(...)");
      BigInteger left = thisNumerator.multiply(otherDenominatorValue);
      Intrinsics.checkNotNullExpressionValue(left, "multiply(...)");
      BigInteger otherNumerator = BigInteger.valueOf(other.numerator);
      Intrinsics.checkNotNullExpressionValue(otherNumerator, "access$bi(...)");
      long thisDenominator = this.denominator;
      BigInteger thisDenominatorValue = BigInteger.valueOf(thisDenominator);
      Intrinsics.checkNotNullExpressionValue(thisDenominatorValue, "access$bi(...)");
      BigInteger right = otherNumerator.multiply(thisDenominatorValue);
      Intrinsics.checkNotNullExpressionValue(right, "multiply(...)");
      BigInteger difference = left.subtract(right);
      Intrinsics.checkNotNullExpressionValue(difference, "subtract(...)");
      BigInteger productLeft = BigInteger.valueOf(thisDenominator);
      Intrinsics.checkNotNullExpressionValue(productLeft, "access$bi(...)");
      BigInteger productRight = BigInteger.valueOf(otherDenominator);
      Intrinsics.checkNotNullExpressionValue(productRight, "access$bi(...)");
      BigInteger commonDenominator = productLeft.multiply(productRight);
      Intrinsics.checkNotNullExpressionValue(commonDenominator, "multiply(...)");
      return Companion.of(difference, commonDenominator);
   }

   /**
    * Computes (a·d + c·b)/(b·d) and reduces it. For example, 1/6 + 1/3 gives (3 + 6)/18 = 9/18,
    * which reduces to 1/2.
    */
   public final Rational add(Rational other) {
      Intrinsics.checkNotNullParameter(other, "other");
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      Intrinsics.checkNotNullExpressionValue(thisNumerator, "access$bi(...)");
      long otherDenominator = other.denominator;
      BigInteger otherDenominatorValue = BigInteger.valueOf(otherDenominator);
      Intrinsics.checkNotNullExpressionValue(otherDenominatorValue, "access$bi(...)");
      BigInteger left = thisNumerator.multiply(otherDenominatorValue);
      Intrinsics.checkNotNullExpressionValue(left, "multiply(...)");
      BigInteger otherNumerator = BigInteger.valueOf(other.numerator);
      Intrinsics.checkNotNullExpressionValue(otherNumerator, "access$bi(...)");
      long thisDenominator = this.denominator;
      BigInteger thisDenominatorValue = BigInteger.valueOf(thisDenominator);
      Intrinsics.checkNotNullExpressionValue(thisDenominatorValue, "access$bi(...)");
      BigInteger right = otherNumerator.multiply(thisDenominatorValue);
      Intrinsics.checkNotNullExpressionValue(right, "multiply(...)");
      BigInteger sum = left.add(right);
      Intrinsics.checkNotNullExpressionValue(sum, "add(...)");
      BigInteger productLeft = BigInteger.valueOf(thisDenominator);
      Intrinsics.checkNotNullExpressionValue(productLeft, "access$bi(...)");
      BigInteger productRight = BigInteger.valueOf(otherDenominator);
      Intrinsics.checkNotNullExpressionValue(productRight, "access$bi(...)");
      BigInteger commonDenominator = productLeft.multiply(productRight);
      Intrinsics.checkNotNullExpressionValue(commonDenominator, "multiply(...)");
      return Companion.of(sum, commonDenominator);
   }

   @Override
   public final int compareTo(Object other) {
      return this.compare((Rational)other);
   }

   // Returns value scaled by this ratio, rounded up when roundUp is set and down otherwise.
   public final long roundToLong(long value, boolean roundUp) {
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      Intrinsics.checkNotNullExpressionValue(thisNumerator, "access$bi(...)");
      BigInteger valueBig = BigInteger.valueOf(value);
      Intrinsics.checkNotNullExpressionValue(valueBig, "access$bi(...)");
      BigInteger product = thisNumerator.multiply(valueBig);
      Intrinsics.checkNotNullExpressionValue(product, "multiply(...)");
      // BigInteger division truncates toward zero, so the remainder takes the product's sign. For
      // ratio 3/2 and value 5: 15/2 gives 7 remainder 1, which becomes 8 when rounding up and 7
      // otherwise.
      BigInteger[] quotientAndRemainder = product.divideAndRemainder(BigInteger.valueOf(this.denominator));
      BigInteger quotient = quotientAndRemainder[0];
      Intrinsics.checkNotNullExpressionValue(quotient, "get(...)");
      BigInteger adjustment;
      // This makes the result a ceiling or a floor rather than truncation. For value −5: −15/2
      // gives −7 remainder −1, which stays −7 when rounding up and becomes −8 when rounding down.
      if (quotientAndRemainder[1].signum() > 0 && roundUp) {
         adjustment = BigInteger.ONE;
      } else if (quotientAndRemainder[1].signum() < 0 && !roundUp) {
         adjustment = BigInteger.ONE.negate();
      } else {
         adjustment = BigInteger.ZERO;
      }

      Intrinsics.checkNotNull(adjustment);
      BigInteger result = quotient.add(adjustment);
      Intrinsics.checkNotNullExpressionValue(result, "add(...)");
      // Throws ArithmeticException when the scaled result is outside the long range.
      return Companion.toLong(result);
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof Rational)) {
         return false;
      } else {
         Rational other = (Rational)object;
         // Compares the raw fields, so 2/4 and 1/2 are equal only once both have been reduced.
         if (this.numerator != other.numerator) {
            return false;
         } else if (this.denominator != other.denominator) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(this.denominator) + Long.hashCode(this.numerator) * 31;
   }

   @Override
   public final String toString() {
      return new StringBuilder("YlDashTime(numerator=").append(this.numerator).append(", denominator=").append(this.denominator).append(")").toString();
   }
   /**
    * Builds rationals in lowest terms with a positive denominator, so equal values are also equal
    * field by field (equals compares the raw fields). A zero denominator fails the requirement and
    * a value that does not fit in longs throws ArithmeticException.
    */
   public static final class Companion {
      public final Rational of(long numerator, long denominator) {
         return of(BigInteger.valueOf(numerator), BigInteger.valueOf(denominator));
      }

      public final Rational of(BigInteger numerator, BigInteger denominator) {
         if (denominator.signum() == 0) {
            throw new IllegalArgumentException("Failed requirement.");
         }
         // BigInteger.gcd is never negative, and it is non-zero here because the denominator is
         // non-zero, so the divisions below are safe.
         BigInteger gcd = numerator.gcd(denominator);
         // Negating the gcd moves a negative sign onto the numerator. For example, of(3, −6)
         // divides by −3 and gives −1/2, while of(0, 5) divides by 5 and gives 0/1.
         if (denominator.signum() < 0) {
            gcd = gcd.negate();
         }
         return new Rational(toLong(numerator.divide(gcd)), toLong(denominator.divide(gcd)));
      }

      /** The exact long value; ArithmeticException when it is out of range. */
      public final long toLong(BigInteger value) {
         return value.longValueExact();
      }
   }
}
