/*
 * Stand-in for the native part of the Tencent mars xlog SDK (libc++_shared.so and libmarsxlog.so,
 * which no registry serves). XunXinApplication.initXlog loads both with System.loadLibrary before it
 * uses the xlog classes (themselves stand-ins in stubs/com/tencent/mars/xlog). The build compiles this
 * file into two empty libraries under ${buildDir}/native, on the tests' java.library.path.
 */
void xunxin_xlog_stand_in(void) {}
