package app.playback;

import java.math.BigInteger;

import checks.NullChecks;
import common.HashCombiner;
import numbers.ObjectUtils;
import text.StringBuilderFactory;

/**
 * Immutable fraction of two longs. Equality and hashing compare the raw fields, so 1/2 and 2/4 are
 * unequal here even though compare returns 0 for them.
 */
public final class Rational implements Comparable {
   public static final Rational ZERO = ObjectUtils.ofLongs(0L, 1L);
   public final long numerator;
   public final long denominator;

   public Rational(long numerator, long denominator) {
      this.numerator = numerator;
      this.denominator = denominator;
   }

   /**
    * Cross-multiplies in BigInteger so the long products cannot overflow. Example: 1/3 vs 2/5
    * compares 5 with 6 and returns negative. The sign is only right when both denominators are
    * positive.
    */
   public final int compare(Rational other) {
      NullChecks.checkNotNullParameter("other", other);
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", thisNumerator);
      BigInteger otherDenominator = BigInteger.valueOf(other.denominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", otherDenominator);
      BigInteger left = thisNumerator.multiply(otherDenominator);
      NullChecks.checkNotNullExpressionValue("multiply(...)", left);
      BigInteger otherNumerator = BigInteger.valueOf(other.numerator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", otherNumerator);
      BigInteger thisDenominator = BigInteger.valueOf(this.denominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", thisDenominator);
      BigInteger right = otherNumerator.multiply(thisDenominator);
      NullChecks.checkNotNullExpressionValue("multiply(...)", right);
      return left.compareTo(right);
   }

   /**
    * Returns (a*d - c*b) / (b*d) computed exactly in BigInteger. Example: 1/2 - 1/3 gives 1/6.
    * Conversion back to longs is left to ObjectUtils.ofBigIntegers.
    */
   public final Rational subtract(Rational other) {
      NullChecks.checkNotNullParameter("other", other);
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", thisNumerator);
      long otherDenominator = other.denominator;
      BigInteger otherDenominatorValue = BigInteger.valueOf(otherDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", otherDenominatorValue);
      BigInteger left = thisNumerator.multiply(otherDenominatorValue);
      NullChecks.checkNotNullExpressionValue("multiply(...)", left);
      BigInteger otherNumerator = BigInteger.valueOf(other.numerator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", otherNumerator);
      long thisDenominator = this.denominator;
      BigInteger thisDenominatorValue = BigInteger.valueOf(thisDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", thisDenominatorValue);
      BigInteger right = otherNumerator.multiply(thisDenominatorValue);
      NullChecks.checkNotNullExpressionValue("multiply(...)", right);
      BigInteger difference = left.subtract(right);
      NullChecks.checkNotNullExpressionValue("subtract(...)", difference);
      BigInteger productLeft = BigInteger.valueOf(thisDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", productLeft);
      BigInteger productRight = BigInteger.valueOf(otherDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", productRight);
      BigInteger commonDenominator = productLeft.multiply(productRight);
      NullChecks.checkNotNullExpressionValue("multiply(...)", commonDenominator);
      return ObjectUtils.ofBigIntegers(difference, commonDenominator);
   }

   /**
    * Same cross-multiplication as subtract, but it adds. Example: 1/2 + 1/3 gives 5/6 before
    * ObjectUtils.ofBigIntegers builds the result.
    */
   public final Rational add(Rational other) {
      NullChecks.checkNotNullParameter("other", other);
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", thisNumerator);
      long otherDenominator = other.denominator;
      BigInteger otherDenominatorValue = BigInteger.valueOf(otherDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", otherDenominatorValue);
      BigInteger left = thisNumerator.multiply(otherDenominatorValue);
      NullChecks.checkNotNullExpressionValue("multiply(...)", left);
      BigInteger otherNumerator = BigInteger.valueOf(other.numerator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", otherNumerator);
      long thisDenominator = this.denominator;
      BigInteger thisDenominatorValue = BigInteger.valueOf(thisDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", thisDenominatorValue);
      BigInteger right = otherNumerator.multiply(thisDenominatorValue);
      NullChecks.checkNotNullExpressionValue("multiply(...)", right);
      BigInteger sum = left.add(right);
      NullChecks.checkNotNullExpressionValue("add(...)", sum);
      BigInteger productLeft = BigInteger.valueOf(thisDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", productLeft);
      BigInteger productRight = BigInteger.valueOf(otherDenominator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", productRight);
      BigInteger commonDenominator = productLeft.multiply(productRight);
      NullChecks.checkNotNullExpressionValue("multiply(...)", commonDenominator);
      return ObjectUtils.ofBigIntegers(sum, commonDenominator);
   }

   /**
    * Throws ClassCastException when given anything other than a Rational.
    */
   @Override
   public final int compareTo(Object other) {
      return this.compare((Rational)other);
   }

   // Returns value scaled by this ratio, rounded up when roundUp is set and down otherwise.
   public final long roundToLong(long value, boolean roundUp) {
      // Computes value * numerator / denominator in BigInteger, so the product cannot overflow a
      // long before the division.
      BigInteger thisNumerator = BigInteger.valueOf(this.numerator);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", thisNumerator);
      BigInteger valueBig = BigInteger.valueOf(value);
      NullChecks.checkNotNullExpressionValue("access$bi(...)", valueBig);
      BigInteger product = thisNumerator.multiply(valueBig);
      NullChecks.checkNotNullExpressionValue("multiply(...)", product);
      // BigInteger division truncates toward zero, so the remainder takes the sign of the product.
      // Example: 7/2 gives quotient 3 remainder 1, and -7/2 gives quotient -3 remainder -1.
      BigInteger[] quotientAndRemainder = product.divideAndRemainder(BigInteger.valueOf(this.denominator));
      BigInteger quotient = quotientAndRemainder[0];
      NullChecks.checkNotNullExpressionValue("get(...)", quotient);
      BigInteger adjustment;
      // Truncation already rounds a positive quotient down and a negative quotient up. So only a
      // positive remainder needs +1 when rounding up, and only a negative remainder needs -1 when
      // rounding down. Example: -7/2 rounded down becomes -4, and 7/2 rounded up becomes 4.
      if (quotientAndRemainder[1].signum() > 0 && roundUp) {
         adjustment = BigInteger.ONE;
      } else if (quotientAndRemainder[1].signum() < 0 && !roundUp) {
         adjustment = BigInteger.ONE.negate();
      } else {
         adjustment = BigInteger.ZERO;
      }

      NullChecks.checkNotNull(adjustment);
      BigInteger result = quotient.add(adjustment);
      NullChecks.checkNotNullExpressionValue("add(...)", result);
      return ObjectUtils.toLong(result);
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof Rational)) {
         return false;
      } else {
         Rational other = (Rational)object;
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
      // Uses the same fields as equals, combined with a factor of 31.
      return Long.hashCode(this.denominator) + Long.hashCode(this.numerator) * 31;
   }

   @Override
   public final String toString() {
      return HashCombiner.finish(StringBuilderFactory.startBuilder("YlDashTime(numerator=", this.numerator, ", denominator="), this.denominator, ")");
   }
}
