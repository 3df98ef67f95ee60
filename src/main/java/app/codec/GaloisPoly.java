/*
 * Represents a polynomial over a GaloisField as coefficients stored highest degree first. The
 * array is kept normalized so the leading entry is nonzero unless the polynomial is zero. Addition
 * is XOR, products combine field multiplications, and evaluation uses Horner's rule. Operations
 * return a new GaloisPoly, except in the zero and identity cases, where they return a shared or
 * existing instance. Operations on two polynomials reject operands from different field objects.
 */
package app.codec;

public final class GaloisPoly {

    /**
     * 伽罗瓦域
     */
    public final GaloisField field;

    /**
     * 多项式系数
     */
    public final int[] coefficients;

    /**
     * Leading zeros are stripped, so {0, 0, 3, 1} becomes {3, 1} and {0, 0} becomes {0}. When
     * there is nothing to strip, the caller's array is kept by reference, so later changes to that
     * array change this polynomial.
     */
    public GaloisPoly(final GaloisField field, final int[] coefficients) {
        super();
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int coefficientsLength = coefficients.length;
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            //计算第一个非零系数
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    /**
     * Counts from the end of the array: for {3, 1}, degree 0 gives 1 and degree 1 gives 3. A
     * degree above getDegree produces a negative index and throws.
     */
    public final int getCoefficient(final int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    public final int getDegree() {
        return coefficients.length - 1;
    }

    /**
     * Relies on normalization: only the zero polynomial has a zero leading coefficient.
     */
    public final boolean isZero() {
        return coefficients[0] == 0;
    }

    public final GaloisPoly addOrSubtract(final GaloisPoly other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        // In characteristic two, adding and subtracting are the same XOR, so one method serves
        // both. A zero operand returns the other operand object itself.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smallerCoefficients;
        int[] largerCoefficients;
        largerCoefficients = this.coefficients;
        smallerCoefficients = other.coefficients;
        if (largerCoefficients.length < smallerCoefficients.length) {
            largerCoefficients = smallerCoefficients;
            smallerCoefficients = this.coefficients;
        }
        final int[] sumDiff;
        sumDiff = new int[largerCoefficients.length];
        // Arrays are aligned at their low-order ends: {1, 2, 3} plus {5, 6} gives lengthDiff 1 and
        // {1, 2^5, 3^6} = {1, 7, 5}. If the leading terms cancel, the constructor strips the
        // zeros.
        final int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        // Copy high-order terms only found in higher-degree polynomial's coefficients
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = largerCoefficients[i] ^ smallerCoefficients[i - lengthDiff];
        }
        return new GaloisPoly(field, sumDiff);
    }

    /**
     * 伽罗瓦多项式倍乘
     *
     * @param scalar 比例
     * @return 多项式
     */
    public final GaloisPoly multiply(final int scalar) {
        // Scalar 0 returns the field's shared zero and scalar 1 returns this same object, so no
        // copy is made.
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        final int size = coefficients.length;
        final int[] product;
        product = new int[size];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new GaloisPoly(field, product);
    }

    /**
     * 伽罗瓦多项式倍乘
     *
     * @param other 另一个多项式
     * @return 乘积多项式
     */
    public final GaloisPoly multiply(final GaloisPoly other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero() || other.isZero()) {
            return field.zero;
        }
        final int aCo1 = this.coefficients.length;
        final int bCo1 = other.coefficients.length;
        final int[] product;
        product = new int[bCo1 + aCo1 - 1];
        // Because both arrays start at the highest degree, term i of this times term j of other
        // lands at index i+j, and XOR accumulates the sums. Lengths 2 and 3 give 4 coefficients.
        for (int i = 0; i < aCo1; i++) {
            final int aCoeff = this.coefficients[i];
            for (int j = 0; j < bCo1; j++) {
                product[i + j] ^= field.multiply(aCoeff, other.coefficients[j]);
            }
        }
        return new GaloisPoly(field, product);
    }

    public final GaloisPoly multiplyByMonomial(final int degree, final int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.zero;
        }
        final int[] coefficients;
        coefficients = this.coefficients;
        final int size = coefficients.length;
        final int[] product;
        // The extra degree slots stay 0 at the low end, so {3, 1} times x^2 with coefficient 1
        // becomes {3, 1, 0, 0}.
        product = new int[size + degree];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPoly(field, product);
    }


    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder(8 * getDegree());
        // Coefficients are written as powers of the generator using their logs, and a coefficient
        // of 1 is left out except on the constant term. Over GF(16) with 0x13, {1, 2, 3} prints
        // x^2 + ax + a^4.
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else if (result.length() > 0) {
                    result.append(" + ");
                }
                if (degree == 0 || coefficient != 1) {
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    final int alphaPower = field.logTable[coefficient];
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * a = 0 picks the constant term and a = 1 skips multiplication. Otherwise Horner's rule runs
     * from the leading coefficient: {1, 2, 3} at 2 in GF(16) gives 1, then 2*1^2 = 0, then 2*0^3 =
     * 3.
     */
    public final int evaluateAt(final int a) {
        if (a == 0) {
            return getCoefficient(0);
        }
        final int size = coefficients.length;
        if (a == 1) {
            // Just the sum of the coefficients
            int result = 0;
            for (final int coefficient2 : coefficients) {
                result ^= coefficient2;
            }
            return result;
        }
        int result = coefficients[0];
        for (int i = 1; i < size; i++) {
            result = field.multiply(a, result) ^ coefficients[i];
        }
        return result;
    }

}
