// Stand-in for Tencent mars xlog, which no registry serves: the native file logger is not
// available, so this implementation records nothing.
package com.tencent.mars.xlog;

public class Xlog implements Log.LogImp {
}
