// Stand-in for the install result of ByteDance's BoostMultiDex (see BoostMultiDex here).
package com.bytedance.boost_multidex;

public class Result {

    /**
     * The error that stopped the install, or null when it succeeded.
     */
    public Throwable fatalThrowable;
}
