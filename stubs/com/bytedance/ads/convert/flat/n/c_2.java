// Stand-in for an internal class of the ByteDance ad-conversion SDK (a provider that makes its value
// in a(...)), because that SDK is not served by Maven here. Only tree file
// com/bytedance/ads/convert/flat/o/a_2.java (the SDK's thread-pool provider) extends it.
package com.bytedance.ads.convert.flat.n;

public abstract class c_2<T> {

    public abstract T a(Object... args);
}
