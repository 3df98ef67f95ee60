/*
 * Declares an empty abstract base type that has no members or behavior.
 */
package com.bytedance.ads.convert.flat.executor;

public abstract class d_2 {
}
