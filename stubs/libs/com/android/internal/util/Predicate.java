// Stand-in for com.android.internal.util.Predicate, a platform-internal interface missing from
// the android-all jar the app compiles against.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
